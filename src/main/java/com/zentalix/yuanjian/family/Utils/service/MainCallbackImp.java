/*
 * Implements every ServiceCallback event with an empty body, so an instance accepts all service
 * messages and does nothing with them.
 */
package com.zentalix.yuanjian.family.Utils.service;

import org.json.JSONObject;

/**
 * Subclasses can override just the events they need. Registering it through MsgService.setCallback
 * makes getServiceCallback non-null, so ServiceMsgCallback forwards to it, and any event left
 * empty is discarded.
 */
public class MainCallbackImp implements ServiceCallback{

	@Override
	public void onError(int error) {
		
	}


	@Override
	public void onGetOrganize(JSONObject json) {
		
	}

	@Override
	public void onGetDeviceList(JSONObject json) {
		
	}

	@Override
	public void onGetDeviceStatus(JSONObject json) {
		
	}

	@Override
	public void onGetAlarmList(JSONObject json) {
		
	}

	@Override
	public void onStartSendStream(JSONObject json) {
		
	}

	@Override
	public void onStopSendStream(int errno) {
		
	}
	
	public void onGetMeetingRequest(JSONObject json) {
		
	}

	@Override
	public void onGetMeetingResponse(JSONObject json) {
		
	}

	@Override
	public void onStopMeetingRequest(JSONObject json) {
		
	}

	@Override
	public void onCloudStorageQuery(JSONObject json) {
		
	}


	@Override
	public void onGetASQuery(JSONObject json) {
		
	}

	@Override
	public void onGetSnapshotTaskList(JSONObject json) {
		
	}

	@Override
	public void onGetSnapshotFileList(JSONObject json) {
		
	}

	@Override
	public void onGetHeatPictureUrl(JSONObject json) {
		
	}

	@Override
	public void onGetGPSPathTask(JSONObject json) {
		
	}

}
