package com.obsavia.myf2.message.response;

/**
 *事件列表
 */

public class EventListResponse {
}
