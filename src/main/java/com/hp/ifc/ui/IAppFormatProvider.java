package com.hp.ifc.ui;

import com.hp.ifc.rep.views.AppFormatInfo;
import com.hp.ifc.types.AppOID;

/**
 * Format provider of a view that shows items in the formats of the view's
 * format conditions.
 */
public interface IAppFormatProvider
{
	/**
	 * Adds a format condition.
	 * 
	 * @param fi the format shown when the condition holds
	 * @param attribute the attribute (path) of the condition
	 * @param operator the operator (see AppCriteriumOperatorEnum)
	 * @param value1 the value compared with, the lower bound of a range
	 * @param value2 the upper bound of a range
	 */
	public void addFormat(AppFormatInfo fi, AppOID[] attribute, int operator, Object value1, Object value2);
}
