/*
 * Extends the base response with one data block of content, mobile number, loan application serial
 * number and mobile password.
 */
package com.obsavia.myf2.usercenter.response;

import com.obsavia.myf2.framework.bean.MyBaseResponse;

public class MobilePwdResponse extends MyBaseResponse {
    public ResultData data;

    public class ResultData {
        public String content;

        public String mobile;

        public String loanApplySerialNo;

        public String mobilePassword;
    }
}
