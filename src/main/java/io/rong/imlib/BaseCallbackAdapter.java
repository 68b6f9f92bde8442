package io.rong.imlib;

/**
 * Abstract. It adds only a public no-argument constructor to AbstractBaseModule.
 */
public abstract class BaseCallbackAdapter extends AbstractBaseModule {
    public BaseCallbackAdapter() {
    }
}
