/*
 * Binder listener for ultra-group channel events: channel changes, users kicked and channels
 * disbanded, each delivered as a list of Parcelable info objects. The Stub maps transaction codes
 * 1, 2 and 3 to those three callbacks, rebuilding each list with the matching type's CREATOR
 * before calling the subclass. asInterface returns the local Stub when the binder belongs to this
 * process and otherwise wraps it in a Proxy. Every transaction must carry DESCRIPTOR as its
 * interface token, and the constructor also registers DESCRIPTOR for local lookup.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.rong.imlib.model.UltraGroupChannelChangeTypeInfo;
import io.rong.imlib.model.UltraGroupChannelDisbandedInfo;
import io.rong.imlib.model.UltraGroupChannelUserKickedInfo;

import java.util.ArrayList;
import java.util.List;

/** Specifies public interface IUltraGroupChannelListener */
public interface UltraGroupChannelListener extends IInterface {

    void onChannelChanged(List<UltraGroupChannelChangeTypeInfo> uinfos);

    void onUserKicked(List<UltraGroupChannelUserKickedInfo> infos);

    void onChannelDisbanded(List<UltraGroupChannelDisbandedInfo> uinfos);

    abstract class Stub extends Binder implements UltraGroupChannelListener {
        private static final String DESCRIPTOR = "io.rong.imlib.IUltraGroupChannelListener";
        /**
         * The codes form the wire protocol: each number must be the one the sending side uses for
         * the same callback, or events reach the wrong method.
         */
        static final int TRANSACTION_onChannelChanged = 1;
        static final int TRANSACTION_onUserKicked = 2;
        static final int TRANSACTION_onChannelDisbanded = 3;

        public Stub() {
            // Attaching under DESCRIPTOR is what lets asInterface hand back this object directly
            // for in-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Cast an IBinder object into an IUltraGroupChannelListener interface */
        public static UltraGroupChannelListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // A non-null match of the right type means the binder is local, so calls go
                // straight to the implementation without parcelling.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof UltraGroupChannelListener)
                        ? (UltraGroupChannelListener) iin
                        : new UltraGroupChannelListener.Stub.Proxy(obj);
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
                case TRANSACTION_onChannelChanged:
                    {
                        // Checked before any payload is read, so a Parcel built for another
                        // interface throws instead of being parsed.
                        data.enforceInterface(DESCRIPTOR);
                        ArrayList _arg0;
                        // createTypedArrayList reads a length and then that many elements through
                        // the CREATOR; a list sent as null comes back as null, so implementations
                        // can receive null.
                        _arg0 =
                                data.createTypedArrayList(UltraGroupChannelChangeTypeInfo.CREATOR);
                        this.onChannelChanged(_arg0);
                        // Writes the no-exception marker, so a caller reading the reply with
                        // readException returns normally.
                        reply.writeNoException();
                        return true;
                    }
                case TRANSACTION_onUserKicked:
                    {
                        data.enforceInterface(DESCRIPTOR);
                        ArrayList _arg0;
                        // Uses the kicked-info CREATOR, because reading with another type's
                        // CREATOR would consume the Parcel with the wrong layout.
                        _arg0 = data.createTypedArrayList(UltraGroupChannelUserKickedInfo.CREATOR);
                        this.onUserKicked(_arg0);
                        reply.writeNoException();
                        return true;
                    }
                case TRANSACTION_onChannelDisbanded:
                    {
                        data.enforceInterface(DESCRIPTOR);
                        ArrayList _arg0;
                        // Uses the disbanded-info CREATOR for code 3, matching the element type
                        // onChannelDisbanded expects.
                        _arg0 = data.createTypedArrayList(UltraGroupChannelDisbandedInfo.CREATOR);
                        this.onChannelDisbanded(_arg0);
                        reply.writeNoException();
                        return true;
                    }
                default:
                    {
                        // Any other code falls through to Binder, which reports it as not handled.
                        return super.onTransact(code, data, reply, flags);
                    }
            }
        }

        private static class Proxy implements UltraGroupChannelListener {
            /**
             * The remote binder this Proxy stands for; asBinder returns it so the Proxy can be
             * passed back through Binder unchanged.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onChannelChanged(List<UltraGroupChannelChangeTypeInfo> uinfos) {}

            public void onUserKicked(List<UltraGroupChannelUserKickedInfo> infos) {}

            public void onChannelDisbanded(List<UltraGroupChannelDisbandedInfo> uinfos) {}
        }
    }
}
