/*
 * Subclasses implement onSuccess and onError, and result producers call the dispatch methods
 * instead. Each dispatch method posts one Runnable and returns at once, so the subclass receives
 * the result later, on the thread that handler serves, and in posting order.
 */
package io.rong.imlib;

import io.rong.imlib.common.ExecutorHolder;

/**
 * Delivers results through the handler provided by ExecutorHolder.
 */
public abstract class MainThreadCallback {
    public abstract void onError(IRongCoreEnum.CoreErrorCode errorCode);

    public abstract void onSuccess();

    public void dispatchSuccess() {
        ExecutorHolder.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                onSuccess();
            }
        });
    }

    /**
     * Converts the int with CoreErrorCode.valueOf inside the Runnable, so the conversion runs at
     * delivery time.
     */
    public void dispatchErrorCode(final int errorCode) {
        ExecutorHolder.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                onError(IRongCoreEnum.CoreErrorCode.valueOf(errorCode));
            }
        });
    }

    public void dispatchError(final IRongCoreEnum.CoreErrorCode error) {
        ExecutorHolder.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                onError(error);
            }
        });
    }

}
