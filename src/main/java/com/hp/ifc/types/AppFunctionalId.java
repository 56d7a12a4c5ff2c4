package com.hp.ifc.types;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.wf.AppSession;

/**
 * The functional id of an item (system type 372965382): the number users
 * see, handed out by the server's id generator (Long values).
 */
public class AppFunctionalId extends AppInteger
{
	protected AppFunctionalId()
	{
	}

	public int getMaxLength()
	{
		return 19;
	}

	public int getSystemType()
	{
		return 372965382;
	}

	public Class getJavaType()
	{
		return Long.class;
	}

	public Object toObject(AppSession session, AppAttributeInfo attribute, Object value)
	{
		if (value instanceof Number)
			return Long.valueOf(((Number) value).longValue());
		if (value instanceof String && ((String) value).trim().length() > 0)
		{
			try
			{
				return Long.valueOf(((String) value).trim());
			}
			catch (NumberFormatException e)
			{
				throw new AppException("Not an id number: " + value); //$NON-NLS-1$
			}
		}
		return super.toObject(session, attribute, value);
	}
}
