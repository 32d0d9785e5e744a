/*
 * Android bound service that starts the TGClient SDK in onCreate, destroys it in onDestroy, hands
 * itself to clients through MyBinder and returns START_STICKY from onStartCommand. Clients
 * register a BaseCallback with setCallback. It is kept in a CallbackBridge that ServiceMsgCallback
 * reads when SDK messages arrive. doLogin attaches that SDK callback and a device-derived node ID
 * to the request, marks the user as logged in and forwards the request to PersonManager.
 */
package com.zentalix.yuanjian.family.Utils.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;
import com.zentalix.yuanjian.family.Utils.callback.MsgCallBack;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;

public class MsgService extends Service {

	private final static String TAG = "Msg-Service";
	private final IBinder binder = new MyBinder();


	/**
	 * Read by ServiceMsgCallback for each message; created in onCreate, or lazily by setCallback.
	 */
	CallbackBridge myBridge;//要传给UI界面的bridge
	/**
	 * Checked before the signed-in-elsewhere broadcast is sent.
	 */
	boolean isUserLogin = false;
	/**
	 * Receives the connection-state messages posted by ServiceMsgCallback.
	 */
	Handler handler = new MsgHandler(this);

	private MsgCallBack msgCallback =new ServiceMsgCallback(this);	// sdk底层回调
	public class MyBinder extends Binder {
		public MsgService getService() {
			return MsgService.this;
		}
	}

	// 依次尝试IMEI、ANDROID_ID、序列号、WiFi MAC作为设备标识
	private static String getUniqueString(Context context) {
		// A candidate is kept only if it is non-empty and not all digits, and the last resort is a
		// fixed string, so the result is never empty or all digits. For example, an all-digit IMEI
		// is skipped.
		String imei = ((TelephonyManager) context.getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		String id = imei;
		LogUtil.i("aaaaaaaaaa imei: " + imei);
		if (TextUtils.isEmpty(imei) || TextUtils.isDigitsOnly(imei)) {
			id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			LogUtil.i("aaaaaaaaaa androidid : " + id);
			if (TextUtils.isEmpty(id) || TextUtils.isDigitsOnly(id)) {
				id = android.os.Build.SERIAL;

				LogUtil.i("aaaaaaaaaa SerialNumber: " + id);
				if (TextUtils.isEmpty(id) || TextUtils.isDigitsOnly(id)) {
					id = ((WifiManager) context.getSystemService(WIFI_SERVICE)).getConnectionInfo().getMacAddress();
					LogUtil.i("aaaaaaaaaa wifi mac: " + id);
					if (TextUtils.isEmpty(id) || TextUtils.isDigitsOnly(id))
						id = "unknowdevice";
				}
			}
		}
		return id;
	}

	public void doLogin(LoginRequest request) {
		request.setCallback(msgCallback);
			request.setNodeID(getUniqueString(this));
		// Set before any login result is known, so it records that a login was requested.
		isUserLogin = true;
		PersonManager.getPersonManager().doLogin(request);
	}


	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		myBridge = new CallbackBridge();
		TGClientSDK.getInstance().TGClient_Init();
	}

	@Override
	public void onDestroy() {
		TGClientSDK.getInstance().TGClient_Destroy();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}

	public void removeCallback(BaseCallback holder){
		myBridge.setCallback(null);
	}

	/**
	 * 设置接收服务消息的回调
	 * */
	public void setCallback(BaseCallback holder) {
		// Covers setCallback arriving before onCreate has created the bridge.
		if(myBridge == null){
			myBridge = new CallbackBridge();
		}
		myBridge.setCallback(holder);
	}
}
