/*
 * Has one method for each kind of platform reply, and all but one take the reply's JSON object;
 * onError comes from BaseCallback.
 */
package com.zentalix.yuanjian.family.Utils.service;

import org.json.JSONObject;

/**
 * The platform messages that ServiceMsgCallback hands to the screen registered with MsgService.
 */
public interface ServiceCallback extends BaseCallback {
	void onGetOrganize(JSONObject json);

	void onGetDeviceList(JSONObject json);

	void onGetDeviceStatus(JSONObject json);

	void onGetAlarmList(JSONObject json);

	void onStartSendStream(JSONObject json);

	/**
	 * Unlike its neighbours, this gets only an int error number and no JSON.
	 */
	void onStopSendStream(int errno);

	void onGetMeetingResponse(JSONObject json);

	void onStopMeetingRequest(JSONObject json);

	void onCloudStorageQuery(JSONObject json);

	void onGetASQuery(JSONObject json);

	void onGetSnapshotTaskList(JSONObject json);

	void onGetSnapshotFileList(JSONObject json);

	void onGetHeatPictureUrl(JSONObject json);

	void onGetGPSPathTask(JSONObject json);
}
