/*
 * Carries a response made of an int state, a message and a DataEntity, which in turn holds
 * contract-wide minimum and maximum amounts and fees plus a list of DetailsEntity rows with
 * per-term fields. Every money value, ratio, state and date is kept as a String exactly as set, so
 * any arithmetic, comparison or date handling falls to the caller after parsing. Nothing is
 * computed or validated here: setters store values and getters return the same values and
 * references. Every field stays null, or 0 for ints, until its setter runs.
 */
package com.obsavia.myf2.homepage.check.billcheck.bean;

import java.util.List;

//合同详情实体
public class ContactDetailBean {

    /**
     * Primitive int, so it reads 0 until setState runs; this code attaches no meaning to any
     * particular value.
     */
    private int state;
    /**
     * Null until setData runs, so callers must check getData() before reaching into its fields.
     */
    private DataEntity data;
    private String showMessage;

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

    /**
     * Returns the stored instance itself, so changes made through it are visible to every other
     * holder of this bean.
     */
    public DataEntity getData() {
        return data;
    }

    /**
     * Each min/max pair (principal, handle fee, total fee, repay amount) is stored on its own.
     * Nothing enforces min not above max, or any link between these and the details list, so
     * compare only after parsing both sides.
     */
    public static class DataEntity {

        private String maxPrincipalFee;
        private String flexiblePayBagSaveFee;
        private String minRepayAmount;
        /**
         * Kept as a String whose scale is not fixed by this code, so parse it using the same
         * convention as whatever produced it.
         */
        private String preRepayRatio;
        private String repayState;
        private String maxHandleFee;
        private String maxRepayAmount;
        private String maxTotalFee;
        private String minTotalFee;
        private String minPrincipalFee;
        private String minHandleFee;
        /**
         * Stored by reference as passed to setDetails and returned as is by getDetails, so later
         * changes to that list show through this bean; it is null until set and may also be empty.
         */
        private List<DetailsEntity> details;

        public String getFlexiblePayBagSaveFee() {
            return flexiblePayBagSaveFee;
        }

        public void setFlexiblePayBagSaveFee(String flexiblePayBagSaveFee) {
            this.flexiblePayBagSaveFee = flexiblePayBagSaveFee;
        }

        public void setMinRepayAmount(String minRepayAmount) {
            this.minRepayAmount = minRepayAmount;
        }

        public void setMaxRepayAmount(String maxRepayAmount) {
            this.maxRepayAmount = maxRepayAmount;
        }

        public void setPreRepayRatio(String preRepayRatio) {
            this.preRepayRatio = preRepayRatio;
        }

        public void setMinTotalFee(String minTotalFee) {
            this.minTotalFee = minTotalFee;
        }

        public void setMaxPrincipalFee(String maxPrincipalFee) {
            this.maxPrincipalFee = maxPrincipalFee;
        }

        public void setMaxHandleFee(String maxHandleFee) {
            this.maxHandleFee = maxHandleFee;
        }

        public void setMaxTotalFee(String maxTotalFee) {
            this.maxTotalFee = maxTotalFee;
        }

        public void setMinPrincipalFee(String minPrincipalFee) {
            this.minPrincipalFee = minPrincipalFee;
        }

        public void setMinHandleFee(String minHandleFee) {
            this.minHandleFee = minHandleFee;
        }

        public void setRepayState(String repayState) {
            this.repayState = repayState;
        }

        public void setDetails(List<DetailsEntity> details) {
            this.details = details;
        }

        public String getMinRepayAmount() {
            return minRepayAmount;
        }

        public String getMaxRepayAmount() {
            return maxRepayAmount;
        }

        public String getPreRepayRatio() {
            return preRepayRatio;
        }

        public String getMinTotalFee() {
            return minTotalFee;
        }

        public String getMaxPrincipalFee() {
            return maxPrincipalFee;
        }

        public String getMaxHandleFee() {
            return maxHandleFee;
        }

        public String getMaxTotalFee() {
            return maxTotalFee;
        }

        public String getMinPrincipalFee() {
            return minPrincipalFee;
        }

        public String getMinHandleFee() {
            return minHandleFee;
        }

        public String getRepayState() {
            return repayState;
        }

        public List<DetailsEntity> getDetails() {
            return details;
        }

