package com.hp.ifc.types;

import com.hp.ifc.wf.AppSession;

/**
 * Passwords: texts that are kept as entered and shown masked.
 */
public class AppPassword extends AppText
{
	private static final String MASK = "********"; //$NON-NLS-1$

	protected AppPassword()
	{
	}

	/**
	 * @return a mask for a password that is set, never the password.
	 */
	public String format(AppSession session, Object value, int displayFormat)
	{
		if (value == null)
			return null;
		return (value.toString().length() == 0) ? "" : MASK; //$NON-NLS-1$
	}
}
