/*
 * Holds one bank card's name, number, bound mobile and code. They are set once in the constructor
 * and read through getters, and with no setters a posted instance cannot change while subscribers
 * read it.
 */
package com.obsavia.myf2.homepage.check.billcheck.bean;

/**
 * A bank card posted on the EventBus; RefundActivity.onEvent shows it.
 */
public class BankModel {
    private String bankName;
    private String bankNumber;
    private String bankMobile;
    private String bankCode;

    public BankModel(String bankName, String bankNumber, String bankMobile, String bankCode) {
        this.bankName = bankName;
        this.bankNumber = bankNumber;
        this.bankMobile = bankMobile;
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankNumber() {
        return bankNumber;
    }

    public String getBankMobile() {
        return bankMobile;
    }

    public String getBankCode() {
        return bankCode;
    }
}
