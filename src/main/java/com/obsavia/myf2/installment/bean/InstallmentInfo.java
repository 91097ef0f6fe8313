/*
 * Calculation result holder: loan amount, monthly payment and down payment as Strings, and loan
 * term as an int.
 */
package com.obsavia.myf2.installment.bean;

public class InstallmentInfo {


    public int state;
    public String showMessage;
    public DataBean data;

    public static class DataBean {

        public String loanAmount;
        public String monthlyPayment;
        public String downPaymentAmount;
        public int loanTerm;
    }
}