        /**
         * One row of the details list, with dates, amounts and fee parts as Strings and two int
         * counters. Each accessor stores or returns its value unchanged.
         */
        public static class DetailsEntity {
            private String loanState;
            private String type;
            /**
             * repayDateLast is stored apart from repayDate, and totalPayAllLast apart from
             * totalFee. No code here keeps the paired fields consistent.
             */
            private String repayDateLast;
            private String repayDate;
            private String termAmount;
            private String arLifeInsuFee;//意外险
            private String managementFee;//服务费
            private String repayMessage;
            private String totalFee;
            private String totalPayAllLast;
            /**
             * loanTerm and currentTerm default to 0, so a row whose setters never ran reads as
             * term 0 of 0. No check keeps currentTerm within 1..loanTerm.
             */
            private int loanTerm;
            private int currentTerm;
            private String contraBalPrin;//提前还款违约金
            private String principalFee;

            /**
             * The fee fields from here down are independent Strings. Summing them to compare with
             * totalFee means parsing each one and deciding how to treat a null.
             */
            private String preHandleFee;
            private String handleFee;
            private String serviceFee;
            private String lateFee;
            private String interestFee;
            private String flexiblePayBagFee;


            public String getArLifeInsuFee() {
                return arLifeInsuFee;
            }

            public void setArLifeInsuFee(String arLifeInsuFee) {
                this.arLifeInsuFee = arLifeInsuFee;
            }

            public String getManagementFee() {
                return managementFee;
            }

            public void setManagementFee(String managementFee) {
                this.managementFee = managementFee;
            }

            public String getRepayMessage() {
                return repayMessage;
            }

            public void setRepayMessage(String repayMessage) {
                this.repayMessage = repayMessage;
            }

            public String getTermAmount() {
                return termAmount;
            }

            public void setTermAmount(String termAmount) {
                this.termAmount = termAmount;
            }

            public String getContraBalPrin() {
                return contraBalPrin;
            }

            public void setContraBalPrin(String contraBalPrin) {
                this.contraBalPrin = contraBalPrin;
            }

            public String getPreHandleFee() {
                return preHandleFee;
            }

            public void setPreHandleFee(String preHandleFee) {
                this.preHandleFee = preHandleFee;
            }

            public void setTotalFee(String totalFee) {
                this.totalFee = totalFee;
            }

            public void setRepayDate(String repayDate) {
                this.repayDate = repayDate;
            }

            public void setLoanState(String loanState) {
                this.loanState = loanState;
            }


            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getRepayDateLast() {
                return repayDateLast;
            }

            public void setRepayDateLast(String repayDateLast) {
                this.repayDateLast = repayDateLast;
            }

            public String getTotalPayAllLast() {
                return totalPayAllLast;
            }

            public void setTotalPayAllLast(String totalPayAllLast) {
                this.totalPayAllLast = totalPayAllLast;
            }

            public void setLoanTerm(int loanTerm) {
                this.loanTerm = loanTerm;
            }

            public void setCurrentTerm(int currentTerm) {
                this.currentTerm = currentTerm;
            }

            public void setPrincipalFee(String principalFee) {
                this.principalFee = principalFee;
            }

            public void setHandleFee(String handleFee) {
                this.handleFee = handleFee;
            }

            public void setServiceFee(String serviceFee) {
                this.serviceFee = serviceFee;
            }

            public void setLateFee(String lateFee) {
                this.lateFee = lateFee;
            }

            public void setInterestFee(String interestFee) {
                this.interestFee = interestFee;
            }

            public void setFlexiblePayBagFee(String flexiblePayBagFee) {
                this.flexiblePayBagFee = flexiblePayBagFee;
            }

            /**
             * Returns totalFee as last set, or null if setTotalFee never ran. It is not derived
             * from the individual fee fields.
             */
            public String getTotalFee() {
                return totalFee;
            }

            public String getRepayDate() {
                return repayDate;
            }

            public String getLoanState() {
                return loanState;
            }

            /**
             * Returns 0 when setLoanTerm was never called, which cannot be told apart from an
             * explicit 0.
             */
            public int getLoanTerm() {
                return loanTerm;
            }

            public int getCurrentTerm() {
                return currentTerm;
            }

            public String getPrincipalFee() {
                return principalFee;
            }

            public String getHandleFee() {
                return handleFee;
            }

            public String getServiceFee() {
                return serviceFee;
            }

            public String getLateFee() {
                return lateFee;
            }

            public String getInterestFee() {
                return interestFee;
            }

            public String getFlexiblePayBagFee() {
                return flexiblePayBagFee;
            }
        }
    }
}
