package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

/**
 * Parameters of device/getDeviceStatus. deviceNum names the device: a node id "ipcid_cid" with
 * type 2, a shared device's id with type 3.
 */
public class DeviceStatusRequest extends BaseRequest {

    private String deviceNum = "";
    private int type;
    private String clientId = "";

    public String getDeviceNum() {
        return deviceNum;
    }

    public int getType() {
        return type;
    }

    public String getClientId() {
        return clientId;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public void setType(int type) {
        this.type = type;
    }
}
