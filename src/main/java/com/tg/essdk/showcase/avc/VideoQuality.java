package com.tg.essdk.showcase.avc;

import android.hardware.Camera;

import java.util.List;

/**
 * Size, frame rate (frames per second) and bit rate (bits per second) of the video a call sends,
 * and how they are fitted to what the camera offers.
 */
public class VideoQuality {
    public static final VideoQuality DEFAULT_VIDEO_QUALITY = new VideoQuality(640, 480, 15, 500000);

    public int resX;
    public int resY;
    public int framerate;
    public int bitrate;

    public VideoQuality(int resX, int resY, int framerate, int bitrate) {
        this.resX = resX;
        this.resY = resY;
        this.framerate = framerate;
        this.bitrate = bitrate;
    }

    /**
     * The camera's preview size nearest to quality's (least sum of width and height differences),
     * as a new quality with the same rates; quality itself when the camera lists no sizes.
     */
    public static VideoQuality determineClosestSupportedResolution(Camera.Parameters params, VideoQuality quality) {
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return quality;
        }
        Camera.Size best = sizes.get(0);
        for (Camera.Size s : sizes) {
            if (Math.abs(s.width - quality.resX) + Math.abs(s.height - quality.resY)
                    < Math.abs(best.width - quality.resX) + Math.abs(best.height - quality.resY)) {
                best = s;
            }
        }
        return new VideoQuality(best.width, best.height, quality.framerate, quality.bitrate);
    }

    /**
     * The camera's preview fps range (in thousandths of a frame per second, as the camera gives it)
     * for quality's frame rate: the narrowest range holding it, else the range whose top is
     * nearest to it.
     */
    public static int[] determineClosestSupportedFramerate(Camera.Parameters params, VideoQuality quality) {
        int want = quality.framerate * 1000;
        List<int[]> ranges = params.getSupportedPreviewFpsRange();
        if (ranges == null || ranges.isEmpty()) {
            return new int[]{want, want};
        }
        int[] best = null;
        for (int[] r : ranges) {
            if (r[0] <= want && want <= r[1] && (best == null || r[1] - r[0] < best[1] - best[0])) {
                best = r;
            }
        }
        if (best == null) {
            best = ranges.get(0);
            for (int[] r : ranges) {
                if (Math.abs(r[1] - want) < Math.abs(best[1] - want)) {
                    best = r;
                }
            }
        }
        return new int[]{best[0], best[1]};
    }
}
