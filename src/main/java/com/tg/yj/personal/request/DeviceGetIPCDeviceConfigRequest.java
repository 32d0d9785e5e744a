/*
 * Bean carrying a channel number chn and a waittime, both ints that start at 0.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

public class DeviceGetIPCDeviceConfigRequest extends BaseRequest{

    /**
     * chn : 0
     * waittime : 0
     */

    private int chn;
    private int waittime;

    public int getChn() {
        return chn;
    }

    public void setChn(int chn) {
        this.chn = chn;
    }

    public int getWaittime() {
        return waittime;
    }

    public void setWaittime(int waittime) {
        this.waittime = waittime;
    }

    /**
     * Labels the output GetIPCDeviceConfig rather than the class name; an unset request prints
     * "GetIPCDeviceConfig  : chn = 0, waittime = 0", with two spaces before the colon.
     */
    @Override
    public String toString() {
        return "GetIPCDeviceConfig "
                + " : chn = " + chn
                + ", waittime = " + waittime;
    }
}
