package com.hp.idk.rep;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppOIDPool;

/**
 * A line of the history of an item: the text that tells what changed.
 */
public class WFHistoryLine extends Entity
{
	/** HISLINESSUBJECT, the text of the line. */
	static final AppOID SUBJECT = AppOIDPool.getOID(571146243L);

	/** The time the line is made. */
	static final AppOID CREATED = AppOIDPool.getOID(100091L);

	public WFHistoryLine()
	{
	}

	/**
	 * Fills the line for a change. The text already tells the attribute and
	 * the values; it becomes the subject of the line, made now.
	 *
	 * @param text      the text of the line
	 * @param distinct  extra text that tells the change apart (may be empty)
	 * @param attribute the attribute that changed
	 * @param oldValue  the value before the change
	 * @param newValue  the value after the change
	 * @param newText   the new value as shown
	 */
	public void setValues(String text, String distinct, AppOID attribute, Object oldValue, Object newValue,
			String newText)
	{
		String subject = text;
		AppAttributeInfo info = AppObjectModel.getAttributeInfo(SUBJECT);
		if (info != null && info.getMaxLength() > 0 && subject.length() > info.getMaxLength())
			subject = subject.substring(0, info.getMaxLength());
		setValue(SUBJECT, subject, false);
		setValue(CREATED, new Double(AppTimeZone.getCurrentUTC().toDouble()), false);
	}
}
