package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

/**
 * Bean pairing an int dwCommand with a setconfig String, the same two fields
 * DeviceMutiNerworkSettingRequest carries, but without credentials or a device id.
 */
public class DeviceTCPIPConfigSettingRequest extends BaseRequest{

    /**
     * dwCommand : 0
     * setconfig : string
     */

    private int dwCommand;
    private String setconfig;

    public int getDwCommand() {
        return dwCommand;
    }

    public void setDwCommand(int dwCommand) {
        this.dwCommand = dwCommand;
    }

    public String getSetconfig() {
        return setconfig;
    }

    public void setSetconfig(String setconfig) {
        this.setconfig = setconfig;
    }

    /**
     * Labels the output DeviceTCPIPConfigSetting, without the Request suffix, for example
     * DeviceTCPIPConfigSetting{dwCommand=0, setconfig='null'}.
     */
    @Override
    public String toString() {
        return "DeviceTCPIPConfigSetting{" +
                "dwCommand=" + dwCommand +
                ", setconfig='" + setconfig + '\'' +
                '}';
    }
}
