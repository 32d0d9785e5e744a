/*
 * Immutable holder whose seven fields are all final, set only by the constructor and read back by
 * one getter each; nothing is checked, so null strings or callbacks and any port or node number
 * pass through unchanged.
 */
package com.tg.essdk.showcase.lib;

import com.tg.libes.LibES;

/**
 * What LibUtil.doLogin hands to LibES.TGES_Login: the stream server, the account and the node.
 */
public class LoginReq {
    private final String serverIP;
    private final int serverPort;
    private final String szUsername;
    private final String szPwd;
    private final long llNodeId;
    /**
     * Both callbacks are only stored to be handed on; this class never calls either of them.
     */
    private final LibES.MsgCallback callback;
    private final LibES.StreamCallback streamCallback;

    public LoginReq(String serverIP, int serverPort, String szUsername, String szPwd, long llNodeId,
                    LibES.MsgCallback callback, LibES.StreamCallback streamCallback) {
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.szUsername = szUsername;
        this.szPwd = szPwd;
        this.llNodeId = llNodeId;
        this.callback = callback;
        this.streamCallback = streamCallback;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getSzUsername() {
        return szUsername;
    }

    public String getSzPwd() {
        return szPwd;
    }

    public long getLlNodeId() {
        return llNodeId;
    }

    public LibES.MsgCallback getCallback() {
        return callback;
    }

    public LibES.StreamCallback getStreamCallback() {
        return streamCallback;
    }
}
