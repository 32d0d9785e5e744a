/*
 * Runs commands against network devices through NetDeviceSDK, one at a time, off the calling
 * thread. Each public do* method wraps an integer request code and a request object in a
 * RequestTask and starts it on one shared single-thread executor. In the background, runRequest
 * picks the SDK call by code, and the result goes to the listener as a ResultInfo holding an int
 * result and a String message. Login stores the SDK's handle in deviceLoginHandle, which nearly
 * every later call passes back, so a login must finish before those calls can reach a device. Live
 * and playback calls share streamHandle in the same way.
 */
package com.tg.yj.personal.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.tg.sdk.lib.NetDeviceSDK;
import com.tg.yj.personal.entity.ResultInfo;
import com.tg.yj.personal.net.request.BaseRequest;
import com.tg.yj.personal.request.DeviceAddTransducerRequest;
import com.tg.yj.personal.request.DeviceClearCacheConfigRequest;
import com.tg.yj.personal.request.DeviceDelIPCDeviceConfigRequest;
import com.tg.yj.personal.request.DeviceDelThingsDeviceInfosRequest;
import com.tg.yj.personal.request.DeviceFindFileRequest;
import com.tg.yj.personal.request.DeviceGetChannalInfoRequest;
import com.tg.yj.personal.request.DeviceGetConfigRequest;
import com.tg.yj.personal.request.DeviceGetDeviceIdRequest;
import com.tg.yj.personal.request.DeviceGetIPCDeviceConfigRequest;
import com.tg.yj.personal.request.DeviceGetStorageInfRequest;
import com.tg.yj.personal.request.DeviceGotoPresetRequest;
import com.tg.yj.personal.request.DeviceLoginRequest;
import com.tg.yj.personal.request.DeviceLogoutRequest;
import com.tg.yj.personal.request.DeviceMutiNerworkGettingRequest;
import com.tg.yj.personal.request.DeviceMutiNerworkSettingRequest;
import com.tg.yj.personal.request.DeviceReBootConfigRequest;
import com.tg.yj.personal.request.DeviceSearchRequest;
import com.tg.yj.personal.request.DeviceSetAKeyArmRequest;
import com.tg.yj.personal.request.DeviceSetConfigRequest;
import com.tg.yj.personal.request.DeviceSetDeviceIdRequest;
import com.tg.yj.personal.request.DeviceSetDeviceTimeRequest;
import com.tg.yj.personal.request.DeviceSetIPCDeviceConfigRequest;
import com.tg.yj.personal.request.DeviceSetPresetRequest;
import com.tg.yj.personal.request.DeviceSetRecordTaskConfigRequest;
import com.tg.yj.personal.request.DeviceSetThingsDeviceInfosRequest;
import com.tg.yj.personal.request.DeviceStartHistoryVideoRequest;
import com.tg.yj.personal.request.DeviceStartLiveVideoRequest;
import com.tg.yj.personal.request.DeviceStopHistoryVideoRequest;
import com.tg.yj.personal.request.DeviceStopLiveVideoRequest;
import com.tg.yj.personal.request.DeviceTCPIPConfigSettingRequest;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton that owns the SDK session state: one login handle and one stream handle
 * shared by all callers and all tasks.
 */
public class DeviceManager {

    /**
     * Volatile so the double-checked locking in getDeviceManager never hands out a partly
     * constructed instance to another thread.
     */
    public static volatile DeviceManager deviceManager = null;
    /**
     * Static and single-threaded, so tasks from every caller run strictly one after another in
     * start() order. This is what lets the shared handle and result fields below be written by
     * tasks without interleaving.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();
    /**
     * String output of the last string-returning SDK call. runRequest resets it to "" at the start
     * of each task.
     */
    private String message;
    /**
     * ResultInfo built by the task that is running. Each task replaces it with a fresh object in
     * runRequest.
     */
    private ResultInfo result;
    /**
     * Int output of the last int-returning SDK call. runRequest resets it to -1 at the start of
     * each task.
     */
    private int lastResult;
    /**
     * Starts at 0. login sets it to the SDK's return value and logout overwrites it with the
     * logout call's return. Every device-specific call reads it as its first SDK argument.
     */
    private int deviceLoginHandle = 0;
    /**
     * Set by both startLiveVideo and startPlayback, so only the most recently started stream is
     * tracked. The stop calls replace it with their own SDK return value.
     */
    private int streamHandle = 0;

