/*
 * Binder wrapper for a heartbeat listener type that declares no methods of its own. asInterface
 * returns a local object of this type when queryLocalInterface finds one. Otherwise it builds a
 * proxy whose only behavior is handing back the wrapped binder.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IRTCHeartbeatListenerEx extends IInterface
{
  
  
  public static abstract class IRTCHeartbeatListenerExStub extends Binder implements IRTCHeartbeatListenerEx
  {
    private static class IRTCHeartbeatListenerExProxy implements IRTCHeartbeatListenerEx
    {
      private IBinder remote;

      IRTCHeartbeatListenerExProxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }
      
    }

	/**
	 * A null binder gives null; otherwise a found local object of this type wins over a new proxy.
	 */
	public static IRTCHeartbeatListenerEx asInterface(IBinder binder) {
			  if (binder == null) {
			        return null;
			      }
			      IInterface iin = binder.queryLocalInterface("io.rong.imlib.IRTCHeartbeatListenerEx");
			      if ((iin != null) && ((iin instanceof IRTCHeartbeatListenerEx))) {
			        return (IRTCHeartbeatListenerEx)iin;
			      }
			      return new IRTCHeartbeatListenerExProxy(binder);
		  }

  }
}
