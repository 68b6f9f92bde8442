/*
 * Binder interface with no call methods of its own. Stub provides only the conversion from IBinder
 * in asInterface, and Proxy only keeps the remote binder, which asBinder returns.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface GetUserStatusCallback extends IInterface {
    abstract class Stub extends Binder implements GetUserStatusCallback {

        public static GetUserStatusCallback asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("io.rong.imlib.IGetUserStatusCallback");
                // Returns null for a null binder, and the local object when one in this process
                // implements the interface. Otherwise it returns a fresh Proxy around the binder.
                return (GetUserStatusCallback)(iin != null && iin instanceof GetUserStatusCallback?(GetUserStatusCallback)iin: new GetUserStatusCallback.Stub.Proxy(obj));
            }
        }

        private static class Proxy implements GetUserStatusCallback {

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
