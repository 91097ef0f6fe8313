/*
 * Response with a string data payload; the password change reads only state and showMessage.
 */
package com.obsavia.myf2.login.bean;

public class VerifyCodeInfo {

    public String data;
    public String message;
    public String showMessage;
    public int state;

}
