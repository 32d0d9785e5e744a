package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

/**
 * Bean carrying only an enable int, which starts at 0; setEnable stores any value as given.
 */
public class DeviceSetAKeyArmRequest extends BaseRequest{
    private int enable;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