    /**
     * Creates the instance at most once, using the double-checked pattern: a null check, then the
     * class lock, then a second check. NetDevice_Init runs inside that lock before the instance is
     * assigned. The SDK is therefore initialised exactly once, and before any task can use it.
     */
    public static DeviceManager getDeviceManager() {
        if (deviceManager == null) {
            synchronized (DeviceManager.class) {
                if (deviceManager == null) {
                    LogUtil.i("init-----11--");
                    LogUtil.i("init----" + NetDeviceSDK.getInstance().NetDevice_Init());
                    deviceManager = new DeviceManager();
                }
            }
        }
        return deviceManager;
    }

    /**
     * Private so that instances can only come from getDeviceManager. All three state values start
     * at 0.
     */
    private DeviceManager() {
        deviceLoginHandle = 0;
        streamHandle = 0;
        lastResult = 0;
    }

    /**
     * Returns whatever the last finished login or logout stored. A login task that is still queued
     * on the executor has not changed it yet.
     */
    public int getDeviceLoginHandle() {
        return deviceLoginHandle;
    }


    /**
     * Code 60193 dispatches to setThingsDeviceInfos, so the request must be a
     * DeviceSetThingsDeviceInfosRequest. Any other type makes the cast in runRequest throw
     * ClassCastException on the executor thread.
     */
    public void doSetThingsDeviceInfos(BaseRequest request, PDialogListener listener) {
        new RequestTask(60193, request, listener).start();
    }

    /**
     * Code 60194 dispatches to deleteThingsDeviceInfos, which needs a
     * DeviceDelThingsDeviceInfosRequest and uses only its uuid.
     */
    public void doDelThingsDeviceInfos(BaseRequest request, PDialogListener listener) {
        new RequestTask(60194, request, listener).start();
    }

    /**
     * Code 60195 expects a DeviceSetAKeyArmRequest, and only its enable value is passed on.
     */
    public void doSetAKeyArm(BaseRequest request, PDialogListener listener) {
        new RequestTask(60195, request, listener).start();
    }

    /**
     * The handler for 60196 never reads its request, so an empty BaseRequest is enough. The SDK's
     * int reply comes back as the result, and the message is "".
     */
    public void doGetAKeyArm(PDialogListener listener) {
        new RequestTask(60196, new BaseRequest(), listener).start();
    }

    /**
     * Setting TCP/IP config uses 60198, and getting it below uses 60197. The request must be a
     * DeviceTCPIPConfigSettingRequest.
     */
    public void doSetTCPIPDeviceConfig(BaseRequest request, PDialogListener listener) {
        new RequestTask(60198, request, listener).start();
    }

    /**
     * Needs no request data. The reply is a string in the result's message, while the result
     * itself stays -1.
     */
    public void doGetTCPIPDeviceConfig(PDialogListener listener) {
        new RequestTask(60197, new BaseRequest(), listener).start();
    }

    /**
     * String reply in the message field, with the result left at -1. Only the login handle is
     * sent.
     */
    public void doGetThingsDeviceInfos(PDialogListener listener) {
        new RequestTask(60192, new BaseRequest(), listener).start();
    }

    /**
     * Like the other no-argument getters, this sends only the login handle. The transducer config
     * comes back as the message.
     */
    public void doGetTransducerCFG(PDialogListener listener) {
        new RequestTask(60190, new BaseRequest(), listener).start();
    }

    /**
     * Code 60191 expects a DeviceAddTransducerRequest, and only its device type reaches the SDK.
     */
    public void doAddTransducer(BaseRequest request, PDialogListener listener) {
        new RequestTask(60191, request, listener).start();
    }

    /**
     * Code 60180 expects a DeviceClearCacheConfigRequest and passes its channel and wait time.
     */
    public void doClearCacheConfig(BaseRequest request, PDialogListener listener) {
        new RequestTask(60180, request, listener).start();
    }

    /**
     * Code 60176 expects a DeviceGetIPCDeviceConfigRequest. The channel config comes back as a
     * string in the message.
     */
    public void doGetDeviceChannelConfig(BaseRequest request, PDialogListener listener) {
        new RequestTask(60176, request, listener).start();
    }

    /**
     * Code 60177 expects a DeviceSetIPCDeviceConfigRequest carrying the channel, a JSON string, an
     * IP and a wait time.
     */
    public void doSetDeviceChannelConfig(BaseRequest request, PDialogListener listener) {
        new RequestTask(60177, request, listener).start();
    }

    /**
     * Code 60178 expects a DeviceSetRecordTaskConfigRequest with channel, on/off value and wait
     * time.
     */
    public void doSetRecordTaskConfig(BaseRequest request, PDialogListener listener) {
        new RequestTask(60178, request, listener).start();
    }

