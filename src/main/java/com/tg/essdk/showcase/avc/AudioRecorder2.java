package com.tg.essdk.showcase.avc;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tg.essdk.showcase.lib.LibUtil;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;

/**
 * The microphone side of a call: 8 kHz mono 16-bit PCM in 20 ms frames, sent with
 * PersonManager.sendRealStream on LibUtil's stream handle (frame type 101, the type the player
 * side reads as audio) while sending is on. Recording, once started, runs for the life of the
 * process.
 */
public class AudioRecorder2 {
    private static final String TAG = "AudioRecorder2";
    private static final int RATE = 8000;
    private static final int FRAME_BYTES = RATE / 50 * 2;
    private static final int AUDIO_FRAME = 101;

    private static AudioRecorder2 instance;
    private volatile boolean isSendStream = false;
    private Thread recordThread;

    public static synchronized AudioRecorder2 getInstance() {
        if (instance == null) {
            instance = new AudioRecorder2();
        }
        return instance;
    }

    public void setIsSendStream(boolean isSendStream) {
        this.isSendStream = isSendStream;
    }

    /** Starts the microphone unless it already runs. */
    public synchronized void startRecord() {
        if (recordThread != null && recordThread.isAlive()) {
            return;
        }
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, TAG);
        recordThread.setDaemon(true);
        recordThread.start();
    }

    private void record() {
        int min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, FRAME_BYTES * 10));
        } catch (Exception e) {
            LogUtil.e(TAG, "no microphone: " + e);
            return;
        }
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            return;
        }
        recorder.startRecording();
        byte[] frame = new byte[FRAME_BYTES];
        int sequence = 0;
        long startUs = System.nanoTime() / 1000;
        long samples = 0;
        try {
            while (true) {
                int n = recorder.read(frame, 0, frame.length);
                if (n < 0) {
                    break;
                }
                long timestamp = startUs + samples * 1000000 / RATE;
                samples += n / 2;
                int handle = LibUtil.getInstance().getStreamHandle();
                if (n > 0 && isSendStream && handle != -1) {
                    PersonManager.getPersonManager().sendRealStream(handle, frame, n, AUDIO_FRAME, sequence++, 10, timestamp);
                }
                // The frame's time comes from the samples read; keep to it where a read returns early.
                long ahead = startUs + samples * 1000000 / RATE - System.nanoTime() / 1000;
                if (ahead > 1000) {
                    Thread.sleep(ahead / 1000);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            recorder.stop();
            recorder.release();
        }
    }
}
