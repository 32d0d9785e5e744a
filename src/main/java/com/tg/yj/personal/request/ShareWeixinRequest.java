package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

/**
 * Bean carrying an int accountId, a clientId, an int deviceId, an int expired and a file String;
 * the setters store values as given, and the class does not override toString.
 */
public class ShareWeixinRequest extends BaseRequest{

    /**
     * accountId : 0
     * clientId : string
     * deviceId : 0
     * expired : 0
     * file : string
     */

    private int accountId;
    private String clientId;
    private int deviceId;
    /**
     * Plain ints that start at 0, and no unit for expired is given in this class; clientId and
     * file start as null.
     */
    private int expired;
    private String file;

    public int getAccountId() {
        return accountId;
    }

    public String getClientId() {
        return clientId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getExpired() {
        return expired;
    }

    public String getFile() {
        return file;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }

    public void setFile(String file) {
        this.file = file;
    }

}