    /**
     * Code 60184 also casts to DeviceSetRecordTaskConfigRequest, not a separate state request
     * type, and uses only its channel.
     */
    public void doGetRecordTaskState(BaseRequest request, PDialogListener listener) {
        new RequestTask(60184, request, listener).start();
    }

    /**
     * Code 60179 expects a DeviceReBootConfigRequest and passes its channel and wait time.
     */
    public void doReBootConfig(BaseRequest request, PDialogListener listener) {
        new RequestTask(60179, request, listener).start();
    }

    /**
     * Code 60181 expects a DeviceSetDeviceTimeRequest and sends its time and weekday.
     */
    public void doSetDeviceTime(BaseRequest request, PDialogListener listener) {
        new RequestTask(60181, request, listener).start();
    }

    /**
     * Code 60183 casts the request to DeviceSetDeviceTimeRequest as well, but the handler ignores
     * its contents. The time returns as the message.
     */
    public void doGetDeviceTime(BaseRequest request, PDialogListener listener) {
        new RequestTask(60183, request, listener).start();
    }

    /**
     * Code 60187 needs no request data. The preset list arrives in the message, with the result
     * left at -1.
     */
    public void doGetPresets(PDialogListener listener) {
        new RequestTask(60187, new BaseRequest(), listener).start();
    }

    /**
     * Code 60182 casts to DeviceGetStorageInfRequest, but only the login handle is sent.
     */
    public void doGetStorageInf(BaseRequest request, PDialogListener listener) {
        new RequestTask(60182, request, listener).start();
    }

    /**
     * Code 60175 expects a DeviceMutiNerworkGettingRequest. This call does not use the login
     * handle; it sends the user name, password and device id instead.
     */
    public void doMutiNerworkGetting(BaseRequest request, PDialogListener listener) {
        new RequestTask(60175, request, listener).start();
    }

    /**
     * Code 60174 expects a DeviceMutiNerworkSettingRequest and also works without the login
     * handle.
     */
    public void doMutiNerworkSetting(BaseRequest request, PDialogListener listener) {
        new RequestTask(60174, request, listener).start();
    }

    /**
     * Code 60186 has no cast, so the empty BaseRequest passed here is never read.
     */
    public void doManualSearch(PDialogListener listener) {
        new RequestTask(60186, new BaseRequest(), listener).start();
    }

    /**
     * Code 60185 expects a DeviceDelIPCDeviceConfigRequest and passes its channel and IP.
     */
    public void doDelDeviceChannel(BaseRequest request, PDialogListener listener) {
        new RequestTask(60185, request, listener).start();
    }

    /**
     * Code 60188 expects a DeviceSetPresetRequest with preset id, name and enable flag.
     */
    public void doSetPreset(BaseRequest request, PDialogListener listener) {
        new RequestTask(60188, request, listener).start();
    }

    /**
     * Code 60189 expects a DeviceGotoPresetRequest and sends only the preset id.
     */
    public void doGotoPreset(BaseRequest request, PDialogListener listener) {
        new RequestTask(60189, request, listener).start();
    }

    /**
     * Code 60161 expects a DeviceSearchRequest. Discovery goes through the request's callback
     * rather than the login handle.
     */
    public void doDeviceFindDevice(BaseRequest request, PDialogListener listener) {
        new RequestTask(60161, request, listener).start();
    }

    /**
     * Code 60162. The result is the new login handle, which is also stored in deviceLoginHandle
     * for every later call. This must complete before the handle-based operations are issued.
     */
    public void doDeviceLogin(BaseRequest request, PDialogListener listener) {
        new RequestTask(60162, request, listener).start();
    }

    /**
     * Code 60163. Afterwards deviceLoginHandle holds the logout call's return value rather than
     * the old handle.
     */
    public void doDeviceLogout(BaseRequest request, PDialogListener listener) {
        new RequestTask(60163, request, listener).start();
    }

    /**
     * Code 60164 expects a DeviceGetChannalInfoRequest. Channel info comes back as the message.
     */
    public void doDeviceFindChannal(BaseRequest request, PDialogListener listener) {
        new RequestTask(60164, request, listener).start();
    }

    /**
     * Code 60165. The returned stream handle is stored in streamHandle and is what the stop call
     * later uses.
     */
    public void doDeviceStartLiveStream(BaseRequest request, PDialogListener listener) {
        new RequestTask(60165, request, listener).start();
    }


