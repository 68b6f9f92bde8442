/*
 * Binder interface with one callback, onError, that carries an int error code. The stub decodes
 * transaction code 2 into onError. For a binder in another process, asInterface returns a proxy
 * that writes the descriptor token and the int under the same code 2. Sender and receiver must
 * keep the code and the descriptor string identical; otherwise the stub falls through to Binder's
 * default handling.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GetBatchRemoteUltraGroupMessageCallback extends IInterface {
    void onError(int errorCode) throws RemoteException;

    public static abstract class GetBatchRemoteUltraGroupMessageCallbackStub extends Binder implements GetBatchRemoteUltraGroupMessageCallback {
        public GetBatchRemoteUltraGroupMessageCallbackStub() {
            // Attaching under the descriptor lets asInterface return this object directly inside
            // its own process.
            attachInterface(this, "io.rong.imlib.IGetBatchRemoteUltraGroupMessageCallback");
        }

        public static GetBatchRemoteUltraGroupMessageCallback getDefaultImpl() {
            return GetBatchRemoteUltraGroupMessageCallbackProxy.defaultImpl;
        }

        public static GetBatchRemoteUltraGroupMessageCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Looks for an object registered in this process under the descriptor before falling
            // back to a proxy.
            IInterface iin = binder.queryLocalInterface("io.rong.imlib.IGetBatchRemoteUltraGroupMessageCallback");
            if (iin != null && iin instanceof GetBatchRemoteUltraGroupMessageCallback) {
                return (GetBatchRemoteUltraGroupMessageCallback) iin;
            }
            return new GetBatchRemoteUltraGroupMessageCallbackProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("io.rong.imlib.IGetBatchRemoteUltraGroupMessageCallback");
                return true;
            }
            // Code 2 is the only application code served here; any other value, including 1, goes
            // to the super call below.
            if (code == 2) {
                data.enforceInterface("io.rong.imlib.IGetBatchRemoteUltraGroupMessageCallback");
                onError(data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class GetBatchRemoteUltraGroupMessageCallbackProxy implements GetBatchRemoteUltraGroupMessageCallback {
            private IBinder mRemote;
            /**
             * Static fallback that getDefaultImpl reads. It is consulted only when transact
             * reports the code as unhandled.
             */
            public static GetBatchRemoteUltraGroupMessageCallback defaultImpl;

            GetBatchRemoteUltraGroupMessageCallbackProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IGetBatchRemoteUltraGroupMessageCallback");
                    _data.writeInt(errorCode);
                    // Code 2 must match the case in onTransact. If the receiver does not handle
                    // it, transact returns false and the error goes to the default implementation,
                    // if one is set.
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    if (!_status && GetBatchRemoteUltraGroupMessageCallbackStub.getDefaultImpl() != null) {
                        GetBatchRemoteUltraGroupMessageCallbackStub.getDefaultImpl().onError(errorCode);
                        return;
                    }
                    // Rethrows an exception recorded by the remote side, or returns once the reply
                    // header shows none.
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
