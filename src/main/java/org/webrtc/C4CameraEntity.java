/*
 * Wraps an android.hardware.Camera and a single cached Parameters object that holds the vendor
 * "vhd.eptz" pan keys and the zoom. Setters change only the cached parameters and return this for
 * chaining, and nothing reaches the camera until effective pushes the whole object, so setters go
 * first and effective last. The position getters read back from the cached parameters, not from
 * the camera.
 */
package org.webrtc;

import android.hardware.Camera;
import android.util.Log;

public class C4CameraEntity {
    private static final Integer DEFAULT_ZOOM = 0;
    private Integer zoom, maxZoom;
    private Camera mCamera;
    private Integer ptzX = 0, ptzY = 0;//镜头云台位置
    private Integer ptzMaxX = 0, ptzMaxY = 0;//镜头最大移动位置
    private Camera.Parameters parameters;//c4相机参数，用于设置镜头移动/zoom所需参数

    public C4CameraEntity(Camera camera) {
        if (camera == null) {
            // With a null camera, construction stops here and mCamera and parameters remain null.
            return;
        }
        this.mCamera = camera;
        parameters = mCamera.getParameters();
        try {
            ptzX = Integer.valueOf(parameters.get("vhd.eptz.x"));
            ptzY = Integer.valueOf(parameters.get("vhd.eptz.y"));
            ptzMaxX = Integer.valueOf(parameters.get("vhd.eptz.x.max"));
            ptzMaxY = Integer.valueOf(parameters.get("vhd.eptz.y.max"));
        } catch (Exception e) {
            Log.e("sisyphus log", "this is not c4.");
        }
        zoom = DEFAULT_ZOOM;
        maxZoom = parameters.getMaxZoom();
    }

    /**
     * 使镜头参数生效
     */
    public void effective() {
        try {
            // A rejected parameter set is logged and swallowed, so the cached parameters may
            // differ from what the camera uses.
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e("sisyphus log", "effective：设置摄像头参数失败");
        }
    }

    /**
     * 获取C4摄像机当前的缩放量
     */
    public Integer getCurrentZoom() {
        return parameters.getZoom();
    }

    /**
     * 获取C4摄像机支持最大的缩放量
     */
    public Integer getMaxZoom() {
        return maxZoom;
    }

    /**
     * 获取C4摄像机ptz x坐标的最大值. A camera without the key keeps the last value (0 from
     * construction).
     */
    public Integer getPtzMaxX() {
        return parameters.get("vhd.eptz.x.max") == null ? ptzMaxX : (ptzMaxX = Integer.valueOf(parameters.get("vhd.eptz.x.max")));
    }

    /**
     * 获取C4摄像机ptz y坐标的最大值. A camera without the key keeps the last value (0 from
     * construction).
     */
    public Integer getPtzMaxY() {
        return parameters.get("vhd.eptz.y.max") == null ? ptzMaxY : (ptzMaxY = Integer.valueOf(parameters.get("vhd.eptz.y.max")));
    }

    /**
     * 获取C4摄像机的ptz x坐标
     */
    public Integer getPtzX() {
        // Throws NumberFormatException when the camera lacks the key.
        return ptzX = Integer.valueOf(parameters.get("vhd.eptz.x"));
    }

    /**
     * 获取C4摄像机的ptz y坐标
     */
    public Integer getPtzY() {
        return ptzY = Integer.valueOf(parameters.get("vhd.eptz.y"));
    }

    /**
     * 设置C4摄像机的ptz x坐标
     */
    public C4CameraEntity setPtzX(Integer ptzX) {
        // Only the upper bound is enforced: with ptzMaxX 100, 130 becomes 100, while negative
        // values pass through.
        if (ptzX > ptzMaxX) {
            Log.e("sisyphus log", "setPtzX: 设置的x=" + ptzX + "超出了max=" + ptzMaxX);
            ptzX = ptzMaxX;
        }
        this.ptzX = ptzX;
        parameters.set("vhd.eptz.x", this.ptzX);
        return this;
    }

    /**
     * 设置C4摄像机的ptz y坐标
     */
    public C4CameraEntity setPtzY(Integer ptzY) {
        if (ptzY > ptzMaxY) {
            Log.e("sisyphus log", "setptzY: 设置的y=" + ptzY + "超出了max=" + ptzMaxY);
            ptzY = ptzMaxY;
        }
        this.ptzY = ptzY;
        parameters.set("vhd.eptz.y", this.ptzY);
        return this;
    }

    /**
     * 设置缩放值
     */
    public C4CameraEntity setZoom(Integer zoom) {
        // Clamps into 0..maxZoom; with maxZoom 10, 15 becomes 10 and -2 becomes 0.
        if (zoom > maxZoom) {
            this.zoom = maxZoom;
        } else if (zoom < DEFAULT_ZOOM) {
            this.zoom = DEFAULT_ZOOM;
        } else {
            this.zoom = zoom;
        }
        parameters.setZoom(this.zoom);
        return this;
    }
}
