package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder listener with a single no-argument event, sent with transaction code 1.
 */
public interface IConversationListener extends IInterface
{
  
  public static abstract class IConversationListenerStub extends Binder implements IConversationListener
  {

    
    
    public static IConversationListener asInterface(IBinder binder) {
	  if( binder ==null)
      {
          return null;
      }
      IInterface localIInterface = binder.queryLocalInterface("io.rong.imlib.IConversationListener");
      if((localIInterface != null) && ((localIInterface instanceof IConversationListener)))
      {
          return (IConversationListener)localIInterface;
      }
      return new IConversationListenerProxy(binder);
    }
    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Registering the descriptor lets asInterface return this object directly in the same process,
     * without a proxy.
     */
    public IConversationListenerStub()
    {
      attachInterface(this, "io.rong.imlib.IConversationListener");
    }
    
    
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      if(paramInt1 == 1){
    	  paramParcel1.enforceInterface("io.rong.imlib.IConversationListener");
    	  onConversationEvent();
    	  paramParcel2.writeNoException();
          return true;
      }
      switch (paramInt1)
      {
      default: 
        return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      // IBinder.INTERFACE_TRANSACTION; the reply carries only the descriptor.
      case 1598968902: 
        paramParcel2.writeString("io.rong.imlib.IConversationListener");
        return true;
      }
    }       

    private static class IConversationListenerProxy
      implements IConversationListener
    {
      private IBinder remote;
      
      IConversationListenerProxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }

      /**
       * onConversationEvent declares no RemoteException, so this method catches it and a failed
       * transaction never reaches the caller. The result of transact is ignored, and there is no
       * defaultImpl fallback.
       */
      public void onConversationEvent()
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("io.rong.imlib.IConversationListener");
          this.remote.transact(1, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        catch (RemoteException e)
        {
          // the remote listener is gone; there is nobody left to notify
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
    }
  }

	void onConversationEvent();
}
