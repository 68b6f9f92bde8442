/*
 * Moves the pan position and zoom of one C4CameraEntity through a process-wide instance that
 * getInstance creates on first call and destroy clears. moveX, moveY, zoom and restoreDefault
 * write into the entity and apply at once. moveTo queues a stepping loop on one shared background
 * thread, and that loop runs until stopMoveTo or destroy clears running or a later moveTo raises
 * moveGeneration. The executor has one thread, so a newer loop starts only after the older one
 * sees the change and exits.
 */
package org.webrtc;

import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class C4CameraController {
    private static C4CameraController controllerInstance;
    private C4CameraEntity c4CameraEntity;
    private static final Integer DEFAULT_SPEED = 10;
    private static final Integer MAX_SPEED = 5000;
    public static final Integer DISPLACEMENT = 3;
    /**
     * Static and single-threaded, so moveTo loops from every instance run strictly one after
     * another.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Integer DEFAULT_PTZ_X = 0, DEFAULT_PTZ_Y = 0, DEFAULT_ZOOM = 0;
    private Integer speed = DEFAULT_SPEED;
    private volatile boolean running = true;
    /**
     * Raised by each moveTo; a loop whose captured generation no longer matches stops at its next
     * check.
     */
    private volatile int moveGeneration;

    private C4CameraController() {
    }

    private C4CameraController(C4CameraEntity c4CameraEntity) {
        this.c4CameraEntity = c4CameraEntity;
    }

    /**
     * Once an instance exists, later calls return it and ignore the camera passed in, until
     * destroy resets it.
     */
    public static C4CameraController getInstance(C4CameraEntity camera) {
        if (camera == null) {
            throw new IllegalArgumentException("camera cannot be null!");
        }
        if (controllerInstance == null) {
            synchronized (C4CameraController.class) {
                if (controllerInstance == null) {
                    controllerInstance = new C4CameraController(camera);
                }
            }
        }
        return controllerInstance;
    }

    public void destroy() {
        // Clearing running ends any active moveTo loop; that loop holds its own captured camera
        // reference, so nulling the field below does not affect it.
        running = false;
        c4CameraEntity = null;
        controllerInstance = null;
    }

    public C4CameraEntity getC4CameraEntity() {
        return c4CameraEntity;
    }

    /**
     * 镜头移动
     *
     * @param x     镜头移动条直角边距离y轴的距离
     * @param y     镜头移动条直角边距离x轴的距离
     * @param speed 镜头移动的速度，越大每次移动的间隔越短
     */
    public void moveTo(final int x, final int y, final int speed) {
        if (c4CameraEntity.getCurrentZoom() <= 0) {
            return;
        }
        if (x < 0 || y < 0) {
            return;
        }
        //在下面开启线程之前利用斜边计算出所对应的其他数据
        final float rate = (Math.abs(y - c4CameraEntity.getPtzY()) / (float) Math.abs(x - c4CameraEntity.getPtzX()));
        final C4CameraEntity camera = c4CameraEntity;
        final int generation = ++moveGeneration;
        running = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Keeps reapplying parameters after the target is reached, until stopMoveTo,
                // destroy or a newer moveTo ends the loop. Steps go only toward larger X and Y.
                while (running && generation == moveGeneration) {
                    int currentPtzX = camera.getPtzX();
                    int currentPtzY = camera.getPtzY();
                    //往右下角移动
                    if (currentPtzX < x && currentPtzY < y) {
                        currentPtzX += (int) (DISPLACEMENT);
                        // With rate 0.5, Y goes 0 + 1.5 to 1, then 1 + 1.5 to 2, since each step
                        // truncates to int.
                        currentPtzY = (int) (currentPtzY + DISPLACEMENT * rate);
                    }
                    camera.setPtzX(currentPtzX).setPtzY(currentPtzY).effective();
                    // The delay is MAX_SPEED minus speed in milliseconds, so speed 4000 waits 1000
                    // ms per step and 5000 or more does not wait.
                    if (speed < MAX_SPEED) {
                        SystemClock.sleep(MAX_SPEED - speed);
                    }
                }
            }
        });
    }

    /**
     * 移动摄像头x坐标
     *
     * @param x 在c4相机中x表示移动方向与轴线的直角边
     */
    public void moveX(int x) {
        if (c4CameraEntity.getCurrentZoom() <= 0) {
            return;
        }
        c4CameraEntity.setPtzX(x).effective();
    }

    /**
     * 移动摄像头y坐标
     *
     * @param y 在c4相机中y表示移动方向与轴线的直角边
     */
    public void moveY(int y) {
        if (c4CameraEntity.getCurrentZoom() <= 0) {
            return;
        }
        c4CameraEntity.setPtzY(y).effective();
    }

    /**
     * 恢复默认的缩放值和摄像头坐标
     */
    public void restoreDefault() {
        c4CameraEntity.setZoom(DEFAULT_ZOOM).effective();
        c4CameraEntity.setPtzY(DEFAULT_PTZ_Y).setPtzX(DEFAULT_PTZ_X).effective();
    }

    /**
     * 停止moveTo开启的x,y方向的移动
     */
    public void stopMoveTo() {
        if (!executor.isShutdown()) {
            running = false;
        }
    }

    /**
     * 镜头缩放命令
     */
    public void zoom(int zoom) {
        // Negative values are dropped here; values above the maximum are clamped by setZoom.
        if (zoom < 0) {
            return;
        }
        c4CameraEntity.setZoom(zoom).effective();

        Log.e("sisyphus log", "zoom: 缩放：" + zoom
                + ", 此时的" + "maxZoom = " + c4CameraEntity.getMaxZoom()
                + ", maxX = " + c4CameraEntity.getPtzMaxX()
                + ", maxY = " + c4CameraEntity.getPtzMaxY());
    }
}
