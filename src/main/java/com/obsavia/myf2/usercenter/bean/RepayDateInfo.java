/*
 * Carries a status code, a message and a single repayment date string.
 */
package com.obsavia.myf2.usercenter.bean;

public class RepayDateInfo {

    public int state;
    public String showMessage;

    public DataBean data;

    public static class DataBean {
        public String repayDate;
    }
}
