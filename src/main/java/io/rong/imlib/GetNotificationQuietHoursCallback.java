/*
 * Binder interface with no call methods of its own. Stub offers only asInterface to turn an
 * IBinder into a reference of this type, and Proxy just holds the remote binder and returns it
 * from asBinder.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface GetNotificationQuietHoursCallback extends IInterface {

  abstract class Stub extends Binder implements GetNotificationQuietHoursCallback {

    public static GetNotificationQuietHoursCallback asInterface(IBinder obj) {
      if(obj == null) {
        return null;
      } else {
        IInterface iin = obj.queryLocalInterface("io.rong.imlib.IGetNotificationQuietHoursCallback");
        // A null binder gives null. A local object that implements the interface is returned as it
        // is, and any other binder gets a new Proxy.
        return (GetNotificationQuietHoursCallback)(iin != null && iin instanceof GetNotificationQuietHoursCallback?(GetNotificationQuietHoursCallback)iin: new GetNotificationQuietHoursCallback.Stub.Proxy(obj));
      }
    }

    private static class Proxy implements GetNotificationQuietHoursCallback {

      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      public IBinder asBinder() {
        return this.remote;
      }
    }
  }
}
