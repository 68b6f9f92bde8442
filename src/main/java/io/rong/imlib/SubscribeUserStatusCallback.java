package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * This interface declares no methods, so Proxy offers nothing beyond asBinder.
 */
public interface SubscribeUserStatusCallback extends IInterface {
    abstract class Stub extends Binder implements SubscribeUserStatusCallback {

        public static SubscribeUserStatusCallback asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("io.rong.imlib.ISubscribeUserStatusCallback");
                // Same-process objects are returned directly, and remote binders are wrapped in
                // Proxy. A null binder gives null.
                return (SubscribeUserStatusCallback)(iin != null && iin instanceof SubscribeUserStatusCallback?(SubscribeUserStatusCallback)iin: new SubscribeUserStatusCallback.Stub.Proxy(obj));
            }
        }

        private static class Proxy implements SubscribeUserStatusCallback {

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
