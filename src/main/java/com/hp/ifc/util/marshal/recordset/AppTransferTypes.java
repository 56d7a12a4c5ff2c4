package com.hp.ifc.util.marshal.recordset;

import java.util.Hashtable;

/**
 * The types of recordset fields, and the registry that translates the type
 * codes of a database driver into them.
 */
public final class AppTransferTypes
{
	/** Any value; the type of a field is not known. */
	public static final int VARIANT = 0;
	public static final int BOOLEAN = 1;
	public static final int INTEGER = 2;
	public static final int LONG = 3;
	public static final int DOUBLE = 4;
	public static final int FLOAT = 5;
	/** Date and time. */
	public static final int DATE = 6;
	public static final int STRING = 7;
	/** Long text. */
	public static final int MEMO = 8;

	private static final Hashtable driverCodes = new Hashtable();

	private AppTransferTypes()
	{
	}

	/**
	 * Registers that the driver type code stands for the transfer type.
	 */
	public static void setTypeDriverCode(int transferType, int driverCode)
	{
		driverCodes.put(Integer.valueOf(driverCode), Integer.valueOf(transferType));
	}

	/**
	 * @return the transfer type of the driver type code, or -1 if it is not registered.
	 */
	static int getTransferType(int driverCode)
	{
		Integer type = (Integer) driverCodes.get(Integer.valueOf(driverCode));
		return type == null ? -1 : type.intValue();
	}
}
