/*
 * Shows the camera preview on this view's surface and, while streaming is switched on, encodes
 * each NV21 preview frame with an AvcEncoder and hands the encoded bytes to PersonManager for
 * sending. The surface callbacks open and release the camera. start() waits on the cameraReady
 * semaphore until one of surfaceCreated, stop or surfaceDestroyed has released a permit, then
 * opens the camera if needed, rebuilds the encoder and starts the preview with this view as the
 * frame callback. switchCamera and switchclarity run stop() then start(), so a new cameraId or
 * quality is applied only when the camera is reopened. The camera, encoder, previewBuffer,
 * previewing flag and sequence counter are shared by all of these paths.
 */
package com.tg.essdk.showcase.avc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.tg.essdk.showcase.lib.LibUtil;
import com.tg.yj.personal.utils.AverageBitrate;
import com.tg.yj.personal.utils.FileUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Semaphore;

public class AvcSurfaceView extends SurfaceView implements
    Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = "AvcSurfaceView";
    /**
     * Starts with no permits, so start() blocks until surfaceCreated releases one. stop() and
     * surfaceDestroyed also release a permit, which lets the start() inside switchCamera and
     * switchclarity go straight through.
     */
    private Semaphore cameraReady = new Semaphore(0);

    private Camera camera;

    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {

        }
    };
    private Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

        }
    };

    /**
     * Decodes the JPEG, re-compresses it at quality 100 into a new file and prints and swallows
     * any failure. Capturing a picture halts the camera preview, so when a preview was running it
     * is restarted with this view as the frame callback again.
     */
    private Camera.PictureCallback jpegPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data
                    .length);
                Context context = getContext();
                String fileFolder = FileUtils.getSDPath(context) + "/" + "TGES/image/";
                File file = new File(fileFolder);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The name is the current time in milliseconds, so two shots taken in different
                // milliseconds never overwrite each other.
                String jpegName = System.currentTimeMillis() + ".jpg";
                file = new File(fileFolder, jpegName);
                //这里是保存成文件的代码 请慎用。
                BufferedOutputStream outputStream = new BufferedOutputStream(
                    new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                Toast.makeText(context, "图片已保存至： " + fileFolder, Toast.LENGTH_SHORT).show();
                outputStream.flush();
                outputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (previewing) {
                camera.setPreviewCallback(AvcSurfaceView.this);
                camera.startPreview();
            }
        }
    };

    private SurfaceHolder holder;

    private AvcEncoder encoder;

    private VideoQuality quality = VideoQuality.DEFAULT_VIDEO_QUALITY;

    private byte[] previewBuffer;

    private boolean previewing = false;
    // Frames sent since the last key frame
    private int sequence = 0;

    private SurfaceCreated surfaceCreatedCallback;
    /**
     * Index passed to Camera.open; setCamera and switchCamera change it, and the change takes
     * effect on the next openCamera.
     */
    private int cameraId = 1;
    /**
     * True between unlockCamera and lockCamera; setFlashState uses the pair around its parameter
     * change.
     */
    private boolean locked = false;
    private boolean flashOn = false;

    AverageBitrate averageBitrate = new AverageBitrate();

    private LibUtil libUtil;

    public AvcSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEncoder();
        holder = getHolder();
        holder.addCallback(this);
        libUtil = LibUtil.getInstance();
    }

    /**
     * Releases any camera already open, then opens cameraId. If Camera.open fails, camera stays
     * null and every later step is skipped. quality may be replaced by the closest resolution the
     * device supports, and previewBuffer is resized to match; start() calls setEncoder afterwards,
     * so the encoder uses the negotiated size.
     */
    private void openCamera() {
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            try {
                camera = Camera.open(cameraId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (camera != null) {
                // Set quality
                Camera.Parameters params = camera.getParameters();
                quality = VideoQuality.determineClosestSupportedResolution(params, quality);
                // Get fps
                int[] fps = VideoQuality.determineClosestSupportedFramerate(params,
                    quality);
                // NV21 uses 12 bits per pixel: a full Y plane plus an interleaved VU plane of half
                // that size. For 640x480 this gives 640*480*3 >> 1 = 460800 bytes.
                previewBuffer = new byte[quality.resX * quality.resY * 3 >> 1];
                params.setPreviewFormat(ImageFormat.NV21);
                params.setPreviewFpsRange(fps[0], fps[1]);
                params.setPreviewSize(quality.resX, quality.resY);
                List<String> focusModes = params.getSupportedFocusModes();
                // Continuous video focus is set only when the device lists it; otherwise the
                // default focus mode stays.
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                camera.setParameters(params);
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Derived from the monotonic nanoTime clock rather than wall time, so frame timestamps only
     * ever increase. For example, 5,000,000,000 ns becomes 5,000,000 µs.
     */
    private long getTimestampMicros() {
        return System.nanoTime() / 1000;
    }

    /**
     * facing 1 is CameraInfo.CAMERA_FACING_FRONT. Returns the first matching index, or -1 when
     * there is none; findBackCamera does the same with 0, the back-facing value.
     */
    private int findFrontCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int snumber = Camera.getNumberOfCameras();
        for (int i = 0; i < snumber; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == 1) {
                return i;
            }
        }
        return -1;
    }


    private int findBackCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int snumber = Camera.getNumberOfCameras();
        for (int i = 0; i < snumber; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == 0) {
                return i;
            }
        }
        return -1;
    }

    public int getBPS() {
        return averageBitrate.average();
    }

    public int getCamera() {
        return cameraId;
    }

    public boolean getFlashState() {
        // The flash counts as on only when the camera reports torch mode.
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera
            .getParameters().getFlashMode());
    }

    public boolean isCameraOpen() {
        return camera != null;
    }

    /**
     * Calls reconnect only after an unlock. Errors are logged, and the flag is cleared whether or
     * not reconnect succeeded.
     */
    protected void lockCamera() {
        if (locked) {
            LogUtil.d(TAG, "Locking camera");
            try {
                camera.reconnect();
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
            locked = false;
        }
    }

    /**
     * Runs once per preview frame. When sending is off, a zero is pushed so the average bitrate
     * falls. val[0] is the encoded byte count, and nothing is sent when it is 0. val[1] == 1
     * resets sequence, so a key frame followed by two other frames yields 0, 1, 2. The encoder
     * writes its output into previewBuffer, which every frame reuses.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (libUtil.getSendStream()) {
            long now = getTimestampMicros();
            LogUtil.i("sendRealStream", "aaaaaaaaaaa res " + data.length);
            int[] val = encoder.offerEncoder(data, previewBuffer, now);
            if (val[0] > 0) {
                if (val[1] == 1) {
                    sequence = 0;
                } else {
                    sequence++;
                }
                averageBitrate.push(val[0]);
                PersonManager.getPersonManager().sendRealStream(libUtil.getStreamHandle(), previewBuffer, val[0], val[1], sequence, 10, now);

            }
        } else {
            averageBitrate.push(0);
        }
    }


    /**
     * Does nothing when no camera is open.
     */
    public void savePicture() {
        if (camera != null) {
            camera.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
        }
    }


    public void setCallback(SurfaceCreated callback) {
        surfaceCreatedCallback = callback;
    }

    /**
     * The argument is compared with CameraInfo.facing, so it is a facing value (0 back, 1 front),
     * not an index. The first matching camera's index is stored. When none matches, cameraId stays
     * unchanged.
     */
    public void setCamera(int id) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int snumber = Camera.getNumberOfCameras();
        for (int i = 0; i < snumber; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == id) {
                cameraId = i;
                return;
            }
        }
    }

    /**
     * Sizes the buffer and the encoder from the current quality and closes any previous encoder
     * first. The constructor calls it with the default quality, and start() calls it again after
     * openCamera may have changed quality.
     */
    public void setEncoder() {
        previewBuffer = new byte[quality.resX * quality.resY * 3 >> 1];
        if (encoder != null) {
            encoder.close();
        }
        encoder = new AvcEncoder(quality.resX, quality.resY, quality.framerate, quality.bitrate);
    }

    /**
     * A null flash mode means the camera has no flash, so this throws before changing anything.
     * The unlock in finally runs whether or not setParameters succeeds. With no camera open, only
     * flashOn is recorded.
     */
    public synchronized void setFlashState(boolean state) {
        if (camera != null) {
            lockCamera();
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getFlashMode() == null) {
                throw new RuntimeException("Can't turn the flash on !");
            }
            parameters
                .setFlashMode(state ? Camera.Parameters.FLASH_MODE_TORCH
                    : Camera.Parameters.FLASH_MODE_OFF);
            try {
                camera.setParameters(parameters);
                flashOn = state;
            } catch (RuntimeException e) {
                flashOn = false;
                throw new RuntimeException("无法打开闪光灯!");
            } finally {
                unlockCamera();
            }
        } else {
            flashOn = state;
        }
    }

    /**
     * Blocks without interruption until a permit exists. The previewing guard stops a second call
     * from installing the callback and starting the preview twice.
     */
    public void start() {
        cameraReady.acquireUninterruptibly();
        if (camera == null) {
            openCamera();
        }

        setEncoder();

        if (!previewing) {
            if (camera != null) {
                camera.setPreviewCallback(this);
                camera.startPreview();
                camera.cancelAutoFocus();
                previewing = true;
            }
        }
    }

    /**
     * Frees the camera and encoder, then adds a permit so the next start() can proceed.
     */
    public void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
        previewing = false;
        cameraReady.release();
    }


    /**
     * Only halts the preview; the camera, encoder, frame callback and previewing flag are kept.
     */
    public synchronized void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.holder = holder;
    }

    /**
     * The camera is opened and the permit released before the listener runs, so the listener can
     * call start() without blocking.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        openCamera();
        cameraReady.release();
        if (surfaceCreatedCallback != null) {
            surfaceCreatedCallback.onCreated();
        }
    }

    /**
     * Same teardown as stop(), including the released permit.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }

        previewing = false;
        cameraReady.release();
    }

    /**
     * Does nothing on a device with exactly one camera. Otherwise it toggles between back and
     * front; when no camera faces the other way, cameraId is kept and the same camera is reopened.
     */
    public void switchCamera() {
        if (Camera.getNumberOfCameras() != 1) {
            stop();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                int camera = findFrontCamera();
                if (camera != -1) {
                    cameraId = camera;
                }
            } else {
                int camera = findBackCamera();
                if (camera != -1) {
                    cameraId = camera;
                }
            }
            start();
        }
    }

    /**
     * Stop and start route the new quality through openCamera's resolution negotiation and then
     * through setEncoder.
     */
    public void switchclarity(VideoQuality videoQuality) {
        stop();
        quality = videoQuality;
        start();
    }

    /**
     * Sets the flag even when unlock throws, so the matching lockCamera still runs reconnect.
     */
    protected void unlockCamera() {
        if (!locked) {
            LogUtil.d(TAG, "Unlocking camera");
            try {
                camera.unlock();
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
            locked = true;
        }
    }

    /**
     * Called from surfaceCreated once the camera has been opened.
     */
    public interface SurfaceCreated {
        void onCreated();
    }

}
