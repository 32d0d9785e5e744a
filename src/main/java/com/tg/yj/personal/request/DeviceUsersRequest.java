/*
 * Holds the filter and paging parameters of a device user query as a bean. deviceId, accId,
 * orderBy and clientId start as empty strings, while pageNum and pageSize are ints that start at
 * 0, unlike AlarmInfoRequest, which keeps its paging values as Strings.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

public class DeviceUsersRequest extends BaseRequest{

    /**
     * Declared before its field; deviceId is a String here, while AlarmInfoRequest holds deviceId
     * as an int.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * deviceId : string
     * accId : string
     * orderBy : string
     * pageNum : 0
     * pageSize : 0
     * clientId : string
     */

    private String deviceId = "" ;
    private String accId = "";
    private String orderBy = "";
    private int pageNum ;
    private int pageSize ;
    private String clientId = "";

    public String getAccId() {
        return accId;
    }

    public String getClientId() {
        return clientId;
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

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Quotes the four Strings and prints the paging ints without quotes, so a fresh request shows
     * deviceId='', accId='', orderBy='', pageNum=0, pageSize=0, clientId=''.
     */
    @Override
    public String toString() {
        return "DeviceUsersRequest{" +
                "deviceId='" + deviceId + '\'' +
                ", accId='" + accId + '\'' +
                ", orderBy='" + orderBy + '\'' +
                ", pageNum=" + pageNum +
                ", pageSize=" + pageSize +
                ", clientId='" + clientId + '\'' +
                '}';
    }
}
