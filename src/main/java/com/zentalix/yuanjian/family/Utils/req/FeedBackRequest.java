/*
 * Holds four texts that PersonManager.doFeedback passes, in field order, to TGClient_Feedback.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class FeedBackRequest extends BaseRequest {
	private String backtype;
	/**
	 * Passed as given; nothing here checks or formats it.
	 */
	private String time;
	private String softversion;
	private String content;

	public String getBacktype() {
		return backtype;
	}

	public void setBacktype(String backtype) {
		this.backtype = backtype;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSoftversion() {
		return softversion;
	}

	public void setSoftversion(String softversion) {
		this.softversion = softversion;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
