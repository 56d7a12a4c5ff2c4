package com.hp.ifc.net.mq;

/**
 * The message queue of the servers of an installation. This server is the
 * only member of its installation: a message sent to all members reaches
 * the handlers of this process.
 */
public final class AppMessageQueue
{
	private AppMessageQueue()
	{
	}

	/**
	 * Sends the message to every server of the installation.
	 */
	public static void multicastSend(IAppMessage message)
	{
		AppMessageQueueReader.deliver(message);
	}
}
