/*
 * Binder interface for send callbacks that carry a Message. Code 1 goes to onAttached, 2 to
 * onSent, and 3 to onProgress with an extra int. The stub decodes each code and calls its
 * subclass. For a remote binder, asInterface returns a proxy that encodes onAttached and
 * onProgress as a presence flag, the parceled Message when present, and for progress the int. Each
 * encoded call blocks until the remote side replies.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.rong.imlib.model.Message;

public interface SendMessageCallback extends IInterface {

    /**
     * Declares RemoteException because the proxy forwards this call through Binder.
     */
    void onAttached(Message message) throws RemoteException;

    void onProgress(Message message, int progress) throws RemoteException;

    void onSent(Message message);

    public static abstract class SendMessageCallbackStub extends Binder implements SendMessageCallback {
        public SendMessageCallbackStub() {
            // Registering under the descriptor lets asInterface hand back this object to callers
            // in the same process.
            attachInterface(this, "io.rong.imlib.ISendMessageCallback");
        }

        public static SendMessageCallback getDefaultImpl() {
            return SendMessageCallbackProxy.defaultImpl;
        }

        /**
         * A null binder yields null. A matching local object is returned directly; otherwise a new
         * proxy wraps the binder.
         */
        public static SendMessageCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("io.rong.imlib.ISendMessageCallback");
            if (iin != null && iin instanceof SendMessageCallback) {
                return (SendMessageCallback) iin;
            }
            return new SendMessageCallbackProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Framework descriptor query: the reply carries the same string the proxy writes
                // as its token.
                case INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString("io.rong.imlib.ISendMessageCallback");
                    return true;
                case 1:
                    data.enforceInterface("io.rong.imlib.ISendMessageCallback");
                    // A 0 flag yields null and no Message is read; a nonzero flag means a parceled
                    // Message follows.
                    onAttached((data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null));
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("io.rong.imlib.ISendMessageCallback");
                    onSent((data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("io.rong.imlib.ISendMessageCallback");
                    // Java evaluates arguments left to right, so the flag and Message are read
                    // before the progress int, in the order the proxy writes them.
                    onProgress((data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null), data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    // Any other code goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class SendMessageCallbackProxy implements SendMessageCallback {
            private IBinder remote;
            /**
             * Fallback shared by all proxies, used when transact returns false.
             */
            public static SendMessageCallback defaultImpl;

            SendMessageCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onAttached(Message message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.rong.imlib.ISendMessageCallback");
                    // The 1 or 0 flag tells the receiver whether Message bytes follow.
                    if (message != null) {
                        data.writeInt(1);
                        message.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 1 matches the stub's onAttached case.
                    boolean _status = this.remote.transact(1, data, reply, 0);
                    // If the receiver did not handle the code, the default implementation, if set,
                    // receives the original message. Otherwise readException rethrows anything the
                    // receiver recorded.
                    if (!_status && SendMessageCallbackStub.getDefaultImpl() != null) {
                        SendMessageCallbackStub.getDefaultImpl().onAttached(message);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSent(Message message) {

            }

            @Override
            public void onProgress(Message message, int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.rong.imlib.ISendMessageCallback");
                    if (message != null) {
                        data.writeInt(1);
                        message.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Written after the Message, where case 3 reads it.
                    data.writeInt(progress);
                    // Code 3 is the progress case on the stub. For example, 40 percent on a null
                    // message is sent as flag 0 and then 40.
                    boolean _status = this.remote.transact(3, data, reply, 0);
                    if (!_status && SendMessageCallbackStub.getDefaultImpl() != null) {
                        SendMessageCallbackStub.getDefaultImpl().onProgress(message, progress);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }

}
