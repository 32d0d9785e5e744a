package com.tg.yj.personal.net.request;

/**
 * Request bean with an int id, an ip String and an int type, each a plain field with a getter and
 * setter; the ints start at 0.
 */
public class GetDeviceChannalRequest extends com.zentalix.yuanjian.family.Utils.req.BaseRequest{
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private int id;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    private String ip;
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private int type;

}
