package com.tg.essdk.showcase.avc;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.nio.ByteBuffer;

/**
 * H.264 encoder for the camera's NV21 preview frames (MediaCodec "video/avc", fed NV12, one key
 * frame a second). Each key frame goes out with the stream's SPS/PPS in front of it. Without an
 * H.264 encoder on the device, no frame comes out.
 */
public class AvcEncoder {
    private static final String TAG = "AvcEncoder";
    private static final long TIMEOUT_US = 10000;

    private MediaCodec codec;
    private final byte[] nv12;
    private byte[] config = new byte[0];
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public AvcEncoder(int width, int height, int framerate, int bitrate) {
        nv12 = new byte[width * height * 3 / 2];
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (Exception e) {
            LogUtil.e(TAG, "no H.264 encoder: " + e);
            if (codec != null) {
                codec.release();
            }
            codec = null;
        }
    }

    /**
     * Encodes one NV21 frame taken at timestampUs and writes what the encoder gives out into out.
     * Returns {bytes written, 1 when they hold a key frame else 0}.
     */
    public int[] offerEncoder(byte[] input, byte[] out, long timestampUs) {
        int[] result = {0, 0};
        if (codec == null) {
            return result;
        }
        int ySize = nv12.length * 2 / 3;
        int n = Math.min(input.length, nv12.length);
        System.arraycopy(input, 0, nv12, 0, Math.min(n, ySize));
        // NV21 holds V,U pairs after the Y plane; NV12 holds U,V.
        for (int i = ySize; i + 1 < n; i += 2) {
            nv12[i] = input[i + 1];
            nv12[i + 1] = input[i];
        }
        int in = codec.dequeueInputBuffer(TIMEOUT_US);
        if (in >= 0) {
            ByteBuffer buffer = codec.getInputBuffer(in);
            buffer.clear();
            int len = Math.min(nv12.length, buffer.remaining());
            buffer.put(nv12, 0, len);
            codec.queueInputBuffer(in, 0, len, timestampUs, 0);
        }
        int index;
        while ((index = codec.dequeueOutputBuffer(info, 0)) >= 0) {
            ByteBuffer buffer = codec.getOutputBuffer(index);
            byte[] data = new byte[info.size];
            buffer.position(info.offset);
            buffer.get(data, 0, info.size);
            codec.releaseOutputBuffer(index, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                config = data;
                continue;
            }
            boolean key = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
            int need = data.length + (key ? config.length : 0);
            if (result[0] + need > out.length) {
                break;
            }
            if (key) {
                System.arraycopy(config, 0, out, result[0], config.length);
                result[0] += config.length;
                result[1] = 1;
            }
            System.arraycopy(data, 0, out, result[0], data.length);
            result[0] += data.length;
        }
        return result;
    }

    public void close() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                LogUtil.e(TAG, e.getMessage());
            }
            codec.release();
            codec = null;
        }
    }
}
