/*
 * Request bean with a single deviceType int, explicitly set to 0, and a toString that prints it in
 * braces, for example DeviceAddTransducerRequest{deviceType=0}.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

public class DeviceAddTransducerRequest extends BaseRequest{

    /**
     * deviceType : 0
     */

    private int deviceType = 0;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        return "DeviceAddTransducerRequest{" +
                "deviceType=" + deviceType +
                '}';
    }
}
