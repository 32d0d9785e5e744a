/*
 * Holds one video entry for a selectable list: its path, display date, thumbnail bitmap, file name
 * and whether it is checked. Fields change only through the setters, and toString prints them all
 * for logging.
 */
package com.tg.yj.personal.entity.album;

import android.graphics.Bitmap;

public class VideoInfo {
	private boolean isChecked;// 是否被选择
	private String path;// 路径
	private String time;// 视频显示的日期
	private Bitmap thumbnail;// 缩略图
	private String fileName;// 文件名

	public String getFileName() {
		return fileName;
	}

	public boolean getIsChecked() {
		return isChecked;
	}

	public String getPath() {
		return path;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public String getTime() {
		return time;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * The date label in this output comes from the time field.
	 */
	@Override
	public String toString() {
		return "VideoInfo{" +
				", path='" + path + '\'' +
				", date='" + time + '\'' +
				", thumbnail=" + thumbnail +
				", fileName=" + fileName +
				", isChecked=" + isChecked +
				'}';
	}
}
