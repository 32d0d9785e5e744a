package com.tg.yj.personal.request;

import com.tg.sdk.lib.NetDeviceSDK;
import com.tg.yj.personal.net.request.BaseRequest;

/**
 * Search for recorded files of one channel between startTime and endTime; callback receives the
 * files found, context is handed back by the SDK.
 */
public class DeviceFindFileRequest extends BaseRequest {

    /**
     * channal : 0
     * startTime : 0
     * endTime : 0
     * context : 0
     */

    private int channal;
    private long startTime;
    private int endTime;
    private int context;
    private NetDeviceSDK.FindFileCallBack callback;

    public int getChannal() {
        return channal;
    }

    public void setChannal(int channal) {
        this.channal = channal;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getContext() {
        return context;
    }

    public void setContext(int context) {
        this.context = context;
    }

    public NetDeviceSDK.FindFileCallBack getCallback() {
        return callback;
    }

    public void setCallback(NetDeviceSDK.FindFileCallBack callback) {
        this.callback = callback;
    }
}
