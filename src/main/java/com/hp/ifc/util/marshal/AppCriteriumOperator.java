package com.hp.ifc.util.marshal;

/**
 * An operator of a criterium (see AppCriteriumOperatorEnum) for values of
 * one primitive type.
 */
public class AppCriteriumOperator
{
	/** The operator code. */
	public final int value;

	private final int primitiveType;

	AppCriteriumOperator(int primitiveType, int value)
	{
		this.primitiveType = primitiveType;
		this.value = value;
	}

	/**
	 * @return the name of the operator (dates read "after", "before" ...).
	 */
	public String toString()
	{
		return AppCriteriumOperatorEnum.getName(primitiveType, value);
	}
}
