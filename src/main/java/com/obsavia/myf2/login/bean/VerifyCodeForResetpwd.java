/*
 * Verification-code response for password reset: state and messages, plus data holding the mobile,
 * code values, send status, user id and request token.
 */
package com.obsavia.myf2.login.bean;

public class VerifyCodeForResetpwd {
    public String message;

    public DataBean data;
    public String showMessage;
    public int state;

    public static class DataBean {
        public String code;
        public String mobile;
        public String requestToken;
        public String sentStatus;
        public String userId;
        public String verifyCode;
    }
}
