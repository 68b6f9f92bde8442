/*
 * Binder interface that carries lists of Message objects (onMessages) and a bare completion signal
 * (onComplete) across processes. Stub is the receiving side: it turns incoming transactions into
 * calls on its subclass. Proxy is the sending side: it packs the same calls into parcels for a
 * remote binder. Both sides must agree on the descriptor string and on the codes, which are 1 for
 * onMessages and 2 for onComplete.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.rong.imlib.model.Message;

import java.util.List;

public interface GetMessageWithProcessCallback extends IInterface {

  void onMessages(List<Message> s) throws RemoteException;

  void onComplete() throws RemoteException;

  abstract class Stub extends Binder implements GetMessageWithProcessCallback {

    public Stub() {
      // Registering the descriptor lets queryLocalInterface return this object directly to callers
      // in the same process.
      attachInterface(this, "io.rong.imlib.IGetMessageWithProcessCallback");
    }

    public static GetMessageWithProcessCallback getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }

    public static GetMessageWithProcessCallback asInterface(IBinder obj) {
      if(obj == null) {
        return null;
      } else {
        IInterface iin = obj.queryLocalInterface("io.rong.imlib.IGetMessageWithProcessCallback");
        // A caller in the same process gets the local object itself. Any other binder is wrapped
        // in a Proxy that marshals every call.
        return (GetMessageWithProcessCallback)(iin != null && iin instanceof GetMessageWithProcessCallback?(GetMessageWithProcessCallback)iin: new Stub.Proxy(obj));
      }
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Answers the framework's descriptor query so the other side can check which interface it
      // reached.
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString("io.rong.imlib.IGetMessageWithProcessCallback");
        return true;
      }
      if (code == 1) {
        data.enforceInterface("io.rong.imlib.IGetMessageWithProcessCallback");
        // The list is rebuilt with Message.CREATOR, so it must have been written with
        // writeTypedList, as the Proxy does.
        onMessages(data.createTypedArrayList(Message.CREATOR));
        reply.writeNoException();
        return true;
      }
      if (code == 2) {
        data.enforceInterface("io.rong.imlib.IGetMessageWithProcessCallback");
        onComplete();
        reply.writeNoException();
        return true;
      }
      // Any other code falls back to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements GetMessageWithProcessCallback {

      /**
       * Shared fallback used by Stub.getDefaultImpl and by both proxy methods when transact
       * returns false. It stays null unless some code assigns it.
       */
      public static GetMessageWithProcessCallback sDefaultImpl;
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
          _data.writeInterfaceToken("io.rong.imlib.IGetMessageWithProcessCallback");
          boolean _status = this.remote.transact(2, _data, _reply, 0);
          // A false status means the remote did not handle the code. The call is then replayed on
          // the default implementation, if one is set, and no reply is read.
          if(!_status && GetMessageWithProcessCallback.Stub.getDefaultImpl() != null) {
            GetMessageWithProcessCallback.Stub.getDefaultImpl().onComplete();
            return;
          }

          _reply.readException();
        } finally {
          // Both parcels go back to the pool on every path, including the fallback return and a
          // thrown RemoteException.
          _reply.recycle();
          _data.recycle();
        }

      }

      public void onMessages(List<Message> s) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
          _data.writeInterfaceToken("io.rong.imlib.IGetMessageWithProcessCallback");
          _data.writeTypedList(s);
          boolean _status = this.remote.transact(1, _data, _reply, 0);
          if(!_status && GetMessageWithProcessCallback.Stub.getDefaultImpl() != null) {
            GetMessageWithProcessCallback.Stub.getDefaultImpl().onMessages(s);
            return;
          }

          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }

      }
    }
  }
}
