/*
 * Delivers a batch of history messages, wrapped in a RemoteModelWrap, from one process to another.
 * The proxy writes the interface token, a presence flag and, for a non-null argument, the object's
 * parcel form, then sends code 1. The stub reads the flag and rebuilds the object through CREATOR
 * only when the flag is non-zero, so null arrives as null. The descriptor
 * io.rong.imlib.OnGetHistoryMessagesCallback differs from the interface name and must stay
 * identical in the constructor, proxy, stub and asInterface.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.rong.imlib.model.RemoteModelWrap;

public interface IOnGetHistoryMessagesCallback extends IInterface
{
  void onHistoryMessages(RemoteModelWrap messages)
    throws RemoteException;
  
  public static abstract class IOnGetHistoryMessagesCallbackStub
    extends Binder
    implements IOnGetHistoryMessagesCallback
  {
    public IOnGetHistoryMessagesCallbackStub()
    {
      attachInterface(this, "io.rong.imlib.OnGetHistoryMessagesCallback");
    }

    private static class IOnGetHistoryMessagesCallbackProxy
      implements IOnGetHistoryMessagesCallback
    {
      public static IOnGetHistoryMessagesCallback defaultImpl;
      private IBinder remote;
      
      IOnGetHistoryMessagesCallbackProxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      public void onHistoryMessages(RemoteModelWrap messages)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("io.rong.imlib.OnGetHistoryMessagesCallback");
          if (messages != null)
          {
            // The 1/0 flag goes first so the receiver knows whether parcel data follows; this
            // write order must match the read order in onTransact.
            data.writeInt(1);
            messages.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // A handled transaction reads the reply header; an unhandled one goes to the default
          // implementation when one is set.
          if ((this.remote.transact(1, data, reply, 0)) || (IOnGetHistoryMessagesCallback.IOnGetHistoryMessagesCallbackStub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IOnGetHistoryMessagesCallback.IOnGetHistoryMessagesCallbackStub.getDefaultImpl().onHistoryMessages(messages);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      // The descriptor query is answered with the same string the constructor registered.
      case IBinder.INTERFACE_TRANSACTION:
        reply.writeString("io.rong.imlib.OnGetHistoryMessagesCallback");
        return true;
      case 1:
        data.enforceInterface("io.rong.imlib.OnGetHistoryMessagesCallback");
        RemoteModelWrap messages = null;
        // Flag 0 means the sender passed null and wrote nothing more, so messages stays null.
        if (data.readInt() != 0) {
          messages = RemoteModelWrap.CREATOR.createFromParcel(data);
        }
        onHistoryMessages(messages);
        reply.writeNoException();
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }
    
    public static IOnGetHistoryMessagesCallback getDefaultImpl()
    {
      return IOnGetHistoryMessagesCallbackProxy.defaultImpl;
    }
    
    public static IOnGetHistoryMessagesCallback asInterface(IBinder binder) {
		  if (binder == null) {
		        return null;
		      }
		      // Uses the descriptor the constructor attached; any other string would never find
		      // the local object.
		      IInterface iin = binder.queryLocalInterface("io.rong.imlib.OnGetHistoryMessagesCallback");
		      if ((iin != null) && ((iin instanceof IOnGetHistoryMessagesCallback))) {
		        return (IOnGetHistoryMessagesCallback)iin;
		      }
		      return new IOnGetHistoryMessagesCallbackProxy(binder);
	  }

    @Override
    public IBinder asBinder()
    {
      return this;
    }
  }
}
