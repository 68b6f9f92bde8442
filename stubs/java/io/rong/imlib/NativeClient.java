package io.rong.imlib;

import android.content.Context;

/**
 * Stand-in for the IM library's native engine (JNI into the vendor's native library, which cannot
 * load here): holds the context it was initialised with.
 */
public class NativeClient {
    private static final NativeClient INSTANCE = new NativeClient();
    private static Context context;

    public static NativeClient getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return context;
    }
}
