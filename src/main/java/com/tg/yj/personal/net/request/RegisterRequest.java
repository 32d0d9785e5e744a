/*
 * Registration parameters held as public fields; BaseRequest here resolves to the class in this
 * same package.
 */
package com.tg.yj.personal.net.request;

public class RegisterRequest extends BaseRequest {
	public String nickName;
	public String accName;
	public String accPwd;
	public String accAddr;
	public String accEmail;
	public String accPhone;
	public String accDesc;
	public int type;
	public String validateCode;
	public String clientId;
	/**
	 * Starts at 0x1a; callers can overwrite it like any other public field.
	 */
	public int appType = 0x1a;
}
