/*
 * Mutable bean of five values (cmd, channal, buffer, bufferSize and waitTime), each with one
 * getter and one setter. A caller fills it and passes it on as a BaseRequest; nothing here checks
 * one value against another.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

/**
 * One configuration command for a channel; buffer holds bufferSize bytes of its data.
 */
public class DeviceSetConfigRequest extends BaseRequest {

    /**
     * cmd : 0
     * channal : 0
     * buffer : byte[]
     * bufferSize : 0
     * waitTime : 0
     */

    private long cmd;
    private int channal;
    /**
     * The setter keeps the caller's array itself and the getter returns that same array, so later
     * writes to it show through in the request.
     */
    private byte[] buffer;
    private int bufferSize;
    private int waitTime;

    public long getCmd() {
        return cmd;
    }

    public void setCmd(long cmd) {
        this.cmd = cmd;
    }

    public int getChannal() {
        return channal;
    }

    public void setChannal(int channal) {
        this.channal = channal;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }
}
