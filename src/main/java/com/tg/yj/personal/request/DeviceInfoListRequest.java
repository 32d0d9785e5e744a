/*
 * Read-only holder of query filters and paging for a device list request. It has no setters, so
 * every string filter keeps its "" start value and the getters never return null for them.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

/**
 * Parameters of device/queryDeviceInfoList (filters of the device list; an empty one does not
 * filter). Only HttpUtil reads it, and nothing builds one yet.
 */
public class DeviceInfoListRequest extends BaseRequest {

    private String deviceNodeid = "";
    private String serialNum = "";
    private String deviceId = "";
    private String accId = "";
    private String organId = "";
    private String deviceName = "";
    private String deviceType = "";
    private String deviceSwitch = "";
    private String icloudSwitch = "";
    private String devicePtz = "";
    private String queryType = "";
    private String orderBy = "";
    private String clientId = "";
    /**
     * pageNum and pageSize have no setter and keep their default 0, so a request built from this
     * class always asks for page 0 with size 0.
     */
    private int pageNum;
    private int pageSize;

    public String getDeviceNodeid() {
        return deviceNodeid;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAccId() {
        return accId;
    }

    public String getOrganId() {
        return organId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceSwitch() {
        return deviceSwitch;
    }

    public String getIcloudSwitch() {
        return icloudSwitch;
    }

    public String getDevicePtz() {
        return devicePtz;
    }

    public String getQueryType() {
        return queryType;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getClientId() {
        return clientId;
    }
}
