/*
 * Stand-in for the maker's stream encoder SDK front com.tg.libes.LibES (its native library and the
 * stream server can't be had). Only the members the app calls. It keeps, on this machine, what a
 * session would hold: logins (a handle per login) and the last GPS position per login; a call on a
 * handle it doesn't hold answers -1. No stream server opens a stream, so it holds no stream handle.
 */
package com.tg.libes;

import java.util.HashMap;
import java.util.Map;

public class LibES {
    /** What the SDK tells about the session; the stand-in has no server to hear from. */
    public interface MsgCallback {
    }

    /** What the SDK hands on of the streams it receives; the stand-in receives none. */
    public interface StreamCallback {
    }

    private static LibES instance;

    private int nextHandle = 1;
    private final Map<Integer, int[]> logins = new HashMap<>();

    public static synchronized LibES getInstance() {
        if (instance == null) {
            instance = new LibES();
        }
        return instance;
    }

    /** The instance getInstance made, or null when there is none. */
    public static synchronized LibES getExistingInstance() {
        return instance;
    }

    public synchronized int TGES_Login(String serverIP, int serverPort, String username, String pwd,
                                       long nodeId, MsgCallback callback, StreamCallback streamCallback) {
        if (serverIP == null || serverIP.isEmpty() || serverPort <= 0 || serverPort > 65535
                || username == null || username.isEmpty()) {
            return -1;
        }
        int handle = nextHandle++;
        logins.put(handle, new int[3]);
        return handle;
    }

    public synchronized int TGES_Logout(int loginHandle) {
        return logins.remove(loginHandle) != null ? 0 : -1;
    }

    public synchronized int TGES_UpdateGpsInfo(int loginHandle, int latitude, int longitude, int ext) {
        int[] gps = logins.get(loginHandle);
        if (gps == null) {
            return -1;
        }
        gps[0] = latitude;
        gps[1] = longitude;
        gps[2] = ext;
        return 0;
    }

    public int TGES_SendRealStream(int streamHandle, byte[] data, int len, int type,
                                   int headerSize, int sequence, long timestamp) {
        return -1;
    }

    public int TGES_StopSendRealStream(int streamHandle) {
        return -1;
    }

    public void destory() {
        synchronized (LibES.class) {
            synchronized (this) {
                logins.clear();
            }
            if (instance == this) {
                instance = null;
            }
        }
    }
}
