package com.obsavia.myf2.homepage.check.billcheck.bean;

import java.io.Serializable;
import java.util.List;

//有效合同列表实体
public class ContactListBean {

    private int state;
    private String showMessage;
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
     * One page of contracts with its paging counters, as in ApplyValidBean.
     */
    public static class DataEntity {
        private int pageCount;
        private int pageNo;
        private int itemCount;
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
         * Serializable, because BillRefundActivity passes a tapped contract to BillListActivity as
         * the "itemEntity" extra.
         */
        public static class ItemsEntity implements Serializable {
            private String contractNo;
            private String loanState;//OVERDUE, OVERDUE3, PAYOFF, PAYABLE
            private String monthlyPayment;
            private String nextRepayDate;
            private int currentTerm;
            private int loanTerm;

            public void setContractNo(String contractNo) {
                this.contractNo = contractNo;
            }

            public void setLoanState(String loanState) {
                this.loanState = loanState;
            }

            public void setMonthlyPayment(String monthlyPayment) {
                this.monthlyPayment = monthlyPayment;
            }

            public void setNextRepayDate(String nextRepayDate) {
                this.nextRepayDate = nextRepayDate;
            }

            public void setCurrentTerm(int currentTerm) {
                this.currentTerm = currentTerm;
            }

            public void setLoanTerm(int loanTerm) {
                this.loanTerm = loanTerm;
            }

            public String getContractNo() {
                return contractNo;
            }

            public String getLoanState() {
                return loanState;
            }

            public String getMonthlyPayment() {
                return monthlyPayment;
            }

            public String getNextRepayDate() {
                return nextRepayDate;
            }

            public int getCurrentTerm() {
                return currentTerm;
            }

            public int getLoanTerm() {
                return loanTerm;
            }
        }
    }
}
