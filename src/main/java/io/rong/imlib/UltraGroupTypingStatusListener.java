/*
 * Binder interface that delivers a list of typing-status entries across processes; ChannelClient
 * registers a Stub that forwards the list to its own listener. The Proxy flattens the list with
 * writeTypedList, and onTransact rebuilds it with createTypedArrayList using the entries' CREATOR,
 * so each entry must be Parcelable.
 */
package io.rong.imlib;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.rong.imlib.model.UltraGroupTypingStatusInfo;

import java.util.List;

public interface UltraGroupTypingStatusListener extends IInterface {
    void onTypingStatusChanged(List<UltraGroupTypingStatusInfo> infos);

    abstract class Stub extends android.os.Binder implements UltraGroupTypingStatusListener{
        private static final String DESCRIPTOR = "io.rong.imlib.IUltraGroupTypingStatusListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same local-or-proxy choice as the other stubs: a binder from this process yields the
         * Stub itself, with no parceling.
         */
        public static UltraGroupTypingStatusListener asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof UltraGroupTypingStatusListener))) {
                return ((UltraGroupTypingStatusListener) iin);
            }
            return new Proxy(binder);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onTypingStatusChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<io.rong.imlib.model.UltraGroupTypingStatusInfo> _arg0;
                    // A null list is written as length -1 and comes back as null, so receivers can
                    // get null rather than an empty list; when parceled, the rebuilt list holds
                    // new entry objects.
                    _arg0 = data.createTypedArrayList(io.rong.imlib.model.UltraGroupTypingStatusInfo.CREATOR);
                    this.onTypingStatusChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements UltraGroupTypingStatusListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onTypingStatusChanged(List<UltraGroupTypingStatusInfo> infos) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(infos);
                    // Two-way call; a failure reported by the receiver surfaces from
                    // readException.
                    remote.transact(TRANSACTION_onTypingStatusChanged, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    // RemoteException is wrapped because onTypingStatusChanged does not declare
                    // it.
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * First user-defined transaction code; proxy and stub agree on it through this shared
         * constant.
         */
        static final int TRANSACTION_onTypingStatusChanged = FIRST_CALL_TRANSACTION;
    }
}
