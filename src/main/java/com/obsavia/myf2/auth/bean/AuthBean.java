/*
 * Plain data holder for bank-card, identity and verification-code details used in authentication.
 */
package com.obsavia.myf2.auth.bean;

public class AuthBean {
	public String bankCardMobile;
	public String bankCardNo;
	public String bankName;
	public String realName;
	public String identityNo;
	public String cardName;
	public String verifyCode;
	public String cardType;
	public String bankCode;

}
