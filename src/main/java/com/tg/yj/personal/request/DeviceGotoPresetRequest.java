package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

/**
 * Bean carrying only a presetId int, which stays 0 until setPresetId is called.
 */
public class DeviceGotoPresetRequest extends BaseRequest{
    private int presetId;

    public int getPresetId() {
        return presetId;
    }

    public void setPresetId(int presetId) {
        this.presetId = presetId;
    }
}
