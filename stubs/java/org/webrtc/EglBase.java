// Stand-in for the WebRTC media engine (org.webrtc.EglBase): an EGL context holder; no EGL is made here.
package org.webrtc;

public interface EglBase {
    interface Context {
        long getNativeEglContext();
    }

    static EglBase create() {
        return new EglBase() {
            // The handle is always 0; no EGL context exists.
            private final Context context = () -> 0;

            public Context getEglBaseContext() {
                return context;
            }

            public void releaseSurface() {
            }

            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void releaseSurface();

    void release();
}
