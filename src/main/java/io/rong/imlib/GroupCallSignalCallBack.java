/*
 * Binder interface that declares no calls. Stub's single method, asInterface, adapts an IBinder to
 * this type, and Proxy stores the remote binder so that asBinder can hand it back.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface GroupCallSignalCallBack extends IInterface {
    abstract class Stub extends Binder implements GroupCallSignalCallBack {

        public static GroupCallSignalCallBack asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("io.rong.imlib.IGroupCallSignalCallBack");
                // A null binder maps to null. An object in the same process that implements the
                // interface is used as it is, and every other binder is wrapped in a new Proxy.
                return (GroupCallSignalCallBack)(iin != null && iin instanceof GroupCallSignalCallBack?(GroupCallSignalCallBack)iin: new GroupCallSignalCallBack.Stub.Proxy(obj));
            }
        }

        private static class Proxy implements GroupCallSignalCallBack {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
