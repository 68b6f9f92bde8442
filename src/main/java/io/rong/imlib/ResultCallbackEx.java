/*
 * Binder interface that carries a single int result. The proxy writes the descriptor token and
 * then the int under transaction 2. The stub's onTransact reads them back in the same order and
 * calls onResult. asInterface chooses between a local object and a new proxy. When the remote side
 * does not handle the code, the proxy passes the result to the static default implementation if
 * one is set.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultCallbackEx extends IInterface {
    void onResult(int code) throws RemoteException;

    public static abstract class ResultCallbackExStub extends Binder implements ResultCallbackEx {
        public ResultCallbackExStub() {
            // Attaching under the descriptor makes this object visible to queryLocalInterface, so
            // callers in the same process skip the proxy.
            attachInterface(this, "io.rong.imlib.IResultCallbackEx");
        }

        public static ResultCallbackEx getDefaultImpl() {
            return ResultCallbackExProxy.defaultImpl;
        }

        public static ResultCallbackEx asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("io.rong.imlib.IResultCallbackEx");
            if (iin != null && iin instanceof ResultCallbackEx) {
                return (ResultCallbackEx) iin;
            }
            return new ResultCallbackExProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("io.rong.imlib.IResultCallbackEx");
                return true;
            }
            // Code 2 is the only application code decoded, and it is the code the proxy's onResult
            // sends.
            if (code == 2) {
                data.enforceInterface("io.rong.imlib.IResultCallbackEx");
                onResult(data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class ResultCallbackExProxy implements ResultCallbackEx {
            private IBinder mRemote;
            /**
             * Shared by every ResultCallbackEx proxy and read through getDefaultImpl.
             */
            public static ResultCallbackEx defaultImpl;

            ResultCallbackExProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onResult(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IResultCallbackEx");
                    _data.writeInt(code);
                    // Flag 0 makes the call synchronous: it returns after the remote onResult has
                    // run and written its reply.
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    if (!_status && ResultCallbackExStub.getDefaultImpl() != null) {
                        ResultCallbackExStub.getDefaultImpl().onResult(code);
                        return;
                    }
                    // Rethrows any exception the receiver recorded; otherwise the result counts as
                    // delivered.
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
