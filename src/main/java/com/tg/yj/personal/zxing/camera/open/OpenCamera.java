/*
 * Holds an opened Camera together with the id, facing and orientation given to the constructor, in
 * final fields with getters for all but the id.
 */
package com.tg.yj.personal.zxing.camera.open;

import android.hardware.Camera;

/**
 * 打开的摄像头
 */
public final class OpenCamera {

    /**
     * id
     */
    private final int cameraId;

    /**
     * 相机实例
     */
    private final Camera camera;

    /**
     * 相机朝类型
     */
    private final CameraFacing facing;

    /**
     * 朝向
     */
    private final int orientation;

    /**
     * 构造方法
     * @param cameraId 相机id
     * @param camera 相机实例
     * @param facing 相机朝向
     * @param orientation 朝向
     */
    public OpenCamera(int cameraId, Camera camera, CameraFacing facing, int orientation) {
        this.cameraId = cameraId;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }

    public Camera getCamera() {
        return camera;
    }

    public CameraFacing getFacing() {
        return facing;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        // With id 0, BACK and 90 this gives "Camera #0 : BACK,90"; the ',' char is appended as
        // text because the left side is already a String.
        return "Camera #" + cameraId + " : " + facing + ',' + orientation;
    }

}
