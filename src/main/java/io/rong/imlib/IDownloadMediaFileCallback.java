package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Download-file callback with codes onStart 1, onFileReady 2, onError 3, onProgress 4, onComplete
 * 5. These codes are independent of declaration order, and the receiving onTransact must use the
 * same numbers.
 */
public interface IDownloadMediaFileCallback extends IInterface
{
  
  void onStart(String paramString)
    throws RemoteException;
  
  void onProgress(int paramInt)
    throws RemoteException;
  
  void onFileReady(String paramString)
    throws RemoteException;
  
  void onError(int paramInt)
    throws RemoteException;
  
  void onComplete()
    throws RemoteException;
  public static abstract class IDownloadMediaFileCallbackStub extends Binder implements IDownloadMediaFileCallback
  {
    /**
     * Proxy for a callback in another process. Each method writes the interface token, then its
     * single argument if any. Each call blocks until the reply arrives.
     */
    private static class IDownloadMediaFileCallbackProxy implements IDownloadMediaFileCallback
    {
      public static IDownloadMediaFileCallback defaultImpl;
      private IBinder remote;
      
      IDownloadMediaFileCallbackProxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      public void onStart(String paramString)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("io.rong.imlib.IDownloadMediaFileCallback");
          localParcel1.writeString(paramString);
          // transact returning false means the remote does not handle code 1. Only then, and only
          // with a fallback set, onStart runs locally.
          if ((this.remote.transact(1, localParcel1, localParcel2, 0)) || (IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl() == null))
          {
            // Rethrows any exception the remote recorded while handling the call.
            localParcel2.readException();
            return;
          }
          IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl().onStart(paramString);
          return;
        }
        finally
        {
          // Both pooled parcels are released even when transact throws.
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      public void onProgress(int paramInt)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("io.rong.imlib.IDownloadMediaFileCallback");
          localParcel1.writeInt(paramInt);
          // Code 4 belongs to onProgress, not 2. Adding or moving methods must keep it.
          if ((this.remote.transact(4, localParcel1, localParcel2, 0)) || (IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl() == null))
          {
            localParcel2.readException();
            return;
          }
          IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl().onProgress(paramInt);
          return;
        }
        finally
        {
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
          localParcel1.writeInterfaceToken("io.rong.imlib.IDownloadMediaFileCallback");
          localParcel1.writeString(paramString);
          // Code 2 is onFileReady, carrying the file path string.
          if ((this.remote.transact(2, localParcel1, localParcel2, 0)) || (IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl() == null))
          {
            localParcel2.readException();
            return;
          }
          IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl().onFileReady(paramString);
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
          localParcel1.writeInterfaceToken("io.rong.imlib.IDownloadMediaFileCallback");
          localParcel1.writeInt(paramInt);
          // Code 3 is onError; only the int error code is sent.
          if ((this.remote.transact(3, localParcel1, localParcel2, 0)) || (IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl() == null))
          {
            localParcel2.readException();
            return;
          }
          IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl().onError(paramInt);
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      public void onComplete()
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("io.rong.imlib.IDownloadMediaFileCallback");
          // onComplete sends only the interface token, with no payload.
          if ((this.remote.transact(5, localParcel1, localParcel2, 0)) || (IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl() == null))
          {
            localParcel2.readException();
            return;
          }
          IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl().onComplete();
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
     * Null means proxies have no local fallback for unhandled codes.
     */
    public static IDownloadMediaFileCallback getDefaultImpl()
    {
      return IDownloadMediaFileCallbackProxy.defaultImpl;
    }
    /**
     * Returns null for a null binder, the registered local object in this process, or otherwise a
     * new proxy.
     */
    public static IDownloadMediaFileCallback asInterface(IBinder binder) {
		  if (binder == null) {
		        return null;
		      }
		      IInterface localIInterface = binder.queryLocalInterface("io.rong.imlib.IDownloadMediaFileCallback");
		      if ((localIInterface != null) && ((localIInterface instanceof IDownloadMediaFileCallback))) {
		        return (IDownloadMediaFileCallback)localIInterface;
		      }
		      return new IDownloadMediaFileCallbackProxy(binder);
	  }
  }
}
