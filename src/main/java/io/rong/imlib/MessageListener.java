/*
 * Binder contract with no calls of its own: a Stub is the local object a service registers, and
 * asInterface turns any IBinder back into this interface. It hands back the Stub itself when the
 * binder lives in this process, and a Proxy otherwise. The only transaction answered is the
 * interface query, which replies with the descriptor.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder listener of messages.
 */
public interface MessageListener extends IInterface {
    abstract class Stub extends Binder implements MessageListener {
        private static final String DESCRIPTOR = "io.rong.imlib.MessageListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out; queryLocalInterface finds the Stub only when attachInterface ran
         * on it in this process.
         */
        public static MessageListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MessageListener) {
                return (MessageListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MessageListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
