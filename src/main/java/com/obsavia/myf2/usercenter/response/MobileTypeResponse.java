/*
 * Extends the base response with a reset-password method, mobile number, website, loan application
 * serial number and token, all strings.
 */
package com.obsavia.myf2.usercenter.response;

import com.obsavia.myf2.framework.bean.MyBaseResponse;

public class MobileTypeResponse extends MyBaseResponse {
    public ResultData data;

    public class ResultData {
        public String reset_pwd_method;

        public String mobile;

        public String website;

        public String loanApplySerialNo;

        public String token;
    }
}
