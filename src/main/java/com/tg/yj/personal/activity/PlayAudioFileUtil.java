package com.tg.yj.personal.activity;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

public class PlayAudioFileUtil {
	/**
	 * One player is shared by all callers; init releases it and replaces it, and stop releases it
	 * and sets it to null.
	 */
	private static MediaPlayer player;

	public static void init(Context context, int type) {
		stop();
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
			public void onCompletion(final MediaPlayer mp) {
				// 间隔一秒后重新播放
				// Looping is off so that this gap can be inserted; the restart is posted, so the
				// thread that delivers completion callbacks goes on meanwhile. A player stopped or
				// replaced in the gap stays silent.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (player == mp) {
							player.start();
						}
					}
				}, 1000);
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
		// A player is released whether it plays or not (not yet started, or between repeats).
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}
}
