package com.tg.yj.personal.request;

import com.tg.sdk.lib.NetDeviceSDK;
import com.tg.yj.personal.net.request.BaseRequest;

/**
 * Playback of one recorded file: channal, fileId, streamtype, the callback that receives the data,
 * and a context value handed back by the SDK.
 */
public class DeviceStartHistoryVideoRequest extends BaseRequest {

    /**
     * channal : 0
     * fileId : 0
     * streamtype : 0
     * context : 0
     */

    private int channal;
    private long fileId;
    private int streamtype;
    private int context;
    private NetDeviceSDK.RealDataCallBack callback;

    public int getChannal() {
        return channal;
    }

    public void setChannal(int channal) {
        this.channal = channal;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public int getStreamtype() {
        return streamtype;
    }

    public int getContext() {
        return context;
    }

    public void setContext(int context) {
        this.context = context;
    }

    public NetDeviceSDK.RealDataCallBack getCallback() {
        return callback;
    }

    public void setCallback(NetDeviceSDK.RealDataCallBack callback) {
        this.callback = callback;
    }
}
