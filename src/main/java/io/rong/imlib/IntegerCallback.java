/*
 * Binder callback that carries one int result, with a Stub for the receiving side and a Proxy for
 * the calling side. The Proxy writes the interface token and the int into a Parcel and sends
 * transaction code 1. On the receiving side, the Stub's onTransact checks the token, reads the int
 * back and calls onResult on the subclass. asInterface chooses between the local Stub and a new
 * Proxy. If the remote binder reports the transaction as unhandled, the Proxy hands the result to
 * a process-wide default implementation when one has been set.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Specifies public interface IIntegerCallback */
public interface IntegerCallback extends IInterface {

    void onResult(int result) throws RemoteException;

    abstract class Stub extends Binder implements IntegerCallback {
        public Stub() {
            attachInterface(this, "io.rong.imlib.IIntegerCallback");
        }

        /**
         * Returns the fallback held in Proxy.sDefaultImpl, which stays null unless something
         * assigns it.
         */
        public static IntegerCallback getDefaultImpl() {
            return IntegerCallback.Stub.Proxy.sDefaultImpl;
        }

        /** Cast an IBinder object into an IIntegerCallback interface */
        public static IntegerCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("io.rong.imlib.IIntegerCallback");
                return (iin != null && iin instanceof IntegerCallback)
                        ? (IntegerCallback) iin
                        : new IntegerCallback.Stub.Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("io.rong.imlib.IIntegerCallback");
                return true;
            }
            // Code 1 is the only method transaction, and this literal must match the code the
            // Proxy passes to transact.
            if (code == 1) {
                data.enforceInterface("io.rong.imlib.IIntegerCallback");
                // Reads exactly one int, mirroring the single writeInt in Proxy.onResult; changing
                // either side alone misaligns the Parcel.
                onResult(data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IntegerCallback {
            /**
             * Fallback used by every Proxy when the remote binder returns false from transact;
             * because it is static, there is one value per process.
             */
            public static IntegerCallback sDefaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onResult(int result) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("io.rong.imlib.IIntegerCallback");
                    _data.writeInt(result);
                    // Flag 0 makes this a blocking two-way call, so the reply Parcel is filled
                    // before transact returns.
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    // A false status means the binder did not handle code 1; if a default is set,
                    // the call is made on it locally and the reply is not read.
                    if (!_status && IntegerCallback.Stub.getDefaultImpl() != null) {
                        IntegerCallback.Stub.getDefaultImpl().onResult(result);
                        return;
                    }

                    // Rethrows on this side any exception the Stub recorded; after the Stub's
                    // writeNoException it finds the no-exception marker and returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
