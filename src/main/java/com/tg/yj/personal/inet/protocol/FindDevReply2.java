/*
 * A plain Serializable holder with the same seven fields as FindDevReply. It is filled only
 * through setters rather than parsed from bytes, and unlike FindDevReply it has a setter for every
 * field, including deviceId, deviceName, result and reserv. It has no @ByteSize annotations and
 * does not extend Replay, so Replay.creator's reflective parsing cannot be applied to it.
 */
package com.tg.yj.personal.inet.protocol;

import java.io.Serializable;

public class FindDevReply2 implements Serializable {
    private int result;
    private int devType;
    private long deviceId;
    private String deviceName;
    private String ip;
    private short port;
    private short reserv;

    public int getDevType() {
        return devType;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIp() {
        return ip;
    }

    public short getPort() {
        return port;
    }

    public short getReserv() {
        return reserv;
    }

    public int getResult() {
        return result;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(short port) {
        this.port = port;
    }

    public void setReserv(short reserv) {
        this.reserv = reserv;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // The prefix is the same as in FindDevReply.toString, so log output alone does not show
        // which of the two classes printed it.
        return "FindDevReply{" +
                "result=" + result +
                ", devType=" + devType +
                ", deviceId=" + deviceId +
                ", deviceName='" + deviceName + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", reserv=" + reserv +
                '}';
    }
}
