/*
 * Models a paged list of application records: a state, a message, a display message and a data
 * block holding paging counts and the items. ApplyListFragment parses responses into this type
 * through JsonCallback, appends data.items to its list, and shows the display message when data is
 * null.
 */
package com.obsavia.myf2.homepage.check.applycheck.bean;

import java.util.List;

public class ApplyValidBean {
    /**
     * An int here, whereas BaseResponse keeps its state as a String.
     */
    private int state;
    private String message;
    private String showMessage;
    private DataEntity data;

    public void setState(int state) {
        this.state = state;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The lowercase setter and getter names stand as written; ApplyListFragment reads the message
     * through getshowMessage.
     */
    public void setshowMessage(String showMessage) {
        this.showMessage = showMessage;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public String getshowMessage() {
        return showMessage;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Paging metadata and the records of one page.
     */
    public static class DataEntity {

        private int pageCount;
        /**
         * ApplyListFragment keeps its own page counter and does not read this value back.
         */
        private int pageNo;
        private int itemCount;
        /**
         * The fragment passes this list to addAll on its shared records list, so item order is
         * kept.
         */
        private List<ItemsEntity> items;

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        public void setPageNo(int pageNo) {
            this.pageNo = pageNo;
        }

        public void setItemCount(int itemCount) {
            this.itemCount = itemCount;
        }

        public void setItems(List<ItemsEntity> items) {
            this.items = items;
        }

        public int getPageCount() {
            return pageCount;
        }

        public int getPageNo() {
            return pageNo;
        }

        public int getItemCount() {
            return itemCount;
        }

        public List<ItemsEntity> getItems() {
            return items;
        }

        /**
         * One row of the list, with every value held as a String, loanTerm included, unlike
         * ApplyProgressBean.DataEntity where loanTerm is an int.
         */
        public static class ItemsEntity {

            private String applyState;
            private String applyTime;
            private String loanAmount;
            private String loanApplySerialNo;
            private String contractNo;
            private String loanTerm;

            public String getLoanTerm() {
                return loanTerm;
            }

            public void setLoanTerm(String loanTerm) {
                this.loanTerm = loanTerm;
            }

            public void setApplyState(String applyState) {
                this.applyState = applyState;
            }

            public void setApplyTime(String applyTime) {
                this.applyTime = applyTime;
            }

            public void setLoanAmount(String loanAmount) {
                this.loanAmount = loanAmount;
            }

            public void setLoanApplySerialNo(String loanApplySerialNo) {
                this.loanApplySerialNo = loanApplySerialNo;
            }

            public String getApplyState() {
                return applyState;
            }

            public String getApplyTime() {
                return applyTime;
            }

            public String getLoanAmount() {
                return loanAmount;
            }

            public String getLoanApplySerialNo() {
                return loanApplySerialNo;
            }

            public String getContractNo() {
                return contractNo;
            }

            public void setContractNo(String contractNo) {
                this.contractNo = contractNo;
            }
        }
    }
}
