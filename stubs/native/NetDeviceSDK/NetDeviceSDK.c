/*
 * Stand-in for libNetDeviceSDK.so, the native library of the LAN recorder/camera SDK behind
 * com.tg.sdk.lib.NetDeviceSDK. The real library and the devices it talks to can't be had: each
 * native method the app calls is handed to the static method of the same name in the Java
 * stand-in com.tg.sdk.lib.NetDeviceStandIn (stubs/java), which keeps the devices' state.
 * The class is looked up on every call through the loader of NetDeviceSDK, so the library also
 * serves a test sandbox's own copy of the classes.
 */
#include <jni.h>

#define STAND_IN "com/tg/sdk/lib/NetDeviceStandIn"

/* Calls the stand-in's static method; answers 0 (null) with the Java exception pending if the
 * class or method is missing. */
#define FORWARD(type, call, name, sig, ...)                                      \
    jclass cls = (*env)->FindClass(env, STAND_IN);                               \
    if (cls == NULL) return (type) 0;                                            \
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, name, sig);              \
    if (mid == NULL) return (type) 0;                                            \
    type result = call(env, cls, mid, ##__VA_ARGS__);                            \
    (*env)->DeleteLocalRef(env, cls);                                            \
    return result

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1FindDevice(JNIEnv *env, jobject self, jobject onFindDeviceCallback, jint nType) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "FindDevice", "(Lcom/tg/sdk/lib/NetDeviceSDK$FindDeviceCallBack;I)I", onFindDeviceCallback, nType);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1StartRealPlay(JNIEnv *env, jobject self, jint nHandle, jint nChl, jint nStreamType, jobject onCallBack, jint lpContext) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "StartRealPlay", "(IIILcom/tg/sdk/lib/NetDeviceSDK$RealDataCallBack;I)I", nHandle, nChl, nStreamType, onCallBack, lpContext);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1StopRealPlay(JNIEnv *env, jobject self, jint nRealHandle) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "StopRealPlay", "(I)I", nRealHandle);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1Login(JNIEnv *env, jobject self, jstring ConnStr, jshort portNum, jstring user, jstring password, jlong lpContext) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "Login", "(Ljava/lang/String;SLjava/lang/String;Ljava/lang/String;J)I", ConnStr, portNum, user, password, lpContext);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1Logout(JNIEnv *env, jobject self, jint nHandle) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "Logout", "(I)I", nHandle);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1Init(JNIEnv *env, jobject self) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "Init", "()I");
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1PlayBackByName(JNIEnv *env, jobject self, jint nHandle, jint nshChannelNumber, jlong lpStartTime, jint sPlayHand, jobject onCallback, jint lpContext) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "PlayBackByName", "(IIJILcom/tg/sdk/lib/NetDeviceSDK$RealDataCallBack;I)I", nHandle, nshChannelNumber, lpStartTime, sPlayHand, onCallback, lpContext);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1StopPlayBack(JNIEnv *env, jobject self, jint nRealHandle) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "StopPlayBack", "(I)I", nRealHandle);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1FindFile(JNIEnv *env, jobject self, jint nHandle, jint channel, jobject onCallback, jlong lpContext, jlong startTime, jint endTime) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "FindFile", "(IILcom/tg/sdk/lib/NetDeviceSDK$FindFileCallBack;JJI)I", nHandle, channel, onCallback, lpContext, startTime, endTime);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1GetDeviceConfig(JNIEnv *env, jobject self, jint nHandle) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "GetDeviceConfig", "(I)I", nHandle);
}

JNIEXPORT jstring JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1GetStorageInf(JNIEnv *env, jobject self, jint nHandle) {
    FORWARD(jstring, (*env)->CallStaticObjectMethod, "GetStorageInf", "(I)Ljava/lang/String;", nHandle);
}

JNIEXPORT jstring JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1GetDeviceChanInf(JNIEnv *env, jobject self, jint nHandle) {
    FORWARD(jstring, (*env)->CallStaticObjectMethod, "GetDeviceChanInf", "(I)Ljava/lang/String;", nHandle);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1SetDeviceTCPIPConfig(JNIEnv *env, jobject self, jint nHandle, jint nChangeMask, jstring sLocalIP) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "SetDeviceTCPIPConfig", "(IILjava/lang/String;)I", nHandle, nChangeMask, sLocalIP);
}

JNIEXPORT jstring JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1GetTCPIPDeviceConfig(JNIEnv *env, jobject self, jint nHandle) {
    FORWARD(jstring, (*env)->CallStaticObjectMethod, "GetTCPIPDeviceConfig", "(I)Ljava/lang/String;", nHandle);
}

