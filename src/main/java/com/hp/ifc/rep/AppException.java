package com.hp.ifc.rep;

import com.hp.ifc.types.AppOID;

/**
 * Application exception. Created by AppMsg.create it carries a message id
 * with its context and parameters, encoded in the message, and shows the
 * message text of the dictionary; created with a text it shows that text.
 */
public class AppException extends RuntimeException
{
	static final long serialVersionUID = -3089458312474930451L;

	/** The attribute the failure is about, set by the catcher. */
	public AppOID atrID;

	/** The item the failure is about, set by the catcher. */
	public AppOID appOID;

	public AppException(String message)
	{
		super(message);
	}

	/**
	 * An exception with the message of the id (as AppMsg.create).
	 */
	public AppException(long messageId)
	{
		super(AppMsg.create(messageId).encoded());
	}

	/**
	 * @return the message as carried: the encoded message id and parameters, or the text.
	 */
	String encoded()
	{
		return super.getMessage();
	}

	/**
	 * @return the message id (for instance 18: the item was changed by
	 *         another user), 0 for an exception created with a text.
	 */
	public long getId()
	{
		return decode(null).getId();
	}

	/**
	 * @return the attributes the message is about, or null.
	 */
	public AppOID[] getAttributeContext()
	{
		return decode(null).getAttributeContext();
	}

	/**
	 * @return the parameter of the message at the index (0 or 1), or null.
	 */
	public Object getParameter(int index)
	{
		AppMsg msg = decode(null);
		return index == 0 ? msg.getParam1() : (index == 1 ? msg.getParam2() : null);
	}

	/**
	 * Throws this exception again.
	 */
	public void rethrow()
	{
		throw this;
	}

	/**
	 * @return the message text in the default dictionary.
	 */
	public String getMessage()
	{
		return getMessage(null);
	}

	/**
	 * @return the message text in the given dictionary (the default one for null).
	 */
	public String getMessage(AppDictionary dictionary)
	{
		if (super.getMessage() == null)
			return null;
		return decode(dictionary).toString();
	}

	private AppMsg decode(AppDictionary dictionary)
	{
		return new AppMsg(dictionary, new RuntimeException(super.getMessage()));
	}
}
