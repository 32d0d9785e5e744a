package com.zentalix.yuanjian.family.Utils;

import com.zentalix.yuanjian.family.Utils.callback.DecCallBack;
import com.zentalix.yuanjian.family.Utils.callback.MsgCallBack;
import com.zentalix.yuanjian.family.Utils.callback.TGNotify;
import com.zentalix.yuanjian.family.Utils.callback.YuvCallBack;

/**
 * Java front for the native platform client library (libTGClientSDK). The static block loads it
 * when the class is first initialized. Calls that take a loginHandle need a TGClient_Login
 * handle; stream calls return a stream handle (above 0) or an error (0 or below). Most calls
 * block until the platform answered, so PersonManager makes them off the main thread.
 */
public class TGClientSDK {
	private static TGClientSDK instance = null;

	public static TGClientSDK getInstance() {
		synchronized (TGClientSDK.class) {
			if (instance == null) {
				instance = new TGClientSDK();
			}
		}
		return instance;
	}

	/**
	 * The instance made by getInstance, or null before that.
	 */
	public static TGClientSDK getExistingInstance() {
		return instance;
	}

	public native int TGClient_Init();

	public native int TGClient_Destroy();

	/**
	 * Returns the login handle (0 or above), or a negative error: -1 platform not reachable,
	 * -2 account or password refused. Later messages of this login go to callback.
	 */
	public native int TGClient_Login(String serverIP, short serverPort, String user, String pwd,
			long nodeId, int loginType, MsgCallBack callback);

	public native int TGClient_Logout(int loginHandle);

	/** The list comes as message 8292 to the login's MsgCallBack. */
	public native int TGClient_GetDeviceList(int loginHandle);

	/** 0 bound, 1 no such user, 2 no such device, 3 already bound, 4 no owner permission. */
	public native int TGClient_AddUserDevice(int loginHandle, String serialNum, String deviceName,
			long nodeId, int chnId, int deviceType);

	/** 0 renamed, 4 no permission. */
	public native int TGClient_ModifyDeviceName(int loginHandle, long nodeId, int chnId, String deviceName);

	public native int TGClient_SwitchCamera(int loginHandle, long ipcId, int cid, int turnOff);

	public native int TGClient_DeviceControl(int loginHandle, long nodeId, int channel, int cmd);

	public native int TGClient_Feedback(int loginHandle, String backtype, String time,
			String softversion, String content);

	/** The list comes as message 8333 (paged query) or 273 to the login's MsgCallBack. */
	public native int TGClient_QueryVideoList(int loginHandle, long deviceId, int cid, int pageIndex,
			int pageSize, String startTime, String endTime, int type);

	public native int TGClient_StartRealStream(int loginHandle, long ipcId, int cid, int resolution,
			DecCallBack decCallBack, YuvCallBack yuvCallBack, TGNotify notify, int context);

	public native int TGClient_StartVodPlay(int loginHandle, long ipcId, int cid, int recordType,
			String startTime, String endTime, DecCallBack decCallBack, YuvCallBack yuvCallBack,
			TGNotify notify, int context);

	public native int TGClient_StartVodFile(int loginHandle, long ipcId, long fileId, int hwnd,
			DecCallBack decCallBack, YuvCallBack yuvCallBack, TGNotify notify, int context);

	public native int TGClient_StartCloudVod(int loginHandle, long ipcId, long fileId, int hwnd,
			DecCallBack decCallBack, YuvCallBack yuvCallBack, TGNotify notify, int context);

	public native int TGClient_StopStream(int streamHandle);

	public native int TGClient_SeekVod(int streamHandle, int filePercent, String seekTime);

	/** Writes the stream's last picture to fullFileName (format from its extension). */
	public native int TGClient_Snapshot(int streamHandle, String fullFileName, int playType);

	/** Writes the stream's frames to fullFileName until TGClient_StopRecord. */
	public native int TGClient_StartRecord(int streamHandle, String fullFileName, int playType);

	public native int TGClient_StopRecord(int streamHandle);

	public native int TGClient_StartMeeting(int loginHandle, int channel, long fromUserId,
			String username, int mode);

	public native int TGClient_SendMeetingResp(int loginHandle, int channel, int status, long userId,
			String username, int context);

	public native int TGClient_StopMeeting(int loginHandle, int channel, long userId, String username);

	/** Sends one encoded frame of this side of a call on the stream handle of message 8224. */
	public native int TGClient_SendRealStream(int streamHandle, byte[] data, int len, int keyFlag,
			int sequence, int headerSize, long pts);

	static {
		System.loadLibrary("TGClientSDK");
	}
}
