package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

/**
 * Login to a device found on the LAN: its address and port from the search reply, the user and
 * password, and the device id (handed to the SDK as its context value).
 */
public class DeviceLoginRequest extends BaseRequest {

    /**
     * deviceIP : string
     * devicePort : 0
     * user : string
     * pwd : string
     * nodeID : 0
     * channal : 0
     */

    private String deviceIP;
    private int devicePort;
    private String user;
    private String pwd;
    private long nodeID;
    private int channal;

    public String getDeviceIP() {
        return deviceIP;
    }

    public void setDeviceIP(String deviceIP) {
        this.deviceIP = deviceIP;
    }

    public int getDevicePort() {
        return devicePort;
    }

    public void setDevicePort(int devicePort) {
        this.devicePort = devicePort;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public long getNodeID() {
        return nodeID;
    }

    public void setNodeID(long nodeID) {
        this.nodeID = nodeID;
    }

    public int getChannal() {
        return channal;
    }

    public void setChannal(int channal) {
        this.channal = channal;
    }
}
