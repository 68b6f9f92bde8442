package com.alvoria.phone.utils;

/**
 * Forwards every uncaught exception to the handler that was the default before register().
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler{

    private Thread.UncaughtExceptionHandler defaultHandler;

    private static class SingletonHolder {
        public static final CrashHandler INSTANCE = new CrashHandler();
    }

    public static CrashHandler getInstance(){
        return SingletonHolder.INSTANCE;
    }

    private CrashHandler(){

    }

    /**
     * Call this only once. A second call would save this instance as the previous handler.
     */
    public void register(){
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        defaultHandler.uncaughtException(t,e);
    }
}
