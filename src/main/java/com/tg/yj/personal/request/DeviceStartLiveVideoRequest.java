package com.tg.yj.personal.request;

import com.tg.sdk.lib.NetDeviceSDK;
import com.tg.yj.personal.net.request.BaseRequest;

/**
 * Live stream of one channel: chanleId, streamType, and the callback that receives the data.
 */
public class DeviceStartLiveVideoRequest extends BaseRequest {

    /**
     * chanleId : 0
     * streamType : 0
     */

    private int chanleId;
    private int streamType;
    private NetDeviceSDK.RealDataCallBack callback;

    public int getChanleId() {
        return chanleId;
    }

    public void setChanleId(int chanleId) {
        this.chanleId = chanleId;
    }

    public int getStreamType() {
        return streamType;
    }

    public NetDeviceSDK.RealDataCallBack getCallback() {
        return callback;
    }

    public void setCallback(NetDeviceSDK.RealDataCallBack callback) {
        this.callback = callback;
    }
}
