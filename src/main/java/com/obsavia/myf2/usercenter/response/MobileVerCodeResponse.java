/*
 * Extends the base response with a data block holding one content string.
 */
package com.obsavia.myf2.usercenter.response;

import com.obsavia.myf2.framework.bean.MyBaseResponse;

public class MobileVerCodeResponse extends MyBaseResponse {
    public ResultData data;

    public class ResultData {
        public String content;

    }
}
