package com.tg.yj.personal.zxing.camera.open;

/**
 * 摄像头朝向枚举,可能前摄或后摄
 */
public enum CameraFacing {

  /**
   * 后摄像头
   */
  BACK,

  /**
   * 前摄像头
   */
  FRONT
}
