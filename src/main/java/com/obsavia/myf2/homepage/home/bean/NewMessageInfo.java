/*
 * Response holder with a status, a message, and notification, activity and total values kept as
 * Strings.
 */
package com.obsavia.myf2.homepage.home.bean;

public class NewMessageInfo {

    public int state;
    public String showMessage;
    public DataBean data;

    public static class DataBean {

        public String notification;
        public String total;
        public String activity;
    }
}
