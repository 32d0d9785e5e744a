/*
 * Bean carrying a presetId, a presetName and an enable int for a preset.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

public class DeviceSetPresetRequest extends BaseRequest{

    private int presetId;
    private String presetName;
    /**
     * An int rather than a boolean, so any value is stored as given; it starts at 0, as presetId
     * does, while presetName starts as null.
     */
    private int enable;

    public int getEnable() {
        return enable;
    }

    public int getPresetId() {
        return presetId;
    }

    public String getPresetName() {
        return presetName;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setPresetId(int presetId) {
        this.presetId = presetId;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }
}
