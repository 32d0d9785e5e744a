/*
 * Stand-in for the sound-wave Wi-Fi set-up SDK's VoicePlayer (voice.encoder), which no registry
 * serves, with its native library libvoiceRecog (stubs/native/voiceRecog). play() sounds the text
 * through AudioTrack as a tone sequence: a start tone (the 17th frequency), one tone per hex digit
 * (the digit's frequency, or the 18th when a digit repeats the one before), an end tone (the 19th),
 * each 50 ms; the library makes the samples.
 */
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class VoicePlayer {
    static {
        System.loadLibrary("voiceRecog");
    }

    private static final int RATE = 44100;
    private static final int TONE_MS = 50;

    private int[] freqs;

    private static native short[] synth(int[] toneFreqs, int sampleRate, int toneMs);

    public void setFreqs(int[] freqs) {
        this.freqs = freqs.clone();
    }

    /** Plays the text playCount times, muteInterval ms apart, on a thread of its own. */
    public void play(String text, final int playCount, final int muteInterval) {
        if (freqs == null || freqs.length < 19) {
            throw new IllegalStateException("setFreqs needs 19 frequencies");
        }
        int[] tones = new int[text.length() + 2];
        tones[0] = freqs[16];
        int last = -1;
        for (int i = 0; i < text.length(); i++) {
            int digit = Character.digit(text.charAt(i), 16);
            if (digit < 0) {
                throw new IllegalArgumentException("not a hex digit: " + text.charAt(i));
            }
            tones[i + 1] = digit == last ? freqs[17] : freqs[digit];
            last = digit == last ? -1 : digit;
        }
        tones[tones.length - 1] = freqs[18];
        final short[] pcm = synth(tones, RATE, TONE_MS);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int min = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4096), AudioTrack.MODE_STREAM);
                try {
                    track.play();
                    short[] mute = new short[RATE * muteInterval / 1000];
                    for (int i = 0; i < playCount; i++) {
                        if (i > 0) track.write(mute, 0, mute.length);
                        track.write(pcm, 0, pcm.length);
                    }
                    track.stop();
                } finally {
                    track.release();
                }
            }
        }, "VoicePlayer").start();
    }
}
