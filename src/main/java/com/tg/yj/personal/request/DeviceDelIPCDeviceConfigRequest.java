/*
 * Bean carrying a channel number chn and a String sIp; the accessors getsIp and setsIp keep the
 * lowercase s directly after get and set.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

public class DeviceDelIPCDeviceConfigRequest extends BaseRequest{

    /**
     * chn : 0
     * sIp : string
     */

    private int chn;
    private String sIp;

    public int getChn() {
        return chn;
    }

    public void setChn(int chn) {
        this.chn = chn;
    }

    public String getsIp() {
        return sIp;
    }

    public void setsIp(String sIp) {
        this.sIp = sIp;
    }

}
