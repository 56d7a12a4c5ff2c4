package com.hp.ifc.net.mq;

import com.hp.ifc.util.AppLog;

import java.util.Vector;

/**
 * Hands the messages of the queue to the handlers of this process that
 * subscribed to it.
 */
public final class AppMessageQueueReader
{
	private static final Vector handlers = new Vector();

	private AppMessageQueueReader()
	{
	}

	/**
	 * The handler receives every message sent from now on.
	 */
	public static void subscribe(IAppMessageHandler handler)
	{
		if (!handlers.contains(handler))
			handlers.addElement(handler);
	}

	/**
	 * Hands a message to every handler; a handler that fails is logged and
	 * does not keep the message from the others.
	 */
	static void deliver(IAppMessage message)
	{
		Object[] current = handlers.toArray();
		for (int i = 0; i < current.length; i++)
		{
			try
			{
				((IAppMessageHandler) current[i]).handleMessage(message);
			}
			catch (Throwable t)
			{
				AppLog.log("MQ", t); //$NON-NLS-1$
			}
		}
	}
}
