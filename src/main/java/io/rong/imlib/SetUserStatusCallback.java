/*
 * Binder interface whose only call, onComplete, has no arguments and travels as transaction code
 * 1. The Stub subclass receives it through onTransact, and the Proxy sends it to a remote binder.
 * The Proxy replays the call on a static default implementation when the remote does not handle
 * the code.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SetUserStatusCallback extends IInterface {

  void onComplete() throws RemoteException;

  abstract class Stub extends Binder implements SetUserStatusCallback {

    public Stub() {
      // Attaching the descriptor lets queryLocalInterface find this stub, so callers in the same
      // process bypass marshalling.
      attachInterface(this, "io.rong.imlib.ISetUserStatusCallback");
    }

    public static SetUserStatusCallback getDefaultImpl() {
      return SetUserStatusCallback.Stub.Proxy.sDefaultImpl;
    }

    public static SetUserStatusCallback asInterface(IBinder obj) {
      if(obj == null) {
        return null;
      } else {
        IInterface iin = obj.queryLocalInterface("io.rong.imlib.ISetUserStatusCallback");
        // Null stays null, and a local implementation is returned directly. Any other binder is
        // wrapped in a Proxy.
        return (SetUserStatusCallback)(iin != null && iin instanceof SetUserStatusCallback?(SetUserStatusCallback)iin: new SetUserStatusCallback.Stub.Proxy(obj));
      }
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString("io.rong.imlib.ISetUserStatusCallback");
        return true;
      }
      if (code == 1) {
        // The token check throws if the parcel was not written for this descriptor, so onComplete
        // only runs for matching callers.
        data.enforceInterface("io.rong.imlib.ISetUserStatusCallback");
        onComplete();
        reply.writeNoException();
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements SetUserStatusCallback {

      private IBinder remote;
      /**
       * Read by getDefaultImpl and used as the fallback target. It is null until some code sets
       * it.
       */
      public static SetUserStatusCallback sDefaultImpl;
      Proxy(IBinder remote) {
        this.remote = remote;
      }

      public IBinder asBinder() {
        return this.remote;
      }

      public void onComplete() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
          _data.writeInterfaceToken("io.rong.imlib.ISetUserStatusCallback");
          boolean _status = this.remote.transact(1, _data, _reply, 0);
          // When transact returns false and a default implementation exists, onComplete runs on it
          // instead and the reply is skipped.
          if(!_status && SetUserStatusCallback.Stub.getDefaultImpl() != null) {
            SetUserStatusCallback.Stub.getDefaultImpl().onComplete();
            return;
          }

          _reply.readException();
        } finally {
          // Recycling both parcels in finally returns them to the pool even when readException
          // throws.
          _reply.recycle();
          _data.recycle();
        }

      }
    }
  }
}
