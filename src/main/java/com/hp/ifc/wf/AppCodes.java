package com.hp.ifc.wf;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import java.util.Vector;

/**
 * Codes: the items of the code entities (classifications, priorities ...)
 * that references choose from. An ordered code entity has an ordering
 * attribute: its codes are shown and compared in that order, not by text.
 */
public final class AppCodes
{
	private AppCodes()
	{
	}

	/**
	 * One code: its id, its text (the shown attribute of the code entity)
	 * and its ordering.
	 */
	public static class Code
	{
		private final AppOID id;
		private final String text;
		private final int ordering;

		Code(AppOID id, String text, int ordering)
		{
			this.id = id;
			this.text = text;
			this.ordering = ordering;
		}

		public AppOID getID()
		{
			return id;
		}

		public String getText()
		{
			return text;
		}

		public int getOrdering()
		{
			return ordering;
		}

		public String toString()
		{
			return text;
		}
	}

	/**
	 * @return whether the attribute refers to an ordered code entity.
	 */
	public static boolean isOrderedCode(AppAttributeInfo attribute)
	{
		if (attribute == null || attribute.getSystemType() != 372965377L)
			return false;
		AppEntityInfo codes = attribute.getEntityToInfo();
		return codes != null && codes.isCode() && codes.isOrdered();
	}

	/**
	 * @return whether the field shows the text of an ordered code: its
	 *         chain ends in a reference to an ordered code entity and the
	 *         shown attribute of that entity.
	 */
	public static boolean isOrderedCodeText(AppFieldInfo field)
	{
		AppOID[] attribute = (field == null) ? null : field.getAttribute();
		if (attribute == null || attribute.length < 2)
			return false;
		AppAttributeInfo reference = AppObjectModel.getAttributeInfo(attribute[attribute.length - 2]);
		return isOrderedCode(reference) && attribute[attribute.length - 1].equals(reference.getEntityToInfo().getDefaultShowAttributeID());
	}

	/**
	 * @return the codes the attribute refers to, or null if it does not
	 *         refer to a code entity.
	 */
	public static Code[] getCodes(AppSession session, AppAttributeInfo attribute)
	{
		AppEntityInfo entity = (attribute == null) ? null : attribute.getEntityToInfo();
		if (entity == null || !entity.isCode())
			return null;
		AppOID show = entity.getDefaultShowAttributeID();
		AppOID order = entity.isOrdered() ? entity.getOrderingAttributeID() : null;
		AppAttributeSelection selection = new AppAttributeSelection(entity.getPrimaryKeyID());
		if (show != null)
			selection.putValue(show);
		if (order != null)
			selection.putValue(order);
		AppRecordset records = session.getEntityHome(entity.getID()).load(selection, new AppWhere());
		Vector codes = new Vector();
		for (records.moveFirst(); !records.getEOF(); records.moveNext())
		{
			AppField text = (show == null) ? null : records.getField(1);
			AppField ordering = (order == null) ? null : records.getField(show == null ? 1 : 2);
			codes.addElement(new Code(new AppOID(records.getField(0).getLong()), text == null ? null : text.getString(),
					ordering == null ? 0 : ordering.getInt()));
		}
		Code[] result = new Code[codes.size()];
		codes.copyInto(result);
		return result;
	}
}
