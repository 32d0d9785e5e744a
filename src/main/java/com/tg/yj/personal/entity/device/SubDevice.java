/*
 * Describes a sub-device and carries it between Android components as a Parcelable. It holds an
 * id, node id, serial number, type, name, IP, port, login, description and maker code.
 * writeToParcel and the private Parcel constructor handle these eleven fields in one fixed order,
 * and CREATOR calls that constructor when the system rebuilds an instance. Other code builds
 * instances with the public no-argument constructor and the setters.
 */
package com.tg.yj.personal.entity.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 子设备
 */

public class SubDevice implements Parcelable {

    private int id;
    private String nodeId;
    private String serialNum;
    private int type;
    private String name;
    private String ip;
    private int port;
    private String user;
    private String pwd;
    private String desc;
    private int factory;


    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding, removing or moving a
     * field in one method but not the other shifts every later value, so an int slot could be read
     * as a string or the reverse.
     */
    private SubDevice(Parcel in) {
        id = in.readInt();
        nodeId = in.readString();
        serialNum = in.readString();
        type = in.readInt();
        name = in.readString();
        ip = in.readString();
        port = in.readInt();
        user = in.readString();
        pwd = in.readString();
        desc = in.readString();
        factory = in.readInt();
    }

    /**
     * The Parcelable contract requires this field. The system finds it by this public static name
     * to rebuild single instances and typed arrays.
     */
    public static final Creator<SubDevice> CREATOR = new Creator<SubDevice>() {
        @Override
        public SubDevice createFromParcel(Parcel in) {
            return new SubDevice(in);
        }

        @Override
        public SubDevice[] newArray(int size) {
            return new SubDevice[size];
        }
    };

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getFactory() {
        return factory;
    }

    public void setFactory(int factory) {
        this.factory = factory;
    }

    /**
     * Used when building an instance from setters. The int fields start at 0 and the strings at
     * null until they are set.
     */
    public SubDevice(){

    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor, so no special content flags
        // apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the layout that SubDevice(Parcel) reads back, and the two must
        // change together.
        dest.writeInt(id);
        dest.writeString(nodeId);
        dest.writeString(serialNum);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeString(user);
        dest.writeString(pwd);
        dest.writeString(desc);
        dest.writeInt(factory);
    }
}
