package com.obsavia.myf2.message.response;

import com.obsavia.myf2.framework.bean.MyBaseResponse;

/**
 * 事件详情
 */

public class EventDetailsResponse extends MyBaseResponse {
}
