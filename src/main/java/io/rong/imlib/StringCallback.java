/*
 * Binder interface that passes one string result, possibly null, between processes as transaction
 * code 1. Stub reads the string from the parcel and calls onResult on its subclass. Proxy writes
 * the string and sends it to a remote binder, and it falls back to a static default implementation
 * when the remote reports the code unhandled.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface StringCallback extends IInterface {
    void onResult(String result) throws RemoteException;

    abstract class Stub extends Binder implements StringCallback {

        public Stub() {
            // Attaching the descriptor is what lets asInterface hand back this stub directly
            // within the same process.
            attachInterface(this, "io.rong.imlib.IStringCallback");
        }

        public static StringCallback getDefaultImpl() {
            return StringCallback.Stub.Proxy.sDefaultImpl;
        }

        public static StringCallback asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("io.rong.imlib.IStringCallback");
                // Returns null for null, the local implementation when present, and otherwise a
                // Proxy around the binder.
                return (StringCallback)(iin != null && iin instanceof StringCallback?(StringCallback)iin: new StringCallback.Stub.Proxy(obj));
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("io.rong.imlib.IStringCallback");
                return true;
            }
            if (code == 1) {
                data.enforceInterface("io.rong.imlib.IStringCallback");
                // readString returns null when the sender wrote null, so onResult implementations
                // must accept null.
                onResult(data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements StringCallback {

            private IBinder remote;

            /**
             * Fallback used by getDefaultImpl and by onResult when transact returns false. It is
             * null unless assigned.
             */
            public static StringCallback sDefaultImpl;
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onResult(String result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("io.rong.imlib.IStringCallback");
                    // The token goes first and the string second, matching the order in which the
                    // Stub reads them.
                    _data.writeString(result);
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    // A false transact result with a default implementation set sends the same
                    // string to that implementation and skips readException.
                    if(!_status && StringCallback.Stub.getDefaultImpl() != null) {
                        StringCallback.Stub.getDefaultImpl().onResult(result);
                        return;
                    }

                    _reply.readException();
                } finally {
                    // Both parcels return to the pool on every exit path.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
