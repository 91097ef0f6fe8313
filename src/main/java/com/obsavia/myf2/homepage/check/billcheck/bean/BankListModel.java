/*
 * Holds a bank-list response: state, message text and a list of DataEntity cards, each with an id,
 * number, name, type, mobile and bank state behind getters and setters. The message accessors are
 * spelled setshowMessage and getshowMessage, with a lower-case s.
 */
package com.obsavia.myf2.homepage.check.billcheck.bean;

import java.util.List;

public class BankListModel {

    private int state;
    private String showMessage;
    /**
     * Null until setData is called; getData returns it as it is.
     */
    private List<DataEntity> data;

    public void setState(int state) {
        this.state = state;
    }

    public void setshowMessage(String showMessage) {
        this.showMessage = showMessage;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public String getshowMessage() {
        return showMessage;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * One card entry. Unlike BankCardInfo.DataBean it has no bankCode, idNo or bankCardState, so
     * it carries nothing that could drive SelectBankActivity's prefix icons or its default-card
     * split.
     */
    public static class DataEntity {

        private String bankCardId;
        private String bankCardNo;
        private String bankName;
        private String bankCardType;
        private String bankCardMobile;
        private String bankState;

        public void setBankCardId(String bankCardId) {
            this.bankCardId = bankCardId;
        }

        public void setBankCardNo(String bankCardNo) {
            this.bankCardNo = bankCardNo;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setBankCardType(String bankCardType) {
            this.bankCardType = bankCardType;
        }

        public void setBankCardMobile(String bankCardMobile) {
            this.bankCardMobile = bankCardMobile;
        }

        public void setBankState(String bankState) {
            this.bankState = bankState;
        }

        public String getBankCardId() {
            return bankCardId;
        }

        public String getBankCardNo() {
            return bankCardNo;
        }

        public String getBankName() {
            return bankName;
        }

        public String getBankCardType() {
            return bankCardType;
        }

        public String getBankCardMobile() {
            return bankCardMobile;
        }

        public String getBankState() {
            return bankState;
        }
    }
}
