/*
 * Reports the stages of sending a media message across processes over Binder. Attached, progress,
 * error and success each carry the Message; progress and error also carry an int. The proxy
 * encodes each call as a presence flag, then the parceled Message when present, then the int. The
 * stub's onTransact decodes the fields in that same order before calling its subclass. The codes
 * are 1 for attached, 2 for progress, 4 for error and 5 for success; code 3 is not decoded here
 * and goes to Binder's default handling.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.rong.imlib.model.Message;

public interface SendMediaMessageCallback extends IInterface {
    void onAttached(Message message) throws RemoteException;

    void onError(Message message, int errorCode) throws RemoteException;

    void onProgress(Message message, int progress) throws RemoteException;

    void onSuccess(Message message) throws RemoteException;

    /**
     * Receiving side: a subclass implements the four stages, and onTransact calls them on the
     * thread that delivers the transaction.
     */
    public static abstract class SendMediaMessageCallbackStub extends Binder implements SendMediaMessageCallback {
        public SendMediaMessageCallbackStub() {
            // Registers under the descriptor so that asInterface returns this object directly
            // within its own process.
            attachInterface(this, "io.rong.imlib.ISendMediaMessageCallback");
        }

        public static SendMediaMessageCallback getDefaultImpl() {
            return SendMediaMessageCallbackProxy.defaultImpl;
        }

        /**
         * Null gives null. A matching local object is returned as is, and any other binder gets a
         * new proxy on every call.
         */
        public static SendMediaMessageCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("io.rong.imlib.ISendMediaMessageCallback");
            if (iin != null && iin instanceof SendMediaMessageCallback) {
                return (SendMediaMessageCallback) iin;
            }
            return new SendMediaMessageCallbackProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("io.rong.imlib.ISendMediaMessageCallback");
                return true;
            }
            if (code == 1) {
                data.enforceInterface("io.rong.imlib.ISendMediaMessageCallback");
                // A nonzero flag means a Message follows, read through Message.CREATOR. A 0 flag
                // means null and no Message bytes.
                Message message = data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
                onAttached(message);
                reply.writeNoException();
                return true;
            }
            if (code == 2) {
                data.enforceInterface("io.rong.imlib.ISendMediaMessageCallback");
                Message message = data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
                // Read after the Message because the proxy writes it after. Reading in another
                // order would take bytes from the wrong field.
                int progress = data.readInt();
                onProgress(message, progress);
                reply.writeNoException();
                return true;
            }
            if (code == 4) {
                data.enforceInterface("io.rong.imlib.ISendMediaMessageCallback");
                Message message = data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
                // The error code follows the Message, just as the progress value does in code 2.
                int errorCode = data.readInt();
                onError(message, errorCode);
                reply.writeNoException();
                return true;
            }
            if (code == 5) {
                data.enforceInterface("io.rong.imlib.ISendMediaMessageCallback");
                Message message = data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
                onSuccess(message);
                reply.writeNoException();
                return true;
            }
            // Codes without a case here, such as 3, are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side for a callback living in another process. Every method blocks in transact
         * until the receiver returns.
         */
        private static class SendMediaMessageCallbackProxy implements SendMediaMessageCallback {
            private IBinder mRemote;
            /**
             * Static fallback that every proxy method uses when transact returns false.
             */
            public static SendMediaMessageCallback defaultImpl;

            SendMediaMessageCallbackProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onAttached(Message message) throws RemoteException {
                // Pooled parcels are returned in finally, whether the call succeeds or throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.rong.imlib.ISendMediaMessageCallback");
                    // The leading 1 or 0 tells the stub whether a Message follows, so a null
                    // message costs only the flag.
                    if (message != null) {
                        data.writeInt(1);
                        message.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = this.mRemote.transact(1, data, reply, 0);
                    // A false status means the receiver did not handle code 1. The default
                    // implementation, if set, then gets the original message.
                    if (!_status && SendMediaMessageCallbackStub.getDefaultImpl() != null) {
                        SendMediaMessageCallbackStub.getDefaultImpl().onAttached(message);
                        return;
                    }
                    // Rethrows an exception recorded by the receiver.
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgress(Message message, int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.rong.imlib.ISendMediaMessageCallback");
                    if (message != null) {
                        data.writeInt(1);
                        message.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The progress int goes after the Message block, which is where the stub's
                    // case 2 reads it.
                    data.writeInt(progress);
                    boolean _status = this.mRemote.transact(2, data, reply, 0);
                    if (!_status && SendMediaMessageCallbackStub.getDefaultImpl() != null) {
                        SendMediaMessageCallbackStub.getDefaultImpl().onProgress(message, progress);
                        return;
                    }
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(Message message, int errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.rong.imlib.ISendMediaMessageCallback");
                    if (message != null) {
                        data.writeInt(1);
                        message.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(errorCode);
                    // Code 4 matches the stub's error case. For example, an error of 7 on a null
                    // message is sent as flag 0 and then 7.
                    boolean _status = this.mRemote.transact(4, data, reply, 0);
                    if (!_status && SendMediaMessageCallbackStub.getDefaultImpl() != null) {
                        SendMediaMessageCallbackStub.getDefaultImpl().onError(message, errorCode);
                        return;
                    }
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSuccess(Message message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.rong.imlib.ISendMediaMessageCallback");
                    if (message != null) {
                        data.writeInt(1);
                        message.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 5 is the success case on the stub. Success carries only the Message,
                    // with no trailing int.
                    boolean _status = this.mRemote.transact(5, data, reply, 0);
                    if (!_status && SendMediaMessageCallbackStub.getDefaultImpl() != null) {
                        SendMediaMessageCallbackStub.getDefaultImpl().onSuccess(message);
                        return;
                    }
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
