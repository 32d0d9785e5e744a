/*
 * Callbacks a live-play view uses to get stream parameters and report play start and stop,
 * recording changes, PTZ display and recording progress.
 */
package com.tg.yj.personal.fragment;

import com.zentalix.yuanjian.family.Utils.req.StreamParams;

interface LivePlayCallback {
	// 视频参数
	StreamParams getPlayParams();
	
	// 开始播放结果回调
	void startPlayResult(boolean isSuccess);
	
	// 录像状态切换
	void switchRecord(boolean isRecording);
	
	void stopPlayResult();
	
	void showPTZ();
	
	// 录像进度
	void onSeekBarDrag(int smallTime, int allTime);
	
}
