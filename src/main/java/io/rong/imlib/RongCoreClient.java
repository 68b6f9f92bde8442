/*
 * Abstract client entry point. getInstance returns whatever RongCoreClientImpl.getInstance
 * returns. Subclasses supply connection status, current user id and message sending, and
 * getSdkVersion returns a fixed string.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public abstract class RongCoreClient {



	public static RongCoreClient getInstance() {
		return RongCoreClientImpl.getInstance();
	}
	
	
	public static String getSdkVersion()
	{
		return "5.3.1.50";
	}

	public abstract IRongCoreListener.ConnectionStatusListener.ConnectionStatus getConnectionStatus();

	public abstract String getCurrentUserId();

	public abstract void sendMessage(Message message, String content, String data, MessageCallback callback);
}
