package com.hp.ifc.types;

/**
 * Numbers with decimals, kept as Float values.
 */
public class AppFloat extends AppAbstractNumber
{
	protected AppFloat()
	{
	}

	public Class getJavaType()
	{
		return Float.class;
	}

	protected Number toNumber(double value)
	{
		return Float.valueOf((float) value);
	}
}
