/*
 * Stand-in for the platform client library behind
 * com.zentalix.yuanjian.family.Utils.TGClientSDK (libTGClientSDK.so), which can't be had.
 * Each native method hands its arguments on to the static method of the same name (without
 * the "TGClient_" prefix) in the Java stand-in com.tg.stub.platform.PlatformStub, which talks
 * to the platform stand-in and calls the app's callbacks.
 */
#include <jni.h>
#include <stdarg.h>

static jclass stub;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	jclass c = (*env)->FindClass(env, "com/tg/stub/platform/PlatformStub");
	if (c == NULL)
		return JNI_ERR;
	stub = (*env)->NewGlobalRef(env, c);
	return JNI_VERSION_1_6;
}

static jint fwd(JNIEnv *env, const char *name, const char *sig, ...) {
	jmethodID m = (*env)->GetStaticMethodID(env, stub, name, sig);
	if (m == NULL)
		return -1;
	va_list ap;
	va_start(ap, sig);
	jint r = (*env)->CallStaticIntMethodV(env, stub, m, ap);
	va_end(ap);
	return r;
}

#define CB "Lcom/zentalix/yuanjian/family/Utils/callback/"
#define STREAM_CBS CB "DecCallBack;" CB "YuvCallBack;" CB "TGNotify;"
#define S "Ljava/lang/String;"
#define F(name) JNIEXPORT jint JNICALL Java_com_zentalix_yuanjian_family_Utils_TGClientSDK_TGClient_1##name

F(Init)(JNIEnv *e, jobject o) { return fwd(e, "Init", "()I"); }
F(Destroy)(JNIEnv *e, jobject o) { return fwd(e, "Destroy", "()I"); }
F(Login)(JNIEnv *e, jobject o, jstring ip, jshort port, jstring user, jstring pwd, jlong node, jint type, jobject cb) {
	return fwd(e, "Login", "(" S "S" S S "JI" CB "MsgCallBack;)I", ip, port, user, pwd, node, type, cb);
}
F(Logout)(JNIEnv *e, jobject o, jint h) { return fwd(e, "Logout", "(I)I", h); }
F(GetDeviceList)(JNIEnv *e, jobject o, jint h) { return fwd(e, "GetDeviceList", "(I)I", h); }
F(AddUserDevice)(JNIEnv *e, jobject o, jint h, jstring serial, jstring name, jlong node, jint chn, jint type) {
	return fwd(e, "AddUserDevice", "(I" S S "JII)I", h, serial, name, node, chn, type);
}
F(ModifyDeviceName)(JNIEnv *e, jobject o, jint h, jlong node, jint chn, jstring name) {
	return fwd(e, "ModifyDeviceName", "(IJI" S ")I", h, node, chn, name);
}
F(SwitchCamera)(JNIEnv *e, jobject o, jint h, jlong ipc, jint cid, jint off) {
	return fwd(e, "SwitchCamera", "(IJII)I", h, ipc, cid, off);
}
F(DeviceControl)(JNIEnv *e, jobject o, jint h, jlong node, jint chn, jint cmd) {
	return fwd(e, "DeviceControl", "(IJII)I", h, node, chn, cmd);
}
F(Feedback)(JNIEnv *e, jobject o, jint h, jstring type, jstring time, jstring ver, jstring text) {
	return fwd(e, "Feedback", "(I" S S S S ")I", h, type, time, ver, text);
}
F(QueryVideoList)(JNIEnv *e, jobject o, jint h, jlong dev, jint cid, jint page, jint size, jstring start, jstring end, jint type) {
	return fwd(e, "QueryVideoList", "(IJIII" S S "I)I", h, dev, cid, page, size, start, end, type);
}
F(StartRealStream)(JNIEnv *e, jobject o, jint h, jlong ipc, jint cid, jint res, jobject dec, jobject yuv, jobject nt, jint ctx) {
	return fwd(e, "StartRealStream", "(IJII" STREAM_CBS "I)I", h, ipc, cid, res, dec, yuv, nt, ctx);
}
F(StartVodPlay)(JNIEnv *e, jobject o, jint h, jlong ipc, jint cid, jint rec, jstring start, jstring end, jobject dec, jobject yuv, jobject nt, jint ctx) {
	return fwd(e, "StartVodPlay", "(IJII" S S STREAM_CBS "I)I", h, ipc, cid, rec, start, end, dec, yuv, nt, ctx);
}
F(StartVodFile)(JNIEnv *e, jobject o, jint h, jlong ipc, jlong file, jint hwnd, jobject dec, jobject yuv, jobject nt, jint ctx) {
	return fwd(e, "StartVodFile", "(IJJI" STREAM_CBS "I)I", h, ipc, file, hwnd, dec, yuv, nt, ctx);
}
F(StartCloudVod)(JNIEnv *e, jobject o, jint h, jlong ipc, jlong file, jint hwnd, jobject dec, jobject yuv, jobject nt, jint ctx) {
	return fwd(e, "StartCloudVod", "(IJJI" STREAM_CBS "I)I", h, ipc, file, hwnd, dec, yuv, nt, ctx);
}
F(StopStream)(JNIEnv *e, jobject o, jint s) { return fwd(e, "StopStream", "(I)I", s); }
F(SeekVod)(JNIEnv *e, jobject o, jint s, jint percent, jstring time) {
	return fwd(e, "SeekVod", "(II" S ")I", s, percent, time);
}
F(Snapshot)(JNIEnv *e, jobject o, jint s, jstring file, jint type) {
	return fwd(e, "Snapshot", "(I" S "I)I", s, file, type);
}
F(StartRecord)(JNIEnv *e, jobject o, jint s, jstring file, jint type) {
	return fwd(e, "StartRecord", "(I" S "I)I", s, file, type);
}
F(StopRecord)(JNIEnv *e, jobject o, jint s) { return fwd(e, "StopRecord", "(I)I", s); }
F(StartMeeting)(JNIEnv *e, jobject o, jint h, jint chn, jlong from, jstring user, jint mode) {
	return fwd(e, "StartMeeting", "(IIJ" S "I)I", h, chn, from, user, mode);
}
F(SendMeetingResp)(JNIEnv *e, jobject o, jint h, jint chn, jint status, jlong uid, jstring user, jint ctx) {
	return fwd(e, "SendMeetingResp", "(IIIJ" S "I)I", h, chn, status, uid, user, ctx);
}
F(StopMeeting)(JNIEnv *e, jobject o, jint h, jint chn, jlong uid, jstring user) {
	return fwd(e, "StopMeeting", "(IIJ" S ")I", h, chn, uid, user);
}
F(SendRealStream)(JNIEnv *e, jobject o, jint s, jbyteArray data, jint len, jint key, jint seq, jint hdr, jlong pts) {
	return fwd(e, "SendRealStream", "(I[BIIIIJ)I", s, data, len, key, seq, hdr, pts);
}
