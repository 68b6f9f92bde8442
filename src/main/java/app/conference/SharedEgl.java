package app.conference;

import com.mideto.base.AppContextHolder;

import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.x0;

import owt.base.ContextInitialization;

/**
 * One EglBase per process. Both methods build it on first use and pass its context to the encoder
 * and decoder factories and the builder chain. Later calls reuse that instance.
 */
public class SharedEgl {
    private static EglBase sharedEglBase;

    public static EglBase getEglBase() {
        if (sharedEglBase == null) {
            sharedEglBase = x0.b();
            ContextInitialization.a()
                    .c(AppContextHolder.getContext())
                    .e(new DefaultVideoEncoderFactory(sharedEglBase.getEglBaseContext(), false, false))
                    .d(new DefaultVideoDecoderFactory(sharedEglBase.getEglBaseContext()))
                    .f(sharedEglBase.getEglBaseContext(), sharedEglBase.getEglBaseContext())
                    .b();
        }
        return sharedEglBase;
    }

    public static void initEglBase() {
        if (sharedEglBase == null) {
            sharedEglBase = x0.b();
            ContextInitialization.a()
                    .c(AppContextHolder.getContext())
                    .e(new DefaultVideoEncoderFactory(sharedEglBase.getEglBaseContext(), false, false))
                    .d(new DefaultVideoDecoderFactory(sharedEglBase.getEglBaseContext()))
                    .f(sharedEglBase.getEglBaseContext(), sharedEglBase.getEglBaseContext())
                    .b();
        }
    }
}
