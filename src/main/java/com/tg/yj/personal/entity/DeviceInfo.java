/*
 * Describes one device record: parent and child identifiers, names, status flags, location and
 * organisation fields, and a list of child DeviceInfo objects, so a device can hold its
 * sub-devices as a tree. The setters store values as given. Only getChildList and getCloudStatus
 * do more: on first access they create an empty list or a new CloudStatus, so callers never get
 * null from them. toString prints most of the fields, including the child list, which calls each
 * child's toString in turn.
 */
package com.tg.yj.personal.entity;

import com.tg.yj.personal.entity.device.CloudStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo implements Serializable {
	private long pId;
	private long childId;
	private String deviceNodeid;
	private long ipcid;
	private int cid;
	private String childSerialNum;
	private int childDeviceType;
	private int accId;
	private String pSerialNum;
	private int pDeviceType;
	private String deviceName;
	private boolean open;
	private int icloudSwitch;
	private int devicePtz;
	private String activationTime;
	private String lastonlinetime;
	private String vasInfo;
	private int orgnId;
	private String longitude;
	private String latitude;
	private String deviceDesc;
	private int bindNum;
	private String organName;
	private String url;
	/**
	 * Starts as the literal "default" rather than null, so readers of a new object get a non-null
	 * value until setThumbnailPath stores something else.
	 */
	private String thumbnailPath = "default";
	private boolean hasRead;
	private boolean online;
	private boolean recordConfiOpen;
	private int guardstatus;
	/**
	 * Stays null until getCloudStatus or setCloudStatus is called. When it is non-null, Java
	 * serialization writes it along with the rest of the object, so CloudStatus must be
	 * serializable for a DeviceInfo to serialize.
	 */
	private CloudStatus cloudStatus;// 存储设备的云服务状态信息
	/**
	 * Holds nested devices of the same type. setChildList stores the given list reference as it
	 * is, so later changes made to that list show up here.
	 */
	private List<DeviceInfo> childList;

	public int getAccId() {
		return this.accId;
	}

	public String getActivationTime() {
		return this.activationTime;
	}

	public int getBindNum() {
		return this.bindNum;
	}

	public int getChildDeviceType() {
		return this.childDeviceType;
	}

	public long getChildId() {
		return this.childId;
	}

	/**
	 * Lazily creates an empty ArrayList and keeps it. The returned list can be added to directly,
	 * and later calls return the same instance.
	 */
	public List<DeviceInfo> getChildList() {
		if (this.childList == null) {
			childList = new ArrayList<DeviceInfo>();
		}
		return childList;
	}

	public String getChildSerialNum() {
		return this.childSerialNum;
	}

	public int getCid() {
		return this.cid;
	}

	/**
	 * Follows the same lazy pattern as getChildList: a fresh CloudStatus is created once and
	 * stored, so changes made through the returned object persist on this device.
	 */
	public CloudStatus getCloudStatus() {
		if (this.cloudStatus == null) {
			this.cloudStatus = new CloudStatus();
		}
		return this.cloudStatus;
	}

	public String getDeviceDesc() {
		return this.deviceDesc;
	}

	public String getDeviceName() {
		return this.deviceName;
	}

	public String getDeviceNodeid() {
		return this.deviceNodeid;
	}

	public int getDevicePtz() {
		return this.devicePtz;
	}

	public int getGuardstatus() {
		return this.guardstatus;
	}

	public boolean getHasRead() {
		return this.hasRead;
	}

	public int getIcloudSwitch() {
		return this.icloudSwitch;
	}

	public long getIpcid() {
		return this.ipcid;
	}

	public String getLastonlinetime() {
		return this.lastonlinetime;
	}

	public String getLatitude() {
		return this.latitude;
	}

	public String getLongitude() {
		return this.longitude;
	}

	public String getOrganName() {
		return this.organName;
	}

	public int getOrgnId() {
		return this.orgnId;
	}

	public String getThumbnailPath() {
		return this.thumbnailPath;
	}

	public String getUrl() {
		return this.url;
	}

	public String getVasInfo() {
		return this.vasInfo;
	}

	public int getpDeviceType() {
		return this.pDeviceType;
	}

	public long getpId() {
		return this.pId;
	}

	public String getpSerialNum() {
		return this.pSerialNum;
	}

	public boolean isOnline() {
		return this.online;
	}

	public boolean isOpen() {
		return this.open;
	}

	public boolean isRecordConfiOpen() {
		return this.recordConfiOpen;
	}

	public void setAccId(int paramInt) {
		this.accId = paramInt;
	}

	public void setActivationTime(String paramString) {
		this.activationTime = paramString;
	}

	public void setBindNum(int paramInt) {
		this.bindNum = paramInt;
	}

	public void setChildDeviceType(int paramInt) {
		this.childDeviceType = paramInt;
	}

	public void setChildId(long paramLong) {
		this.childId = paramLong;
	}

	/**
	 * Passing null clears the list, and the next getChildList call then creates a new empty one.
	 */
	public void setChildList(List<DeviceInfo> paramList) {
		this.childList = paramList;
	}

	public void setChildSerialNum(String paramString) {
		this.childSerialNum = paramString;
	}

	public void setCid(int paramInt) {
		this.cid = paramInt;
	}

	/**
	 * Passing null resets the field, and the next getCloudStatus call creates a new default
	 * CloudStatus.
	 */
	public void setCloudStatus(CloudStatus paramCloudStatus) {
		this.cloudStatus = paramCloudStatus;
	}

	public void setDeviceDesc(String paramString) {
		this.deviceDesc = paramString;
	}

	public void setDeviceName(String paramString) {
		this.deviceName = paramString;
	}

	public void setDeviceNodeid(String paramString) {
		this.deviceNodeid = paramString;
	}

	public void setDevicePtz(int paramInt) {
		this.devicePtz = paramInt;
	}

	public void setGuardstatus(int paramInt) {
		this.guardstatus = paramInt;
	}

	public void setHasRead(boolean paramBoolean) {
		this.hasRead = paramBoolean;
	}

	public void setIcloudSwitch(int paramInt) {
		this.icloudSwitch = paramInt;
	}

	public void setIpcid(long paramLong) {
		this.ipcid = paramLong;
	}

	public void setLastonlinetime(String paramString) {
		this.lastonlinetime = paramString;
	}

	public void setLatitude(String paramString) {
		this.latitude = paramString;
	}

	public void setLongitude(String paramString) {
		this.longitude = paramString;
	}

	public void setOnline(boolean paramBoolean) {
		this.online = paramBoolean;
	}

	public void setOpen(boolean paramBoolean) {
		this.open = paramBoolean;
	}

	public void setOrganName(String paramString) {
		this.organName = paramString;
	}

	public void setOrgnId(int paramInt) {
		this.orgnId = paramInt;
	}

	public void setRecordConfiOpen(boolean paramBoolean) {
		this.recordConfiOpen = paramBoolean;
	}

	public void setThumbnailPath(String paramString) {
		this.thumbnailPath = paramString;
	}

	public void setUrl(String paramString) {
		this.url = paramString;
	}

	public void setVasInfo(String paramString) {
		this.vasInfo = paramString;
	}

	public void setpDeviceType(int paramInt) {
		this.pDeviceType = paramInt;
	}

	public void setpId(long paramLong) {
		this.pId = paramLong;
	}

	public void setpSerialNum(String paramString) {
		this.pSerialNum = paramString;
	}

	/**
	 * Reads fields directly rather than through the lazy getters, so childList prints as null when
	 * it was never created. hasRead, guardstatus and cloudStatus are left out. A device with many
	 * nested children produces one long string containing all of them.
	 */
	public String toString() {
		return "DeviceInfo{" + "pId=" + this.pId + ", childId=" + this.childId
				+ ", deviceNodeid='" + this.deviceNodeid + '\'' + ", ipcid="
				+ this.ipcid + ", cid=" + this.cid + ", childSerialNum='"
				+ this.childSerialNum + '\'' + ", childDeviceType="
				+ this.childDeviceType + ", pSerialNum='" + this.pSerialNum
				+ '\'' + ", pDeviceType=" + this.pDeviceType + ", deviceName='"
				+ this.deviceName + '\'' + ", isOpen=" + this.open
				+ ", icloudSwitch=" + this.icloudSwitch + ", devicePtz="
				+ this.devicePtz + ", activationTime='" + this.activationTime
				+ '\'' + ", lastonlinetime='" + this.lastonlinetime + '\''
				+ ", vasInfo='" + this.vasInfo + '\'' + ", accId=" + this.accId
				+ ", orgnId=" + this.orgnId + ", longitude='" + this.longitude
				+ '\'' + ", latitude='" + this.latitude + '\''
				+ ", deviceDesc='" + this.deviceDesc + '\'' + ", bindNum="
				+ this.bindNum + ", organName='" + this.organName + '\''
				+ ", url='" + this.url + '\'' + ", thumbnailPath='"
				+ this.thumbnailPath + '\'' + ", isOnline=" + this.online
				+ ", childList=" + this.childList + ", isRecordConfiOpen="
				+ this.recordConfiOpen + '}';
	}
}
