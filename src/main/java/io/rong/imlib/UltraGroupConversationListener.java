/*
 * Binder listener with a single notification, onUpdate, that carries no arguments. The Proxy sends
 * transaction 1 carrying only the interface token and blocks for the reply. The Stub checks the
 * token and calls onUpdate on the subclass. asInterface picks the local Stub in the same process
 * and a Proxy otherwise. When the remote side does not handle the transaction, the Proxy falls
 * back to the process-wide default implementation if one is set.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Specifies public interface IUltraGroupConversationListener */
public interface UltraGroupConversationListener extends IInterface {

    void onUpdate() throws RemoteException;

    abstract class Stub extends Binder implements UltraGroupConversationListener {
        private static final String DESCRIPTOR = "io.rong.imlib.IUltraGroupConversationListener";
        static final int TRANSACTION_onUpdate = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Cast an IBinder object into an IUltraGroupConversationListener interface */
        public static UltraGroupConversationListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // A local match lets same-process callers invoke onUpdate directly, and any other
                // binder is wrapped in a Proxy.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof UltraGroupConversationListener)
                        ? (UltraGroupConversationListener) iin
                        : new UltraGroupConversationListener.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Exposes Proxy.sDefaultImpl; while it is null, an unhandled transaction makes the Proxy
         * go on to read the reply as usual.
         */
        public static UltraGroupConversationListener getDefaultImpl() {
            return UltraGroupConversationListener.Stub.Proxy.sDefaultImpl;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    {
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                case TRANSACTION_onUpdate:
                    {
                        // No payload follows the token, so nothing else is read before the
                        // callback runs.
                        data.enforceInterface(DESCRIPTOR);
                        this.onUpdate();
                        reply.writeNoException();
                        return true;
                    }
                default:
                    {
                        return super.onTransact(code, data, reply, flags);
                    }
            }
        }

        private static class Proxy implements UltraGroupConversationListener {
            /**
             * Static fallback shared by all Proxy instances in the process, consulted only when
             * transact returns false.
             */
            public static UltraGroupConversationListener sDefaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onUpdate() throws RemoteException {
                // Both Parcels are pooled and recycled in finally, so an exception from transact
                // or readException does not leak them.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The literal 1 must equal TRANSACTION_onUpdate on the Stub side, and flag 0
                    // makes the call wait for the reply.
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    // When the binder did not handle the code and a default exists, onUpdate runs
                    // on the default locally and the reply is skipped.
                    if (!_status && UltraGroupConversationListener.Stub.getDefaultImpl() != null) {
                        UltraGroupConversationListener.Stub.getDefaultImpl().onUpdate();
                        return;
                    }

                    // Rethrows here any exception the remote Stub recorded in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
