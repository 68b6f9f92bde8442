/*
 * Binder interface that reports a read-time change for a target and channel across processes;
 * ChannelClient supplies a Stub whose onReadTimeChanged forwards to its own listener. The Proxy
 * writes target id, channel id and time in that order, and onTransact reads them back in the same
 * order, so both sides must change together.
 */
package io.rong.imlib;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UltraGroupReadTimeListener extends IInterface {
    /**
     * Declares no RemoteException, so the proxy has to turn transport failures into unchecked
     * exceptions.
     */
    void onReadTimeChanged(String targetId, String channelId, long readTime);

    abstract class Stub extends android.os.Binder implements UltraGroupReadTimeListener {
        private static final String DESCRIPTOR = "io.rong.imlib.IUltraGroupReadTimeListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the in-process Stub directly when the binder is local and a Proxy otherwise;
         * null input gives null.
         */
        public static UltraGroupReadTimeListener asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof UltraGroupReadTimeListener))) {
                return ((UltraGroupReadTimeListener) iin);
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
                case TRANSACTION_onReadTimeChanged: {
                    // Rejects a parcel whose leading token is not this DESCRIPTOR before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    long _arg2;
                    _arg2 = data.readLong();
                    this.onReadTimeChanged(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements UltraGroupReadTimeListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onReadTimeChanged(String targetId, String channelId, long readTime) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(targetId);
                    data.writeString(channelId);
                    data.writeLong(readTime);
                    // The boolean returned by transact is ignored; readException then surfaces any
                    // exception written by the receiving side.
                    remote.transact(TRANSACTION_onReadTimeChanged, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    // A RemoteException, such as one caused by a dead remote process, reaches the
                    // caller as a RuntimeException.
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        static final int TRANSACTION_onReadTimeChanged = FIRST_CALL_TRANSACTION;
    }
}
