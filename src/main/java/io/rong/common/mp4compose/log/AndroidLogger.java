/*
 * Forwards each Logger call to android.util.Log at the matching level, passing the tag, message
 * and, for errors, the throwable unchanged.
 */
package io.rong.common.mp4compose.log;

import android.util.Log;

/** Simple wrapper for {@link Log}. */
public class AndroidLogger implements Logger {

  @Override
  public void debug(String TAG, String msg) {
    Log.d(TAG, msg);
  }

  @Override
  public void warn(String TAG, String msg) {
    Log.w(TAG, msg);
  }

  @Override
  public void error(String TAG, String msg, Throwable throwable) {
    Log.e(TAG, msg, throwable);
  }
}
