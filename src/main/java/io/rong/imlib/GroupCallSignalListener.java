/*
 * Binder-based listener that delivers a group-call signal, carried as a map, to a local
 * implementation. The Stub is the receiving side: a subclass implements onSignal, and onTransact
 * unpacks incoming transaction code 1 into a HashMap before calling it. asInterface wraps a raw
 * IBinder, returning the local object when the binder lives in the same process and a Proxy
 * otherwise. The descriptor string ties the pieces together: the constructor attaches it,
 * enforceInterface checks it, and the interface query returns it.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/** Specifies public interface IGroupCallSignalListener */
public interface GroupCallSignalListener extends IInterface {

    void onSignal(Map signal);

    abstract class Stub extends Binder implements GroupCallSignalListener {
        private static final String DESCRIPTOR = "io.rong.imlib.IGroupCallSignalListener";
        static final int TRANSACTION_onSignal = 1;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object in
            // asInterface, so same-process callers skip the Parcel round trip.
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Cast an IBinder object into an IGroupCallSignalListener interface */
        public static GroupCallSignalListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // The instanceof check keeps an object of another type that is registered under
                // the same descriptor from being cast; every other case falls back to a Proxy
                // around the binder.
                return (iin != null && iin instanceof GroupCallSignalListener)
                        ? (GroupCallSignalListener) iin
                        : new GroupCallSignalListener.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    {
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                case TRANSACTION_onSignal:
                    {
                        // Throws if the Parcel's interface token does not match DESCRIPTOR, so no
                        // payload is read from a mismatched sender.
                        data.enforceInterface(DESCRIPTOR);
                        HashMap _arg0;
                        // Map values are unparcelled with this class's loader, so any custom
                        // Parcelable types inside the signal must be visible to it.
                        _arg0 = data.readHashMap(this.getClass().getClassLoader());
                        this.onSignal(_arg0);
                        reply.writeNoException();
                        return true;
                    }
                default:
                    {
                        // Codes not handled above go to Binder's default handling, which returns
                        // false for codes it does not recognise.
                        return super.onTransact(code, data, reply, flags);
                    }
            }
        }

        private static class Proxy implements GroupCallSignalListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onSignal(Map signal) {}
        }
    }
}
