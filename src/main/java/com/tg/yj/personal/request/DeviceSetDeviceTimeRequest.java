package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

/**
 * The device clock: time as "yyyy-MM-dd HH:mm:ss" and the weekday, 0 (Sunday) to 6.
 */
public class DeviceSetDeviceTimeRequest extends BaseRequest {

    /**
     * time : string
     * weekday : 0
     */

    private String time;
    private int weekday;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    @Override
    public String toString() {
        return "DeviceSetDeviceTimeRequest{" +
                "time='" + time + '\'' +
                ", weekday=" + weekday +
                '}';
    }
}
