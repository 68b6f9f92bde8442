/*
 * Binder interface that carries one signal with no arguments, onComplete, between processes under
 * transaction code 1. Stub decodes an incoming transaction into onComplete on its subclass. Proxy
 * encodes onComplete into a parcel for a remote binder and, when the remote reports the code
 * unhandled, falls back to the static default implementation.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SetPushSettingCallback extends IInterface {

  void onComplete() throws RemoteException;

  abstract class Stub extends Binder implements SetPushSettingCallback {

    public Stub() {
      // Registers this stub under its descriptor so that asInterface in the same process returns
      // it without a Proxy.
      attachInterface(this, "io.rong.imlib.ISetPushSettingCallback");
    }

    public static SetPushSettingCallback getDefaultImpl() {
      return SetPushSettingCallback.Stub.Proxy.sDefaultImpl;
    }

    public static SetPushSettingCallback asInterface(IBinder obj) {
      if(obj == null) {
        return null;
      } else {
        IInterface iin = obj.queryLocalInterface("io.rong.imlib.ISetPushSettingCallback");
        // Gives null for null, the local object for a binder in the same process, and a new Proxy
        // otherwise.
        return (SetPushSettingCallback)(iin != null && iin instanceof SetPushSettingCallback?(SetPushSettingCallback)iin: new SetPushSettingCallback.Stub.Proxy(obj));
      }
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString("io.rong.imlib.ISetPushSettingCallback");
        return true;
      }
      if (code == 1) {
        // enforceInterface checks that the caller wrote the same descriptor token and throws if it
        // did not.
        data.enforceInterface("io.rong.imlib.ISetPushSettingCallback");
        onComplete();
        reply.writeNoException();
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements SetPushSettingCallback {

      /**
       * Fallback returned by getDefaultImpl. It is null unless some code assigns it.
       */
      public static SetPushSettingCallback sDefaultImpl;
      private IBinder remote;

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
          _data.writeInterfaceToken("io.rong.imlib.ISetPushSettingCallback");
          boolean _status = this.remote.transact(1, _data, _reply, 0);
          // Only a false transact result triggers the fallback. A true result goes on to
          // readException, which rethrows any exception the stub side recorded.
          if(!_status && SetPushSettingCallback.Stub.getDefaultImpl() != null) {
            SetPushSettingCallback.Stub.getDefaultImpl().onComplete();
            return;
          }

          _reply.readException();
        } finally {
          // Both parcels are recycled on every path, including the early return.
          _reply.recycle();
          _data.recycle();
        }

      }
    }
  }
}
