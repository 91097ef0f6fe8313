package com.obsavia.myf2.message.response;

import com.obsavia.myf2.framework.bean.MyBaseResponse;

/**
 * 消息详情
 */
public class InformDetailsResponse extends MyBaseResponse {
}
