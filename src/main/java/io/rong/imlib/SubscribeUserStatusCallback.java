/*
 * Carries a user id and a status string, as two strings, from one process to another under
 * FIRST_CALL_TRANSACTION. Stub reads the two strings and calls onUserStatusChanged on its
 * subclass. Proxy writes them in the same order and sends them to a remote binder, with no
 * fallback when the remote does not handle the code.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder listener of a subscribed user's status.
 */
public interface SubscribeUserStatusCallback extends IInterface {
    void onUserStatusChanged(String userId, String status) throws RemoteException;

    abstract class Stub extends Binder implements SubscribeUserStatusCallback {

        public Stub() {
            // With the descriptor attached, asInterface returns this stub itself to callers in the
            // same process.
            attachInterface(this, "io.rong.imlib.ISubscribeUserStatusCallback");
        }

        public static SubscribeUserStatusCallback asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("io.rong.imlib.ISubscribeUserStatusCallback");
                // Null gives null, and a local implementation is returned unchanged. Any other
                // binder is wrapped in a new Proxy.
                return (SubscribeUserStatusCallback)(iin != null && iin instanceof SubscribeUserStatusCallback?(SubscribeUserStatusCallback)iin: new SubscribeUserStatusCallback.Stub.Proxy(obj));
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("io.rong.imlib.ISubscribeUserStatusCallback");
                return true;
            }
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface("io.rong.imlib.ISubscribeUserStatusCallback");
                // The user id is read before the status because the Proxy writes them in that
                // order. Swapping either side would mix up the two values.
                String userId = data.readString();
                String status = data.readString();
                onUserStatusChanged(userId, status);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements SubscribeUserStatusCallback {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onUserStatusChanged(String userId, String status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.rong.imlib.ISubscribeUserStatusCallback");
                    data.writeString(userId);
                    data.writeString(status);
                    // The boolean that transact returns is not used. readException then rethrows
                    // any exception the receiving side wrote into the reply.
                    remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling happens in finally so that both parcels return to the pool even
                    // when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
