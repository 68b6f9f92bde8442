/*
 * Binder interface that carries a single long value between processes. Stub is the receiving side,
 * decoding an incoming transaction into onValueReceived, and its nested Proxy is the sending side,
 * writing the interface token and the value into a parcel and calling transact on the remote
 * binder. asInterface chooses between the two.
 */
package io.rong.imlib;

import android.os.IInterface;
import android.os.RemoteException;

public interface LongCallback extends IInterface {
    void onValueReceived(long value) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements io.rong.imlib.LongCallback {
        /**
         * Both sides must use this exact token: the proxy writes it first, and enforceInterface on
         * the receiving side checks it before the value is read.
         */
        private static final String DESCRIPTOR = "io.rong.imlib.ILongCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an io.rong.imlib.LongCallback interface,
         * generating a proxy if needed.
         */
        public static io.rong.imlib.LongCallback asInterface(android.os.IBinder obj) {
            // When the binder lives in this process, queryLocalInterface returns the Stub itself
            // and calls skip parceling entirely.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof io.rong.imlib.LongCallback))) {
                return ((io.rong.imlib.LongCallback) iin);
            }
            return new Proxy(obj);
        }

        public static io.rong.imlib.LongCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query; unknown codes fall
            // through to Binder's default handling.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onValueReceived) {
                data.enforceInterface(DESCRIPTOR);
                onValueReceived(data.readLong());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements io.rong.imlib.LongCallback {
            public static io.rong.imlib.LongCallback sDefaultImpl;
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onValueReceived(long value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(value);
                    // Flags of 0 make this a two-way call that waits for the reply parcel.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onValueReceived, _data, _reply, 0);
                    // falls back to the default implementation when the remote side does not handle the call
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onValueReceived(value);
                        return;
                    }
                    // Rethrows here any exception the receiving side recorded in the reply;
                    // writeNoException on that side means there is none.
                    _reply.readException();
                } finally {
                    // Parcels come from a pool via obtain and are returned in finally, even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onValueReceived = android.os.IBinder.FIRST_CALL_TRANSACTION;
    }
}
