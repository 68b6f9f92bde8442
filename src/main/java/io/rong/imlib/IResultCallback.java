package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.rong.imlib.model.RemoteModelWrap;

/**
 * Single-result callback; the result travels as one RemoteModelWrap, which may be null.
 */
public interface IResultCallback extends IInterface {

	void onResult(RemoteModelWrap paramRemoteModelWrap)
			throws RemoteException;

	public static abstract class IResultCallbackStub extends Binder implements IResultCallback
	{
		private static class IResultCallbackProxy implements IResultCallback {
			public static IResultCallback defaultImpl;
			private IBinder remote;

			IResultCallbackProxy(IBinder paramIBinder) {
				this.remote = paramIBinder;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public void onResult(RemoteModelWrap paramRemoteModelWrap)
					throws RemoteException {
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try {
					localParcel1.writeInterfaceToken("io.rong.imlib.IResultCallback");
					// Writes presence flag 1 followed by the model's fields, or 0 for null. The
					// receiver must read the flag before unparceling.
					if (paramRemoteModelWrap != null) {
						localParcel1.writeInt(1);
						paramRemoteModelWrap.writeToParcel(localParcel1, 0);
					} else {
						localParcel1.writeInt(0);
					}
					// The local fallback is used only when the remote rejects code 1 and
					// defaultImpl is set.
					if ((this.remote.transact(1, localParcel1, localParcel2, 0))
							|| (IResultCallback.IResultCallbackStub
									.getDefaultImpl() == null)) {
						localParcel2.readException();
						return;
					}
					IResultCallback.IResultCallbackStub.getDefaultImpl()
							.onResult(paramRemoteModelWrap);
					return;
				} finally {
					// Both parcels are returned to the pool whatever the outcome.
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}
		}

		public static IResultCallback getDefaultImpl() {
			return IResultCallbackProxy.defaultImpl;
		}

		/**
		 * Returns null for a null binder and the local object when present in this process.
		 * Otherwise it returns a proxy.
		 */
		public static IResultCallback asInterface(IBinder binder) {
			  if (binder == null) {
			        return null;
			      }
			      IInterface localIInterface = binder.queryLocalInterface("io.rong.imlib.IResultCallback");
			      if ((localIInterface != null) && ((localIInterface instanceof IResultCallback))) {
			        return (IResultCallback)localIInterface;
			      }
			      return new IResultCallbackProxy(binder);
		  }
	}
}
