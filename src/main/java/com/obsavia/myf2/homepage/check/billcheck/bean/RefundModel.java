/*
 * Wraps a state code, a message and a DataEntity holding a contract number, a mobile number and an
 * amount. Setters store and getters return values unchanged, and data stays null until setData
 * runs.
 */
package com.obsavia.myf2.homepage.check.billcheck.bean;

public class RefundModel {

    private int state;
    private DataEntity data;
    private String showMessage;

    public void setState(int state) {
        this.state = state;
    }

    public void setshowMessage(String showMessage) {
        this.showMessage = showMessage;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public String getshowMessage() {
        return showMessage;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private String contrNbr;
        /**
         * Unlike the String amounts in the contract detail bean, amount is a double. It defaults
         * to 0.0 until setAmount runs, so an unset amount reads the same as zero.
         */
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
