package com.tg.yj.personal.net.request;

/**
 * Request bean carrying only an ip String, which stays null until setIp is called.
 */
public class GetASDeviceRequest extends com.zentalix.yuanjian.family.Utils.req.BaseRequest{

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    private String ip;
}
