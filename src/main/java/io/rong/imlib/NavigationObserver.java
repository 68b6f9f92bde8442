/*
 * Binder contract for three navigation events, each carrying the URL and, on error, an int code.
 * The Proxy writes the interface token and arguments into a parcel and sends it under transaction
 * code FIRST_CALL_TRANSACTION plus the method's index. The Stub's onTransact checks the token,
 * reads the arguments back in the same order and calls its own implementation. asInterface returns
 * the local Stub when caller and callee share a process, so no parceling happens then.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder listener of the navigation request: started, resolved, failed.
 */
public interface NavigationObserver extends IInterface {
    void onNavigationStarted(String url) throws RemoteException;

    void onSuccess(String url) throws RemoteException;

    void onNavigationError(String url, int code) throws RemoteException;

    abstract class Stub extends Binder implements NavigationObserver {
        private static final String DESCRIPTOR = "io.rong.imlib.NavigationObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null; a binder from this process yields its Stub directly, and any other
         * binder is wrapped in a Proxy.
         */
        public static NavigationObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof NavigationObserver) {
                return (NavigationObserver) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Indexes 0 to 2 map to onNavigationStarted, onSuccess and onNavigationError, matching
            // the index each Proxy method passes to call. Renumbering one side without the other
            // would route events to the wrong method.
            if (code >= FIRST_CALL_TRANSACTION && code < FIRST_CALL_TRANSACTION + 3) {
                // Throws SecurityException when the parcel does not start with this descriptor's
                // token, so a caller of another interface never reaches these methods.
                data.enforceInterface(DESCRIPTOR);
                switch (code - FIRST_CALL_TRANSACTION) {
                    case 0:
                        onNavigationStarted(data.readString());
                        break;
                    case 1:
                        onSuccess(data.readString());
                        break;
                    case 2:
                        // Reads url before code because the Proxy wrote them in that order;
                        // parcels carry no field names.
                        onNavigationError(data.readString(), data.readInt());
                        break;
                    default:
                        break;
                }
                // Tells the caller's readException that nothing was thrown.
                reply.writeNoException();
                return true;
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Unknown codes go to Binder, which handles its own system transactions and returns
            // false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements NavigationObserver {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends the parcel synchronously (flags 0, not one-way) and rethrows any exception the
             * remote side wrote. Both parcels are recycled, so data must not be touched after this
             * call.
             */
            private void call(int index, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNavigationStarted(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(url);
                call(0, data);
            }

            @Override
            public void onSuccess(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(url);
                call(1, data);
            }

            @Override
            public void onNavigationError(String url, int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(url);
                data.writeInt(code);
                call(2, data);
            }
        }
    }
}
