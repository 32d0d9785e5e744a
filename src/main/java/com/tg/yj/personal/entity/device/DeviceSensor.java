/*
 * Groups sensors of one kind for display: a name, a description, an icon resource id, a count and
 * the child sensors under it. The type is fixed by the only constructor and read back through
 * getSensor_type; there is no setter for it.
 */
package com.tg.yj.personal.entity.device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceSensor implements Serializable {
    private String name;
    private String decs; //描述
    private int iconRes;
    private int count;  //传感设备的数目
    private int sensorType = 0;
    /**
     * This starts as an empty list, but setChildSensorList replaces it with the caller's list as
     * given. count is a separate field and is not computed from this list.
     */
    private List<DeviceChildSensor> childSensorList = new ArrayList<>();

    /**
     * Type codes 0 to 5, meant for the value passed to the constructor.
     */
    public static final int REMOTE_CTL_TYPE = 0; //遥控

    public static final int DOOR_LOCK_TYPE = 1; //门锁
    public static final int INFRARED_TYPE = 2; //红外人体
    public static final int SMOKE_SENSOR_TYPE = 3;//烟感

    public static final int QI_SENSOR_TYPE = 4; //气传感
    public static final int WHISTLE_TYPE = 5;   //声音


    public List<DeviceChildSensor> getChildSensorList() {
        return childSensorList;
    }

    public int getCount() {
        return count;
    }

    public String getDecs() {
        return decs;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }

    public int getSensor_type() {
        return sensorType;
    }

    public void setChildSensorList(List<DeviceChildSensor> childSensorList) {
        this.childSensorList = childSensorList;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDecs(String decs) {
        this.decs = decs;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setName(String name) {
        this.name = name;
    }

    //自定义构造函数

    public DeviceSensor(int sensorType) {
        // This is the only constructor, so every instance gets its type here and the field's
        // initial 0 is always replaced.
        this.sensorType = sensorType;
    }

}
