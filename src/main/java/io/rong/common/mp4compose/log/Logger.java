package io.rong.common.mp4compose.log;

/** Simple interface for Logging. */
public interface Logger {

  /**
   * debug log
   *
   * @param TAG TAG
   * @param msg message
   */
  public void debug(String TAG, String msg);

  /**
   * warn log
   *
   * @param TAG TAG
   * @param msg message
   */
  public void warn(String TAG, String msg);

  /**
   * error log
   *
   * @param TAG TAG
   * @param msg message
   * @param e throwable
   */
  public void error(String TAG, String msg, Throwable e);
}
