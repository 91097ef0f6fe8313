/*
 * Holds one loan application's progress: an int state, a display message and a nested DataEntity
 * with the contract and loan details. Every amount, fee, rate, date and status in DataEntity is
 * kept as a plain String, and only loanTerm is an int. The class does no parsing, formatting or
 * validation; each setter stores its argument unchanged and each getter returns the stored field.
 */
package com.obsavia.myf2.homepage.check.applycheck.bean;

public class ApplyProgressBean {

    /**
     * An int here, whereas BaseResponse keeps its state as a String.
     */
    private int state;
    private String showMessage;
    /**
     * Stays null until setData is called, so callers must check it before reading any detail.
     */
    private DataEntity data;

    public void setState(int state) {
        this.state = state;
    }

    public void setShowMessage(String showMessage) {
        this.showMessage = showMessage;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public String getShowMessage() {
        return showMessage;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Flat record of one contract's terms and current status, with a getter and setter per field
     * and no derived values.
     */
    public static class DataEntity {

        private String contractNo;
        /**
         * Kept as text, so no numeric format or currency is enforced; it holds whatever string was
         * set.
         */
        private String loanAmount;
        /**
         * The only numeric field, so it reads as 0 when it was never set, while the String fields
         * read as null.
         */
        private int loanTerm;
        private String monthlyPayment;
        private String repayDate;
        /**
         * The same field name appears on ApplyValidBean.ItemsEntity, where it is also a String.
         */
        private String loanApplySerialNo;
        private String applyTime;
        /**
         * A String status for the application, separate from the outer int state.
         */
        private String applyState;
        private String monthlyFee;
        private String monthlyRate;
        private String flexiblePayBag;
        private String currTermPayment;
        private String contractState;
        /**
         * These rate fields and monthlyRate are all Strings, so any arithmetic on them needs an
         * explicit parse.
         */
        private String lifeinsuFeeRate;
        private String managementFeeRate;
        private String monthlyFeeRate;

        public String getLifeinsuFeeRate() {
            return lifeinsuFeeRate;
        }

        public void setLifeinsuFeeRate(String lifeinsuFeeRate) {
            this.lifeinsuFeeRate = lifeinsuFeeRate;
        }

        public String getManagementFeeRate() {
            return managementFeeRate;
        }

        public void setManagementFeeRate(String managementFeeRate) {
            this.managementFeeRate = managementFeeRate;
        }

        public String getContractState() {
            return contractState;
        }

        public void setContractState(String contractState) {
            this.contractState = contractState;
        }

        public String getCurrTermPayment() {
            return currTermPayment;
        }

        public void setCurrTermPayment(String currTermPayment) {
            this.currTermPayment = currTermPayment;
        }

        public String getMonthlyFeeRate() {
            return monthlyFeeRate;
        }

        public void setMonthlyFeeRate(String monthlyFeeRate) {
            this.monthlyFeeRate = monthlyFeeRate;
        }

        public void setContractNo(String contractNo) {
            this.contractNo = contractNo;
        }

        public void setLoanAmount(String loanAmount) {
            this.loanAmount = loanAmount;
        }

        public void setLoanTerm(int loanTerm) {
            this.loanTerm = loanTerm;
        }

        public void setMonthlyPayment(String monthlyPayment) {
            this.monthlyPayment = monthlyPayment;
        }

        public void setRepayDate(String repayDate) {
            this.repayDate = repayDate;
        }

        public void setLoanApplySerialNo(String loanApplySerialNo) {
            this.loanApplySerialNo = loanApplySerialNo;
        }

        public void setApplyTime(String applyTime) {
            this.applyTime = applyTime;
        }

        public void setApplyState(String applyState) {
            this.applyState = applyState;
        }

        public void setMonthlyFee(String monthlyFee) {
            this.monthlyFee = monthlyFee;
        }

        public void setMonthlyRate(String monthlyRate) {
            this.monthlyRate = monthlyRate;
        }

        public void setFlexiblePayBag(String flexiblePayBag) {
            this.flexiblePayBag = flexiblePayBag;
        }

        public String getContractNo() {
            return contractNo;
        }

        public String getLoanAmount() {
            return loanAmount;
        }

        public int getLoanTerm() {
            return loanTerm;
        }

        public String getMonthlyPayment() {
            return monthlyPayment;
        }

        public String getRepayDate() {
            return repayDate;
        }

        public String getLoanApplySerialNo() {
            return loanApplySerialNo;
        }

        public String getApplyTime() {
            return applyTime;
        }

        public String getApplyState() {
            return applyState;
        }

        public String getMonthlyFee() {
            return monthlyFee;
        }

        public String getMonthlyRate() {
            return monthlyRate;
        }

        public String getFlexiblePayBag() {
            return flexiblePayBag;
        }
    }
}
