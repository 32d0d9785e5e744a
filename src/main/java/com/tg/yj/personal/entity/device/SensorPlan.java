/*
 * A serializable on/off schedule for a sensor: a name, start and cancel time strings, and the
 * weekday entries it applies to.
 */
package com.tg.yj.personal.entity.device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SensorPlan implements Serializable {
    public String name;
    public boolean isOpen; //开或者关
    public String setTime; //设置时间点 开始时间
    public String cancelTime;

    public List<WeedDayData> dateList = new ArrayList<>();

}
