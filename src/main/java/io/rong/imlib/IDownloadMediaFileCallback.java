/*
 * Defines a five-step download callback that can cross process boundaries: onStart with an id,
 * onProgress, onFileReady with a path, onError with a code and onComplete with nothing. A proxy
 * from asInterface sends each call as the interface token plus at most one argument under its own
 * code. The stub's onTransact reverses this and dispatches to the subclass. The codes are 1 start,
 * 2 file ready, 3 error, 4 progress and 5 complete, and both sides must use the same table. When
 * transact returns false, the proxy hands the call to a static default implementation if one is
 * set.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadMediaFileCallback extends IInterface
{
  
  void onStart(String id)
    throws RemoteException;
  
  void onProgress(int progress)
    throws RemoteException;
  
  void onFileReady(String path)
    throws RemoteException;
  
  void onError(int errorCode)
    throws RemoteException;
  
  void onComplete()
    throws RemoteException;
  public static abstract class IDownloadMediaFileCallbackStub extends Binder implements IDownloadMediaFileCallback
  {
    public IDownloadMediaFileCallbackStub()
    {
      // Registers this object under the descriptor so queryLocalInterface in the same process
      // returns it directly.
      attachInterface(this, "io.rong.imlib.IDownloadMediaFileCallback");
    }

    private static class IDownloadMediaFileCallbackProxy implements IDownloadMediaFileCallback
    {
      /**
       * Shared by every proxy instance and read only through getDefaultImpl; null means no
       * in-process fallback.
       */
      public static IDownloadMediaFileCallback defaultImpl;
      private IBinder remote;
      
      IDownloadMediaFileCallbackProxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      public void onStart(String id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("io.rong.imlib.IDownloadMediaFileCallback");
          data.writeString(id);
          // Short-circuit: a true result from transact skips the default lookup; the default is
          // used only when transact returns false and one is set.
          if ((this.remote.transact(1, data, reply, 0)) || (IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl().onStart(id);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void onProgress(int progress)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("io.rong.imlib.IDownloadMediaFileCallback");
          data.writeInt(progress);
          // Progress travels under code 4 although it is declared second; the codes follow the
          // table, not declaration order.
          if ((this.remote.transact(4, data, reply, 0)) || (IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl().onProgress(progress);
          return;
        }
        finally
        {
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
          data.writeInterfaceToken("io.rong.imlib.IDownloadMediaFileCallback");
          data.writeString(path);
          if ((this.remote.transact(2, data, reply, 0)) || (IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl().onFileReady(path);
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
          data.writeInterfaceToken("io.rong.imlib.IDownloadMediaFileCallback");
          data.writeInt(errorCode);
          if ((this.remote.transact(3, data, reply, 0)) || (IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl().onError(errorCode);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void onComplete()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("io.rong.imlib.IDownloadMediaFileCallback");
          // Only the token is written, so the stub's branch for code 5 reads nothing after
          // enforceInterface.
          if ((this.remote.transact(5, data, reply, 0)) || (IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.getDefaultImpl().onComplete();
          return;
        }
        finally
        {
          // Recycled in finally so both pooled parcels are returned even when transact or
          // readException throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
    
    public static IDownloadMediaFileCallback getDefaultImpl()
    {
      return IDownloadMediaFileCallbackProxy.defaultImpl;
    }
    /**
     * A null binder yields null; a local match is returned as is, so same-process callers skip
     * marshalling.
     */
    public static IDownloadMediaFileCallback asInterface(IBinder binder) {
		  if (binder == null) {
		        return null;
		      }
		      IInterface iin = binder.queryLocalInterface("io.rong.imlib.IDownloadMediaFileCallback");
		      if ((iin != null) && ((iin instanceof IDownloadMediaFileCallback))) {
		        return (IDownloadMediaFileCallback)iin;
		      }
		      return new IDownloadMediaFileCallbackProxy(binder);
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
      // Answers the descriptor query with the string the constructor attached.
      if (code == INTERFACE_TRANSACTION)
      {
        reply.writeString("io.rong.imlib.IDownloadMediaFileCallback");
        return true;
      }
      // Each branch verifies the token before reading arguments, then writes a no-exception header
      // so the proxy's readException returns normally.
      if (code == 1)
      {
        data.enforceInterface("io.rong.imlib.IDownloadMediaFileCallback");
        onStart(data.readString());
        reply.writeNoException();
        return true;
      }
      if (code == 2)
      {
        data.enforceInterface("io.rong.imlib.IDownloadMediaFileCallback");
        onFileReady(data.readString());
        reply.writeNoException();
        return true;
      }
      if (code == 3)
      {
        data.enforceInterface("io.rong.imlib.IDownloadMediaFileCallback");
        onError(data.readInt());
        reply.writeNoException();
        return true;
      }
      if (code == 4)
      {
        data.enforceInterface("io.rong.imlib.IDownloadMediaFileCallback");
        onProgress(data.readInt());
        reply.writeNoException();
        return true;
      }
      if (code == 5)
      {
        data.enforceInterface("io.rong.imlib.IDownloadMediaFileCallback");
        onComplete();
        reply.writeNoException();
        return true;
      }
      // Codes other than 1–5 and the descriptor query are passed to Binder's own handling.
      return super.onTransact(code, data, reply, flags);
    }
  }
}
