package com.tg.yj.personal.request;

import com.tg.sdk.lib.NetDeviceSDK;
import com.tg.yj.personal.net.request.BaseRequest;

/**
 * Device search through the SDK: cb receives each device found.
 */
public class DeviceSearchRequest extends BaseRequest {

    private NetDeviceSDK.FindDeviceCallBack cb;

    public NetDeviceSDK.FindDeviceCallBack getCb() {
        return cb;
    }

    public void setCb(NetDeviceSDK.FindDeviceCallBack cb) {
        this.cb = cb;
    }
}
