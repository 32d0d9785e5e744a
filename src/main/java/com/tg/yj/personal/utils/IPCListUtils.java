package com.tg.yj.personal.utils;

import com.tg.yj.personal.entity.CameraInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's device list, from message 8292: data[0].JSON is
 * {"devices":[{"id":long, "serial", "name", "type":int, "online":0|1, "on":0|1,
 * "guardstatus":0|1, "channels":[{"cid", "name", "online"}]}]}.
 */
public class IPCListUtils {
    private static List<CameraInfo> cameraList = new ArrayList<CameraInfo>();

    /**
     * Replaces the list with the devices of json. A device without an id is skipped.
     */
    public static void parseLoginJson(JSONObject json) {
        List<CameraInfo> list = new ArrayList<CameraInfo>();
        JSONArray devices = json == null ? null : json.optJSONArray("devices");
        if (devices != null) {
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.optJSONObject(i);
                if (device == null || !device.has("id")) {
                    continue;
                }
                CameraInfo info = new CameraInfo();
                info.setId(device.optLong("id"));
                info.setGuardstatus(device.optInt("guardstatus"));
                list.add(info);
            }
        }
        cameraList = list;
    }

    public static List<CameraInfo> getCameraList() {
        return cameraList;
    }

    public static void destroy() {
        cameraList = new ArrayList<CameraInfo>();
    }
}
