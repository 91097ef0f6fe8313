/*
 * Response shape with an integer state, a display message and card and identity details.
 */
package com.obsavia.myf2.auth.bean;

public class CodeAuthInfo {

	public int state;
	public DataBean data;
	public String showMessage;

	public static class DataBean {

		public String bankCardMobile;
		public String bankCardNo;
		public String identityNo;
		public String realName;
	}
}
