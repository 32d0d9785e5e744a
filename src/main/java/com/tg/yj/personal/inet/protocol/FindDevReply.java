/*
 * Parses one 96-byte device-search reply. The constructor wraps the array in a native-order
 * ByteBuffer and calls Replay.creator, which fills every @ByteSize field from its absolute offset.
 * The fields begin right after the 12-byte header, and the last one ends at 94 + 2 = 96, matching
 * the reply size FindDevices2 allocates. FindDevices2 overwrites ip with the sender's address
 * after parsing.
 */
package com.tg.yj.personal.inet.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 生成FindDevReply对象, 封装从设备接收到的搜寻设备的UDP信息, 按本机字节序解析
 */
public class FindDevReply extends Replay {
    /**
     * Offsets count from the start of the datagram, header included; numeric fields are read with
     * the width of their Java type.
     */
    @ByteSize(offset = 12, size = 4)
    private int result;
    @ByteSize(offset = 16, size = 4)
    private int devType;
    @ByteSize(offset = 20, size = 8)
    private long deviceId;
    /**
     * The 32 bytes are decoded as GB2312 and trimmed by creator.
     */
    @ByteSize(offset = 28, size = 32)
    private String deviceName;
    @ByteSize(offset = 60, size = 32)
    private String ip;
    @ByteSize(offset = 92, size = 2)
    private short port;
    @ByteSize(offset = 94, size = 2)
    private short reserv;

    public FindDevReply(byte[] replayData) {
        this.replayData = replayData;
        this.buffer = ByteBuffer.wrap(replayData);
        // With native order on a little-endian device, bytes 01 00 00 00 at offset 12 give result
        // 1.
        this.buffer.order(ByteOrder.nativeOrder());
        this.buffer.rewind();
        this.creator();
    }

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

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(short port) {
        this.port = port;
    }

    @Override
    public String toString() {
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
