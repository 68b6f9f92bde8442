/*
 * Carries media-download callbacks between processes over Android Binder. The receiving side
 * extends the stub, whose onTransact unpacks each incoming Parcel and calls one of the four
 * methods. The sending side turns an IBinder into this interface with asInterface and gets either
 * the local object or a proxy that packs the arguments into a Parcel. Both sides must agree on the
 * descriptor string and on the codes: 1 is success, 2 progress, 3 error and 4 cancel. Every proxy
 * call is synchronous, and a static default implementation takes the call when the remote side
 * reports the code as unhandled.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.rong.imlib.model.Message;

/**
 * Each method declares RemoteException because the proxy forwards it through Binder, where the
 * other process can die mid-call.
 */
public interface DownloadMediaMessageCallback extends IInterface {
    void onError(int errorCode) throws RemoteException;

    void onProgress(int progress) throws RemoteException;

    void onCancel() throws RemoteException;

    void onSuccess(Message message) throws RemoteException;

    /**
     * Receiving side: a subclass supplies the four callbacks, and the stub routes each decoded
     * transaction to one of them.
     */
    public static abstract class DownloadMediaMessageCallbackStub extends Binder implements DownloadMediaMessageCallback {
        public DownloadMediaMessageCallbackStub() {
            // Registering under the descriptor makes queryLocalInterface return this object, so
            // asInterface skips the proxy when caller and callee share a process.
            attachInterface(this, "io.rong.imlib.IDownloadMediaMessageCallback");
        }

        /**
         * Reads the proxy's static field, which stays null until something assigns defaultImpl.
         */
        public static DownloadMediaMessageCallback getDefaultImpl() {
            return DownloadMediaMessageCallbackProxy.defaultImpl;
        }

        /**
         * A null binder yields null. A binder whose local interface implements this type is
         * returned as is, so calls stay plain Java calls. Any other binder is wrapped in a new
         * proxy on every call.
         */
        public static DownloadMediaMessageCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("io.rong.imlib.IDownloadMediaMessageCallback");
            if (iin != null && iin instanceof DownloadMediaMessageCallback) {
                return (DownloadMediaMessageCallback) iin;
            }
            return new DownloadMediaMessageCallbackProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query with the same string the proxy writes as
            // its token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("io.rong.imlib.IDownloadMediaMessageCallback");
                return true;
            }
            if (code == 1) {
                // Throws if the token the proxy wrote first does not match, so a parcel meant for
                // another interface is rejected before any field is read.
                data.enforceInterface("io.rong.imlib.IDownloadMediaMessageCallback");
                // Mirrors the proxy: a 0 flag means the message was null and nothing follows, and
                // a nonzero flag means a parceled Message follows.
                Message message = data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
                onSuccess(message);
                // Marks the reply as successful so that the proxy's readException returns
                // normally.
                reply.writeNoException();
                return true;
            }
            if (code == 2) {
                data.enforceInterface("io.rong.imlib.IDownloadMediaMessageCallback");
                onProgress(data.readInt());
                reply.writeNoException();
                return true;
            }
            if (code == 3) {
                data.enforceInterface("io.rong.imlib.IDownloadMediaMessageCallback");
                onError(data.readInt());
                reply.writeNoException();
                return true;
            }
            if (code == 4) {
                data.enforceInterface("io.rong.imlib.IDownloadMediaMessageCallback");
                onCancel();
                reply.writeNoException();
                return true;
            }
            // Unknown codes fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class DownloadMediaMessageCallbackProxy implements DownloadMediaMessageCallback {
            private IBinder mRemote;
            /**
             * Fallback shared by every proxy of this interface. It is used only when transact
             * returns false.
             */
            public static DownloadMediaMessageCallback defaultImpl;

            DownloadMediaMessageCallbackProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onSuccess(Message message) throws RemoteException {
                // Both parcels come from the framework pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IDownloadMediaMessageCallback");
                    if (message != null) {
                        _data.writeInt(1);
                        message.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 0 makes the call two-way, so this thread waits until the remote
                    // onTransact has returned.
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // A false status means the remote side did not handle code 1. The default
                    // implementation, if set, then receives the original message object.
                    if (!_status && DownloadMediaMessageCallbackStub.getDefaultImpl() != null) {
                        DownloadMediaMessageCallbackStub.getDefaultImpl().onSuccess(message);
                        return;
                    }
                    // Rethrows any exception the remote side recorded in the reply.
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProgress(int progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IDownloadMediaMessageCallback");
                    _data.writeInt(progress);
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    if (!_status && DownloadMediaMessageCallbackStub.getDefaultImpl() != null) {
                        DownloadMediaMessageCallbackStub.getDefaultImpl().onProgress(progress);
                        return;
                    }
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IDownloadMediaMessageCallback");
                    _data.writeInt(errorCode);
                    boolean _status = this.mRemote.transact(3, _data, _reply, 0);
                    if (!_status && DownloadMediaMessageCallbackStub.getDefaultImpl() != null) {
                        DownloadMediaMessageCallbackStub.getDefaultImpl().onError(errorCode);
                        return;
                    }
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IDownloadMediaMessageCallback");
                    // Cancel has no arguments, so the parcel holds only the interface token.
                    boolean _status = this.mRemote.transact(4, _data, _reply, 0);
                    if (!_status && DownloadMediaMessageCallbackStub.getDefaultImpl() != null) {
                        DownloadMediaMessageCallbackStub.getDefaultImpl().onCancel();
                        return;
                    }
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
