/*
 * Holds the parameters for deleting devices as a bean; devlist is kept as a single String rather
 * than a collection, so its format is up to the caller.
 */
package com.tg.yj.personal.net.request;

public class DeviceDelRequest extends com.zentalix.yuanjian.family.Utils.req.BaseRequest{
    private String devlist;

    public String getFromerIp() {
        return fromerIp;
    }

    public void setFromerIp(String fromerIp) {
        this.fromerIp = fromerIp;
    }

    private String fromerIp;

    public String getDevlist() {
        return devlist;
    }

    public void setDevlist(String devlist) {
        this.devlist = devlist;
    }



}
