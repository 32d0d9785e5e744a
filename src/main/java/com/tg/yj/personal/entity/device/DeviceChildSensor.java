/*
 * A serializable bean for one sensor attached under a device. It holds a name, a numeric uuid, a
 * sensor type code, the preset id it links to, a location description and an addFrom string, each
 * with a plain getter and setter.
 */
package com.tg.yj.personal.entity.device;

import java.io.Serializable;

public class DeviceChildSensor implements Serializable {
    private String name;
    /**
     * This is stored as a long, unlike the String uuid kept in ChannelEntity.
     */
    private long uuid;
    private int sensorType; //  传感器类型
    private int presetId;
    private String decs;     //比如 一楼 电梯口
    private String addFrom;

    public String getAddFrom() {
        return addFrom;
    }

    public String getDecs() {
        return decs;
    }

    public String getName() {
        return name;
    }

    public int getPresetId() {
        return presetId;
    }

    public int getSensorType() {
        return sensorType;
    }

    public long getUuid() {
        return uuid;
    }

    public void setAddFrom(String addFrom) {
        this.addFrom = addFrom;
    }

    public void setDecs(String decs) {
        this.decs = decs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPresetId(int presetId) {
        this.presetId = presetId;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }
}
