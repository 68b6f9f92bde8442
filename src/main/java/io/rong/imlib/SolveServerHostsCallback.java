/*
 * Binder interface that reports server host resolution back across processes, either as a list of
 * host strings or as an int status. Stub maps incoming codes to onHosts (code 1) and onStatus
 * (code 2). This is the reverse of their declaration order, so the codes, not the method order,
 * define the wire format. Proxy writes the same calls into parcels and, if the remote does not
 * handle a code, calls the static default implementation instead.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface SolveServerHostsCallback extends IInterface {

    void onStatus(int status) throws RemoteException;
    void onHosts(List<String> hosts) throws RemoteException;

    abstract class Stub extends Binder implements SolveServerHostsCallback {

        public Stub() {
            // The descriptor must match the remote side's string character for character,
            // including its case. Registering it lets asInterface return this stub directly in the
            // same process.
            attachInterface(this, "io.rong.imlib.ISolveServerHostsCallBack");
        }

        public static SolveServerHostsCallback getDefaultImpl() {
            return SolveServerHostsCallback.Stub.Proxy.sDefaultImpl;
        }

        public static SolveServerHostsCallback asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("io.rong.imlib.ISolveServerHostsCallBack");
                // Null maps to null, and a same-process implementation is returned as it is. Other
                // binders get a Proxy.
                return (SolveServerHostsCallback)(iin != null && iin instanceof SolveServerHostsCallback?(SolveServerHostsCallback)iin: new SolveServerHostsCallback.Stub.Proxy(obj));
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("io.rong.imlib.ISolveServerHostsCallBack");
                return true;
            }
            // Code 1 is onHosts. The Proxy's onHosts sends 1 too, so the two switches must change
            // together.
            if (code == 1) {
                data.enforceInterface("io.rong.imlib.ISolveServerHostsCallBack");
                // Rebuilds the list that writeStringList wrote. A null list sent by the Proxy
                // arrives as null.
                onHosts(data.createStringArrayList());
                reply.writeNoException();
                return true;
            }
            if (code == 2) {
                data.enforceInterface("io.rong.imlib.ISolveServerHostsCallBack");
                // Code 2 carries one int, read in the position where the Proxy wrote it.
                onStatus(data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements SolveServerHostsCallback {
            /**
             * Shared fallback for both proxy methods and getDefaultImpl. It is null unless some
             * code assigns it.
             */
            public static SolveServerHostsCallback sDefaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onStatus(int status) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("io.rong.imlib.ISolveServerHostsCallBack");
                    _data.writeInt(status);
                    // Sends code 2, which the Stub routes to onStatus.
                    boolean _status = this.remote.transact(2, _data, _reply, 0);
                    // A false result means the remote did not handle the code. With a default
                    // implementation set, the call is replayed locally and the reply is not read.
                    if(!_status && SolveServerHostsCallback.Stub.getDefaultImpl() != null) {
                        SolveServerHostsCallback.Stub.getDefaultImpl().onStatus(status);
                        return;
                    }

                    _reply.readException();
                } finally {
                    // Both parcels are recycled whether the call returns normally, falls back or
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onHosts(List<String> hosts) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("io.rong.imlib.ISolveServerHostsCallBack");
                    _data.writeStringList(hosts);
                    // Sends code 1, which the Stub routes to onHosts.
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    if(!_status && SolveServerHostsCallback.Stub.getDefaultImpl() != null) {
                        SolveServerHostsCallback.Stub.getDefaultImpl().onHosts(hosts);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
