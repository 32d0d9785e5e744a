/*
 * Bean for writing an IPC device configuration: strJson carries the configuration as a String
 * alongside chn, waittime, sUUID and sIp. It repeats the chn and waittime pair of
 * DeviceGetIPCDeviceConfigRequest and the sIp of DeviceDelIPCDeviceConfigRequest, with the same
 * getsIp and setsIp spelling, and does not override toString.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

public class DeviceSetIPCDeviceConfigRequest extends BaseRequest{

    /**
     * strJson : string
     * chn : 0
     * waittime : 0
     * sUUID : string
     * sIp : string
     */

    private String strJson;
    private int chn;
    private int waittime;
    private String sUUID;
    private String sIp;

    public int getChn() {
        return chn;
    }

    /**
     * Returns strJson as raw text; nothing in this class parses it or checks that it is JSON.
     */
    public String getStrJson() {
        return strJson;
    }

    public int getWaittime() {
        return waittime;
    }

    public String getsIp() {
        return sIp;
    }

    public String getsUUID() {
        return sUUID;
    }

    public void setChn(int chn) {
        this.chn = chn;
    }

    public void setStrJson(String strJson) {
        this.strJson = strJson;
    }

    public void setWaittime(int waittime) {
        this.waittime = waittime;
    }

    public void setsIp(String sIp) {
        this.sIp = sIp;
    }

    public void setsUUID(String sUUID) {
        this.sUUID = sUUID;
    }

}
