/*
 * Forwards camera preview frames to a registered Handler as messages carrying the preview
 * resolution and the raw frame bytes. A caller registers a Handler and message id with
 * setPreviewHandler. The next frame that arrives while a resolution is known is sent, and then the
 * handler is cleared, so each registration delivers at most one frame and must be renewed for the
 * next one.
 */
package com.tg.yj.personal.zxing.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 预览画面帧分发器
 */
final class PreviewFrameDispatcher implements Camera.PreviewCallback {
  private static final String TAG = PreviewFrameDispatcher.class.getSimpleName();

  private final CameraConfigManager configManager;
  private Handler handler;
  private int messageId;

  PreviewFrameDispatcher(CameraConfigManager configManager) {
    this.configManager = configManager;
  }

  /**
   * 保存处理器
   * @param handler 处理器
   * @param messageId 消息标识码
   */
  void setPreviewHandler(Handler handler, int messageId) {
    this.handler = handler;
    this.messageId = messageId;
  }

  /**
   * 预览画面回调时被调
   * @param data 帧数据
   * @param camera 相机
   */
  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    // 根据是否设置了处理器,是否能获取画面最佳分辨率,来判断从相机获取到的画面帧是否用于解码
    Point cameraResolution = configManager.getCameraResolution();
    // Copying the field into a local makes the null check and the send use the same handler even
    // if setPreviewHandler runs in between.
    Handler thePreviewHandler = handler;
    if (cameraResolution != null && thePreviewHandler != null) {
      // arg1 and arg2 carry width and height, and obj carries the frame bytes.
      Message message = thePreviewHandler.obtainMessage(messageId, cameraResolution.x,
              cameraResolution.y, data);
      message.sendToTarget();
      handler = null;
    } else {
      Log.d(TAG, "Got preview callback, but no handler or resolution available");
    }
  }

}
