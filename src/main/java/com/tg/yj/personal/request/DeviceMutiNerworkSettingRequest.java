/*
 * Bean for a write request that carries the same userName, password and long deviceid as
 * DeviceMutiNerworkGettingRequest, plus an int dwCommand and a setconfig String. The setconfig
 * content is opaque here, and nothing in this class parses it or links it to dwCommand. The
 * Strings start as null and the numbers as 0.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

public class DeviceMutiNerworkSettingRequest extends BaseRequest {

    /**
     * userName : string
     * password : string
     * deviceid : 0
     * dwCommand : 0
     * setconfig : string
     */

    private String userName;
    private String password;
    private long deviceid;
    private int dwCommand;
    private String setconfig;

    public long getDeviceid() {
        return deviceid;
    }

    public int getDwCommand() {
        return dwCommand;
    }

    public String getPassword() {
        return password;
    }

    public String getSetconfig() {
        return setconfig;
    }

    public String getUserName() {
        return userName;
    }

    public void setDeviceid(long deviceid) {
        this.deviceid = deviceid;
    }

    public void setDwCommand(int dwCommand) {
        this.dwCommand = dwCommand;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSetconfig(String setconfig) {
        this.setconfig = setconfig;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Prints the five fields in declaration order and quotes the three Strings; an unset request
     * ends with dwCommand=0, setconfig='null'}.
     */
    @Override
    public String toString() {
        return "DeviceMutiNerworkSettingRequest{" +
                "userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", deviceid=" + deviceid +
                ", dwCommand=" + dwCommand +
                ", setconfig='" + setconfig + '\'' +
                '}';
    }
}
