package com.tg.yj.personal.entity;

/**
 * A shared video's state for the current account, as share/queryVideoInfo returns it.
 */
public class VideoInfo {
	private int id;
	private int isCollected;// 1 已收藏
	private int isLiked;// 1 已点赞

	public void setId(int id) {
		this.id = id;
	}

	public int getIsCollected() {
		return isCollected;
	}

	public void setIsCollected(int isCollected) {
		this.isCollected = isCollected;
	}

	public void setIsLiked(int isLiked) {
		this.isLiked = isLiked;
	}

	@Override
	public String toString() {
		return "VideoInfo{id=" + id + ", isCollected=" + isCollected + ", isLiked=" + isLiked + "}";
	}
}
