/*
 * Binder interface that carries a connect result across processes. A Stub subclass receives the
 * calls; asInterface gives callers that local object or a Proxy that marshals each call into a
 * Parcel. The Proxy writes the descriptor token and one argument under a call index, and
 * Stub.onTransact checks the token, reads the argument and dispatches by the same index, so both
 * sides must agree on index, order and types.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of a connect: the connect string (user id) or an error code.
 */
public interface ConnectStringCallback extends IInterface {
    void onConnectStringReceived(String value) throws RemoteException;

    void onCodeReceived(int code) throws RemoteException;

    abstract class Stub extends Binder implements ConnectStringCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.ConnectStringCallback";

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it when caller
            // and callee share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ConnectStringCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the Stub itself comes back and calls are direct; otherwise a
            // Proxy sends them through transact.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ConnectStringCallback) {
                return (ConnectStringCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only FIRST_CALL_TRANSACTION and the next code are handled; a new method needs this
            // bound raised and a new index on both sides.
            if (code >= FIRST_CALL_TRANSACTION && code < FIRST_CALL_TRANSACTION + 2) {
                // Throws SecurityException when the parcel's token is not this descriptor.
                data.enforceInterface(DESCRIPTOR);
                switch (code - FIRST_CALL_TRANSACTION) {
                    case 0:
                        onConnectStringReceived(data.readString());
                        break;
                    case 1:
                        onCodeReceived(data.readInt());
                        break;
                    default:
                        break;
                }
                // Marks the reply as exception-free, so the Proxy's readException returns
                // normally.
                reply.writeNoException();
                return true;
            }
            // The system's interface query is answered with the descriptor string.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ConnectStringCallback {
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
                    // Flags 0 make the call synchronous: transact waits for the reply.
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels are recycled here, so the caller hands over data and must not
                    // use it afterwards.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnectStringReceived(String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(value);
                call(0, data);
            }

            @Override
            public void onCodeReceived(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(code);
                call(1, data);
            }
        }
    }
}
