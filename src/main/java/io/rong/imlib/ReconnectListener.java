/*
 * Declares one no-argument callback, onReconnect; no data is passed.
 */
package io.rong.imlib;

public abstract interface ReconnectListener {

  void onReconnect();

}
