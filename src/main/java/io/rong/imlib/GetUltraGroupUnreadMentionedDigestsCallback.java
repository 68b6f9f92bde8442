/*
 * Carries the result of a mentioned-digest lookup across a binder: either a list of digest strings
 * or an integer failure code. Stub turns incoming transactions into calls on its subclass, and
 * Proxy writes the same calls into parcels for a remote binder. The digests use
 * FIRST_CALL_TRANSACTION, which is 1, and the failure uses the code after it, so both sides must
 * keep this order.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder callback of the unread mentioned digests: the digests, or an error code.
 */
public interface GetUltraGroupUnreadMentionedDigestsCallback extends IInterface {
  void finishGetMentionedDigest(List<String> digests) throws RemoteException;

  void onFailure(int code) throws RemoteException;

  abstract class Stub extends Binder implements GetUltraGroupUnreadMentionedDigestsCallback {

    public Stub() {
      // With the descriptor attached, asInterface finds this stub locally and calls it directly,
      // with no parcel.
      attachInterface(this, "io.rong.imlib.IGetUltraGroupUnreadMentionedDigestsCallback");
    }

    public static GetUltraGroupUnreadMentionedDigestsCallback asInterface(IBinder obj) {
      if(obj == null) {
        return null;
      } else {
        IInterface iin = obj.queryLocalInterface("io.rong.imlib.IGetUltraGroupUnreadMentionedDigestsCallback");
        // A null binder gives null. A same-process implementation is returned directly, and
        // anything else is wrapped in a Proxy.
        return (GetUltraGroupUnreadMentionedDigestsCallback)(iin != null && iin instanceof GetUltraGroupUnreadMentionedDigestsCallback?(GetUltraGroupUnreadMentionedDigestsCallback)iin: new GetUltraGroupUnreadMentionedDigestsCallback.Stub.Proxy(obj));
      }
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString("io.rong.imlib.IGetUltraGroupUnreadMentionedDigestsCallback");
        return true;
      }
      if (code == FIRST_CALL_TRANSACTION) {
        data.enforceInterface("io.rong.imlib.IGetUltraGroupUnreadMentionedDigestsCallback");
        // Reads the list that writeStringList wrote in the Proxy. A null list on the sending side
        // arrives as null.
        finishGetMentionedDigest(data.createStringArrayList());
        reply.writeNoException();
        return true;
      }
      if (code == FIRST_CALL_TRANSACTION + 1) {
        data.enforceInterface("io.rong.imlib.IGetUltraGroupUnreadMentionedDigestsCallback");
        // The failure code is a single int, read in the same position the Proxy wrote it.
        onFailure(data.readInt());
        reply.writeNoException();
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements GetUltraGroupUnreadMentionedDigestsCallback {

      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      public IBinder asBinder() {
        return this.remote;
      }

      /**
       * Shared send path for both proxy methods. It takes ownership of the data parcel and
       * recycles it together with the reply, so callers must not touch that parcel after the call.
       */
      private void call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
          // readException rethrows any exception that the receiving side recorded in the reply.
          // The boolean that transact returns is ignored here.
          remote.transact(code, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      public void finishGetMentionedDigest(List<String> digests) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("io.rong.imlib.IGetUltraGroupUnreadMentionedDigestsCallback");
        // The interface token has to be written before the payload, because the Stub checks it
        // first with enforceInterface.
        data.writeStringList(digests);
        call(FIRST_CALL_TRANSACTION, data);
      }

      public void onFailure(int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("io.rong.imlib.IGetUltraGroupUnreadMentionedDigestsCallback");
        data.writeInt(code);
        call(FIRST_CALL_TRANSACTION + 1, data);
      }
    }
  }
}
