/*
 * Gson base type for server replies, reading JSON "state" into code and "showMassage" into
 * message.
 */
package com.obsavia.myf2.framework.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public abstract class BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("state")
	public String code;

	@SerializedName("showMassage")
	public String message;

}
