package com.tg.yj.personal.zxing.camera;

import android.graphics.Point;
import android.hardware.Camera;

import com.tg.yj.personal.zxing.camera.open.CameraFacing;
import com.tg.yj.personal.zxing.camera.open.OpenCamera;

/**
 * Reads the opened camera's preview size (the size of each preview frame) and turns the preview
 * upright on the portrait screen.
 */
final class CameraConfigManager {

  private Point cameraResolution;

  void initFromCameraParameters(OpenCamera camera) {
    Camera.Size size = camera.getCamera().getParameters().getPreviewSize();
    cameraResolution = new Point(size.width, size.height);
    // A front camera's picture is mirrored, so its rotation runs the other way.
    int rotation = camera.getFacing() == CameraFacing.FRONT
            ? (360 - camera.getOrientation()) % 360 : camera.getOrientation();
    camera.getCamera().setDisplayOrientation(rotation);
  }

  Point getCameraResolution() {
    return cameraResolution;
  }
}
