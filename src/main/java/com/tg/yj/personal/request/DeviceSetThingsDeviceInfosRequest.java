/*
 * Bean carrying a presetid, a long uuid, a device_name and a device_type; the accessors keep the
 * underscores, as in getDevice_name and getDevice_type. The uuid is a long, the same type
 * DeviceDelThingsDeviceInfosRequest uses.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

public class DeviceSetThingsDeviceInfosRequest extends BaseRequest{
    public int getPresetid() {
        return presetid;
    }

    public void setPresetid(int presetid) {
        this.presetid = presetid;
    }

    public long getUuid() {
        return uuid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    /**
     * presetid : 0
     * uuid : 0
     * device_name : string
     * device_type : 0
     */

    private int presetid;
    private long uuid;
    private String device_name;
    private int device_type;

    /**
     * Prints the four fields in declaration order and quotes only device_name, so an unset request
     * shows presetid=0, uuid=0, device_name='null', device_type=0.
     */
    @Override
    public String toString() {
        return "DeviceSetThingsDeviceInfosRequest{" +
                "presetid=" + presetid +
                ", uuid=" + uuid +
                ", device_name='" + device_name + '\'' +
                ", device_type=" + device_type +
                '}';
    }
}
