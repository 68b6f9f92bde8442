/*
 * Returns one RemoteModelWrap result from a remote operation across processes. The proxy sends
 * code 1 carrying the interface token, a 1/0 presence flag and, for a non-null result, its parcel
 * form. The stub reads the flag, rebuilds the result via CREATOR only when the flag is non-zero,
 * then calls onResult. A handled transaction ends with readException; an unhandled one goes to the
 * static default implementation when one is set.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.rong.imlib.model.RemoteModelWrap;

public interface IResultCallback extends IInterface {

	void onResult(RemoteModelWrap result)
			throws RemoteException;

	public static abstract class IResultCallbackStub extends Binder implements IResultCallback
	{
		public IResultCallbackStub() {
			attachInterface(this, "io.rong.imlib.IResultCallback");
		}

		private static class IResultCallbackProxy implements IResultCallback {
			public static IResultCallback defaultImpl;
			private IBinder remote;

			IResultCallbackProxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public void onResult(RemoteModelWrap result)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("io.rong.imlib.IResultCallback");
					// The flag comes first so the receiver knows whether parcel data follows it.
					if (result != null) {
						data.writeInt(1);
						result.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// Short-circuit: the default is looked up only when transact returns false.
					if ((this.remote.transact(1, data, reply, 0))
							|| (IResultCallback.IResultCallbackStub
									.getDefaultImpl() == null)) {
						reply.readException();
						return;
					}
					IResultCallback.IResultCallbackStub.getDefaultImpl()
							.onResult(result);
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		public static IResultCallback getDefaultImpl() {
			return IResultCallbackProxy.defaultImpl;
		}

		public static IResultCallback asInterface(IBinder binder) {
			  if (binder == null) {
			        return null;
			      }
			      IInterface iin = binder.queryLocalInterface("io.rong.imlib.IResultCallback");
			      if ((iin != null) && ((iin instanceof IResultCallback))) {
			        return (IResultCallback)iin;
			      }
			      return new IResultCallbackProxy(binder);
		  }

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString("io.rong.imlib.IResultCallback");
				return true;
			}
			if (code == 1) {
				data.enforceInterface("io.rong.imlib.IResultCallback");
				// A zero flag means the sender passed null; any other value means the object's
				// parcel data follows.
				RemoteModelWrap result = data.readInt() != 0 ? RemoteModelWrap.CREATOR.createFromParcel(data) : null;
				onResult(result);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
	}
}
