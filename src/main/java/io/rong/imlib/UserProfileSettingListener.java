/*
 * Binder interface for profile-setting notifications. Code 1 delivers a long bit mask to
 * onChanged, and code 2 calls onReset with no arguments. The stub attaches itself under the
 * descriptor and decodes incoming parcels into calls on its subclass. asInterface returns the
 * local object for a binder in this process and wraps any other binder in a proxy.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UserProfileSettingListener extends IInterface {
    void onChanged(long switchBitMask);

    void onReset();

    public static abstract class UserProfileSettingListenerStub extends Binder implements UserProfileSettingListener {
        public UserProfileSettingListenerStub() {
            // Registering here lets queryLocalInterface find this object, so same-process callers
            // skip the proxy.
            attachInterface(this, "io.rong.imlib.UserProfileSettingListener");
        }

        /**
         * A null binder gives null. A matching local object is returned as is, and any other
         * binder is wrapped in a new proxy.
         */
        public static UserProfileSettingListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("io.rong.imlib.UserProfileSettingListener");
            if (iin != null && iin instanceof UserProfileSettingListener) {
                return (UserProfileSettingListener) iin;
            }
            return new UserProfileSettingListenerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Framework descriptor query: the reply carries the descriptor string.
                case INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString("io.rong.imlib.UserProfileSettingListener");
                    return true;
                case 1:
                    // Rejects a parcel whose leading token is not this descriptor before the
                    // payload is read.
                    data.enforceInterface("io.rong.imlib.UserProfileSettingListener");
                    // The mask is read as a 64-bit long, so the sender must write it with
                    // writeLong right after the token.
                    onChanged(data.readLong());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("io.rong.imlib.UserProfileSettingListener");
                    // Reset carries nothing beyond the token.
                    onReset();
                    reply.writeNoException();
                    return true;
                default:
                    // Codes other than 1 and 2 go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class UserProfileSettingListenerProxy implements UserProfileSettingListener {
            private IBinder mRemote;

            UserProfileSettingListenerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onChanged(long switchBitMask) {
            }

            @Override
            public void onReset() {
            }
        }
    }
}
