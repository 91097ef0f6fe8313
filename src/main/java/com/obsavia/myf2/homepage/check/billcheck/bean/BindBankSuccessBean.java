/*
 * Holds the reply to binding a card: state, message text, and a DataEntity whose only field is
 * bankCardId.
 */
package com.obsavia.myf2.homepage.check.billcheck.bean;

public class BindBankSuccessBean {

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
     * A single-field holder; bankCardId is a String, like the ids in BankCardInfo.DataBean.
     */
    public static class DataEntity {

        private String bankCardId;

        public void setBankCardId(String bankCardId) {
            this.bankCardId = bankCardId;
        }

        public String getBankCardId() {
            return bankCardId;
        }
    }
}
