/*
 * Binder interface with no callback methods. asInterface returns a matching local object found
 * under the descriptor, or else wraps the binder in a proxy that only returns that binder from
 * asBinder.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface GetMessageReaderCallback extends IInterface {
    public static abstract class GetMessageReaderCallbackStub extends Binder implements GetMessageReaderCallback {
        public static GetMessageReaderCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // The lookup succeeds only when an object in this process was registered under exactly
            // this descriptor.
            IInterface iin = binder.queryLocalInterface("io.rong.imlib.IGetMessageReaderCallback");
            if (iin != null && iin instanceof GetMessageReaderCallback) {
                return (GetMessageReaderCallback) iin;
            }
            return new GetMessageReaderCallbackProxy(binder);
        }

        private static class GetMessageReaderCallbackProxy implements GetMessageReaderCallback {
            private IBinder remote;

            GetMessageReaderCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
