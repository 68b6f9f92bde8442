/*
 * Binder contract for four editing-state events, each stamped with a long time and, for selection
 * and item changes, an int type. A Proxy method writes the descriptor token, then the time, then
 * the type, and sends them with transaction code FIRST_CALL_TRANSACTION plus its index. The Stub's
 * onTransact checks the token, reads the same values back and dispatches to its own
 * implementation. In one process asInterface returns the Stub itself and no parcel is built.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder listener of a conversation's editing state.
 */
public interface StatusCallback extends IInterface {
    void onSelectionChanged(long time, int type) throws RemoteException;

    void onItemChanged(long time, int type) throws RemoteException;

    void onEditingStarted(long time) throws RemoteException;

    void onEditingEnded(long time) throws RemoteException;

    abstract class Stub extends Binder implements StatusCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.StatusCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null; a Proxy is made only when queryLocalInterface finds no local object
         * for this descriptor.
         */
        public static StatusCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof StatusCallback) {
                return (StatusCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Index 0 is selection, 1 item, 2 editing started and 3 editing ended; the Proxy
            // methods send these same indexes, so both lists must stay aligned.
            if (code >= FIRST_CALL_TRANSACTION && code < FIRST_CALL_TRANSACTION + 4) {
                // A mismatched token makes this throw SecurityException before any argument is
                // read.
                data.enforceInterface(DESCRIPTOR);
                switch (code - FIRST_CALL_TRANSACTION) {
                    case 0:
                        // Java evaluates arguments left to right, so the long is read before the
                        // int, matching the order the Proxy wrote time then type.
                        onSelectionChanged(data.readLong(), data.readInt());
                        break;
                    case 1:
                        onItemChanged(data.readLong(), data.readInt());
                        break;
                    case 2:
                        onEditingStarted(data.readLong());
                        break;
                    case 3:
                        onEditingEnded(data.readLong());
                        break;
                    default:
                        break;
                }
                // Marks a normal return for the caller's readException.
                reply.writeNoException();
                return true;
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Other codes go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements StatusCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Synchronous call with flags 0; readException rethrows an exception the remote side
             * reported. The finally block recycles both parcels even when transact throws.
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
            public void onSelectionChanged(long time, int type) throws RemoteException {
                // Each Proxy method obtains its own parcel, which call recycles, so no parcel is
                // shared between calls.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeLong(time);
                data.writeInt(type);
                call(0, data);
            }

            @Override
            public void onItemChanged(long time, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeLong(time);
                data.writeInt(type);
                call(1, data);
            }

            @Override
            public void onEditingStarted(long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeLong(time);
                call(2, data);
            }

            @Override
            public void onEditingEnded(long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeLong(time);
                call(3, data);
            }
        }
    }
}
