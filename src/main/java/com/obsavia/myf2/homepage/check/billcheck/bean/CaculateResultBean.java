/*
 * Holds a response with state, message text and a Data object that carries a repay date,
 * first-term and per-term amounts, a total fee, a handling fee and flexiblePayBagSaveFee. Every
 * field is read and written through plain getters and setters.
 */
package com.obsavia.myf2.homepage.check.billcheck.bean;

public class CaculateResultBean {

    private int state;
    private String showMessage;
    /**
     * Stays null until setData is called; getData returns it as it is.
     */
    private Data data;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getShowMessage() {
        return showMessage;
    }

    public void setShowMessage(String showMessage) {
        this.showMessage = showMessage;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Every value, including the date and all amounts, is a String, so callers have to parse it
     * before any arithmetic or date handling. Nothing is checked or converted here.
     */
    public static class Data {

        private String repayDate;
        private String perFirstTermAmount;
        private String perTermAmount;
        private String totalFee;
        private String handleFee;
        private String flexiblePayBagSaveFee;

        public String getPerFirstTermAmount() {
            return perFirstTermAmount;
        }

        public void setPerFirstTermAmount(String perFirstTermAmount) {
            this.perFirstTermAmount = perFirstTermAmount;
        }

        public String getPerTermAmount() {
            return perTermAmount;
        }

        public void setPerTermAmount(String perTermAmount) {
            this.perTermAmount = perTermAmount;
        }

        public String getRepayDate() {
            return repayDate;
        }

        public void setRepayDate(String repayDate) {
            this.repayDate = repayDate;
        }

        public String getFlexiblePayBagSaveFee() {
            return flexiblePayBagSaveFee;
        }

        public void setFlexiblePayBagSaveFee(String flexiblePayBagSaveFee) {
            this.flexiblePayBagSaveFee = flexiblePayBagSaveFee;
        }

        public String getHandleFee() {
            return handleFee;
        }

        public void setHandleFee(String handleFee) {
            this.handleFee = handleFee;
        }

        public String getTotalFee() {
            return totalFee;
        }

        public void setTotalFee(String totalFee) {
            this.totalFee = totalFee;
        }
    }
}
