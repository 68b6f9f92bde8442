/*
 * Carries download callbacks for progress, a ready file path and an error code between processes.
 * A sender gets a proxy from asInterface, whose methods write the interface token and one
 * argument. They send code 1 for onFileReady, 2 for onError or 3 for onProgress. The stub's
 * onTransact reads the same argument back and calls the subclass's method. If transact reports the
 * code unhandled and a default implementation is set, the proxy calls that default in-process
 * instead of reading a reply.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadMediaCallback extends IInterface
{
  
   void onProgress(int progress)
    throws RemoteException;
   void onFileReady(String path)
    throws RemoteException;
   void onError(int errorCode)
    throws RemoteException;
  public static abstract class IDownloadMediaCallbackStub extends Binder implements IDownloadMediaCallback
  {
    public IDownloadMediaCallbackStub()
    {
      attachInterface(this, "io.rong.imlib.IDownloadMediaCallback");
    }

    private static class IDownloadMediaCallbackProxy implements IDownloadMediaCallback
    {
      /**
       * Fallback target shared by all proxies, consulted only when transact returns false; while
       * null, the reply is read as for a handled call.
       */
      public static IDownloadMediaCallback defaultImpl;
      private IBinder remote;
      
      IDownloadMediaCallbackProxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      public void onProgress(int progress)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("io.rong.imlib.IDownloadMediaCallback");
          data.writeInt(progress);
          // The condition short-circuits, so a handled transaction never looks at the default;
          // readException rethrows any exception the receiver wrote into the reply.
          if ((this.remote.transact(3, data, reply, 0)) || (IDownloadMediaCallback.IDownloadMediaCallbackStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IDownloadMediaCallback.IDownloadMediaCallbackStub.getDefaultImpl().onProgress(progress);
          return;
        }
        finally
        {
          // Recycled in finally, so both pooled parcels are returned even when transact or
          // readException throws.
          reply.recycle();
          data.recycle();
        }
      }
      
      public void onFileReady(String path)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("io.rong.imlib.IDownloadMediaCallback");
          data.writeString(path);
          if ((this.remote.transact(1, data, reply, 0)) || (IDownloadMediaCallback.IDownloadMediaCallbackStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IDownloadMediaCallback.IDownloadMediaCallbackStub.getDefaultImpl().onFileReady(path);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void onError(int errorCode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("io.rong.imlib.IDownloadMediaCallback");
          data.writeInt(errorCode);
          if ((this.remote.transact(2, data, reply, 0)) || (IDownloadMediaCallback.IDownloadMediaCallbackStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IDownloadMediaCallback.IDownloadMediaCallbackStub.getDefaultImpl().onError(errorCode);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
    
    public static IDownloadMediaCallback getDefaultImpl()
    {
      return IDownloadMediaCallbackProxy.defaultImpl;
    }
    /**
     * Returns the local object when queryLocalInterface finds one registered in this process;
     * otherwise every call goes through a new proxy.
     */
    public static IDownloadMediaCallback asInterface(IBinder binder) {
		  if (binder == null) {
		        return null;
		      }
		      IInterface iin = binder.queryLocalInterface("io.rong.imlib.IDownloadMediaCallback");
		      if ((iin != null) && ((iin instanceof IDownloadMediaCallback))) {
		        return (IDownloadMediaCallback)iin;
		      }
		      return new IDownloadMediaCallbackProxy(binder);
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
      // Replies with the same descriptor the constructor attached, so the two strings must stay
      // equal.
      if (code == INTERFACE_TRANSACTION)
      {
        reply.writeString("io.rong.imlib.IDownloadMediaCallback");
        return true;
      }
      // These codes must match the proxy's table of 1 file ready, 2 error and 3 progress; a
      // mismatch would hand the argument to the wrong method.
      if (code == 1)
      {
        data.enforceInterface("io.rong.imlib.IDownloadMediaCallback");
        onFileReady(data.readString());
        reply.writeNoException();
        return true;
      }
      if (code == 2)
      {
        data.enforceInterface("io.rong.imlib.IDownloadMediaCallback");
        onError(data.readInt());
        reply.writeNoException();
        return true;
      }
      if (code == 3)
      {
        data.enforceInterface("io.rong.imlib.IDownloadMediaCallback");
        onProgress(data.readInt());
        reply.writeNoException();
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }
  }
}
