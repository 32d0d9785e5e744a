/*
 * Carries the parameters for adding a device as a plain bean: callers fill it through the setters
 * and read it back through the getters, with no checks or derived values. It extends the
 * BaseRequest from com.zentalix.yuanjian.family.Utils.req, so any shared request fields come from
 * that class. The String fields start as null and the int fields as 0 until they are set.
 */
package com.tg.yj.personal.net.request;

public class DeviceAddRequest extends com.zentalix.yuanjian.family.Utils.req.BaseRequest {
    private String num;
    private String name;
    private String ip;
    private String loginuser;
    private String loginpwd;
    private String desc;
    private int devtype;
    private int port;
    private int factype;

    public String getDesc() {
        return desc;
    }

    public int getDevtype() {
        return devtype;
    }

    public int getFactype() {
        return factype;
    }

    public String getIp() {
        return ip;
    }

    public String getLoginpwd() {
        return loginpwd;
    }

    public String getLoginuser() {
        return loginuser;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public int getPort() {
        return port;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDevtype(int devtype) {
        this.devtype = devtype;
    }

    public void setFactype(int factype) {
        this.factype = factype;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLoginpwd(String loginpwd) {
        this.loginpwd = loginpwd;
    }

    public void setLoginuser(String loginuser) {
        this.loginuser = loginuser;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getFormerIp() {
        return formerIp;
    }

    public void setFormerIp(String formerIp) {
        this.formerIp = formerIp;
    }

    /**
     * Declared after its accessors, and it is not part of the toString output, so a printed
     * request does not show it.
     */
    private String formerIp;

    /**
     * Joins the nine fields declared at the top in declaration order; a String field that was
     * never set prints as the text null.
     */
    @Override
    public String toString() {
        return "DeviceAddRequest [num=" + num + ", name=" + name + ", ip=" + ip + ", loginuser=" + loginuser + ", loginpwd=" + loginpwd + ", desc=" + desc + ", devtype=" + devtype + ", port="
                + port + ", factype=" + factype + "]";
    }


}
