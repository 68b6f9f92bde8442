/*
 * Binder interface with no callback methods. asInterface returns a matching local object
 * registered under the descriptor, or else a proxy that only returns the wrapped binder.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface SendReadReceiptMessageCallback extends IInterface {
    public static abstract class SendReadReceiptMessageCallbackStub extends Binder implements SendReadReceiptMessageCallback {
        public static SendReadReceiptMessageCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Only an object registered in this process under exactly this descriptor counts as
            // local; any other binder is wrapped.
            IInterface iin = binder.queryLocalInterface("io.rong.imlib.ISendReadReceiptMessageCallback");
            if (iin != null && iin instanceof SendReadReceiptMessageCallback) {
                return (SendReadReceiptMessageCallback) iin;
            }
            return new SendReadReceiptMessageCallbackProxy(binder);
        }

        private static class SendReadReceiptMessageCallbackProxy implements SendReadReceiptMessageCallback {
            private IBinder remote;

            SendReadReceiptMessageCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
