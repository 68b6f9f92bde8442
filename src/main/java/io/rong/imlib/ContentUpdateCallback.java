/*
 * Binder interface for an argument-free update notice across processes. asInterface yields the
 * local Stub or a Proxy; the Proxy sends index 0 with only the descriptor token, and
 * Stub.onTransact checks the token and calls onContentUpdated.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder listener told when content is updated (kicked from a room and the like).
 */
public interface ContentUpdateCallback extends IInterface {
    void onContentUpdated() throws RemoteException;

    abstract class Stub extends Binder implements ContentUpdateCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.ContentUpdateCallback";

        public Stub() {
            // Lets queryLocalInterface find this object under DESCRIPTOR when caller and callee
            // share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ContentUpdateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Same-process callers get this Stub and call it directly; remote binders are wrapped
            // in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ContentUpdateCallback) {
                return (ContentUpdateCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only FIRST_CALL_TRANSACTION is dispatched; other codes fall through.
            if (code >= FIRST_CALL_TRANSACTION && code < FIRST_CALL_TRANSACTION + 1) {
                // Throws SecurityException if the token in the parcel is not DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                switch (code - FIRST_CALL_TRANSACTION) {
                    case 0:
                        onContentUpdated();
                        break;
                    default:
                        break;
                }
                // Lets the Proxy's readException return without throwing.
                reply.writeNoException();
                return true;
            }
            // Answers the interface query with the descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ContentUpdateCallback {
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
                    // Flags 0 make the call synchronous, so it returns after onContentUpdated has
                    // run remotely.
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled, so data must not be reused after call.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onContentUpdated() throws RemoteException {
                Parcel data = Parcel.obtain();
                // The parcel holds only the interface token, which is all enforceInterface checks.
                data.writeInterfaceToken(DESCRIPTOR);
                call(0, data);
            }
        }
    }
}
