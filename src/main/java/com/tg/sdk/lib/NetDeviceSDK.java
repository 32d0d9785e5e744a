/*
 * Exposes a native device library to Java through one shared object. A static initializer loads
 * the NetDeviceSDK library when the class is first used, and getInstance hands out the lazily
 * created instance. Every device operation is a native method that takes an int handle and returns
 * an int code or a String. Discovery, live-stream, playback and file-search calls also take a Java
 * callback from the nested interfaces, which is handed to native code together with an int or long
 * context value.
 */
package com.tg.sdk.lib;

import android.util.Log;

public class NetDeviceSDK {
    /**
     * Written only inside the synchronized block in getInstance; it stays null until the first
     * call.
     */
    private static  NetDeviceSDK     instance  = null;

    public static NetDeviceSDK getInstance() {
        // Locks on the class object on every call, so two threads making the first call cannot
        // each construct an instance.
        synchronized(NetDeviceSDK.class) {
            if (instance == null) {
                instance = new NetDeviceSDK();
            }
        }
        return instance;
    }

	public interface FindDeviceCallBack{
		public void onFindDeviceCallback(String sID ,int msgType);
	}

	/**
	 * The callback receives a device ID string and a message type; nType is passed through
	 * unchanged.
	 */
	public	native int NetDevice_FindDevice( FindDeviceCallBack onFindDeviceCallback,int nType);
	
	public interface RealDataCallBack{
		public void onCallback(String data , int Len);
	}
	
	/**
	 * Live data reaches the callback as a String plus a length; PlayBackByName reuses this same
	 * callback interface.
	 */
	public	native int NetDevice_StartRealPlay(int nHandle , int nChl , int nStreamType ,RealDataCallBack onCallBack, int lpContext);
	public	native int NetDevice_StopRealPlay(int nRealHandle);
	
	public native int NetDevice_Destroy();

	public native int NetDevice_Login(String ConnStr , short portNum ,String user ,String password ,long lpContext);

	public native int NetDevice_Logout(int nHandle);

	public native int NetDevice_Init();
	
	public interface FindFileCallBack{
		public void onCallback(String data , int Len);
	}
	
	/**
	 * The callback is a RealDataCallBack, not a FindFileCallBack, so playback data arrives in the
	 * same shape as live data.
	 */
	public native int NetDevice_PlayBackByName(int nHandle ,int nshChannelNumber, long lpStartTime, int sPlayHand,
			RealDataCallBack onCallback, int lpContext);

	public native int NetDevice_StopPlayBack(int nRealHandle);
	
	public native int NetDevice_FindFile(int nHandle, int channel,FindFileCallBack onCallback, long lpContext, long startTime , int endTime);	

	public native int NetDevice_GetDeviceConfig(int nHandle);
	
	public native String NetDevice_GetStorageInf(int nHandle);
	
	public native String NetDevice_GetDeviceChanInf(int nHandle);
	
    public native int NetDevice_SetDeviceTCPIPConfig(int nHandle, int nChangeMask, String sLocalIP);
	
	public native String NetDevice_GetTCPIPDeviceConfig(int nHandle);
	
	public native String  NetDevice_GetDeviceChannelConfig(int nHandle, int nChangeMask, int nChannel);
	
	public native int NetDevice_SetDeviceChannelConfig(int nHandle, int nChannel, String nChngcfg, String picIP, int size);
	
	public native int NetDevice_DeviceChannelDelete(int nHandle, int nChannel, String delIP);
	
	/**
	 * The device name is passed as a byte array, while the other setters take Strings.
	 */
	public native int NetDevice_SetDeviceConfig(int nHandle, long nChngcfg, int nChangemask, byte[] sDeviceName, int nDevice_ptz, int nEnableTransPlusPlus);
	
	public native int NetDevice_SetRecordTaskConfig(int nHandle, int nChannel, int recordModel, int eventS);
	
	public native int NetDevice_ReBootConfig(int nHandle, int nType, int nExtValue);
	
	public native int NetDevice_SetDeviceid(int nHandle, String cpu);
	
	public native int NetDevice_GetDeviceid(int nHandle);
	
	public native int NetDevice_SetDeviceTime(int nHandle, String sTime, int zone);
	
	public native String NetDevice_GetDeviceTime(int nHandle);
	
	public native int NetDevice_GetDeviceRecordState(int nHandle, int nChannel);
	
	public native int NetDevice_SetAKeyArm(int nHandle, int devtype);
	
	public native int NetDevice_GetAKeyArm(int nHandle);	
	
	public native int NetDevice_SetThingsDeviceInfos(int nHandle, int num, long deviceId, String ThingsType, int type);
	
	public native String NetDevice_GetThingsDeviceInfos(int nHandle);	
	
	public native long NetDevice_AddTransducer(int nHandle, int type);	
	
	public native int NetDevice_DelThingsDeviceInfos(int nHandle, long dId);	
	
	public native String NetDevice_MutiNerworkGetting(String ssID, String PassWord, long connectT);
	
	public native int NetDevice_MutiNerworkSetting(String PassWord, String ssID, long connectT, int type, String mUID);
	
	public native String NetDevice_GetTransducerCFG(int nHandle);
	
	public native String NetDevice_GetPresets(int nHandle);
	
	public native int NetDevice_SetPreset(int nHandle, int channel, String Name, int nFlag);
	
	public native int NetDevice_GotoPreset(int nHandle, int lndex);	
	
	public native int NetDevice_ClearCacheConfig(int nHandle, int channel, int lndex);
	
	public native String NetDevice_ManualSearch(int nHandle);

    static {
		Log.i("asdfasfdsa" , "aaaaaaaaaaaaa NetDeviceSDK");
		// Runs during class initialization, before any native method can be called. If the library
		// cannot be loaded, initialization fails and the class cannot be used.
		System.loadLibrary( "NetDeviceSDK" );
    }
  	    
}
