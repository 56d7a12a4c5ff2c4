/*
 * Link rows join a template value to another template. The choice of linked template is limited to
 * templates of the entity that the value's attribute points to. Inserts and deletes write audit
 * entries while the owning template's state is 0 or 1. Each method reaches that template in four
 * steps: this row's parent set, the template value that owns it, that value's parent set, and
 * finally the Template.
 */
package com.hp.idk.rep;

import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.SpecificGetWhere;

public class TemplateEntitySetValues extends Entity
{
	// version tag
	public static final String REVISION = "$Revision: 11 $";

	public void register()
	{
		super.register();

		registerSpecificGetWhere(152674L, new SpecificGetWhere() {
			public void get(AppWhere pWhere) { getWhereTemplate(pWhere); }});
	}

	final void getWhereTemplate(AppWhere pWhere)
	{
		// Uniqueness on 152674L always applies. When the owning value has an attribute in 81771L,
		// a criterion is added that the template's entity 81692L equals the entity that attribute
		// refers to.
		makeWhereUniqueAttribute(pWhere, 152674L);
		IAppEntity lAttr = ((IAppEntitySet)getParent()).getParent(); // the owning Template Value
		AppOID lTemplateEntityAttribute = lAttr.getSubOID(81771L);
		if (lTemplateEntityAttribute != null) {
			AppAttributeInfo lAttrInfo = AppObjectModel.getAttributeInfo(lTemplateEntityAttribute);
			AppOID lEntityID = ((AppAbstractInfo)lAttrInfo.getEntityToInfo()).getID();
			pWhere.putValue(1,new AppCriterium(81692L, lEntityID));
		}
	}

	protected void afterInsert()
	{
		super.afterInsert();
		// A detached row is skipped, because the audit needs the chain of parents.
		if (getParent() == null)
			return;

		// log the change to the audit trail depending on the Template's state
		IAppEntity lTemplateValue = ((IAppEntitySet)getParent()).getParent();
		Template lEntity = (Template)((IAppEntitySet)lTemplateValue.getParent()).getParent();
		// The action is CREATED while the template is transferred and MODIFIED otherwise; the
		// message text, in the default locale, ends in "added."
		if (lEntity.getEntityState() == 0 ||
				lEntity.getEntityState() == 1) {
			AppOID lFieldOID = (AppOID)lTemplateValue.getValue(81771L);
			AppEntityInfo lEntityInfo = lEntity.getEntityInfo();
			String lMessage =
				"" + "Template Field '" + AppDictionary.getInstance(AppDictionary.getDefaultLocale()).getAttributeText(lFieldOID) + "' of " +
				lEntityInfo.getText() + " '" + lEntity.getName() + "' changed; Template '" +
					((Template)getValue(152674L)).getName() + "'" + " added.";
			AppAudit.audit(
				getSession(),
				((AppAbstractInfo)lEntity.getEntityInfo()).getID(),
				getID(),
				((lEntity.isTransfered()) ? AppAudit.CREATED : AppAudit.MODIFIED),
				lMessage);

		}
	}

	protected void beforeDelete()
	{
		super.beforeDelete();
		// The row must still sit in a value set under a Template, because the chain of parents is
		// followed without a null check; the audit message ends in "deleted."
		IAppEntity lTemplateValue = ((IAppEntitySet)getParent()).getParent();
		Template lEntity = (Template)((IAppEntitySet)lTemplateValue.getParent()).getParent();
		if ((lEntity.getEntityState() == 0) ||
			(lEntity.getEntityState() == 1)) {
			AppOID lFieldOID = (AppOID)lTemplateValue.getValue(81771L);
			AppEntityInfo lEntityInfo = lEntity.getEntityInfo();
			String lMessage =
				"" + "Template Field '" + AppDictionary.getInstance(AppDictionary.getDefaultLocale()).getAttributeText(lFieldOID) + "' of " +
				lEntityInfo.getText() + " '" + lEntity.getName() + "' changed; Template '" +
					((Template)getValue(152674L)).getName() + "'" + " deleted.";
			AppAudit.audit(
				getSession(),
				((AppAbstractInfo)lEntity.getEntityInfo()).getID(),
				getID(),
				((lEntity.isTransfered()) ? AppAudit.CREATED : AppAudit.MODIFIED),
				lMessage);

		}
	}
}
