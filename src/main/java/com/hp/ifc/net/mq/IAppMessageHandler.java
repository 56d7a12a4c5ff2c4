package com.hp.ifc.net.mq;

/**
 * Receives the messages of the message queue it subscribed to
 * (AppMessageQueueReader.subscribe).
 */
public interface IAppMessageHandler
{
	public void handleMessage(IAppMessage message);
}
