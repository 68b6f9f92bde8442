/*
 * Binder contract reporting the end of an operation: success, or failure with an int code. The
 * Proxy packs the descriptor token and any code into a parcel and transacts with
 * FIRST_CALL_TRANSACTION plus the method index. The Stub checks the token, unpacks the values,
 * calls its own implementation and writes an empty exception header back. Callers in the same
 * process get the Stub itself from asInterface.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of an operation that succeeds or fails with a code.
 */
public interface OperationCallback extends IInterface {
    void onOperationSucceeded() throws RemoteException;

    void onOperationFailed(int code) throws RemoteException;

    abstract class Stub extends Binder implements OperationCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.OperationCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OperationCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof OperationCallback) {
                return (OperationCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only index 0 (succeeded) and index 1 (failed) are handled here; the Proxy methods
            // below pass these same indexes.
            if (code >= FIRST_CALL_TRANSACTION && code < FIRST_CALL_TRANSACTION + 2) {
                data.enforceInterface(DESCRIPTOR);
                switch (code - FIRST_CALL_TRANSACTION) {
                    case 0:
                        onOperationSucceeded();
                        break;
                    case 1:
                        // The failure code is the only argument, written by onOperationFailed with
                        // writeInt.
                        onOperationFailed(data.readInt());
                        break;
                    default:
                        break;
                }
                reply.writeNoException();
                return true;
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Other codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements OperationCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Blocking two-way call: it returns after the remote method has run and throws
             * whatever exception the remote side reported. It always recycles both the reply and
             * the caller's data parcel.
             */
            private void call(int index, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onOperationSucceeded() throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                // No arguments follow the token; the call still blocks until the remote side
                // replies.
                call(0, data);
            }

            @Override
            public void onOperationFailed(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(code);
                call(1, data);
            }
        }
    }
}
