/*
 * Response listing banks by name and code, with an integer state and two messages; each toString
 * prints every field, and the list of banks is printed through the list's own toString.
 */
package com.obsavia.myf2.auth.bean;

import java.util.List;

public class SupportBankInfo {

	public int state;
	public String message;
	public String showMessage;
	public List<DataBean> data;

	public static class DataBean {

		public String bankName;
		public String bankCode;
		@Override
		public String toString() {
			return "DataBean [bankName=" + bankName + ", bankCode=" + bankCode + "]";
		}
	}
	@Override
	public String toString() {
		return "SupportBankInfo [state=" + state + ", message=" + message + ", showMessage=" + showMessage + ", data="
				+ data + "]";
	}
	
}
