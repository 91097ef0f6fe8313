/*
 * Holds a response with state, message text and a DataEntity of two amounts, overdueAmount and
 * currentRepayAmount. The message accessors use the lower-case spelling setshowMessage and
 * getshowMessage.
 */
package com.obsavia.myf2.homepage.check.billcheck.bean;

public class ContactCurrentModel {

    private int state;
    private String showMessage;
    private DataEntity data;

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

    /**
     * Both amounts are Strings as received, so any sum or comparison needs parsing by the caller.
     */
    public static class DataEntity {

        private String overdueAmount;
        private String currentRepayAmount;

        public void setOverdueAmount(String overdueAmount) {
            this.overdueAmount = overdueAmount;
        }

        public void setCurrentRepayAmount(String currentRepayAmount) {
            this.currentRepayAmount = currentRepayAmount;
        }

        public String getOverdueAmount() {
            return overdueAmount;
        }

        public String getCurrentRepayAmount() {
            return currentRepayAmount;
        }
    }
}
