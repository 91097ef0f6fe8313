/*
 * Payment-code reply parsed by PayCodeActivity, which reads the serial number, lifetime,
 * down-payment flag and rate; it does not read paymentCode or downPayment.
 */
package com.obsavia.myf2.usercenter.response;

import com.obsavia.myf2.framework.bean.MyBaseResponse;

/**
 * 付款码
 */
public class PayCodeResponse extends MyBaseResponse {

    public PayCodeBean data;

    public class PayCodeBean {
        /**
         * Sent as a string and parsed to int seconds for the refresh delay.
         */
        public String leftLifeSeconds;//剩余时间
        public String paymentSerialNo;//付款码
        public String hasDownPayment;//是否有首付
        public String paymentCode;
        public String downPayment;
        public String downPaymentRate;//最小首付
    }

}
