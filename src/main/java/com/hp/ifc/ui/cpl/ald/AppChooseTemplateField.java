package com.hp.ifc.ui.cpl.ald;

import java.util.ArrayList;
import java.util.List;

import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppEntityRef;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppChooseTemplateDialog;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppChooser;
import com.hp.ifc.ui.fld.AppChooserField;
import com.hp.ifc.wf.AppSession;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

/**
 * A field choosing a template of an entity in the template dialog; the value
 * is the id of the template, shown by its name. Unless told otherwise, only
 * templates that fill every required attribute of the entity are offered.
 */
public class AppChooseTemplateField extends AppChooserField {

	private boolean filledTemplateRequired = true;

	public AppChooseTemplateField(AppSession session, Composite parent, int style) {
		super(session, parent, style);
	}

	protected void postInitialize() {
		super.postInitialize();
		setDataType(AppDataTypes.get(AppEntityRef.class));
		setIcon("Template"); //$NON-NLS-1$
	}

	/**
	 * @param required
	 *            true when only templates filling every required attribute
	 *            may be chosen
	 */
	public void setFilledTemplateRequired(boolean required) {
		filledTemplateRequired = required;
	}

	protected IAppChooser getChooser() {
		if (getEntityInfo() == null)
			return null;
		AppChooseTemplateDialog dlg = new AppChooseTemplateDialog(getShell(), getEntityInfo(), false);
		if (filledTemplateRequired)
			dlg.setFilter(getFilledTemplates());
		return dlg;
	}

	/**
	 * @return the ids of the entity's templates that fill every required
	 *         attribute
	 */
	private AppOID[] getFilledTemplates() {
		AppTemplateInfo[] templates = AppTemplates.getTemplates(getEntityInfo().getID(), AppUIManager.getSession().getRoleInfo());
		List ids = new ArrayList();
		for (int i = 0; i < templates.length; i++)
			if (AppTemplates.getAllRequiredFieldsFilled(session, templates[i].getID()))
				ids.add(templates[i].getID());
		return (AppOID[]) ids.toArray(new AppOID[ids.size()]);
	}

	/**
	 * Opens the template dialog and takes the template chosen.
	 */
	protected void onChoose() {
		IAppChooser dlg = getChooser();
		if (dlg == null)
			return;
		dlg.setSelectedID(getValueAsOID());
		dlg.setWhere(getWhere());
		AppOID id = (dlg.show() == Window.OK) ? dlg.getSelectedID() : null;
		if (id == null || (filledTemplateRequired && !AppTemplates.getAllRequiredFieldsFilled(session, id)))
			return;
		setValue(id);
		setChanged(true);
		fireValueChanged();
		setChanged(false);
	}

	protected void onFormat() {
		AppOID id = getValueAsOID();
		AppTemplateInfo template = (id == null) ? null : AppTemplates.getTemplate(id);
		getEdit().setText(template == null ? "" : template.toString()); //$NON-NLS-1$
	}
}
