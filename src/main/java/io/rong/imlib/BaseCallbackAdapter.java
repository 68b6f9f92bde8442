package io.rong.imlib;

/**
 * Abstract. It adds only a public no-argument constructor to MainThreadCallback.
 */
public abstract class BaseCallbackAdapter extends MainThreadCallback {
    public BaseCallbackAdapter() {
    }
}
