package com.zentalix.yuanjian.family.Utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays a stream's audio frames (PCM at 8 kHz) with an AudioTrack, through the speaker or the
 * earpiece. Once stopped it drops what it is given.
 */
public class AudioPlayer {
	private static final int SAMPLE_RATE = 8000;

	private final AudioTrack track;
	private boolean stopped;

	private AudioPlayer(int channels, int bits) {
		int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int encoding = bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		int size = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, channelConfig, encoding), 4096);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, channelConfig, encoding, size,
				AudioTrack.MODE_STREAM);
	}

	/**
	 * A player for frames of the given codec, channel count (1 or 2) and sample bits (8 or 16).
	 */
	public static AudioPlayer getAudioPlayer(int codec, int channels, int bits) {
		LogUtil.d("AudioPlayer", "codec " + codec + " channels " + channels + " bits " + bits);
		return new AudioPlayer(channels, bits);
	}

	public synchronized void queueInputBuffer(byte[] buffer, int len) {
		if (stopped) {
			return;
		}
		if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			track.play();
		}
		track.write(buffer, 0, len);
	}

	public synchronized void stop() {
		if (!stopped) {
			stopped = true;
			track.stop();
			track.release();
		}
	}

	/**
	 * Switches the sound between the loudspeaker and the earpiece.
	 */
	public void toggleSpeaker(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		boolean speakerOn = !audioManager.isSpeakerphoneOn();
		audioManager.setMode(speakerOn ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
		audioManager.setSpeakerphoneOn(speakerOn);
	}
}
