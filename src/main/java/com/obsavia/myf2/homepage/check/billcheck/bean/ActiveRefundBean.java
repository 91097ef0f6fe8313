/*
 * Holds a repayment-related response: a numeric state, a showMessage text, and a DataEntity
 * carrying a contract number, a numeric amount and a mobile number, all reached through plain
 * getters and setters.
 */
package com.obsavia.myf2.homepage.check.billcheck.bean;

public class ActiveRefundBean {

    private String showMessage;
    private int state;
    private DataEntity data;

    public String getShowMessage() {
        return showMessage;
    }

    public void setShowMessage(String showMessage) {
        this.showMessage = showMessage;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Unlike most amounts in these beans, amount is a double rather than a String.
     */
    public static class DataEntity {

        private String contrNbr;
        private double amount;
        private String mobile;

        public void setContrNbr(String contrNbr) {
            this.contrNbr = contrNbr;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getContrNbr() {
            return contrNbr;
        }

        public double getAmount() {
            return amount;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