    /**
     * Code 60166 stops whatever is in streamHandle, even if that handle came from a history
     * playback.
     */
    public void doDeviceStopRealStream(BaseRequest request, PDialogListener listener) {
        new RequestTask(60166, request, listener).start();
    }

    /**
     * Code 60167 expects a DeviceFindFileRequest. Matching files are reported through the
     * request's callback and context.
     */
    public void doDeviceFindFile(BaseRequest request, PDialogListener listener) {
        new RequestTask(60167, request, listener).start();
    }

    /**
     * Code 60168 stores the new stream handle in the same streamHandle field used by live video.
     */
    public void doDeviceStartHistoryStream(BaseRequest request, PDialogListener listener) {
        new RequestTask(60168, request, listener).start();
    }

    /**
     * Code 60169 dispatches to stopPlayback, which stops the stream in streamHandle.
     */
    public void doDeviceStopPlayVideo(BaseRequest request, PDialogListener listener) {
        new RequestTask(60169, request, listener).start();
    }

    /**
     * Code 60170 expects a DeviceSetDeviceIdRequest and sends only its id.
     */
    public void doDeviceSetDeviceId(BaseRequest request, PDialogListener listener) {
        new RequestTask(60170, request, listener).start();
    }

    /**
     * Code 60171 returns the SDK's int reply as the result. The request contents are not read.
     */
    public void doDeviceGetDeviceId(BaseRequest request, PDialogListener listener) {
        new RequestTask(60171, request, listener).start();
    }

    /**
     * Code 60172 expects a DeviceSetConfigRequest carrying cmd, channel, buffer, buffer size and
     * wait time.
     */
    public void doDeviceSetConfig(BaseRequest request, PDialogListener listener) {
        new RequestTask(60172, request, listener).start();
    }

    /**
     * Code 60173 sends only the login handle, and the reply is an int result.
     */
    public void doDeviceGetConfig(BaseRequest request, PDialogListener listener) {
        new RequestTask(60173, request, listener).start();
    }

    /**
     * Raw AsyncTask, so doInBackground and onPostExecute work with Object. runRequest and
     * deliverResult hold the typed logic, and the overrides at the end only cast and forward.
     */
    private class RequestTask extends AsyncTask {

        /**
         * Selects the case in runRequest. Codes with no case fall to default and produce result -1
         * with an empty message.
         */
        private int requestCode;
        private BaseRequest request;
        private PDialogListener listener;


        public RequestTask(int requestCode, BaseRequest request, PDialogListener listener) {
            this.requestCode = requestCode;
            this.request = request;
            this.listener = listener;
        }

        /**
         * Passes the request's callback and a fixed 0 to the SDK. Found devices arrive through
         * that callback, and the return value is only a status.
         */
        private int searchDevices(DeviceSearchRequest request) {
            lastResult = NetDeviceSDK.getInstance().NetDevice_FindDevice(request.getCb(), 0);
            return lastResult;
        }

        /**
         * The port is narrowed to short, so values above 32767 wrap. For example, 40000 becomes
         * -25536. The return value replaces deviceLoginHandle even when it is not a usable handle.
         */
        private int login(DeviceLoginRequest request) {
            deviceLoginHandle = NetDeviceSDK.getInstance().NetDevice_Login(request.getDeviceIP(), (short) request.getDevicePort(), request.getUser(),
                    request.getPwd(), request.getNodeID());
            LogUtil.i("deviceLoginHandle----" + deviceLoginHandle);
            return deviceLoginHandle;
        }

        /**
         * The request is not read. The current handle is sent, and whatever the SDK returns
         * replaces it.
         */
        private int logout(DeviceLogoutRequest request) {
            deviceLoginHandle = NetDeviceSDK.getInstance().NetDevice_Logout(deviceLoginHandle);
            return deviceLoginHandle;
        }

        /**
         * Channel info is returned as a string and also kept in message. The request is not read.
         */
        private String getChannelInfo(DeviceGetChannalInfoRequest request) {
            message = NetDeviceSDK.getInstance().NetDevice_GetDeviceChanInf(deviceLoginHandle);
            return message;
        }

        /**
         * The trailing 0 is passed straight to the SDK. Video data is delivered through the
         * request's callback.
         */
        private int startLiveVideo(DeviceStartLiveVideoRequest request) {
            streamHandle = NetDeviceSDK.getInstance().NetDevice_StartRealPlay(deviceLoginHandle, request.getChanleId(), request.getStreamType(), request.getCallback(), 0);
            return streamHandle;
        }

