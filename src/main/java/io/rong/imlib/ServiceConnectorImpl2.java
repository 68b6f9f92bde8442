/*
 * Builds the IHandler in the same process rather than binding a remote service. connect constructs
 * a LibHandlerStub from the client's context, app key, configuration and init settings. It then
 * logs the bind and notifies the client.
 */
package io.rong.imlib;

import android.content.Context;

import io.rong.common.fwlog.FwLog;
import io.rong.imlib.common.AppContextHelper;

class ServiceConnectorImpl2 implements ServiceConnector {
  /**
   * Null until connect runs; getService returns it as is.
   */
  IHandler service;

  @Override
  public void connect() {
    Context context = RongCoreClientImpl.getInstance().getContext();
    service = new LibHandlerStub(context,
        RongCoreClientImpl.getInstance().getAppKey(),
        AppContextHelper.resolve(context),
        RCConfiguration.getInstance(),
        RongCoreClientImpl.getInstance().getInitOptions(),
        RongCoreClientImpl.getInstance().getInitExtras());
    FwLog.write(3, 1, FwLog.LogTag.BIND_SERVICE_S.getTag(), "bent", Boolean.TRUE);
    // Runs after service is assigned, so getService already returns the new handler during this
    // notification.
    RongCoreClientImpl.getInstance().onServiceBound();
  }

  @Override
  public IHandler getService() {
    return service;
  }
}
