/*
 * Lets a remote process hand back conversation lists over Binder in several batches and then
 * signal the end. Code 1 carries a typed list of Conversation for onConversationsLoaded, and code
 * 2 carries only the token for onFinished. The stub decodes incoming parcels into calls on its
 * subclass. The proxy from asInterface encodes those calls and blocks until each reply arrives.
 * Nothing in this code orders the two calls; the receiver sees them in whatever order the sender
 * makes them.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.rong.imlib.model.Conversation;

import java.util.List;

public interface GetConversationListWithProcessCallback extends IInterface {
    void onConversationsLoaded(List<Conversation> list) throws RemoteException;

    void onFinished() throws RemoteException;

    public static abstract class GetConversationListWithProcessCallbackStub extends Binder implements GetConversationListWithProcessCallback {
        public GetConversationListWithProcessCallbackStub() {
            // Registers this object so that asInterface in the same process returns it without a
            // proxy.
            attachInterface(this, "io.rong.imlib.IGetConversationListWithProcessCallback");
        }

        public static GetConversationListWithProcessCallback getDefaultImpl() {
            return GetConversationListWithProcessCallbackProxy.defaultImpl;
        }

        /**
         * Returns null for a null binder and the local object when one matches. Otherwise it wraps
         * the binder in a fresh proxy.
         */
        public static GetConversationListWithProcessCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("io.rong.imlib.IGetConversationListWithProcessCallback");
            if (iin != null && iin instanceof GetConversationListWithProcessCallback) {
                return (GetConversationListWithProcessCallback) iin;
            }
            return new GetConversationListWithProcessCallbackProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("io.rong.imlib.IGetConversationListWithProcessCallback");
                return true;
            }
            if (code == 1) {
                data.enforceInterface("io.rong.imlib.IGetConversationListWithProcessCallback");
                // Reads the count written by writeTypedList and rebuilds each element with
                // Conversation.CREATOR. A list sent as null arrives as null.
                onConversationsLoaded(data.createTypedArrayList(Conversation.CREATOR));
                reply.writeNoException();
                return true;
            }
            if (code == 2) {
                data.enforceInterface("io.rong.imlib.IGetConversationListWithProcessCallback");
                onFinished();
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class GetConversationListWithProcessCallbackProxy implements GetConversationListWithProcessCallback {
            private IBinder mRemote;
            /**
             * Static fallback used by both proxy methods when transact returns false.
             */
            public static GetConversationListWithProcessCallback defaultImpl;

            GetConversationListWithProcessCallbackProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onConversationsLoaded(List<Conversation> conversations) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.rong.imlib.IGetConversationListWithProcessCallback");
                    // Writes the size, then each element behind its own presence flag, so null
                    // elements arrive as null entries.
                    data.writeTypedList(conversations);
                    // Synchronous call: it returns only after the receiver's onConversationsLoaded
                    // has run, so large batches hold this thread for the whole transfer.
                    boolean _status = this.mRemote.transact(1, data, reply, 0);
                    if (!_status && GetConversationListWithProcessCallbackStub.getDefaultImpl() != null) {
                        // The fallback receives the caller's original list, not a parceled copy.
                        GetConversationListWithProcessCallbackStub.getDefaultImpl().onConversationsLoaded(conversations);
                        return;
                    }
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onFinished() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.rong.imlib.IGetConversationListWithProcessCallback");
                    // Code 2 matches the stub's onFinished case; no payload follows the token.
                    boolean _status = this.mRemote.transact(2, data, reply, 0);
                    if (!_status && GetConversationListWithProcessCallbackStub.getDefaultImpl() != null) {
                        GetConversationListWithProcessCallbackStub.getDefaultImpl().onFinished();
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
