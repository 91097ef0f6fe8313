/*
 * Reply whose data is a MyBasicInfo record, beside the inherited state and message.
 */
package com.obsavia.myf2.fillbaseinfo.bean;

public class MyBasicInfoResponse extends BaseResponse {
    public MyBasicInfo data;
}