        /**
         * When no stream is tracked (handle 0), the SDK is not called and 0 is returned. Otherwise
         * the handle becomes the stop call's return value.
         */
        private int stopLiveVideo(DeviceStopLiveVideoRequest request) {
            if (streamHandle != 0) {
                streamHandle = NetDeviceSDK.getInstance().NetDevice_StopRealPlay(streamHandle);
            }
            return streamHandle;
        }

        /**
         * Sends the start and end times from the request. Results reach the request's callback
         * along with its context object.
         */
        private int findFile(DeviceFindFileRequest request) {
            lastResult = NetDeviceSDK.getInstance().NetDevice_FindFile(deviceLoginHandle, request.getChannal(), request.getCallback(),
                    request.getContext(), request.getStartTime(), request.getEndTime());
            return lastResult;
        }

        /**
         * Plays a recorded file chosen by channel and file id. This overwrites streamHandle, so a
         * live stream started earlier can no longer be stopped through that field.
         */
        private int startPlayback(DeviceStartHistoryVideoRequest request) {
            streamHandle = NetDeviceSDK.getInstance().NetDevice_PlayBackByName(deviceLoginHandle, request.getChannal(), request.getFileId(),
                    request.getStreamtype(), request.getCallback(), request.getContext());
            return streamHandle;
        }

        /**
         * Unlike stopLiveVideo, this calls the SDK even when streamHandle is 0.
         */
        private int stopPlayback(DeviceStopHistoryVideoRequest request) {
            streamHandle = NetDeviceSDK.getInstance().NetDevice_StopPlayBack(streamHandle);
            return streamHandle;
        }

        private int setDeviceId(DeviceSetDeviceIdRequest request) {
            lastResult = NetDeviceSDK.getInstance().NetDevice_SetDeviceid(deviceLoginHandle, request.getId());
            return lastResult;
        }

        private int getDeviceId(DeviceGetDeviceIdRequest request) {
            lastResult = NetDeviceSDK.getInstance().NetDevice_GetDeviceid(deviceLoginHandle);
            return lastResult;
        }

        /**
         * The buffer and its size are passed separately, so the request must keep them consistent.
         */
        private int setConfig(DeviceSetConfigRequest request) {
            lastResult = NetDeviceSDK.getInstance().NetDevice_SetDeviceConfig(deviceLoginHandle, request.getCmd(), request.getChannal(), request.getBuffer(),
                    request.getBufferSize(), request.getWaitTime());
            return lastResult;
        }

        private int getConfig(DeviceGetConfigRequest request) {
            lastResult = NetDeviceSDK.getInstance().NetDevice_GetDeviceConfig(deviceLoginHandle);
            return lastResult;
        }

        /**
         * The arguments go in the order password, user name, device id, command, config.
         * getMultiNetwork below takes user name before password.
         */
        private int setMultiNetwork(DeviceMutiNerworkSettingRequest request) {
            LogUtil.i("deviceMutiNerworkSettingk----------");
            lastResult = NetDeviceSDK.getInstance().NetDevice_MutiNerworkSetting(request.getPassword(), request.getUserName(), request.getDeviceid(), request.getDwCommand(), request.getSetconfig());
            LogUtil.i("deviceMutiNerworkSettingk-----result-----" + lastResult);
            return lastResult;
        }

        /**
         * Uses credentials and a device id rather than the login handle. The reply string becomes
         * the message.
         */
        private String getMultiNetwork(DeviceMutiNerworkGettingRequest request) {
            LogUtil.i("deviceMutiNerworkGettingk-------------");
            message = NetDeviceSDK.getInstance().NetDevice_MutiNerworkGetting(request.getUserName(), request.getPassword(), request.getDeviceid());
            return message;
        }

        /**
         * Logs the handle and the reply, then returns the channel config string.
         */
        private String getChannelConfig(DeviceGetIPCDeviceConfigRequest request) {
            Log.e("tag", "deviceLoginHandle == " + deviceLoginHandle);
            message = NetDeviceSDK.getInstance().NetDevice_GetDeviceChannelConfig(deviceLoginHandle, request.getChn(), request.getWaittime());
            Log.e("tag", "message - " + message);
            return message;
        }

        private int setChannelConfig(DeviceSetIPCDeviceConfigRequest request) {
            lastResult = NetDeviceSDK.getInstance().NetDevice_SetDeviceChannelConfig(deviceLoginHandle, request.getChn(), request.getStrJson(),
                    request.getsIp(), request.getWaittime());
            return lastResult;
        }

