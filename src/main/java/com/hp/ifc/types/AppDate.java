package com.hp.ifc.types;

import com.hp.ifc.rep.AppDisplayFormat;

/**
 * Date values without a time of day (OLE dates as Double, UTC, at noon as
 * AppAbstractDate enters them); shown in the short, medium or long date
 * format.
 */
public class AppDate extends AppAbstractDate
{
	protected AppDate()
	{
	}

	protected void onRegisterDisplayFormats()
	{
		// short date
		registerDisplayFormat(8007, 281479165379052L);
		// medium date
		registerDisplayFormat(8008, 281479165379056L);
		// long date
		registerDisplayFormat(8004, 281479165379060L);
	}

	protected AppDisplayFormat getDefaultDisplayFormat()
	{
		return getDisplayFormat(8007);
	}
}
