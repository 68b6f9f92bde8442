package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Download callback over Binder. Codes do not follow declaration order: onFileReady 1, onError 2,
 * onProgress 3. The receiving onTransact must use this same mapping.
 */
public interface IDownloadMediaCallback extends IInterface
{
  
   void onProgress(int paramInt)
    throws RemoteException;
   void onFileReady(String paramString)
    throws RemoteException;
   void onError(int paramInt)
    throws RemoteException;
  public static abstract class IDownloadMediaCallbackStub extends Binder implements IDownloadMediaCallback
  {
    private static class IDownloadMediaCallbackProxy implements IDownloadMediaCallback
    {
      public static IDownloadMediaCallback defaultImpl;
      private IBinder remote;
      
      IDownloadMediaCallbackProxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      public void onProgress(int paramInt)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("io.rong.imlib.IDownloadMediaCallback");
          localParcel1.writeInt(paramInt);
          // Code 3 belongs to onProgress here. Reordering the methods must not renumber it.
          if ((this.remote.transact(3, localParcel1, localParcel2, 0)) || (IDownloadMediaCallback.IDownloadMediaCallbackStub.getDefaultImpl() == null))
          {
            // Rethrows any exception the remote wrote into the reply.
            localParcel2.readException();
            return;
          }
          // Reached only when the remote left the code unhandled and a fallback is set.
          IDownloadMediaCallback.IDownloadMediaCallbackStub.getDefaultImpl().onProgress(paramInt);
          return;
        }
        finally
        {
          // Both pooled parcels are released even if transact throws.
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      public void onFileReady(String paramString)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("io.rong.imlib.IDownloadMediaCallback");
          localParcel1.writeString(paramString);
          // Code 1 is onFileReady; the path string is the only payload.
          if ((this.remote.transact(1, localParcel1, localParcel2, 0)) || (IDownloadMediaCallback.IDownloadMediaCallbackStub.getDefaultImpl() == null))
          {
            localParcel2.readException();
            return;
          }
          IDownloadMediaCallback.IDownloadMediaCallbackStub.getDefaultImpl().onFileReady(paramString);
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      public void onError(int paramInt)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("io.rong.imlib.IDownloadMediaCallback");
          localParcel1.writeInt(paramInt);
          // Code 2 is onError; only the int error code is sent.
          if ((this.remote.transact(2, localParcel1, localParcel2, 0)) || (IDownloadMediaCallback.IDownloadMediaCallbackStub.getDefaultImpl() == null))
          {
            localParcel2.readException();
            return;
          }
          IDownloadMediaCallback.IDownloadMediaCallbackStub.getDefaultImpl().onError(paramInt);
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
     * Fallback shared by all proxy methods. Null means an unhandled code simply returns.
     */
    public static IDownloadMediaCallback getDefaultImpl()
    {
      return IDownloadMediaCallbackProxy.defaultImpl;
    }
    /**
     * Returns null for a null binder and the local object when it is in this process. Otherwise it
     * builds a fresh proxy on each call.
     */
    public static IDownloadMediaCallback asInterface(IBinder binder) {
		  if (binder == null) {
		        return null;
		      }
		      IInterface localIInterface = binder.queryLocalInterface("io.rong.imlib.IDownloadMediaCallback");
		      if ((localIInterface != null) && ((localIInterface instanceof IDownloadMediaCallback))) {
		        return (IDownloadMediaCallback)localIInterface;
		      }
		      return new IDownloadMediaCallbackProxy(binder);
	  }
  }
}
