package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Delivers raw signaling bytes in a single transaction with code 1.
 */
public interface IRTCSignalingCallback extends IInterface
{
   void onSignalingReceived(byte[] paramArrayOfByte)
    throws RemoteException;
  public static abstract class IRTCSignalingCallbackStub extends Binder implements IRTCSignalingCallback
  {
    private static class IRTCSignalingCallbackProxy implements IRTCSignalingCallback
    {
      public static IRTCSignalingCallback defaultImpl;
      private IBinder remote;
      
      IRTCSignalingCallbackProxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      public void onSignalingReceived(byte[] paramArrayOfByte)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("io.rong.imlib.IRTCSignalingCallback");
          // Writes the array with a length prefix, and a null array as length -1. The receiver
          // must read it back with Parcel's matching byte-array reader.
          localParcel1.writeByteArray(paramArrayOfByte);
          // The local fallback runs only if the remote rejects code 1 and defaultImpl is set.
          if ((this.remote.transact(1, localParcel1, localParcel2, 0)) || (IRTCSignalingCallback.IRTCSignalingCallbackStub.getDefaultImpl() == null))
          {
            localParcel2.readException();
            return;
          }
          IRTCSignalingCallback.IRTCSignalingCallbackStub.getDefaultImpl().onSignalingReceived(paramArrayOfByte);
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
    
    public static IRTCSignalingCallback getDefaultImpl()
    {
      return IRTCSignalingCallbackProxy.defaultImpl;
    }
    /**
     * Returns null for a null binder, the in-process object when registered, or otherwise a new
     * proxy.
     */
    public static IRTCSignalingCallback asInterface(IBinder binder) {
		  if (binder == null) {
		        return null;
		      }
		      IInterface localIInterface = binder.queryLocalInterface("io.rong.imlib.IRTCSignalingCallback");
		      if ((localIInterface != null) && ((localIInterface instanceof IRTCSignalingCallback))) {
		        return (IRTCSignalingCallback)localIInterface;
		      }
		      return new IRTCSignalingCallbackProxy(binder);
	  }

  }
}
