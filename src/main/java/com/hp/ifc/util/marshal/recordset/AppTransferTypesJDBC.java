package com.hp.ifc.util.marshal.recordset;

import com.hp.ifc.util.AppLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Transfer types of a JDBC driver. The driver's type codes are the int
 * constants of the type library class named by typeLibName (java.sql.Types
 * unless a subclass names its own); initTypes() registers them in
 * AppTransferTypes.
 */
public class AppTransferTypesJDBC
{
	protected static String typeLibName = "java.sql.Types"; //$NON-NLS-1$

	protected static Class typeLib;

	public AppTransferTypesJDBC()
	{
		try
		{
			typeLib = Class.forName(typeLibName);
		}
		catch (ClassNotFoundException e)
		{
			AppLog.log("Data Access", e); //$NON-NLS-1$
			throw new RuntimeException("Type library not found: " + typeLibName); //$NON-NLS-1$
		}
		initTypes();
	}

	/**
	 * Registers the codes of the standard JDBC types.
	 */
	public void initTypes()
	{
		AppTransferTypes.setTypeDriverCode(AppTransferTypes.BOOLEAN, java.sql.Types.BIT);
		AppTransferTypes.setTypeDriverCode(AppTransferTypes.BOOLEAN, java.sql.Types.BOOLEAN);
		AppTransferTypes.setTypeDriverCode(AppTransferTypes.INTEGER, java.sql.Types.SMALLINT);
		AppTransferTypes.setTypeDriverCode(AppTransferTypes.INTEGER, java.sql.Types.INTEGER);
		AppTransferTypes.setTypeDriverCode(AppTransferTypes.LONG, java.sql.Types.BIGINT);
		AppTransferTypes.setTypeDriverCode(AppTransferTypes.DOUBLE, java.sql.Types.NUMERIC);
		AppTransferTypes.setTypeDriverCode(AppTransferTypes.DOUBLE, java.sql.Types.DECIMAL);
		AppTransferTypes.setTypeDriverCode(AppTransferTypes.DOUBLE, java.sql.Types.DOUBLE);
		AppTransferTypes.setTypeDriverCode(AppTransferTypes.FLOAT, java.sql.Types.FLOAT);
		AppTransferTypes.setTypeDriverCode(AppTransferTypes.FLOAT, java.sql.Types.REAL);
		AppTransferTypes.setTypeDriverCode(AppTransferTypes.DATE, java.sql.Types.DATE);
		AppTransferTypes.setTypeDriverCode(AppTransferTypes.DATE, java.sql.Types.TIMESTAMP);
		AppTransferTypes.setTypeDriverCode(AppTransferTypes.STRING, java.sql.Types.CHAR);
		AppTransferTypes.setTypeDriverCode(AppTransferTypes.STRING, java.sql.Types.VARCHAR);
		AppTransferTypes.setTypeDriverCode(AppTransferTypes.MEMO, java.sql.Types.LONGVARCHAR);
		AppTransferTypes.setTypeDriverCode(AppTransferTypes.MEMO, java.sql.Types.CLOB);
	}

	/**
	 * Prints the type library constant of the code with its transfer type.
	 */
	public void printExternalType(int code)
	{
		String name = "?"; //$NON-NLS-1$
		Field[] fields = typeLib.getFields();
		for (int i = 0; i < fields.length; i++)
		{
			try
			{
				if (Modifier.isStatic(fields[i].getModifiers()) && fields[i].getType() == int.class && fields[i].getInt(null) == code)
					name = fields[i].getName();
			}
			catch (IllegalAccessException e)
			{
			}
		}
		System.out.println(name + "\t" + code + "\t" + AppTransferTypes.getTransferType(code)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Prints every constant of the type library with its transfer type.
	 */
	public void listTypes()
	{
		System.out.println("Listing:\tname\texternal\tinternal code"); //$NON-NLS-1$
		Field[] fields = typeLib.getFields();
		for (int i = 0; i < fields.length; i++)
		{
			try
			{
				if (Modifier.isStatic(fields[i].getModifiers()) && fields[i].getType() == int.class)
					printExternalType(fields[i].getInt(null));
			}
			catch (IllegalAccessException e)
			{
			}
		}
	}
}
