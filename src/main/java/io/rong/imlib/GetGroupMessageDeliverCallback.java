/*
 * Binder interface with no callback methods of its own. asInterface returns the object that
 * queryLocalInterface yields for the descriptor when it implements this type. For any other binder
 * it builds a proxy whose only behavior is handing back the wrapped binder.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface GetGroupMessageDeliverCallback extends IInterface {

    public static abstract class GetGroupMessageDeliverCallbackStub extends Binder implements GetGroupMessageDeliverCallback {
        public static GetGroupMessageDeliverCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // The descriptor string must be the same one the implementing side registers, or every
            // binder ends up in a proxy.
            IInterface iin = binder.queryLocalInterface("io.rong.imlib.IGetGroupMessageDeliverCallback");
            if (iin != null && iin instanceof GetGroupMessageDeliverCallback) {
                return (GetGroupMessageDeliverCallback) iin;
            }
            return new GetGroupMessageDeliverCallbackProxy(binder);
        }

        private static class GetGroupMessageDeliverCallbackProxy implements GetGroupMessageDeliverCallback {
            private IBinder remote;

            GetGroupMessageDeliverCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
