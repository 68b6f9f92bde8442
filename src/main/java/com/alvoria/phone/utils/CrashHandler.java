/*
 * Installs one lazily created instance as the process-wide default uncaught-exception handler,
 * remembering the handler it replaced and forwarding each uncaught exception to that saved
 * handler.
 */
package com.alvoria.phone.utils;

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
     * A second call keeps the handler saved by the first.
     */
    public void register(){
        // Skipping when already installed keeps this object from being saved as its own delegate,
        // which would make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) return;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        defaultHandler.uncaughtException(t,e);
    }
}
