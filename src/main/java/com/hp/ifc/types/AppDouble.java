package com.hp.ifc.types;

/**
 * Numbers with decimals, kept as Double values.
 */
public class AppDouble extends AppAbstractNumber
{
	protected AppDouble()
	{
	}

	public Class getJavaType()
	{
		return Double.class;
	}

	protected Number toNumber(double value)
	{
		return Double.valueOf(value);
	}
}
