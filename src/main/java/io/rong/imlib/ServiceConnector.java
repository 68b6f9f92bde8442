/*
 * Two-step contract: call connect, then read the resulting IHandler from getService.
 */
package io.rong.imlib;

interface ServiceConnector {

  void connect();

  IHandler getService();

}
