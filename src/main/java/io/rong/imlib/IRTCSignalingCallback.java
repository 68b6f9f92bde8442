/*
 * Passes raw signaling bytes between processes in one Binder transaction. The proxy writes the
 * interface token and the byte array and sends code 1. The stub checks the token, rebuilds the
 * array with createByteArray and calls onSignalingReceived. If the transaction is not handled and
 * a default implementation is set, the proxy calls the default locally with the same array.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRTCSignalingCallback extends IInterface
{
   void onSignalingReceived(byte[] signaling)
    throws RemoteException;
  public static abstract class IRTCSignalingCallbackStub extends Binder implements IRTCSignalingCallback
  {
    public IRTCSignalingCallbackStub()
    {
      attachInterface(this, "io.rong.imlib.IRTCSignalingCallback");
    }

    private static class IRTCSignalingCallbackProxy implements IRTCSignalingCallback
    {
      /**
       * Fallback shared by all proxies, consulted only when transact returns false.
       */
      public static IRTCSignalingCallback defaultImpl;
      private IBinder remote;
      
      IRTCSignalingCallbackProxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      public void onSignalingReceived(byte[] signaling)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("io.rong.imlib.IRTCSignalingCallback");
          // writeByteArray records the length before the bytes; a null array is written as a
          // marker, and createByteArray on the stub side returns null for it.
          data.writeByteArray(signaling);
          // Short-circuit: a true result from transact skips the default entirely, and
          // readException rethrows any exception written by the receiver.
          if ((this.remote.transact(1, data, reply, 0)) || (IRTCSignalingCallback.IRTCSignalingCallbackStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IRTCSignalingCallback.IRTCSignalingCallbackStub.getDefaultImpl().onSignalingReceived(signaling);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
    
    public static IRTCSignalingCallback getDefaultImpl()
    {
      return IRTCSignalingCallbackProxy.defaultImpl;
    }
    /**
     * Returns the local object when the binder belongs to this process, so the array is passed
     * without copying through a parcel.
     */
    public static IRTCSignalingCallback asInterface(IBinder binder) {
		  if (binder == null) {
		        return null;
		      }
		      IInterface iin = binder.queryLocalInterface("io.rong.imlib.IRTCSignalingCallback");
		      if ((iin != null) && ((iin instanceof IRTCSignalingCallback))) {
		        return (IRTCSignalingCallback)iin;
		      }
		      return new IRTCSignalingCallbackProxy(binder);
	  }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Replies with the descriptor the constructor attached; the two must stay equal.
      if (code == INTERFACE_TRANSACTION)
      {
        reply.writeString("io.rong.imlib.IRTCSignalingCallback");
        return true;
      }
      if (code == 1)
      {
        data.enforceInterface("io.rong.imlib.IRTCSignalingCallback");
        onSignalingReceived(data.createByteArray());
        reply.writeNoException();
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }
  }
}
