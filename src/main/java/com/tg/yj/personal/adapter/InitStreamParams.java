package com.tg.yj.personal.adapter;

import android.view.SurfaceView;

/**
 * 拉视频流需要的携带的一系列参数信息
 */
public class InitStreamParams {
	/**
	 * Mutable holder of stream-pull parameters with no checks. Any field left unset reads as 0 or
	 * null.
	 */
	private int fileId;
	private int cid;
	private int loginHandle;

	/**
	 * Times stay as caller-formatted strings. No parsing or start/end ordering check happens here.
	 */
	private String starttime;
	private String endtime;
	/**
	 * The SurfaceView is held by reference, so this object keeps that view alive while it exists.
	 */
	private SurfaceView surface;
	private String nid;

	/**
	 * @return the cid
	 */
	public int getCid() {
		return cid;
	}

	/**
	 * @return the endtime
	 */
	public String getEndtime() {
		return endtime;
	}

	/**
	 * @return the fileId
	 */
	public int getFileId() {
		return fileId;
	}

	/**
	 * @return the loginHandle
	 */
	public int getLoginHandle() {
		return loginHandle;
	}

	/**
	 * @return the nid
	 */
	public String getNid() {
		return nid;
	}

	/**
	 * @return the starttime
	 */
	public String getStarttime() {
		return starttime;
	}

	/**
	 * @return the surface
	 */
	public SurfaceView getSurface() {
		return surface;
	}

	/**
	 * @param cid
	 *            the cid to set
	 */
	public void setCid(int cid) {
		this.cid = cid;
	}

	/**
	 * @param endtime
	 *            the endtime to set
	 */
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	/**
	 * @param fileId
	 *            the fileId to set
	 */
	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	/**
	 * @param loginHandle
	 *            the loginHandle to set
	 */
	public void setLoginHandle(int loginHandle) {
		this.loginHandle = loginHandle;
	}

	/**
	 * @param nid
	 *            the nid to set
	 */
	public void setNid(String nid) {
		this.nid = nid;
	}

	/**
	 * @param starttime
	 *            the starttime to set
	 */
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	/**
	 * @param surface
	 *            the surface to set
	 */
	public void setSurface(SurfaceView surface) {
		this.surface = surface;
	}
}
