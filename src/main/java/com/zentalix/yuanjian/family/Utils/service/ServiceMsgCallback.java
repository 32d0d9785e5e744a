/*
 * Turns each JSON message from the SDK into an app event. A message with errCode 0 is routed by
 * msgType: 12289 becomes a broadcast intent, and the other known types pass their data to the
 * ServiceCallback in the service's CallbackBridge, or are skipped when none is registered. A
 * nonzero errCode gives a signed-in-elsewhere broadcast, a connection-state message to the
 * service's handler, a stream-stop callback, or an onError through the bridge. It reads the
 * service's myBridge, isUserLogin and handler, so the bridge must exist before messages arrive.
 */
package com.zentalix.yuanjian.family.Utils.service;

import android.content.Intent;
import android.text.TextUtils;

import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.callback.MsgCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理SDK层回调过来的消息
 */
class ServiceMsgCallback implements MsgCallBack {
    /**
     * The owning service, whose bridge, login flag, handler and package name the branches use.
     */
    final MsgService service;

    ServiceMsgCallback(MsgService service) {
        this.service = service;
    }

    @Override
    public void onCallback(String content, int nSid) {
        try {
            LogUtil.i("Msg-Service", "aaaaaaaa" + content);
            // Null or empty content is ignored, and no callback is made.
            if (!TextUtils.isEmpty(content)) {
                JSONObject json = new JSONObject(content);
                // Both keys are required; a missing or non-numeric value throws JSONException,
                // which is caught below, so the message is dropped.
                int errCode = json.getInt("errCode");
                int msgType = json.getInt("msgType");
                if (errCode == 0) {
                    JSONObject jData;
                    switch (msgType) {
                        // Handled without the bridge, so the broadcast goes out even when no UI
                        // callback is registered.
                        case 12289:
                            JSONObject outerJson = json.getJSONObject("data");
                            // An incoming call: the app's receiver opens the incoming-call screen
                            Intent i = new Intent("action_receive_call_request");
                            // setPackage limits delivery to receivers in this app. The data goes
                            // as a string because intent extras cannot hold a JSONObject.
                            i.setPackage(service.getPackageName());
                            i.putExtra("action_receive_call_request", outerJson.toString());
                            i.putExtra("package_name", service.getPackageName());
                            service.sendBroadcast(i);
                            break;
                        // In the success cases except 8224, data is read before the callback
                        // check, so a missing or non-object data field aborts with JSONException
                        // even when no callback is registered.
                        case 130:
                            jData = json.getJSONObject("data");
                            // 获取轨迹信息
                            if (service.myBridge.getServiceCallback() != null) {
                                service.myBridge.getServiceCallback().onGetGPSPathTask(jData);
                            }
                            break;
                        case 278:
                            jData = json.getJSONObject("data");
                            // 获取热点图
                            if (service.myBridge.getServiceCallback() != null) {
                                service.myBridge.getServiceCallback().onGetHeatPictureUrl(jData);
                            }
                            break;
                        case 8352:

                            jData = json.getJSONObject("data");
                            // 获取抓拍任务列表
                            if (service.myBridge.getServiceCallback() != null) {
                                service.myBridge.getServiceCallback().onGetSnapshotTaskList(jData);
                            }
                            break;
                        case 8353:

                            jData = json.getJSONObject("data");
                            // 获取抓拍文件列表
                            if (service.myBridge.getServiceCallback() != null) {
                                service.myBridge.getServiceCallback().onGetSnapshotFileList(jData);
                            }
                            break;
                        // Only the nested jsonstr object is forwarded. getJSONObject does not
                        // parse a string value, so jsonstr must already be an object or the
                        // message is dropped.
                        case 8290:
                            JSONObject data = json.getJSONObject("data");
                            JSONObject dataInfo = data.getJSONObject("jsonstr");
                            //获取设备状态
                            if (service.myBridge.getServiceCallback() != null) {
                                service.myBridge.getServiceCallback().onGetDeviceStatus(dataInfo);
                            }
                            break;
                        case 8333:
                            JSONObject jdata = json.getJSONObject("data");
                            if (service.myBridge.getServiceCallback() != null) {
                                service.myBridge.getServiceCallback().onCloudStorageQuery(jdata);
                            }
                            break;
                        case 273:
                            JSONObject jdat = json.getJSONObject("data");
                            if (service.myBridge.getServiceCallback() != null) {
                                service.myBridge.getServiceCallback().onGetASQuery(jdat);
                            }
                            break;
                        case 8277:
                            // 获取报警列表
                            JSONObject jdatalist = json.getJSONObject("data");
                            if (service.myBridge.getServiceCallback() != null) {
                                service.myBridge.getServiceCallback().onGetAlarmList(jdatalist);
                            }
                            break;
                        case 8292:
                            // 获取设备列表
                            JSONArray jdataArray = json.getJSONArray("data");
                            JSONObject rq = jdataArray.getJSONObject(0);
                            JSONObject jdatarequest = rq.getJSONObject("JSON");
                            if (service.myBridge.getServiceCallback() != null) {
                                service.myBridge.getServiceCallback().onGetDeviceList(jdatarequest);
                            }
                            break;
                        case 8224:
                            // 启动获取流
                            if (service.myBridge.getServiceCallback() != null) {
                                // optJSONObject returns null for a missing or non-object data
                                // field, so onStartSendStream may receive null.
                                JSONObject jdatafile = json.optJSONObject("data");
                                service.myBridge.getServiceCallback().onStartSendStream(jdatafile);
                            }
                            break;
                        case 8257:
                            // 获取所有组织
                            JSONObject jdataorg = json.getJSONObject("data");
                            if (service.myBridge.getServiceCallback() != null) {
                                service.myBridge.getServiceCallback().onGetOrganize(jdataorg);
                            }
                            break;
                        case 12290:
                            // 会议响应
                            JSONObject jdatameet = json.getJSONObject("data");
                            if (service.myBridge.getServiceCallback() != null) {
                                service.myBridge.getServiceCallback().onGetMeetingResponse(jdatameet);
                            }
                            break;

                        // Control falls into default, which only breaks, so the effect matches the
                        // other cases.
                        case 12291:
                            // 多人会议挂断
                            JSONObject jdatastop = json.getJSONObject("data");
                            if (service.myBridge.getServiceCallback() != null) {
                                service.myBridge.getServiceCallback().onStopMeetingRequest(jdatastop);
                            }
                        default:
                            break;
                    }
                } else {
                    // Each handled code also checks msgType, and a mismatch just breaks. For
                    // example, errCode -9 with another msgType is neither broadcast nor passed to
                    // onError.
                    switch (errCode) {
                        case -9:
                            // 账号在其他地方登录
                            if (service.isUserLogin && msgType == 59910) {
                                Intent i = new Intent("action_account_login_in_other_place");
                                i.putExtra("package_name", service.getPackageName());
                                service.sendBroadcast(i);
                            }
                            break;
                        case -1228:
                            // 连接状态变化
                            if (msgType == 59927) {
                                // The state is the ConnectStates int of the first element in the
                                // data array.
                                JSONObject outerJson = json.getJSONArray("data").getJSONObject(0);
                                int states = outerJson.getInt("ConnectStates");
                                // Queued to the service's handler as message 1, with the state in
                                // arg1 and 0 in arg2.
                                service.handler.obtainMessage(1, states, 0).sendToTarget();
                            }
                            break;
                        case -233:
                            if (msgType == 8223) {
                                if (service.myBridge.getServiceCallback() != null) {
                                    // The argument is msgType, not errCode, so for errCode -233
                                    // with msgType 8223 the callback receives 8223.
                                    service.myBridge.getServiceCallback().onStopSendStream(msgType);
                                }
                            }
                            break;
                        default:
                            // Forwards errCode to the registered callback, if there is one.
                            if (service.myBridge != null && service.myBridge.getServiceCallback() != null) {
                                // notifyError calls onError on the stored callback. The
                                // ServiceCallback check above means a plain BaseCallback gets no
                                // errors, and it also keeps notifyError from dereferencing null.
                                service.myBridge.notifyError(errCode);
                            }
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
