package com.hp.ifc.ui;

import com.hp.ifc.rep.views.AppFormatInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.util.expression.ContainsEvaluator;
import com.hp.ifc.ui.util.expression.GtEvaluator;
import com.hp.ifc.ui.util.expression.LtEvaluator;
import com.hp.ifc.ui.util.expression.NotContainsEvaluator;
import com.hp.ifc.ui.util.expression.NotEqualEvaluator;
import com.hp.ifc.util.marshal.AppCriterium;

/**
 * One format condition of a view: tells whether the value of an item in the
 * column of the condition's attribute meets the condition, so that the item
 * is shown in the condition's format.
 */
public class FormatConditionEvaluator
{
	/**
	 * The format shown when the condition holds.
	 */
	public final AppFormatInfo fi;

	/**
	 * The attribute (path) of the condition.
	 */
	public final AppOID[] ai;

	/**
	 * Index of the column of the attribute; -1 until the view has looked it up.
	 */
	public int colIndex = -1;

	private int operator;

	private Object value1;

	private Object value2;

	/**
	 * @param fi the format
	 * @param ai the attribute (path) of the condition
	 * @param operator the operator (see AppCriteriumOperatorEnum)
	 * @param value1 the value compared with, the lower bound of a range
	 * @param value2 the upper bound of a range
	 */
	public FormatConditionEvaluator(AppFormatInfo fi, AppOID[] ai, int operator, Object value1, Object value2)
	{
		this.fi = fi;
		this.ai = ai;
		this.operator = operator;
		this.value1 = value1;
		this.value2 = value2;
		if ((operator >= 14 && operator <= 24) || (operator >= 31 && operator <= 35))
		{
			// a relative date: the criterium works out the dates it means today
			AppCriterium oCriterium = new AppCriterium();
			oCriterium.setValue(ai, operator, value1, value2, AppUIManager.getSession());
			this.operator = oCriterium.getCriteriumOperator();
			this.value1 = oCriterium.getFromValue();
			this.value2 = oCriterium.getToValue();
		}
	}

	/**
	 * @param value the value of the item in the column of the attribute
	 * @return true when the value meets the condition
	 */
	public boolean evaluate(Object value)
	{
		switch (operator)
		{
		case 0:
			return !NotEqualEvaluator.INSTANCE.evaluate(value, value1, null);
		case 1:
			return NotEqualEvaluator.INSTANCE.evaluate(value, value1, null);
		case 2:
			return GtEvaluator.INSTANCE.evaluate(value, value1, null);
		case 3:
			return LtEvaluator.INSTANCE.evaluate(value, value1, null);
		case 4:
			return !LtEvaluator.INSTANCE.evaluate(value, value1, null) && value != null;
		case 5:
			return !GtEvaluator.INSTANCE.evaluate(value, value1, null) && value != null;
		case 6:
			return between(value);
		case 7:
			return value != null && !between(value);
		case 8:
			return ContainsEvaluator.INSTANCE.evaluate(value, value1, null);
		case 9:
			return NotContainsEvaluator.INSTANCE.evaluate(value, value1, null);
		case 11:
			return isEmpty(value);
		case 12:
			return !isEmpty(value);
		case 13:
			return isEmpty(value) || NotEqualEvaluator.INSTANCE.evaluate(value, value1, null);
		case 25:
			return value instanceof String && value1 != null
					&& ((String) value).toLowerCase().startsWith(value1.toString().toLowerCase());
		case 29:
			return true;
		default:
			return false;
		}
	}

	private boolean between(Object value)
	{
		return value != null && !LtEvaluator.INSTANCE.evaluate(value, value1, null)
				&& !GtEvaluator.INSTANCE.evaluate(value, value2, null);
	}

	private static boolean isEmpty(Object value)
	{
		return value == null || (value instanceof String && ((String) value).length() == 0);
	}
}
