/*
 * Holds the filter and paging parameters of an alarm query as a bean that extends this project's
 * BaseRequest. Every String field starts as an empty string rather than null, and every int field
 * as 0, so a request built without calling any setter still has a value in each field. The setters
 * store whatever they are given, so passing null replaces the empty default. toString prints all
 * fourteen fields, with the Strings in single quotes.
 */
package com.tg.yj.personal.request;

import com.tg.yj.personal.net.request.BaseRequest;

public class AlarmInfoRequest extends BaseRequest {

    private String accountName = "";
    private String handlePerson = "";
    /**
     * The begin and end of the creation-time range are plain Strings; nothing here checks their
     * format or that the begin comes before the end.
     */
    private String createBeginTime = "";
    private String createEndTime = "";
    private String serialNum = "";
    private String deviceName = "";
    private String orderBy = "";
    /**
     * The page number and page size are kept as Strings rather than ints, so callers must format
     * them; both start as empty strings.
     */
    private String pageNum = "";
    private String pageSize = "";
    private String clientId = "";
    /**
     * Has no initializer, but as an int field it still starts at 0.
     */
    private int currentPersonId;

    public int getCurrentPersonId() {
        return currentPersonId;
    }

    public void setCurrentPersonId(int currentPersonId) {
        this.currentPersonId = currentPersonId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Declared after its accessors with an explicit 0, the same value an int field gets without
     * one; alarmType and alarmStatus below follow the same pattern.
     */
    private int deviceId = 0;

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    private int alarmType = 0;

    public int getAlarmStatus() {
        return alarmStatus;
    }

    public void setAlarmStatus(int alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    private int alarmStatus = 0;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getHandlePerson() {
        return handlePerson;
    }

    public void setHandlePerson(String handlePerson) {
        this.handlePerson = handlePerson;
    }

    public String getCreateBeginTime() {
        return createBeginTime;
    }

    public void setCreateBeginTime(String createBeginTime) {
        this.createBeginTime = createBeginTime;
    }

    public String getCreateEndTime() {
        return createEndTime;
    }

    public void setCreateEndTime(String createEndTime) {
        this.createEndTime = createEndTime;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public String toString() {
        // Quotes each String value, so an untouched default prints as '' and a null passed to a
        // setter prints as 'null'.
        return "AlarmInfoRequest{" +
                "accountName='" + accountName + '\'' +
                ", handlePerson='" + handlePerson + '\'' +
                ", createBeginTime='" + createBeginTime + '\'' +
                ", createEndTime='" + createEndTime + '\'' +
                ", serialNum='" + serialNum + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", orderBy='" + orderBy + '\'' +
                ", pageNum='" + pageNum + '\'' +
                ", pageSize='" + pageSize + '\'' +
                ", clientId='" + clientId + '\'' +
                ", currentPersonId=" + currentPersonId +
                ", deviceId=" + deviceId +
                ", alarmType=" + alarmType +
                ", alarmStatus=" + alarmStatus +
                '}';
    }
}
