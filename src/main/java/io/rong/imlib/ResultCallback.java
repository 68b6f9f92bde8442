/*
 * Result callback whose post methods send the success value or the error code to the handler from
 * ExecutorHolder. onSuccess and onError therefore run on that handler's thread rather than on the
 * caller's.
 */
package io.rong.imlib;

import io.rong.imlib.common.ExecutorHolder;

public abstract class ResultCallback<T> {
  public abstract void onSuccess(T t);
  public abstract void onError(IRongCoreEnum.CoreErrorCode e);

  public void postSuccess(final T t) {
    ExecutorHolder.getInstance().getHandler().post(new Runnable() {
      @Override
      public void run() {
        onSuccess(t);
      }
    });
  }
  public void postError(final IRongCoreEnum.CoreErrorCode e) {
    ExecutorHolder.getInstance().getHandler().post(new Runnable() {
      @Override
      public void run() {
        onError(e);
      }
    });
  }
}
