/*
 * Holds the parameters for modifying an IPC device as a plain bean: ten fields with a 1 suffix
 * plus formerIp, each reachable only through its getter and setter. The suffixed fields match the
 * fields of DeviceAddRequest, with an added id1.
 */
package com.tg.yj.personal.net.request;

public class ModifyIpcRequest extends com.zentalix.yuanjian.family.Utils.req.BaseRequest{
	
	private int id1;
	private int port1;
	private int devtype1;
	private int factype1;
	private String num1;
	private String name1;
	private String ip1;
	private String loginuser1;
	private String loginpwd1;
	private String desc1;
	public String getDesc1() {
		return desc1;
	}
	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}
	public int getDevtype1() {
		return devtype1;
	}
	public void setDevtype1(int devtype1) {
		this.devtype1 = devtype1;
	}
	public int getFactype1() {
		return factype1;
	}
	public void setFactype1(int factype1) {
		this.factype1 = factype1;
	}
	public int getId1() {
		return id1;
	}
	public void setId1(int id1) {
		this.id1 = id1;
	}
	public String getIp1() {
		return ip1;
	}
	public void setIp1(String ip1) {
		this.ip1 = ip1;
	}
	public String getLoginpwd1() {
		return loginpwd1;
	}
	public void setLoginpwd1(String loginpwd1) {
		this.loginpwd1 = loginpwd1;
	}
	public String getLoginuser1() {
		return loginuser1;
	}
	public void setLoginuser1(String loginuser1) {
		this.loginuser1 = loginuser1;
	}
	public String getName1() {
		return name1;
	}
	public void setName1(String name1) {
		this.name1 = name1;
	}
	public String getNum1() {
		return num1;
	}
	public void setNum1(String num1) {
		this.num1 = num1;
	}
	public int getPort1() {
		return port1;
	}
	public void setPort1(int port1) {
		this.port1 = port1;
	}
	public String getFormerIp() {
		return formerIp;
	}
	public void setFormerIp(String formerIp) {
		this.formerIp = formerIp;
	}
	/**
	 * Unsuffixed, unlike the other fields, and not printed by toString.
	 */
	private String formerIp;
	

	/**
	 * Lists the ten suffixed fields in declaration order; an unset int prints as 0 and an unset
	 * String as null.
	 */
	@Override
	public String toString() {
		return "ModifyIpcRequest [id1=" + id1 + ", port1=" + port1 + ", devtype1=" + devtype1 + ", factype1=" + factype1 + ", num1=" + num1 + ", name1=" + name1 + ", ip1=" + ip1
				+ ", loginuser1=" + loginuser1 + ", loginpwd1=" + loginpwd1 + ", desc1=" + desc1 + "]";
	}
}
