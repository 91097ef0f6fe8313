/*
 * Response shape with an integer state, a display message and two validation status strings.
 */
package com.obsavia.myf2.auth.bean;

public class IsAuthedInfo {

	public int state;
	public DataBean data;
	public String showMessage;

	public static class DataBean {

		public String faceValidation;
		public String identityValidation;
	}
}
