/*
 * Response bean whose data holds three strings named acitivity, notification and total, all kept
 * as text rather than numbers.
 */
package com.obsavia.myf2.message.response;

import com.obsavia.myf2.framework.bean.MyBaseResponse;

/**
 * 消息盒子
 */
public class MsgBoxResponse extends MyBaseResponse {

    public MsgData data;

    public class MsgData {

        public String acitivity;
        public String notification;
        public String total;
    }
}
