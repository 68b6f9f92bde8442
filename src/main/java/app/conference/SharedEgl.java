/*
 * Lazily creates one EGL context for the process and, in the same step, initializes the OWT
 * context so its encoder and decoder factories and its hardware acceleration all use that context.
 * Both methods run the same setup only while the field is null, so whichever one is called first
 * performs it and later calls skip it. getEglBase also returns the context.
 */
package app.conference;

import com.mideto.base.AppContextHolder;

import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;

import owt.base.ContextInitialization;

public class SharedEgl {
    private static EglBase sharedEglBase;

    public static EglBase getEglBase() {
        if (sharedEglBase == null) {
            sharedEglBase = EglBase.create();
            // Both encoder-factory flags are false, which turns off the Intel VP8 encoder and
            // H.264 High Profile. The one EGL context serves as both the encode and the decode
            // context.
            ContextInitialization.create()
                    .setApplicationContext(AppContextHolder.getContext())
                    .setCustomizedVideoEncoderFactory(new DefaultVideoEncoderFactory(sharedEglBase.getEglBaseContext(), false, false))
                    .setCustomizedVideoDecoderFactory(new DefaultVideoDecoderFactory(sharedEglBase.getEglBaseContext()))
                    .setVideoHardwareAccelerationOptions(sharedEglBase.getEglBaseContext(), sharedEglBase.getEglBaseContext())
                    .initialize();
        }
        return sharedEglBase;
    }

    public static void initEglBase() {
        if (sharedEglBase == null) {
            sharedEglBase = EglBase.create();
            ContextInitialization.create()
                    .setApplicationContext(AppContextHolder.getContext())
                    .setCustomizedVideoEncoderFactory(new DefaultVideoEncoderFactory(sharedEglBase.getEglBaseContext(), false, false))
                    .setCustomizedVideoDecoderFactory(new DefaultVideoDecoderFactory(sharedEglBase.getEglBaseContext()))
                    .setVideoHardwareAccelerationOptions(sharedEglBase.getEglBaseContext(), sharedEglBase.getEglBaseContext())
                    .initialize();
        }
    }
}
