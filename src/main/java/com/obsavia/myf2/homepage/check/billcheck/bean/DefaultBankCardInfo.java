/*
 * Holds a state code, a message and one DataBean of bank card details in public fields that
 * callers read and write directly, with no accessors or checks.
 */
package com.obsavia.myf2.homepage.check.billcheck.bean;

import java.io.Serializable;

public class DefaultBankCardInfo {

    public static class DataBean implements Serializable {

        public String bankCardId;
        public String bankCardNo;
        public String bankCardType;
        public String bankName;
        public int id;
        public String bankCardMobile;
        public String bankCode;
    }
    public DataBean data;
    public int state;
    public String showMessage;
}
