/*
 * Singleton that starts and stops one audio/video stream through PersonManager and plays what
 * comes back. requestStream stores the view and callback, records playType, and builds one of four
 * requests: 0 real-time, 1 playback by time range, 2 cloud file, 3 device file. Each request is
 * wired to the same decode, YUV and notify callback objects. Frames arrive in the static
 * onYuvCallback: audio frames go to a lazily created shared AudioPlayer when sound is on, and
 * other frames update the static width and height and go to the view's renderer. stopPlay chooses
 * the stop call from the stored playType and releases the player.
 */
package com.zentalix.yuanjian.family.Utils;

import android.content.Context;
import android.view.SurfaceView;

import com.zentalix.yuanjian.family.Utils.callback.CallBackInterface;
import com.zentalix.yuanjian.family.Utils.callback.DecCallBack;
import com.zentalix.yuanjian.family.Utils.callback.TGNotify;
import com.zentalix.yuanjian.family.Utils.callback.YuvCallBack;
import com.zentalix.yuanjian.family.Utils.gl2.VideoGlSurfaceView;
import com.zentalix.yuanjian.family.Utils.req.CloudVodFileRequest;
import com.zentalix.yuanjian.family.Utils.req.RealStreamRequest;
import com.zentalix.yuanjian.family.Utils.req.StartVodFileRequest;
import com.zentalix.yuanjian.family.Utils.req.StartVodPlayRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;

/**
 * ****************************************************************
 * 文件名称	:	 PlayVideoUtil.java
 * 功能描述	:   音视频播放白话类
 ***************************************************************** 
 */
public class PlayVideoUtil {

	/**
	 * Created on the first getInstance call and kept afterwards.
	 */
	private static PlayVideoUtil instance = null;

	// 是否开启播放声音
	public static boolean soundSwitcherOn = true;
	/**
	 * Set to the current time in milliseconds on every frame, audio or video.
	 */
	public static long lastFrameTime = 0;
	/**
	 * Static and shared. A null value means the next audio frame builds a new player, so every
	 * place that stops it also sets it to null.
	 */
	static AudioPlayer audioPlayer;// 创建一个AudioPlayer对象, 用来播放语音
	/**
	 * Set by requestStream and read by stopPlay. Before any request it is 0, so stopPlay issues
	 * the real-time stop.
	 */
	private int playType;
	CallBackInterface callback;
	/**
	 * Static so the static onYuvCallback can reach it. requestStream casts the given SurfaceView
	 * to this type, so other view types throw ClassCastException.
	 */
	static VideoGlSurfaceView surfaceView;
	public int sessionId = 0;
	public int channelId = 0;

	public static int width;

	public static int height;
	/**
	 * These callback objects hold this instance and are reused by every request.
	 */
	private DecCallBack decCallback = new DecodeCallback(this);
	private YuvCallBack yuvCallback = new YuvFrameCallback(this);
	public TGNotify notifyCallback = new NotifyCallback(this);

	public static void TGNotifyCallback(int handle, String key, int value,
			int context) {
		LogUtil.i(
				"Notify",
				String.format(
						"handle-->%d key-->%s value-->%d context-->%d",
						handle, key, value, context));

	}

	private PlayVideoUtil() {
	}

	private void requestCloudVod(StreamParams params) {
		CloudVodFileRequest req = new CloudVodFileRequest();
		req.setIpcId(params.getNid());
		req.setFileId(params.getFileId());
		req.setDecCB(decCallback);
		req.setYuvCB(yuvCallback);
		req.setNofityCB(notifyCallback);
		req.setHwnd(0);
		req.setContext(0);
		req.setRequestCallback(new CloudVodCallback(this));
		PersonManager.getPersonManager().doCloudVodFile(req);
	}

	private void requestVodFile(StreamParams params) {
		StartVodFileRequest req = new StartVodFileRequest();
		req.setIpcId(params.getNid());
		req.setFileId(params.getFileId());
		req.setDecCB(decCallback);
		req.setYuvCB(yuvCallback);
		req.setNofityCB(notifyCallback);
		req.setHwnd(0);
		req.setContext(0);
		req.setRequestCallback(new VodFileCallback(this));
		PersonManager.getPersonManager().doPlayVodFileReq(req);
	}

	private void requestRealStream(StreamParams params) {
		RealStreamRequest req = new RealStreamRequest();
		req.setIpcNid(params.getNid());
		req.setChanleId(params.getCid());
		req.setResolution(params.getResolution());
		req.setDecCallback(decCallback);
		req.setYucCallback(yuvCallback);
		req.setNofityCB(notifyCallback);
		req.setContext(0);
		req.setRequestCallback(new RealStreamCallback(this));
		PersonManager.getPersonManager().doPlayRealStream(req);
	}

