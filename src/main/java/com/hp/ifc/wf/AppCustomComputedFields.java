package com.hp.ifc.wf;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * Custom computed fields: a custom field whose value is computed from
 * another attribute of the entity (getCalculationBasedOnAttributeID) and a
 * constant (getCalculationValue) by an operator (getCalculationOperator:
 * 1 add, 2 subtract, 3 multiply, 4 divide). For a date the constant is a
 * number of days.
 */
public final class AppCustomComputedFields
{
	private AppCustomComputedFields()
	{
	}

	/**
	 * @return the value of the computed attribute of the entity, null when
	 *         the value it is computed from is empty
	 */
	public static Object calculateValue(AppEntity entity, AppOID attrID)
	{
		AppAttributeInfo info = AppObjectModel.getAttributeInfo(attrID);
		AppOID basedOn = info.getCalculationBasedOnAttributeID();
		Object value = basedOn == null ? null : entity.getValue(basedOn);
		if (value instanceof Date)
		{
			// The constant is rounded to whole days, so 2.5 adds 3 days and -2.5 adds -2.
			int days = (int) Math.round(info.getCalculationValue());
			int op = info.getCalculationOperator();
			// Multiplying or dividing a date has no meaning, so the date comes back unchanged.
			if (op != 1 && op != 2)
				return value;
			Calendar cal = Calendar.getInstance();
			cal.setTime((Date) value);
			// Calendar.add carries over month and year ends, so January 30 plus 3 days is February
			// 2.
			cal.add(Calendar.DATE, op == 1 ? days : -days);
			return cal.getTime();
		}
		// A null or non-numeric basis, or a missing based-on attribute, gives null.
		if (!(value instanceof Number))
			return null;
		double base = ((Number) value).doubleValue();
		double constant = info.getCalculationValue();
		double result;
		switch (info.getCalculationOperator())
		{
			case 1:
				result = base + constant;
				break;
			case 2:
				result = base - constant;
				break;
			case 3:
				result = base * constant;
				break;
			case 4:
				// Division by zero gives null rather than Infinity or NaN.
				if (constant == 0)
					return null;
				result = base / constant;
				break;
			default:
				result = base;
				break;
		}
		// The result keeps the basis's type, so Integer 7 divided by 2 is 3.5 and returns 4.
		if (value instanceof Integer)
			return Integer.valueOf((int) Math.round(result));
		if (value instanceof Long)
			return Long.valueOf(Math.round(result));
		// Other Number types, such as Float or BigDecimal, come back as Double.
		return Double.valueOf(result);
	}

	/**
	 * The attribute changed: the entity computes the fields depending on it,
	 * so it registers as their calculator with the set it belongs to.
	 */
	public static void setDependantCalculatedFields(AppEntity entity, AppAttributeInfo changed)
	{
		AppOID[] dependants = changed.getDependantCalculatedFields();
		// A null array means no field depends on the attribute.
		for (int i = 0; dependants != null && i < dependants.length; i++)
			entity.addAttributeCalculator(dependants[i]);
	}

	/**
	 * Adds for every computed custom field of the entity the selection of the
	 * attribute it is computed from.
	 *
	 * @param dependencies receives computed attribute id to AppAttributeSelection
	 * @return dependencies
	 */
	public static Hashtable getComputedFieldDependencies(Hashtable dependencies, AppEntityInfo entityInfo)
	{
		AppAttributeInfo[] attributes = entityInfo.getAttributes();
		for (int i = 0; i < attributes.length; i++)
		{
			AppOID basedOn = attributes[i].getCalculationBasedOnAttributeID();
			// Only custom computed fields that name a basis attribute get a dependency entry.
			if (attributes[i].isCustomField() && attributes[i].isComputed() && basedOn != null)
				dependencies.put(attributes[i].getID(), new AppAttributeSelection(basedOn));
		}
		return dependencies;
	}
}
