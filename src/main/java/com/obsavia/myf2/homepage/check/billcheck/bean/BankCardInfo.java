/*
 * Response for the card list loaded by SelectBankActivity, which treats state 0 as success and
 * reads data, and otherwise shows showMessage.
 */
package com.obsavia.myf2.homepage.check.billcheck.bean;

import java.io.Serializable;
import java.util.List;

public class BankCardInfo {
    public int state;
    public String showMessage;
    public List<DataBean> data;

    /**
     * Implementing Serializable lets a card be stored as an Intent or Bundle extra.
     */
    public static class DataBean implements Serializable {
        public String idNo;
        public String bankCardId;
        public String bankCardNo;
        public String bankCode;
        public String bankName;
        public String bankCardType;
        public String bankCardMobile;
        public String bankState;
        public String bankCardState;//0：非默认卡，1：默认卡
    }
}
