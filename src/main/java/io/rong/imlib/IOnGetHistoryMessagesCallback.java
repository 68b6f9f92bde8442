package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.rong.imlib.model.RemoteModelWrap;

public interface IOnGetHistoryMessagesCallback extends IInterface
{
  void onHistoryMessages(RemoteModelWrap paramRemoteModelWrap)
    throws RemoteException;
  
  public static abstract class IOnGetHistoryMessagesCallbackStub
    extends Binder
    implements IOnGetHistoryMessagesCallback
  {
    private static class IOnGetHistoryMessagesCallbackProxy
      implements IOnGetHistoryMessagesCallback
    {
      public static IOnGetHistoryMessagesCallback defaultImpl;
      private IBinder remote;
      
      IOnGetHistoryMessagesCallbackProxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      public void onHistoryMessages(RemoteModelWrap paramRemoteModelWrap)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("io.rong.imlib.OnGetHistoryMessagesCallback");
          // A presence flag comes before the model: 1 followed by its fields, or 0 for null. The
          // reader must check the flag before unparceling.
          if (paramRemoteModelWrap != null)
          {
            localParcel1.writeInt(1);
            paramRemoteModelWrap.writeToParcel(localParcel1, 0);
          }
          else
          {
            localParcel1.writeInt(0);
          }
          // Code 1 is the only transaction. defaultImpl is used only when transact reports the
          // code as unhandled.
          if ((this.remote.transact(1, localParcel1, localParcel2, 0)) || (IOnGetHistoryMessagesCallback.IOnGetHistoryMessagesCallbackStub.getDefaultImpl() == null))
          {
            localParcel2.readException();
            return;
          }
          IOnGetHistoryMessagesCallback.IOnGetHistoryMessagesCallbackStub.getDefaultImpl().onHistoryMessages(paramRemoteModelWrap);
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
    
    @Override
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      switch (paramInt1)
      {
      case IBinder.INTERFACE_TRANSACTION:
        paramParcel2.writeString("io.rong.imlib.OnGetHistoryMessagesCallback");
        return true;
      case 1:
        paramParcel1.enforceInterface("io.rong.imlib.OnGetHistoryMessagesCallback");
        RemoteModelWrap localRemoteModelWrap = null;
        if (paramParcel1.readInt() != 0) {
          localRemoteModelWrap = RemoteModelWrap.CREATOR.createFromParcel(paramParcel1);
        }
        onHistoryMessages(localRemoteModelWrap);
        paramParcel2.writeNoException();
        return true;
      }
      return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
    }
    
    public static IOnGetHistoryMessagesCallback getDefaultImpl()
    {
      return IOnGetHistoryMessagesCallbackProxy.defaultImpl;
    }
    
    public static IOnGetHistoryMessagesCallback asInterface(IBinder binder) {
		  if (binder == null) {
		        return null;
		      }
		      IInterface localIInterface = binder.queryLocalInterface("io.rong.imlib.OnGetHistoryMessagesCallback");
		      if ((localIInterface != null) && ((localIInterface instanceof IOnGetHistoryMessagesCallback))) {
		        return (IOnGetHistoryMessagesCallback)localIInterface;
		      }
		      return new IOnGetHistoryMessagesCallbackProxy(binder);
	  }
  }
}
