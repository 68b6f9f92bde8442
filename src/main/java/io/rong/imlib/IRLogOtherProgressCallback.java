package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for streaming logs: a line with its level, a progress value, then completion.
 * Each method has a fixed transaction code (onLogLine 1, onProgress 2, onComplete 3), and the
 * proxy and onTransact must use the same mapping.
 */
public interface IRLogOtherProgressCallback extends IInterface {
   
   void onLogLine(String line, int level) throws RemoteException;
   void onProgress(int progress) throws RemoteException;
   void onComplete() throws RemoteException;

  public abstract static class IRLogOtherProgressCallbackStub extends Binder implements IRLogOtherProgressCallback
  {
    /**
     * Proxy used when the callback lives in another process. Each call marshals its arguments and
     * blocks in transact until the reply arrives, because the flags are 0 rather than oneway.
     */
    private static class IRLogOtherProgressCallbackProxy implements IRLogOtherProgressCallback
    {
      public static IRLogOtherProgressCallback defaultImpl;
      private IBinder remote;
      
      IRLogOtherProgressCallbackProxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }

@Override
public void onProgress(int progress) throws RemoteException {
	Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("io.rong.imlib.IRLogOtherProgressCallback");
      localParcel1.writeInt(progress);
      // transact returns false when the other side does not handle the code. Only then, and only
      // if defaultImpl is set, the call is run locally instead.
      if ((this.remote.transact(2, localParcel1, localParcel2, 0)) || (IRLogOtherProgressCallback.IRLogOtherProgressCallbackStub.getDefaultImpl() == null))
      {
        // Rethrows any exception the stub recorded in the reply.
        localParcel2.readException();
        return;
      }
      IRLogOtherProgressCallback.IRLogOtherProgressCallbackStub.getDefaultImpl().onProgress(progress);
      return;
    }
    finally
    {
      // Both pooled parcels are returned even if transact throws.
      localParcel2.recycle();
      localParcel1.recycle();
    }
}

@Override
public void onComplete() throws RemoteException {
	Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("io.rong.imlib.IRLogOtherProgressCallback");
      
      if ((this.remote.transact(3, localParcel1, localParcel2, 0)) || (IRLogOtherProgressCallback.IRLogOtherProgressCallbackStub.getDefaultImpl() == null))
      {
        localParcel2.readException();
        return;
      }
      IRLogOtherProgressCallback.IRLogOtherProgressCallbackStub.getDefaultImpl().onComplete();
      return;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
}

@Override
public void onLogLine(String line, int level) throws RemoteException {
	Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("io.rong.imlib.IRLogOtherProgressCallback");
      // Arguments must be written in the order onTransact reads them: string first, then int.
      localParcel1.writeString(line);
      localParcel1.writeInt(level);
      
      if ((this.remote.transact(1, localParcel1, localParcel2, 0)) || (IRLogOtherProgressCallback.IRLogOtherProgressCallbackStub.getDefaultImpl() == null))
      {
        localParcel2.readException();
        return;
      }
      IRLogOtherProgressCallback.IRLogOtherProgressCallbackStub.getDefaultImpl().onLogLine(line, level);
      return;
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
}


      
    }
    /**
     * A null result means proxies have no local fallback for unhandled codes.
     */
    public static IRLogOtherProgressCallback getDefaultImpl()
    {
      return IRLogOtherProgressCallbackProxy.defaultImpl;
    }
    
    /**
     * Returns null for a null binder. Returns the object itself when it lives in this process
     * under this descriptor. Otherwise returns a new proxy on each call.
     */
    public static IRLogOtherProgressCallback asInterface(IBinder binder) {
		  if (binder == null) {
		        return null;
		      }
		      IInterface localIInterface = binder.queryLocalInterface("io.rong.imlib.IRLogOtherProgressCallback");
		      if ((localIInterface != null) && ((localIInterface instanceof IRLogOtherProgressCallback))) {
		        return (IRLogOtherProgressCallback)localIInterface;
		      }
		      return new IRLogOtherProgressCallbackProxy(binder);
	  }
    public IBinder asBinder()
    {
      return this;
    }
    
    public IRLogOtherProgressCallbackStub()
    {
      // Registering the descriptor lets queryLocalInterface return this object, so same-process
      // callers skip parceling.
      attachInterface(this, "io.rong.imlib.IRLogOtherProgressCallback");
    }
    
    
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      if(paramInt1 == 1){
    	  // Rejects requests whose interface token is not this descriptor.
    	  paramParcel1.enforceInterface("io.rong.imlib.IRLogOtherProgressCallback");
    	  onLogLine(paramParcel1.readString(),paramParcel1.readInt());
    	  paramParcel2.writeNoException();
          return true;
      }else if(paramInt1 == 2){
    	  paramParcel1.enforceInterface("io.rong.imlib.IRLogOtherProgressCallback");
    	  onProgress(paramParcel1.readInt());
    	  paramParcel2.writeNoException();
          return true;
      }else if(paramInt1 == 3){
    	  paramParcel1.enforceInterface("io.rong.imlib.IRLogOtherProgressCallback");
    	  onComplete();
    	  paramParcel2.writeNoException();
          return true;
      }
      switch (paramInt1)
      {
      default: 
        return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      // This value equals IBinder.INTERFACE_TRANSACTION, and the reply carries only the
      // descriptor.
      case 1598968902: 
        paramParcel2.writeString("io.rong.imlib.IRLogOtherProgressCallback");
        return true;
      }
    }
  }
}
