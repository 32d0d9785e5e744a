package com.tg.yj.personal.entity.album;

/**
 * Query of cloud/getCloudFileList. Fields left unset are sent empty.
 */
public class CloudFileRequest {
	public String accountId = "";
	public String fileId = "";
	public String deviceId = "";
	public String beginTime = "";
	public String endTime = "";
	/** "0" 视频, "1" 图片 */
	public String fileType = "";
	public String fileCategory = "";
	public String orderBy = "";
	public String pageNum = "";
	public String pageSize = "";
	public String clientId = "";
}
