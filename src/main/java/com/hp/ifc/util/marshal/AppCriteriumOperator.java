package com.hp.ifc.util.marshal;

/**
 * An operator of a criterium (see AppCriteriumOperatorEnum) for values of
 * one primitive type.
 */
public class AppCriteriumOperator
{
	/** The operator code. */
	public final int value;

	/** The primitive type of the values. */
	public final int primitiveType;

	/** The label of the operator, 0 for none. */
	public final long labelOID;

	/** Whether the operator needs values (see AppCriteriumOperatorEnum.isRequired). */
	public final boolean required;

	/** Whether the operator applies only to attributes referring to a tree. */
	public final boolean onlyForTree;

	AppCriteriumOperator(int primitiveType, int value)
	{
		this(primitiveType, value, AppCriteriumOperatorEnum.getDefaultLabel(value), AppCriteriumOperatorEnum.isRequired(value));
	}

	public AppCriteriumOperator(int primitiveType, int value, long labelOID, boolean required)
	{
		this.primitiveType = primitiveType;
		this.value = value;
		this.labelOID = labelOID;
		this.required = required;
		this.onlyForTree = false;
	}

	/**
	 * @return the name of the operator (dates read "after", "before" ...).
	 */
	public String toString()
	{
		return AppCriteriumOperatorEnum.getName(primitiveType, value);
	}
}
