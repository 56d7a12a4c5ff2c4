package com.hp.ifc.ui.cpl.ald;

import com.hp.idk.rep.TemplateValues;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.widgets.Composite;

/**
 * Field for the values of a template (TemplateValues, the item set 81795 of a
 * template): a row per field of the template's entity, with the value the
 * template gives it.
 */
public class AppTemplateValuesField extends AppAttributeValuesField
{
	public AppTemplateValuesField(AppSession session, Composite parent, int style)
	{
		super(session, parent, style);
	}

	/**
	 * The values are opened with all the columns of TemplateValues: the
	 * template fills and checks only a complete set.
	 */
	public AppAttributeSelection getSubSelection(AppAttributeInfo attr)
	{
		return TemplateValues.getAttributeSelection();
	}

	protected short getPositionShowAttribute() { return TemplateValues.sShowAttribute; }
	protected short getPositionShowValue() { return TemplateValues.sShowValue; }
	protected short getPositionObjectID() { return TemplateValues.sPK; }
	protected short getPositionAttribute() { return TemplateValues.sAttribute; }
	protected short getPositionAttributeAggr() { return TemplateValues.sAttributeAggr; }
	protected short getPositionTemplateValue() { return TemplateValues.sTemplateValue; }
	protected short getPositionValueCurrentPerson() { return TemplateValues.sCurrentPerson; }
	protected short getPositionValue() { return TemplateValues.sValue; }
	protected short getPositionRequired() { return TemplateValues.sRequired; }
	protected short getPositionMakeEmpty() { return -1; }
	protected short getPositionUseRelativeDate() { return -1; }

	protected long getEntIDValues()
	{
		return AppObjectModel.getAttributeInfo(new AppOID(81795L)).getEntityToInfo().getID().longValue();
	}

	protected long getAttrIDAttribute() { return 81771L; }
	protected long getAggrAttrIDAttribute() { return 151676L; }
	protected long getAttrIDValue() { return 81776L; }
	protected long getAttrIDValueCurrentPerson() { return 281478300958846L; }
	protected AppOID getAttrIDTemplateValue() { return new AppOID(281478711672833L); }
	protected AppOID getAttrIDRequired() { return new AppOID(281478896287745L); }
	protected AppOID getAttrIDMakeEmpty() { return null; }
	protected AppOID getAttrIDUseRelativeDate() { return null; }

	/**
	 * @return the entity the template fills: the rights on its fields decide
	 *         which values may be changed
	 */
	protected AppEntityInfo getEntityInfoAuthorization()
	{
		IAppEntity template = oField.getEntitySet().getParent();
		return AppObjectModel.getEntityInfo(template.getSubOID(81692L));
	}
}
