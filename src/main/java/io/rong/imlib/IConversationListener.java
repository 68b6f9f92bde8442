/*
 * Binder plumbing for a listener with one method and no data: calling onConversationEvent on the
 * proxy sends transaction code 1 carrying only the interface token. The receiving stub checks that
 * token and runs its own onConversationEvent. asInterface decides which side a caller talks to. It
 * hands back the local object when the binder lives in this process and wraps the binder in a
 * proxy otherwise. No arguments or results cross the boundary.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IConversationListener extends IInterface
{
  
  public static abstract class IConversationListenerStub extends Binder implements IConversationListener
  {

    
    
    /**
     * A null binder gives null; a local match is returned cast, so same-process calls skip
     * parceling entirely.
     */
    public static IConversationListener asInterface(IBinder binder) {
	  if( binder ==null)
      {
          return null;
      }
      IInterface iin = binder.queryLocalInterface("io.rong.imlib.IConversationListener");
      if((iin != null) && ((iin instanceof IConversationListener)))
      {
          return (IConversationListener)iin;
      }
      return new IConversationListenerProxy(binder);
    }
    public IBinder asBinder()
    {
      return this;
    }

    public IConversationListenerStub()
    {
      attachInterface(this, "io.rong.imlib.IConversationListener");
    }
    
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Code 1 must match the code sent by the proxy's onConversationEvent; enforceInterface
      // rejects parcels written under another descriptor.
      if(code == 1){
    	  data.enforceInterface("io.rong.imlib.IConversationListener");
    	  onConversationEvent();
    	  reply.writeNoException();
          return true;
      }
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      // 1598968902 is the value of IBinder.INTERFACE_TRANSACTION; replying with the descriptor
      // lets the other side identify this interface.
      case 1598968902: 
        reply.writeString("io.rong.imlib.IConversationListener");
        return true;
      }
    }       

    private static class IConversationListenerProxy
      implements IConversationListener
    {
      private IBinder remote;
      
      IConversationListenerProxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }

      public void onConversationEvent()
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("io.rong.imlib.IConversationListener");
          this.remote.transact(1, data, reply, 0);
          reply.readException();
        }
        catch (RemoteException e)
        {
          // the remote listener is gone; there is nobody left to notify
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
    }
  }

	void onConversationEvent();
}
