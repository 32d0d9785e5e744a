package com.tg.yj.personal.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.tg.yj.personal.zxing.camera.open.CameraFacing;
import com.tg.yj.personal.zxing.camera.open.OpenCamera;

import java.io.IOException;

/**
 * Opens the back camera (the first camera when there is none), shows its preview on the
 * capture screen's surface and hands single preview frames to a handler for decoding.
 */
public final class CameraManager {

  private final CameraConfigManager configManager = new CameraConfigManager();
  private final PreviewFrameDispatcher previewFrameDispatcher = new PreviewFrameDispatcher(configManager);
  private OpenCamera camera;
  private boolean previewing;

  public synchronized void openDriver(SurfaceHolder holder) throws IOException {
    if (camera == null) {
      int count = Camera.getNumberOfCameras();
      if (count == 0) {
        throw new IOException("No camera");
      }
      Camera.CameraInfo info = new Camera.CameraInfo();
      int id = 0;
      for (int i = 0; i < count; i++) {
        Camera.getCameraInfo(i, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
          id = i;
          break;
        }
      }
      Camera.getCameraInfo(id, info);
      camera = new OpenCamera(id, Camera.open(id),
              info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? CameraFacing.FRONT : CameraFacing.BACK,
              info.orientation);
      configManager.initFromCameraParameters(camera);
    }
    camera.getCamera().setPreviewDisplay(holder);
  }

  public synchronized void closeDriver() {
    if (camera != null) {
      camera.getCamera().release();
      camera = null;
    }
  }

  public synchronized void startPreview() {
    if (camera != null && !previewing) {
      camera.getCamera().startPreview();
      previewing = true;
    }
  }

  public synchronized void stopPreview() {
    if (camera != null && previewing) {
      camera.getCamera().stopPreview();
      previewFrameDispatcher.setPreviewHandler(null, 0);
      previewing = false;
    }
  }

  /**
   * The next preview frame goes to handler as message what, with the frame's width and height
   * in arg1 and arg2 and its NV21 bytes in obj.
   */
  public synchronized void requestPreviewFrame(Handler handler, int what) {
    if (camera != null && previewing) {
      previewFrameDispatcher.setPreviewHandler(handler, what);
      camera.getCamera().setOneShotPreviewCallback(previewFrameDispatcher);
    }
  }
}
