/*
 * Binder interface with no methods of its own: the Stub only registers its descriptor and answers
 * the interface query, and asInterface wraps a remote binder in a Proxy that just holds it. It
 * thus serves as a binder handle to register rather than a channel of calls.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder listener that the message receive listener is registered for.
 */
public interface MessageCallback3 extends IInterface {
    abstract class Stub extends Binder implements MessageCallback3 {
        private static final String DESCRIPTOR = "io.rong.imlib.MessageCallback3";

        public Stub() {
            // Registers under DESCRIPTOR so queryLocalInterface returns this object in the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        public static MessageCallback3 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns the local Stub when present, else a Proxy around the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MessageCallback3) {
                return (MessageCallback3) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface query is the only transaction answered here.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Every other code goes to Binder.onTransact, which handles the system's built-in
            // transactions and returns false for unknown ones.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MessageCallback3 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // The Proxy exposes the wrapped remote binder unchanged.
                return remote;
            }
        }
    }
}