        private int setRecordTaskConfig(DeviceSetRecordTaskConfigRequest request) {
            lastResult = NetDeviceSDK.getInstance().NetDevice_SetRecordTaskConfig(deviceLoginHandle, request.getChn(), request.getTurn(), request.getWaittim());
            return lastResult;
        }

        /**
         * Reuses the set-record request type and reads only its channel. The record state comes
         * back as an int.
         */
        private int getRecordState(DeviceSetRecordTaskConfigRequest request) {
            lastResult = NetDeviceSDK.getInstance().NetDevice_GetDeviceRecordState(deviceLoginHandle, request.getChn());
            return lastResult;
        }

        private int rebootDevice(DeviceReBootConfigRequest request) {
            lastResult = NetDeviceSDK.getInstance().NetDevice_ReBootConfig(deviceLoginHandle, request.getChn(), request.getWaittime());
            return lastResult;
        }

        private int clearCacheConfig(DeviceClearCacheConfigRequest request) {
            lastResult = NetDeviceSDK.getInstance().NetDevice_ClearCacheConfig(deviceLoginHandle, request.getChn(), request.getWaittime());
            return lastResult;
        }


        /**
         * Takes the set-time request type, but only the login handle is sent.
         */
        private String getDeviceTime(DeviceSetDeviceTimeRequest request) {
            message = NetDeviceSDK.getInstance().NetDevice_GetDeviceTime(deviceLoginHandle);
            return message;
        }

        private int setDeviceTime(DeviceSetDeviceTimeRequest request) {
            lastResult = NetDeviceSDK.getInstance().NetDevice_SetDeviceTime(deviceLoginHandle, request.getTime(), request.getWeekday());
            return lastResult;
        }

        private String getStorageInfo(DeviceGetStorageInfRequest request) {
            message = NetDeviceSDK.getInstance().NetDevice_GetStorageInf(deviceLoginHandle);
            return message;
        }

        /**
         * No request parameter. The search reply is a string.
         */
        private String manualSearch() {
            message = NetDeviceSDK.getInstance().NetDevice_ManualSearch(deviceLoginHandle);
            return message;
        }

        private int deleteDeviceChannel(DeviceDelIPCDeviceConfigRequest request) {
            lastResult = NetDeviceSDK.getInstance().NetDevice_DeviceChannelDelete(deviceLoginHandle, request.getChn(), request.getsIp());
            return lastResult;
        }

        /**
         * Returns the preset list as a string for the message field.
         */
        private String getPresets() {
            message = NetDeviceSDK.getInstance().NetDevice_GetPresets(deviceLoginHandle);
            return message;
        }

        private int setPreset(DeviceSetPresetRequest request) {
            lastResult = NetDeviceSDK.getInstance().NetDevice_SetPreset(deviceLoginHandle, request.getPresetId(), request.getPresetName(), request.getEnable());
            return lastResult;
        }

        private int gotoPreset(DeviceGotoPresetRequest request) {
            lastResult = NetDeviceSDK.getInstance().NetDevice_GotoPreset(deviceLoginHandle, request.getPresetId());
            return lastResult;
        }

        private String getTransducerConfig() {
            message = NetDeviceSDK.getInstance().NetDevice_GetTransducerCFG(deviceLoginHandle);
            return message;
        }

        /**
         * The SDK's return is narrowed with an int cast before being stored as the result.
         */
        private int addTransducer(DeviceAddTransducerRequest request) {
            LogUtil.d("------------------------request " + request.toString() + "　，deviceLoginHandle　" + deviceLoginHandle);
            lastResult = (int) NetDeviceSDK.getInstance().NetDevice_AddTransducer(deviceLoginHandle, request.getDeviceType());
            return lastResult;
        }

        private String getThingsDeviceInfos() {
            message = NetDeviceSDK.getInstance().NetDevice_GetThingsDeviceInfos(deviceLoginHandle);
            return message;
        }

        /**
         * Sends preset id, uuid, device name and device type from the request.
         */
        private int setThingsDeviceInfos(DeviceSetThingsDeviceInfosRequest request) {
            lastResult = NetDeviceSDK.getInstance().NetDevice_SetThingsDeviceInfos(deviceLoginHandle, request.getPresetid(), request.getUuid(), request.getDevice_name(), request.getDevice_type());
            return lastResult;
        }

        private int deleteThingsDeviceInfos(DeviceDelThingsDeviceInfosRequest request) {
            lastResult = NetDeviceSDK.getInstance().NetDevice_DelThingsDeviceInfos(deviceLoginHandle, request.getUuid());
            return lastResult;
        }

