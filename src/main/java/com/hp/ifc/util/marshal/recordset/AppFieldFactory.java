package com.hp.ifc.util.marshal.recordset;

/**
 * Creates the fields of a recordset.
 */
public final class AppFieldFactory
{
	private static final AppFieldFactory instance = new AppFieldFactory();

	private AppFieldFactory()
	{
	}

	public static AppFieldFactory getInstance()
	{
		return instance;
	}

	/**
	 * @param type an AppTransferTypes type
	 * @param name the field name
	 * @param size the defined size (characters of a text field)
	 */
	public AppField createField(int type, String name, int size)
	{
		return new AppField(type, name, size);
	}
}
