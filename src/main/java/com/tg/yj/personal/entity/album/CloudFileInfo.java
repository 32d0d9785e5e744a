/*
 * Describes one album file, local or cloud, with its storage and device details plus display
 * fields such as bitmaps, URL and local path. equals and hashCode use only fileName, so two
 * entries with the same name match in sets and maps whatever their other fields hold. Sorting uses
 * the number between the first '_' and the first '.' of fileName: compareTo sorts ascending and
 * CloudFileInfoComparator descending.
 */
package com.tg.yj.personal.entity.album;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.Serializable;
import java.util.Comparator;

public class CloudFileInfo implements Serializable, Comparable<CloudFileInfo>{
	public String beginTime;
	public String bucketName;
	public String endTime;
	public String fileName;
	public String fileType;
	public int id;
	public int deviceId;
	public int accountId;
	public double fileSize;
	public int serviceId;
	public String account;
	
	public Bitmap image;
	public String fileUrl;	
	public String sdPath;
	public String date;//相册相关(包含本地和云)
	public int type;//相册类型，1为各种本地文件，2为本地设备文件，3为云文件

    public Bitmap thumbnail;

	public String getBegintime() {
		return beginTime;
	}
	public String getBucketName() {
		return bucketName;
	}
	public int getDeviceId() {
		return deviceId;
	}
	public String getEndtime() {
		return endTime;
	}
	public String getFileName() {
		return fileName;
	}
	public String getFileType() {
		return fileType;
	}
	public int getId() {
		return id;
	}
	/**
	 * These size accessors read and write fileSize; no unit is fixed here.
	 */
	public double getSize() {
		return fileSize;
	}
	
	public void setBegintime(String beginTime) {
		this.beginTime = beginTime;
	}
	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public void setEndtime(String endTime) {
		this.endTime = endTime;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setSize(double fileSize) {
		this.fileSize = fileSize;
	}
		  
    @Override
    public int compareTo(@NonNull CloudFileInfo another) {
    	int ret = -1;
    	try{
        	// For rec_20.mp4 against rec_3.mp4 the parsed numbers are 20 and 3, so the result is
        	// 1. With no '_' the slice starts at index 0. With no '.', substring throws, and a
        	// part that is not a number makes parseLong throw; either way the error is logged and
        	// -1 is returned.
        	long index =Long.parseLong(fileName.substring(fileName.indexOf("_") +1, fileName.indexOf(".")));
        	long index1 =Long.parseLong(another.fileName.substring(another.fileName.indexOf("_") +1, another.fileName.indexOf(".")));
        	ret = index>index1?1:(index<index1?-1:0);    		
    	}catch(Exception e)
    	{
    		LogUtil.e(e.getMessage());
    	}
       return ret;
    }
	
    public static class CloudFileInfoComparator implements Comparator {
        public int compare(Object arg0, Object arg1) {
        	// Reverses the order of compareTo, so rec_20.mp4 comes before rec_3.mp4. Any failure,
        	// including casting an object that is not a CloudFileInfo, is logged and the pair
        	// counts as equal (0).
        	int ret = 0;
        	try{
        		CloudFileInfo user0 = (CloudFileInfo) arg0;
        		CloudFileInfo user1 = (CloudFileInfo) arg1;
            	long index =Long.parseLong(user0.fileName.substring(user0.fileName.indexOf("_") +1, user0.fileName.indexOf(".")));
            	long index1 =Long.parseLong(user1.fileName.substring(user1.fileName.indexOf("_") +1, user1.fileName.indexOf(".")));
            	ret = index<index1?1:(index>index1?-1:0);    		
        	}catch(Exception e)
        	{
        		LogUtil.e(e.getMessage());
        	}
            return ret;
        }
    }
    @Override
    public boolean equals(Object o) {
        if(o == this)
            return true;
        if(o instanceof CloudFileInfo) {
        	CloudFileInfo file = (CloudFileInfo) o;
            return getFileName().equals(file.getFileName());
        }
        
        return false;
    }

    @Override
    public int hashCode() {
        // Returns 0 when fileName is null and otherwise depends on fileName alone, the same field
        // equals uses.
        return getFileName() == null ? 0 : getFileName().hashCode();
    }
	
	@Override
	public String toString() {
		return "CloudFileInfo [accountId=" + accountId + ", id=" + id
				+ ", fileName=" + fileName + ", bucketName=" + bucketName
				+ ", fileUrl=" + fileUrl + ", fileType=" + fileType
				+ ", beginTime=" + beginTime + ", endTime=" + endTime
				+ ", deviceId=" + deviceId + ", fileSize=" + fileSize
				+ ", serviceId=" + serviceId + ", account=" + account
				+ ", image=" + image + ", sdPath=" + sdPath + ", date="
				+ date + ", type=" + type + "]";
	}
	


	    
}