        private int setAKeyArm(DeviceSetAKeyArmRequest request) {
            lastResult = NetDeviceSDK.getInstance().NetDevice_SetAKeyArm(deviceLoginHandle, request.getEnable());
            return lastResult;
        }

        private int getAKeyArm() {
            lastResult = NetDeviceSDK.getInstance().NetDevice_GetAKeyArm(deviceLoginHandle);
            return lastResult;
        }

        private int setTcpIpConfig(DeviceTCPIPConfigSettingRequest request) {
            lastResult = NetDeviceSDK.getInstance().NetDevice_SetDeviceTCPIPConfig(deviceLoginHandle, request.getDwCommand(), request.getSetconfig());
            return lastResult;
        }

        private String getTcpIpConfig() {
            message = NetDeviceSDK.getInstance().NetDevice_GetTCPIPDeviceConfig(deviceLoginHandle);
            return message;
        }

        /**
         * Runs on the executor thread. lastResult starts at -1 and message at "", so a
         * string-returning case leaves the result at -1 and an int-returning case leaves the
         * message as "". For example, code 60187 yields result -1 plus the preset string, while an
         * unknown code yields -1 and "".
         */
        protected ResultInfo runRequest(Void... params) {
            result = new ResultInfo();
            lastResult = -1;
            message = "";
            // Each case casts the shared BaseRequest to the type its helper needs. A mismatched
            // request throws here, and no result reaches the listener.
            switch (requestCode) {
                case 60161: {
                    DeviceSearchRequest request = (DeviceSearchRequest) this.request;
                    lastResult = searchDevices(request);
                    break;
                }
                case 60162: {
                    DeviceLoginRequest request = (DeviceLoginRequest) this.request;
                    lastResult = login(request);
                    break;
                }
                case 60164: {
                    DeviceGetChannalInfoRequest request = (DeviceGetChannalInfoRequest) this.request;
                    message = getChannelInfo(request);
                    break;
                }
                case 60165: {
                    DeviceStartLiveVideoRequest request = (DeviceStartLiveVideoRequest) this.request;
                    lastResult = startLiveVideo(request);
                    break;
                }

                case 60166: {
                    DeviceStopLiveVideoRequest request = (DeviceStopLiveVideoRequest) this.request;
                    lastResult = stopLiveVideo(request);
                    break;
                }
                case 60167: {
                    DeviceFindFileRequest request = (DeviceFindFileRequest) this.request;
                    lastResult = findFile(request);
                    break;
                }
                case 60168: {
                    DeviceStartHistoryVideoRequest request = (DeviceStartHistoryVideoRequest) this.request;
                    lastResult = startPlayback(request);
                    break;
                }
                case 60169: {
                    DeviceStopHistoryVideoRequest request = (DeviceStopHistoryVideoRequest) this.request;
                    lastResult = stopPlayback(request);
                    break;
                }
                case 60163: {
                    DeviceLogoutRequest request = (DeviceLogoutRequest) this.request;
                    lastResult = logout(request);
                    break;
                }
                case 60170: {
                    DeviceSetDeviceIdRequest request = (DeviceSetDeviceIdRequest) this.request;
                    lastResult = setDeviceId(request);
                    break;
                }
                case 60171: {
                    DeviceGetDeviceIdRequest request = (DeviceGetDeviceIdRequest) this.request;
                    lastResult = getDeviceId(request);
                    break;
                }
                case 60172: {
                    DeviceSetConfigRequest request = (DeviceSetConfigRequest) this.request;
                    lastResult = setConfig(request);
                    break;
                }
                case 60173: {
                    DeviceGetConfigRequest request = (DeviceGetConfigRequest) this.request;
                    lastResult = getConfig(request);
                    break;
                }
                case 60174: {
                    DeviceMutiNerworkSettingRequest request = (DeviceMutiNerworkSettingRequest) this.request;
                    lastResult = setMultiNetwork(request);
                    break;
                }
                case 60175: {
                    DeviceMutiNerworkGettingRequest request = (DeviceMutiNerworkGettingRequest) this.request;
                    // Logs the request's toString before sending it.
                    LogUtil.i("dmngr----" + request.toString());
                    message = getMultiNetwork(request);
                    break;
                }
                case 60176: {
                    DeviceGetIPCDeviceConfigRequest request = (DeviceGetIPCDeviceConfigRequest) this.request;
                    message = getChannelConfig(request);
                    break;
                }
                case 60177: {
                    DeviceSetIPCDeviceConfigRequest request = (DeviceSetIPCDeviceConfigRequest) this.request;
                    lastResult = setChannelConfig(request);
                    break;
                }
                case 60178: {
                    DeviceSetRecordTaskConfigRequest request = (DeviceSetRecordTaskConfigRequest) this.request;
                    lastResult = setRecordTaskConfig(request);
                    break;
                }
                case 60184: {
                    DeviceSetRecordTaskConfigRequest request = (DeviceSetRecordTaskConfigRequest) this.request;
                    lastResult = getRecordState(request);
                    break;
                }
                case 60179: {
                    DeviceReBootConfigRequest request = (DeviceReBootConfigRequest) this.request;
                    lastResult = rebootDevice(request);
                    break;
                }
                case 60180: {
                    DeviceClearCacheConfigRequest request = (DeviceClearCacheConfigRequest) this.request;
                    lastResult = clearCacheConfig(request);
                    break;
                }
                case 60181: {
                    DeviceSetDeviceTimeRequest request = (DeviceSetDeviceTimeRequest) this.request;
                    lastResult = setDeviceTime(request);
                    break;
                }
                case 60182: {
                    DeviceGetStorageInfRequest request = (DeviceGetStorageInfRequest) this.request;
                    message = getStorageInfo(request);
                    break;
                }
                case 60183: {
                    DeviceSetDeviceTimeRequest request = (DeviceSetDeviceTimeRequest) this.request;
                    message = getDeviceTime(request);
                    break;
                }
                // No cast here because manualSearch takes no request.
                case 60186: {
                    message = manualSearch();
                    break;
                }
                case 60185: {
                    DeviceDelIPCDeviceConfigRequest request = (DeviceDelIPCDeviceConfigRequest) this.request;
                    lastResult = deleteDeviceChannel(request);
                    break;
                }
                case 60187: {
                    message = getPresets();
                    break;
                }
                case 60188: {
                    DeviceSetPresetRequest request = (DeviceSetPresetRequest) this.request;
                    lastResult = setPreset(request);
                    break;
                }
                case 60189: {
                    DeviceGotoPresetRequest request = (DeviceGotoPresetRequest) this.request;
                    lastResult = gotoPreset(request);
                    break;
                }
                // No braces because this case declares no local variable.
                case 60190:
                    message = getTransducerConfig();
                    break;
                case 60191: {
                    DeviceAddTransducerRequest request = (DeviceAddTransducerRequest) this.request;
                    lastResult = addTransducer(request);
                    break;
                }
                case 60192: {
                    message = getThingsDeviceInfos();
                    break;
                }
                case 60193: {
                    DeviceSetThingsDeviceInfosRequest request = (DeviceSetThingsDeviceInfosRequest) this.request;
                    lastResult = setThingsDeviceInfos(request);
                    break;
                }
                case 60194: {
                    DeviceDelThingsDeviceInfosRequest request = (DeviceDelThingsDeviceInfosRequest) this.request;
                    lastResult = deleteThingsDeviceInfos(request);
                    break;
                }
                case 60195: {
                    DeviceSetAKeyArmRequest request = (DeviceSetAKeyArmRequest) this.request;
                    lastResult = setAKeyArm(request);
                    break;
                }
                case 60196: {
                    lastResult = getAKeyArm();
                    break;
                }
                case 60197: {
                    message = getTcpIpConfig();
                    break;
                }
                case 60198: {
                    DeviceTCPIPConfigSettingRequest request = (DeviceTCPIPConfigSettingRequest) this.request;
                    lastResult = setTcpIpConfig(request);
                    break;
                }
                // Unknown codes keep the defaults of -1 and "".
                default:
                    break;

            }
            // Both fields are always copied, whichever one the case actually set.
            result.setResult(lastResult);
            result.setMessage(message);
            return result;
        }

        /**
         * Uses the shared single-thread executor, so tasks never overlap and run in the order they
         * were started.
         */
        public void start() {
            executeOnExecutor(executor, new Void[0]);
        }

        /**
         * A null listener is allowed, which makes the request fire-and-forget. The listener runs
         * on whichever thread AsyncTask uses for onPostExecute, which is the main thread.
         */
        protected void deliverResult(ResultInfo result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onPostExecute(result);
            }
        }

        /**
         * Only forwards to runRequest. The Object[] from the raw AsyncTask signature is cast to
         * Void[], which holds because start() always passes a Void array.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return runRequest((Void[]) objects);
        }

        /**
         * Receives the ResultInfo returned by doInBackground and hands it to deliverResult.
         */
        @Override
        protected void onPostExecute(Object object) {
            deliverResult((ResultInfo) object);
        }
    }
}