	private void requestVodPlay(StreamParams params) {
		StartVodPlayRequest req = new StartVodPlayRequest();
		req.setChnID(params.getCid());
		req.setLlIpcId(params.getNid());
		req.setRecordType(params.getRecordType());
		req.setStartTime(params.getStarttime());
		req.setEndTime(params.getEndtime());
		req.setDecCB(decCallback);
		req.setYuvCB(yuvCallback);
		req.setNofityCB(notifyCallback);
		req.setContext(0);
		req.setRequestCallback(new VodPlayCallback(this));
		PersonManager.getPersonManager().doStartVodPlay(req);
	}

	public static PlayVideoUtil getInstance() {

		// The check and the creation share one lock, so concurrent first calls still create only
		// one instance.
		synchronized (PlayVideoUtil.class) {
			if (instance == null) {
				instance = new PlayVideoUtil();
			}
		}
		return instance;

	}

	public static void onYuvCallback(int handle, byte[] buff, int uLen,
			int frameType, int frameNo, int audioCodec, int audioBit,
			int audioChannel, long iPTS, int context) {
		lastFrameTime = System.currentTimeMillis();
		LogUtil.i("aaaaaaaaaaa ", "aaaaaaaaaaaaaaaaa yuvCallback buff size: "
				+ buff.length);
		// Frame type 101 takes the audio path; every other value is treated as a video frame.
		if (frameType == 101) {
			if (soundSwitcherOn) {

				// The local copy keeps creation and queueing on one reference.
				AudioPlayer player = audioPlayer;
				if (player == null) { //如果此audioPlayer.stop() 则audioPlayer需要置为null
					
					player = AudioPlayer.getAudioPlayer(audioCodec,
							audioChannel, audioBit);
					audioPlayer = player;
				}
				
				player.queueInputBuffer(buff, uLen);

			}

		} else {
			// 视频帧时这两个参数为画面宽高
			width = audioBit;
			height = audioChannel;
			// Without a view the frame is dropped, but width and height are still updated.
			if (surfaceView != null) {
				surfaceView.getMyRenderer().setYuvFrame(buff, audioBit, audioChannel,
						uLen);
			}
		}

	}

	public boolean getSoundStatus() {
		return soundSwitcherOn;
	}

	public void requestStream(StreamParams params, CallBackInterface callback,
			SurfaceView view) {
		
		PlayVideoUtil.surfaceView = (VideoGlSurfaceView) view;
		this.callback = callback;
		this.playType = params.getPlayType();
		// An unknown playType starts nothing, yet the view, callback and type are still stored.
		if (playType == 0) {
			requestRealStream(params);
		} else if (playType == 1) {
			requestVodPlay(params);
		} else if (playType == 3) {
			requestVodFile(params);
		} else if (playType == 2) {
			requestCloudVod(params);
		}
	}

	public void stopPlay() {

		// Types 1 and 3 both stop through doStopVodPlay. Any other value only releases the audio
		// player.
		switch (playType) {
		case 0:
			PersonManager.getPersonManager().doStopRealStream(null);
			break;
		case 1:
			PersonManager.getPersonManager().doStopVodPlay(null);
			break;
		case 2:
			PersonManager.getPersonManager().doStopCloudVod(null);
			break;
		case 3:
			PersonManager.getPersonManager().doStopVodPlay(null);
			break;
		}

		// Clearing the field lets the next audio frame create a fresh player.
		if (audioPlayer != null) {
			audioPlayer.stop();

			audioPlayer = null;
		}

	}

	/**
	 * @param flag 是否开启播放声音
	 */
	public void switchSound(boolean flag) {

		soundSwitcherOn = flag;
		// The stopped player is dropped, so the first audio frame after sound is on again makes a
		// new one.
		if (!soundSwitcherOn && audioPlayer != null) {
			audioPlayer.stop();
			audioPlayer = null;
		}

	}

	/**
	 * 切换扬声器
	 * 
	 * @return
	 */
	public int toggleSpeaker(Context cxt) {
		// Returns 1 when a player existed and was toggled, and 0 otherwise, for example before any
		// audio frame or after sound was switched off.
		int switchState = 0;
		if (audioPlayer != null) {
			synchronized (audioPlayer) {
				audioPlayer.toggleSpeaker(cxt);
				switchState = 1;
			}
		}
		return switchState;
	}


}
