/*
 * Bean for a read request carrying a userName, a password and a long deviceid; the Strings start
 * as null and deviceid as 0.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

public class DeviceMutiNerworkGettingRequest extends BaseRequest {
    private String userName;
    private String password;
    private long deviceid;

    public long getDeviceid() {
        return deviceid;
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }

    public void setDeviceid(long deviceid) {
        this.deviceid = deviceid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Prints userName and password in single quotes and deviceid without them, so an unset request
     * shows userName='null', password='null', deviceid=0.
     */
    @Override
    public String toString() {
        return "DeviceMutiNerworkGettingRequest{" +
                "userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", deviceid=" + deviceid +
                '}';
    }
}
