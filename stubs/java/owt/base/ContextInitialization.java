// Stand-in for the OWT client SDK (owt.base.ContextInitialization): keeps the application context and
// accepts the codec factories the app hands in (no native WebRTC is loaded).
package owt.base;

import android.content.Context;

import org.webrtc.EglBase;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;

public class ContextInitialization {
    static Context context;

    public static ContextInitialization create() {
        return new ContextInitialization();
    }

    public ContextInitialization setApplicationContext(Context applicationContext) {
        context = applicationContext;
        return this;
    }

    /**
     * This and the next two setters drop their arguments; the OWT SDK keeps them for its peer
     * connection factory.
     */
    public ContextInitialization setCustomizedVideoEncoderFactory(VideoEncoderFactory factory) {
        return this;
    }

    public ContextInitialization setCustomizedVideoDecoderFactory(VideoDecoderFactory factory) {
        return this;
    }

    public ContextInitialization setVideoHardwareAccelerationOptions(EglBase.Context encoderContext,
                                                                     EglBase.Context decoderContext) {
        return this;
    }

    public void initialize() {
        CheckCondition.RCHECK(context);
    }
}
