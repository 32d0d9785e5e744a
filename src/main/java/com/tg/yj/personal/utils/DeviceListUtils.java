/*
 * Keeps the device tree from a server response in static lists that every caller shares, building
 * DeviceInfo objects from JSON records. parseLoginJson walks "recordList" and fills one parent
 * entry and one entry per child through fillDeviceInfo. It copies the guard status from
 * IPCListUtils and sorts parents into the cloud or LVS list by device type. deviceList stays flat,
 * holding children and parents alike, and the lookups search it by ipcid and cid.
 */
package com.tg.yj.personal.utils;

import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.CameraInfo;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.entity.pageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListUtils {
    private static ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
    private static pageBean pageInfo = new pageBean();
    private static ArrayList<DeviceInfo> cloudList = new ArrayList<DeviceInfo>();
    private static ArrayList<DeviceInfo> lvsList = new ArrayList<DeviceInfo>();
    private static ArrayList<DeviceInfo> extraList = new ArrayList<DeviceInfo>();

    /**
     * Copies the shared JSON fields into devInfo and returns that same object. The keys
     * cloudStatus, deviceStatus, online, orgnId and orgnName are read strictly, so a missing one
     * throws JSONException and ends the caller's whole loop.
     */
    private static DeviceInfo fillDeviceInfo(JSONObject devJson, DeviceInfo devInfo, String deviceName, int childDeviceType, String childSerialNum, long childId
            , int pDeviceType, String pDeviceSerialNum, long parentId) throws JSONException {
        String dirPath = FileUtils.getDevicePath(TgApplication.getContext(), false);
        String icloudSwitch = devJson.getString("cloudStatus");
        devInfo.setIcloudSwitch(icloudSwitch.equals("on") ? 1 : 0);
        // For type 1 parents the child id is taken from parentId, so a cloud device's childId
        // equals its pId.
        if (pDeviceType == 1) {
            devInfo.setChildId(parentId);
        } else {
            devInfo.setChildId(childId);
        }
        devInfo.setpId(parentId);
        String nodeId = devJson.optString("deviceNodeid");
        devInfo.setDeviceName(deviceName);
        devInfo.setpDeviceType(pDeviceType);
        devInfo.setpSerialNum(pDeviceSerialNum);
        devInfo.setChildDeviceType(childDeviceType);
        devInfo.setChildSerialNum(childSerialNum);
        // deviceNodeid has the form "ipcid_cid": "1234_5" gives ipcid 1234 and cid 5. A missing
        // key yields an empty string, which splits into one part and is skipped. A number that
        // fails to parse is swallowed, leaving the remaining fields unset.
        if (nodeId != null) {
            String[] split = nodeId.split("_");
            if (split.length == 2) {
                try {
                    long ipcid = Long.valueOf(split[0]);
                    devInfo.setIpcid(ipcid);
                    devInfo.setCid(Integer.valueOf(split[1]));
                } catch (Exception e) {
                }
            }
        }
        devInfo.setDeviceNodeid(nodeId);
        String deviceStatus = devJson.getString("deviceStatus");
        devInfo.setOpen(deviceStatus.equals("on"));
        String onLine = devJson.getString("online");
        devInfo.setOnline(onLine.equals("yes"));
        int orgnId = devJson.getInt("orgnId");
        devInfo.setOrgnId(orgnId);
        String orgnName = devJson.getString("orgnName");
        devInfo.setOrganName(orgnName);
        String url = devJson.optString("url");
        devInfo.setUrl(url);
        // ipcid and cid are joined as text with no separator, so ipcid 1234 and cid 5 look for
        // "12345.bmp". The path is stored only if that file exists.
        String path = dirPath + "/" + devInfo.getIpcid() + devInfo.getCid() + ".bmp";
        File file = new File(path);
        if (file.exists()) {
            devInfo.setThumbnailPath(path);
        }
        return devInfo;
    }

    public static void clearList() {
        deviceList.clear();
        cloudList.clear();
        lvsList.clear();
        extraList.clear();
        // A new pageBean replaces the old one, so a reference taken earlier from getPageBean is
        // not reset.
        pageInfo = new pageBean();
    }

    /**
     * roomId is matched against each entry's cid; the first matching entry is returned, or null if
     * none matches.
     */
    public static DeviceInfo getCameraInfoById(String devNodeId, int roomId) {
        int cameraPositionById = getCameraPositionById(devNodeId, roomId);
        if (cameraPositionById != -1) {
            DeviceInfo deviceInfo = deviceList.get(cameraPositionById);
            return deviceInfo;
        } else {
            return null;
        }
    }

    /**
     * 获取设备列表
     */
    public static ArrayList<DeviceInfo> getCameraList() {
        if (deviceList == null) {
            deviceList = new ArrayList<DeviceInfo>();
        }
        return deviceList;
    }

    /**
     * deviceId is compared with the decimal text of ipcid, so "1234" matches ipcid 1234 but
     * "01234" does not. Returns the first matching index, or -1.
     */
    public static int getCameraPositionById(String deviceId, int cid) {
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceId.equals("" + deviceList.get(i).getIpcid()) && cid == deviceList.get(i).getCid()) {
                return i;
            }
        }
        return -1;
    }

    public static ArrayList<DeviceInfo> getCloudList() {
        if (cloudList == null) {
            cloudList = new ArrayList<DeviceInfo>();
        }
        return cloudList;
    }

    public static ArrayList<DeviceInfo> getLVSList() {
        if (lvsList == null) {
            lvsList = new ArrayList<DeviceInfo>();
        }
        return lvsList;
    }

    public static pageBean getPageBean() {
        return pageInfo;
    }

    /**
     * With flag 1 a new deviceList is assigned rather than cleared, so a list handed out earlier
     * keeps its old entries. Any other flag appends to the current lists. On a JSONException,
     * records parsed before it stay in the lists.
     */
    public static void parseLoginJson(JSONObject jsonObject, int flag) {
        if (flag == 1) {
            deviceList = new ArrayList<DeviceInfo>();
            cloudList.clear();
            lvsList.clear();
            extraList.clear();
        }
        try {
            JSONArray array = jsonObject.optJSONArray("recordList");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject devInfoJson = array.getJSONObject(i);
                    DeviceInfo devInfo = new DeviceInfo();
                    JSONArray local_children = devInfoJson.getJSONArray("children");

                    String pDeviceName = devInfoJson.getString("deviceName");
                    int pDeviceType = devInfoJson.getInt("deviceType");
                    String pSerialNum = devInfoJson.getString("serialNum");
                    long pId = devInfoJson.getLong("deviceId");
                    // A parent entry gets child type -1, child serial null and child id -1.
                    fillDeviceInfo(devInfoJson,devInfo,pDeviceName,-1,null,-1,pDeviceType,pSerialNum,pId);
                    if (local_children.length() > 0) {
                        List<DeviceInfo> childList = new ArrayList<DeviceInfo>();
                        for (int j = 0; j < local_children.length(); j++) {
                            JSONObject json = local_children.getJSONObject(j);
                            DeviceInfo cInfo = new DeviceInfo();

                            String childName = json.getString("deviceName");
                            int childType = json.getInt("deviceType");
                            String childSerialNum = json.getString("serialNum");
                            long childId = json.getLong("deviceId");
                            // Child names are prefixed with the parent name, so "Home" and "Cam1"
                            // give "Home_Cam1". Parent type, serial and id are passed so each
                            // child links back to its parent.
                            fillDeviceInfo(json,cInfo,pDeviceName + "_" + childName,childType,childSerialNum,childId,pDeviceType,pSerialNum,pId);
                            childList.add(cInfo);
                            deviceList.add(cInfo);
                        }
                        devInfo.setChildList(childList);
                    }
                    // Only the parent entry gets a guard status, taken from the first IPCListUtils
                    // camera whose id equals its ipcid.
                    for (CameraInfo info : IPCListUtils.getCameraList()) {
                        if (info.getId() == devInfo.getIpcid()) {
                            devInfo.setGuardstatus(info.getGuardstatus());
                            break;
                        }
                    }
                    if (pDeviceType == 1) {
                        cloudList.add(devInfo);
                    } else if (pDeviceType == 2 || pDeviceType == 6) {
                        lvsList.add(devInfo);
                    }
                    deviceList.add(devInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void setIPCList(ArrayList<DeviceInfo> list) {
        deviceList = list;
    }
}
