/*
 * Binder contract with no methods of its own, used as a handle that can cross processes.
 * asInterface hands back the local Stub when the binder belongs to this process and wraps it in a
 * Proxy otherwise. The Proxy can only return the binder it wraps.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder listener of warnings.
 */
public interface WarningCallback extends IInterface {
    abstract class Stub extends Binder implements WarningCallback {
        private static final String DESCRIPTOR = "io.rong.imlib.WarningCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder.
         */
        public static WarningCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof WarningCallback) {
                return (WarningCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface query is the one transaction handled; it replies with the descriptor
            // so callers can check what this binder implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements WarningCallback {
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
