/*
 * Holds the user's own profile reply: status, message, and name, mobile number and identity
 * number.
 */
package com.obsavia.myf2.usercenter.bean;

/**
 * 类功能描述；我-信息
 */

public class UserInfo {

    public int state;
    public String showMessage;

    public DataBean data;

     public static class DataBean {
        public String name;
        public String mobile;
        public String identityNo;
    }
}
