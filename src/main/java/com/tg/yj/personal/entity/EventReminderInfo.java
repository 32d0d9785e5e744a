/*
 * Holds one alarm or event reminder record: ids for the account, device and handler, the alarm
 * time, type, status, level and text, handling details, and a check flag. Every setter stores its
 * argument unchanged, and every getter returns its field. DateComparator orders reminders in
 * descending order of their alarmTime strings, and toString prints every field.
 */
package com.tg.yj.personal.entity;

import java.io.Serializable;
import java.util.Comparator;

public class EventReminderInfo implements Serializable {
	/**
	 * Kept apart from the alarm data. It defaults to false and changes only through setCheck.
	 */
	private boolean check;
	private int id;
	private int accountId;
	private int deviceId;
	private String serialNum;
	private String deviceName;
	/**
	 * Stored as text. DateComparator sorts on it by plain string comparison, so it must not be
	 * null when that comparator runs.
	 */
	private String alarmTime;
	private String alarmDuration;
	private int alarmType;
	private String alarmContext;
	private int alarmStatus;
	private int alarmLevel;
	private String handlePersonName;
	private String lastPushtime;
	private int handlePersonId;
	private int serviceId;
	private String ackAccname;
	/**
	 * A double here, whereas DeviceRecoderInfo keeps its file size as an int.
	 */
	private double fileSize;
	private String remark;
	private String deviceNodeid;
	/**
	 * A long, unlike the int cid below, which matches the ipcid and cid pair in DeviceInfo.
	 */
	private long ipcid;
	private int cid;
	/**
	 * Stored as a string like the other time fields, with no parsing or validation in this class.
	 */
	private String preHandleTime;

	public int getAccountId() {
		return this.accountId;
	}

	public String getAckAccname() {
		return this.ackAccname;
	}

	public String getAlarmContext() {
		return this.alarmContext;
	}

	public String getAlarmDuration() {
		return this.alarmDuration;
	}

	public int getAlarmLevel() {
		return this.alarmLevel;
	}

	public int getAlarmStatus() {
		return this.alarmStatus;
	}

	public String getAlarmTime() {
		return this.alarmTime;
	}

	public int getAlarmType() {
		return this.alarmType;
	}

	public int getCid() {
		return this.cid;
	}

	public int getDeviceId() {
		return this.deviceId;
	}

	public String getDeviceName() {
		return this.deviceName;
	}

	public String getDeviceNodeid() {
		return this.deviceNodeid;
	}

	public double getFileSize() {
		return this.fileSize;
	}

	public int getHandlePersonId() {
		return this.handlePersonId;
	}

	public String getHandlePersonName() {
		return this.handlePersonName;
	}

	public int getId() {
		return this.id;
	}

	public long getIpcid() {
		return this.ipcid;
	}

	public String getLastPushtime() {
		return this.lastPushtime;
	}

	public String getPreHandleTime() {
		return this.preHandleTime;
	}

	public String getRemark() {
		return this.remark;
	}

	public String getSerialNum() {
		return this.serialNum;
	}

	public int getServiceId() {
		return this.serviceId;
	}

	public boolean isCheck() {
		return this.check;
	}

	public void setAccountId(int paramInt) {
		this.accountId = paramInt;
	}

	public void setAckAccname(String paramString) {
		this.ackAccname = paramString;
	}

	public void setAlarmContext(String paramString) {
		this.alarmContext = paramString;
	}

	public void setAlarmDuration(String paramString) {
		this.alarmDuration = paramString;
	}

	public void setAlarmLevel(int paramInt) {
		this.alarmLevel = paramInt;
	}

	public void setAlarmStatus(int paramInt) {
		this.alarmStatus = paramInt;
	}

	public void setAlarmTime(String paramString) {
		this.alarmTime = paramString;
	}

	public void setAlarmType(int paramInt) {
		this.alarmType = paramInt;
	}

	public void setCheck(boolean paramBoolean) {
		this.check = paramBoolean;
	}

	public void setCid(int paramInt) {
		this.cid = paramInt;
	}

	public void setDeviceId(int paramInt) {
		this.deviceId = paramInt;
	}

	public void setDeviceName(String paramString) {
		this.deviceName = paramString;
	}

	public void setDeviceNodeid(String paramString) {
		this.deviceNodeid = paramString;
	}

	public void setFileSize(double paramDouble) {
		this.fileSize = paramDouble;
	}

	public void setHandlePersonId(int paramInt) {
		this.handlePersonId = paramInt;
	}

	public void setHandlePersonName(String paramString) {
		this.handlePersonName = paramString;
	}

	public void setId(int paramInt) {
		this.id = paramInt;
	}

	public void setIpcid(long paramLong) {
		this.ipcid = paramLong;
	}

	public void setLastPushtime(String paramString) {
		this.lastPushtime = paramString;
	}

	public void setPreHandleTime(String paramString) {
		this.preHandleTime = paramString;
	}

	public void setRemark(String paramString) {
		this.remark = paramString;
	}

	public void setSerialNum(String paramString) {
		this.serialNum = paramString;
	}

	public void setServiceId(int paramInt) {
		this.serviceId = paramInt;
	}

	/**
	 * Prints all 23 fields, with check shown as isCheck near the end rather than in field order.
	 * Null strings appear as "null".
	 */
	public String toString() {
		return "EventReminderInfo [" + "id=" + this.id + ", accountId=" + this.accountId + ", " + "deviceId=" + this.deviceId + ", " + "serialNum="
				+ this.serialNum + ", " + "deviceName=" + this.deviceName + ", " + "alarmTime=" + this.alarmTime + ", " + "alarmDuration="
				+ this.alarmDuration + ", " + "alarmType=" + this.alarmType + ", " + "alarmContext=" + this.alarmContext + ", " + "alarmStatus="
				+ this.alarmStatus + ", " + "alarmLevel=" + this.alarmLevel + ", " + "handlePersonName=" + this.handlePersonName + ", " + "lastPushtime="
				+ this.lastPushtime + ", " + "handlePersonId=" + this.handlePersonId + ", " + "serviceId=" + this.serviceId + ", " + "ackAccname="
				+ this.ackAccname + ", " + "fileSize=" + this.fileSize + ", " + "remark=" + this.remark + ", " + "deviceNodeid=" + this.deviceNodeid + ", "
				+ "ipcid=" + this.ipcid + ", " + "cid=" + this.cid + ", " + "isCheck=" + this.check + ", " + "preHandleTime=" + this.preHandleTime + "]";
	}

	// 时间排序(降序)
	public static class DateComparator implements Comparator<EventReminderInfo> {  
		/**
		 * Compares o2 to o1, which reverses the result and gives descending order. For o1 = "10"
		 * and o2 = "09", "09".compareTo("10") is negative, so o1 sorts first. The order follows
		 * character codes, so it matches time order only when every alarmTime uses the same
		 * fixed-width layout with the largest unit first. A null alarmTime throws
		 * NullPointerException.
		 */
		@Override  
		public int compare(EventReminderInfo o1, EventReminderInfo o2) {
			return o2.getAlarmTime().compareTo(o1.getAlarmTime());
		}  
	}
}