JNIEXPORT jstring JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1GetDeviceChannelConfig(JNIEnv *env, jobject self, jint nHandle, jint nChangeMask, jint nChannel) {
    FORWARD(jstring, (*env)->CallStaticObjectMethod, "GetDeviceChannelConfig", "(III)Ljava/lang/String;", nHandle, nChangeMask, nChannel);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1SetDeviceChannelConfig(JNIEnv *env, jobject self, jint nHandle, jint nChannel, jstring nChngcfg, jstring picIP, jint size) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "SetDeviceChannelConfig", "(IILjava/lang/String;Ljava/lang/String;I)I", nHandle, nChannel, nChngcfg, picIP, size);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1DeviceChannelDelete(JNIEnv *env, jobject self, jint nHandle, jint nChannel, jstring delIP) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "DeviceChannelDelete", "(IILjava/lang/String;)I", nHandle, nChannel, delIP);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1SetDeviceConfig(JNIEnv *env, jobject self, jint nHandle, jlong nChngcfg, jint nChangemask, jbyteArray sDeviceName, jint nDevice_ptz, jint nEnableTransPlusPlus) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "SetDeviceConfig", "(IJI[BII)I", nHandle, nChngcfg, nChangemask, sDeviceName, nDevice_ptz, nEnableTransPlusPlus);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1SetRecordTaskConfig(JNIEnv *env, jobject self, jint nHandle, jint nChannel, jint recordModel, jint eventS) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "SetRecordTaskConfig", "(IIII)I", nHandle, nChannel, recordModel, eventS);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1ReBootConfig(JNIEnv *env, jobject self, jint nHandle, jint nType, jint nExtValue) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "ReBootConfig", "(III)I", nHandle, nType, nExtValue);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1SetDeviceid(JNIEnv *env, jobject self, jint nHandle, jstring cpu) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "SetDeviceid", "(ILjava/lang/String;)I", nHandle, cpu);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1GetDeviceid(JNIEnv *env, jobject self, jint nHandle) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "GetDeviceid", "(I)I", nHandle);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1SetDeviceTime(JNIEnv *env, jobject self, jint nHandle, jstring sTime, jint zone) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "SetDeviceTime", "(ILjava/lang/String;I)I", nHandle, sTime, zone);
}

JNIEXPORT jstring JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1GetDeviceTime(JNIEnv *env, jobject self, jint nHandle) {
    FORWARD(jstring, (*env)->CallStaticObjectMethod, "GetDeviceTime", "(I)Ljava/lang/String;", nHandle);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1GetDeviceRecordState(JNIEnv *env, jobject self, jint nHandle, jint nChannel) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "GetDeviceRecordState", "(II)I", nHandle, nChannel);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1SetAKeyArm(JNIEnv *env, jobject self, jint nHandle, jint devtype) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "SetAKeyArm", "(II)I", nHandle, devtype);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1GetAKeyArm(JNIEnv *env, jobject self, jint nHandle) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "GetAKeyArm", "(I)I", nHandle);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1SetThingsDeviceInfos(JNIEnv *env, jobject self, jint nHandle, jint num, jlong deviceId, jstring ThingsType, jint type) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "SetThingsDeviceInfos", "(IIJLjava/lang/String;I)I", nHandle, num, deviceId, ThingsType, type);
}

JNIEXPORT jstring JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1GetThingsDeviceInfos(JNIEnv *env, jobject self, jint nHandle) {
    FORWARD(jstring, (*env)->CallStaticObjectMethod, "GetThingsDeviceInfos", "(I)Ljava/lang/String;", nHandle);
}

JNIEXPORT jlong JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1AddTransducer(JNIEnv *env, jobject self, jint nHandle, jint type) {
    FORWARD(jlong, (*env)->CallStaticLongMethod, "AddTransducer", "(II)J", nHandle, type);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1DelThingsDeviceInfos(JNIEnv *env, jobject self, jint nHandle, jlong dId) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "DelThingsDeviceInfos", "(IJ)I", nHandle, dId);
}

JNIEXPORT jstring JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1MutiNerworkGetting(JNIEnv *env, jobject self, jstring ssID, jstring PassWord, jlong connectT) {
    FORWARD(jstring, (*env)->CallStaticObjectMethod, "MutiNerworkGetting", "(Ljava/lang/String;Ljava/lang/String;J)Ljava/lang/String;", ssID, PassWord, connectT);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1MutiNerworkSetting(JNIEnv *env, jobject self, jstring PassWord, jstring ssID, jlong connectT, jint type, jstring mUID) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "MutiNerworkSetting", "(Ljava/lang/String;Ljava/lang/String;JILjava/lang/String;)I", PassWord, ssID, connectT, type, mUID);
}

JNIEXPORT jstring JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1GetTransducerCFG(JNIEnv *env, jobject self, jint nHandle) {
    FORWARD(jstring, (*env)->CallStaticObjectMethod, "GetTransducerCFG", "(I)Ljava/lang/String;", nHandle);
}

JNIEXPORT jstring JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1GetPresets(JNIEnv *env, jobject self, jint nHandle) {
    FORWARD(jstring, (*env)->CallStaticObjectMethod, "GetPresets", "(I)Ljava/lang/String;", nHandle);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1SetPreset(JNIEnv *env, jobject self, jint nHandle, jint channel, jstring Name, jint nFlag) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "SetPreset", "(IILjava/lang/String;I)I", nHandle, channel, Name, nFlag);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1GotoPreset(JNIEnv *env, jobject self, jint nHandle, jint lndex) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "GotoPreset", "(II)I", nHandle, lndex);
}

JNIEXPORT jint JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1ClearCacheConfig(JNIEnv *env, jobject self, jint nHandle, jint channel, jint lndex) {
    FORWARD(jint, (*env)->CallStaticIntMethod, "ClearCacheConfig", "(III)I", nHandle, channel, lndex);
}

JNIEXPORT jstring JNICALL Java_com_tg_sdk_lib_NetDeviceSDK_NetDevice_1ManualSearch(JNIEnv *env, jobject self, jint nHandle) {
    FORWARD(jstring, (*env)->CallStaticObjectMethod, "ManualSearch", "(I)Ljava/lang/String;", nHandle);
}
