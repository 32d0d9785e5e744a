/*
 * Plain holder of two int settings, chn and waittime, handed on as a BaseRequest; both read 0
 * until their setters run.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

public class DeviceReBootConfigRequest extends BaseRequest {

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
}
