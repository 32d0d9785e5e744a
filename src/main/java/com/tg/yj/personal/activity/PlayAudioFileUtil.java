package com.tg.yj.personal.activity;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class PlayAudioFileUtil {
	/**
	 * One player is shared by all callers; init replaces it, and stop releases it and sets it to
	 * null.
	 */
	private static MediaPlayer player;

	public static void init(Context context, int type) {
		player = new MediaPlayer();
		player.setLooping(false);

		try {
			AssetFileDescriptor fileDescriptor;
			// Type 0 plays the outgoing ring; any other value plays the incoming one.
			if (type == 0) {
				// 呼出的铃声
				fileDescriptor = context.getResources().getAssets().openFd("dial_out.mp3");
			} else {
				// 呼入的铃声
				fileDescriptor = context.getResources().getAssets().openFd("dial_in.mp3");
			}

			player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
		} catch (IOException e) {
			e.printStackTrace();
		}

		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// 间隔一秒后重新播放
				try {
					// Looping is off so that this gap can be inserted; the sleep blocks the thread
					// that delivers completion callbacks for one second.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				player.start();
			}
		});
	}

	public static void start() {
		if (player != null && !player.isPlaying()) {
			try {
				// The player is prepared synchronously right before each start; after stop nulls
				// it, start does nothing until init runs again.
				player.prepare();
				player.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void stop() {
		// Release happens only while playing; a player that is not playing is kept.
		if (player != null && player.isPlaying()) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
