/*
 * Concrete BaseResponse for replies carrying only the state and message fields.
 */
package com.obsavia.myf2.framework.bean;

public class SubBaseResponse extends BaseResponse {

    private static final long serialVersionUID = 889126779020963781L;
}
