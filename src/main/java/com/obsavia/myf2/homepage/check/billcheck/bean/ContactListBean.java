/*
 * Maps the contract-list response: state and showMessage describe the call, and data holds one
 * page of contracts. With no setters and no constructors taking values, every field is filled by
 * deserialization and read through getters.
 */
package com.obsavia.myf2.homepage.check.billcheck.bean;

import java.io.Serializable;
import java.util.List;

//有效合同列表实体
public class ContactListBean {

    /**
     * An int, so a missing state reads as 0 and cannot be told apart from a real 0.
     */
    private int state;
    private String showMessage;
    private DataEntity data;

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
     * One page of contracts.
     */
    public static class DataEntity {
        private List<ItemsEntity> items;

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
            /**
             * Primitive ints, so terms absent from the response read as 0.
             */
            private int currentTerm;
            private int loanTerm;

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
