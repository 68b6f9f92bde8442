/*
 * Binder interface that carries connection status codes across processes. asInterface returns the
 * local Stub in the same process or a Proxy otherwise; the Proxy sends the status int under index
 * 0 with the descriptor token, and Stub.onTransact checks the token and hands the int to
 * onConnectionStatusChanged.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder listener of the connection status code.
 */
public interface ConnectionStatusListener extends IInterface {
    void onConnectionStatusChanged(int status) throws RemoteException;

    abstract class Stub extends Binder implements ConnectionStatusListener {
        private static final String DESCRIPTOR = "io.rong.imlib.ConnectionStatusListener";

        public Stub() {
            // Makes queryLocalInterface return this object for DESCRIPTOR, which lets asInterface
            // skip the Proxy in-process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ConnectionStatusListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local match is used directly; a remote binder gets wrapped.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ConnectionStatusListener) {
                return (ConnectionStatusListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Exactly one code, FIRST_CALL_TRANSACTION, maps to a method here.
            if (code >= FIRST_CALL_TRANSACTION && code < FIRST_CALL_TRANSACTION + 1) {
                // A token other than DESCRIPTOR makes this throw SecurityException before the
                // status is read.
                data.enforceInterface(DESCRIPTOR);
                switch (code - FIRST_CALL_TRANSACTION) {
                    case 0:
                        onConnectionStatusChanged(data.readInt());
                        break;
                    default:
                        break;
                }
                // Tells the Proxy no exception occurred, so readException returns normally.
                reply.writeNoException();
                return true;
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ConnectionStatusListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int index, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Synchronous call: flags 0 block until the other side has replied.
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycles both parcels, so data is owned by this method once passed in.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnectionStatusChanged(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                // The int must be written in the same position readInt takes it from in
                // onTransact.
                data.writeInt(status);
                call(0, data);
            }
        }
    }
}
