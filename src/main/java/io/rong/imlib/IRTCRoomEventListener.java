/*
 * Binder wrapper for a room-event listener type that declares no methods. asInterface prefers a
 * local instance registered under the descriptor. Failing that, it returns a proxy that only
 * stores the remote binder and returns it from asBinder.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IRTCRoomEventListener extends IInterface
{
  
  
  public static abstract class IRTCRoomEventListenerStub extends Binder implements IRTCRoomEventListener
  {
    private static class IRTCRoomEventListenerProxy implements IRTCRoomEventListener
    {
      private IBinder remote;

      IRTCRoomEventListenerProxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }

    }

	/**
	 * A null binder gives null; a same-process match is returned cast instead of proxied.
	 */
	public static IRTCRoomEventListener asInterface(IBinder binder) {
			  if (binder == null) {
			        return null;
			      }
			      IInterface iin = binder.queryLocalInterface("io.rong.imlib.IRTCRoomEventListener");
			      if ((iin != null) && ((iin instanceof IRTCRoomEventListener))) {
			        return (IRTCRoomEventListener)iin;
			      }
			      return new IRTCRoomEventListenerProxy(binder);
		  }

  }
}
