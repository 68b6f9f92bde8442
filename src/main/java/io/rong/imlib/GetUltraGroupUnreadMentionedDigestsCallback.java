package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * This interface declares no methods, so Proxy offers nothing beyond asBinder.
 */
public interface GetUltraGroupUnreadMentionedDigestsCallback extends IInterface {

  abstract class Stub extends Binder implements GetUltraGroupUnreadMentionedDigestsCallback {

    public static GetUltraGroupUnreadMentionedDigestsCallback asInterface(IBinder obj) {
      if(obj == null) {
        return null;
      } else {
        IInterface iin = obj.queryLocalInterface("io.rong.imlib.IGetUltraGroupUnreadMentionedDigestsCallback");
        // A binder in the same process yields the local object, any other binder yields a Proxy,
        // and null yields null.
        return (GetUltraGroupUnreadMentionedDigestsCallback)(iin != null && iin instanceof GetUltraGroupUnreadMentionedDigestsCallback?(GetUltraGroupUnreadMentionedDigestsCallback)iin: new GetUltraGroupUnreadMentionedDigestsCallback.Stub.Proxy(obj));
      }
    }

    private static class Proxy implements GetUltraGroupUnreadMentionedDigestsCallback {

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
