package com.hp.ifc.types;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.wf.AppSession;

import java.util.Vector;

/**
 * Base of the data types. A subclass registers its display formats in
 * onRegisterDisplayFormats (called on first use) and names its default
 * format; values are formatted as their text unless the subclass formats
 * them.
 */
public abstract class AppAbstractDataType implements IAppDataType
{
	private AppDisplayFormat[] displayFormats;

	private transient Vector registering;

	protected AppAbstractDataType()
	{
	}

	/**
	 * Registers the display formats of the type with registerDisplayFormat.
	 */
	protected void onRegisterDisplayFormats()
	{
	}

	protected void registerDisplayFormat(AppDisplayFormat format)
	{
		format.setDataType(this);
		registering.addElement(format);
	}

	/**
	 * @return the format used when neither attribute nor account choose one;
	 *         the first registered one unless a subclass chooses.
	 */
	protected AppDisplayFormat getDefaultDisplayFormat()
	{
		AppDisplayFormat[] formats = getDisplayFormats();
		return formats.length == 0 ? null : formats[0];
	}

	public synchronized AppDisplayFormat[] getDisplayFormats()
	{
		if (displayFormats == null)
		{
			registering = new Vector();
			onRegisterDisplayFormats();
			AppDisplayFormat[] formats = new AppDisplayFormat[registering.size()];
			registering.copyInto(formats);
			registering = null;
			displayFormats = formats;
		}
		return displayFormats;
	}

	public AppDisplayFormat getDisplayFormat(int index)
	{
		AppDisplayFormat[] formats = getDisplayFormats();
		for (int i = 0; i < formats.length; i++)
		{
			if (formats[i].getIndex() == index)
				return formats[i];
		}
		return null;
	}

	public int getDisplayFormat(AppSession session)
	{
		AppDisplayFormat format = getDefaultDisplayFormat();
		return format == null ? -1 : format.getIndex();
	}

	/**
	 * @return the display format of the attribute, or the one of the type
	 *         for the session when there is no attribute.
	 */
	public int getDisplayFormat(AppAttributeInfo attribute, AppSession session)
	{
		return (attribute == null) ? getDisplayFormat(session) : attribute.getDisplayFormat(session);
	}

	public String getName()
	{
		String name = getClass().getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public boolean getVisible()
	{
		return true;
	}

	public String format(AppSession session, Object value)
	{
		return format(session, value, getDisplayFormat(session));
	}

	public String format(AppSession session, Object value, int displayFormat)
	{
		return toString(value);
	}

	public String toString(Object value)
	{
		return (value == null) ? null : value.toString();
	}

	public Object toObject(AppSession session, Object value)
	{
		return toObject(session, null, value);
	}

	public Object toObject(AppSession session, AppAttributeInfo attribute, Object value)
	{
		return value;
	}

	/**
	 * Every value is valid here; the subclasses check their own values.
	 */
	public void validate(AppSession session, AppAttributeInfo attribute, Object value)
	{
	}
}
