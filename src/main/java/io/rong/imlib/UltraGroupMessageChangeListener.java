/*
 * Binder listener notified when ultra-group messages are inserted, updated or removed, each event
 * carrying a list of Message objects. The Stub's onTransact maps code 1 to inserted, 2 to updated
 * and 3 to removed. For each it rebuilds the list with Message.CREATOR and calls the matching
 * method on the subclass. asInterface returns the local Stub for an in-process binder and wraps
 * any other binder in a Proxy. All three transactions are checked against DESCRIPTOR before
 * anything is read.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/** Specifies public interface IUltraGroupMessageChangeListener */
public interface UltraGroupMessageChangeListener extends IInterface {

    void onMessagesRemoved(List<Message> messages);

    void onMessagesUpdated(List<Message> messages);

    void onMessagesInserted(List<Message> messages);

    abstract class Stub extends Binder implements UltraGroupMessageChangeListener {
        private static final String DESCRIPTOR = "io.rong.imlib.IUltraGroupMessageChangeListener";
        /**
         * The value pairs a code with a callback, not its position in the declaration: inserted is
         * 1, updated 2, removed 3.
         */
        static final int TRANSACTION_onMessagesRemoved = 3;
        static final int TRANSACTION_onMessagesInserted = 1;
        static final int TRANSACTION_onMessagesUpdated = 2;

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface return this object itself to callers
            // in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Cast an IBinder object into an IUltraGroupMessageChangeListener interface */
        public static UltraGroupMessageChangeListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // Only an object of this interface type is returned directly; any other binder is
                // wrapped in a Proxy.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof UltraGroupMessageChangeListener)
                        ? (UltraGroupMessageChangeListener) iin
                        : new UltraGroupMessageChangeListener.Stub.Proxy(obj);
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
                case TRANSACTION_onMessagesRemoved:
                    {
                        // Throws on a token mismatch before the list is unparcelled.
                        data.enforceInterface(DESCRIPTOR);
                        ArrayList _arg0;
                        // All three cases read the same way and differ only in which callback
                        // receives the list, so the code alone decides the event type; for
                        // example, a sender using code 3 reaches onMessagesRemoved.
                        _arg0 = data.createTypedArrayList(Message.CREATOR);
                        this.onMessagesRemoved(_arg0);
                        // The reply carries only the no-exception marker, since these callbacks
                        // return nothing.
                        reply.writeNoException();
                        return true;
                    }
                case TRANSACTION_onMessagesUpdated:
                    {
                        data.enforceInterface(DESCRIPTOR);
                        ArrayList _arg0;
                        _arg0 = data.createTypedArrayList(Message.CREATOR);
                        this.onMessagesUpdated(_arg0);
                        reply.writeNoException();
                        return true;
                    }
                case TRANSACTION_onMessagesInserted:
                    {
                        data.enforceInterface(DESCRIPTOR);
                        ArrayList _arg0;
                        _arg0 = data.createTypedArrayList(Message.CREATOR);
                        this.onMessagesInserted(_arg0);
                        reply.writeNoException();
                        return true;
                    }
                default:
                    {
                        // Codes other than 1 to 3 and the interface query go to Binder's default
                        // handling.
                        return super.onTransact(code, data, reply, flags);
                    }
            }
        }

        private static class Proxy implements UltraGroupMessageChangeListener {
            /**
             * Binder this Proxy represents; asBinder returns it rather than the Proxy.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onMessagesInserted(List<Message> messages) {}

            public void onMessagesRemoved(List<Message> messages) {}

            public void onMessagesUpdated(List<Message> messages) {}
        }
    }
}
