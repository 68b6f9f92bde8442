/*
 * Streams log lines, progress and a completion signal across a process boundary. The proxy writes
 * the interface token and arguments and sends code 1 for onLogLine (string then int), 2 for
 * onProgress and 3 for onComplete. The stub's onTransact checks the token, reads arguments in the
 * same order and calls the subclass's method. asInterface returns the local stub when the binder
 * lives in this process and wraps the binder in a proxy otherwise. If a transaction is not
 * handled, the proxy passes the call to a static default implementation when one has been set.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRLogOtherProgressCallback extends IInterface {
   
   void onLogLine(String line, int level) throws RemoteException;
   void onProgress(int progress) throws RemoteException;
   void onComplete() throws RemoteException;

  public abstract static class IRLogOtherProgressCallbackStub extends Binder implements IRLogOtherProgressCallback
  {
    private static class IRLogOtherProgressCallbackProxy implements IRLogOtherProgressCallback
    {
      /**
       * Shared fallback for all proxies, used only when transact returns false; null disables it.
       */
      public static IRLogOtherProgressCallback defaultImpl;
      private IBinder remote;
      
      IRLogOtherProgressCallbackProxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }

@Override
public void onProgress(int progress) throws RemoteException {
	Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("io.rong.imlib.IRLogOtherProgressCallback");
      data.writeInt(progress);
      // Short-circuit: a handled transaction reads the reply header, and the default is consulted
      // only when transact returns false.
      if ((this.remote.transact(2, data, reply, 0)) || (IRLogOtherProgressCallback.IRLogOtherProgressCallbackStub.getDefaultImpl() == null))
      {
        reply.readException();
        return;
      }
      IRLogOtherProgressCallback.IRLogOtherProgressCallbackStub.getDefaultImpl().onProgress(progress);
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
}

@Override
public void onComplete() throws RemoteException {
	Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("io.rong.imlib.IRLogOtherProgressCallback");
      
      // No arguments follow the token, so the stub reads nothing more for code 3.
      if ((this.remote.transact(3, data, reply, 0)) || (IRLogOtherProgressCallback.IRLogOtherProgressCallbackStub.getDefaultImpl() == null))
      {
        reply.readException();
        return;
      }
      IRLogOtherProgressCallback.IRLogOtherProgressCallbackStub.getDefaultImpl().onComplete();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
}

@Override
public void onLogLine(String line, int level) throws RemoteException {
	Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("io.rong.imlib.IRLogOtherProgressCallback");
      // The line is written before the level; the stub reads readString then readInt, and swapping
      // either side would misread both values.
      data.writeString(line);
      data.writeInt(level);
      
      if ((this.remote.transact(1, data, reply, 0)) || (IRLogOtherProgressCallback.IRLogOtherProgressCallbackStub.getDefaultImpl() == null))
      {
        reply.readException();
        return;
      }
      IRLogOtherProgressCallback.IRLogOtherProgressCallbackStub.getDefaultImpl().onLogLine(line, level);
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
}


      
    }
    /**
     * Returns the shared fallback, which stays null until assigned.
     */
    public static IRLogOtherProgressCallback getDefaultImpl()
    {
      return IRLogOtherProgressCallbackProxy.defaultImpl;
    }
    
    public static IRLogOtherProgressCallback asInterface(IBinder binder) {
		  if (binder == null) {
		        return null;
		      }
		      IInterface iin = binder.queryLocalInterface("io.rong.imlib.IRLogOtherProgressCallback");
		      if ((iin != null) && ((iin instanceof IRLogOtherProgressCallback))) {
		        return (IRLogOtherProgressCallback)iin;
		      }
		      return new IRLogOtherProgressCallbackProxy(binder);
	  }
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Registers under the descriptor so queryLocalInterface in this process returns this object.
     */
    public IRLogOtherProgressCallbackStub()
    {
      attachInterface(this, "io.rong.imlib.IRLogOtherProgressCallback");
    }
    
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      if(code == 1){
    	  data.enforceInterface("io.rong.imlib.IRLogOtherProgressCallback");
    	  // Java evaluates arguments left to right, so the string is read before the int, matching
    	  // the write order.
    	  onLogLine(data.readString(),data.readInt());
    	  reply.writeNoException();
          return true;
      }else if(code == 2){
    	  data.enforceInterface("io.rong.imlib.IRLogOtherProgressCallback");
    	  onProgress(data.readInt());
    	  reply.writeNoException();
          return true;
      }else if(code == 3){
    	  data.enforceInterface("io.rong.imlib.IRLogOtherProgressCallback");
    	  onComplete();
    	  reply.writeNoException();
          return true;
      }
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      // 1598968902 is IBinder.INTERFACE_TRANSACTION; the reply is the descriptor string.
      case 1598968902: 
        reply.writeString("io.rong.imlib.IRLogOtherProgressCallback");
        return true;
      }
    }
  }
}
