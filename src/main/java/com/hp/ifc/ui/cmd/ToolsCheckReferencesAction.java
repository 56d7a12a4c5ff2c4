/*
 * Finds the items that point at the item selected in the data view and lists them in the
 * references dialog. run goes from the active workbench window to the data view, adapts the view
 * to an entity info provider and takes the selected id from its entity set control; if any link in
 * that chain is missing, it returns without a message. getReferences then scans all associations
 * of the object model, queries each owning entity for items whose reference attribute equals that
 * id, and writes one recordset row per match. The rows are wrapped in a free entity set of the
 * reference kind for the dialog, and any error is shown in an error box.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppReferencesDialog;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppEntityInfoProvider;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppFreeEntitySet;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Tools->Check References (system administrators): the items that refer to
 * the item selected in the data view, in the references dialog.
 */
public class ToolsCheckReferencesAction extends Action
{
	// the references as the dialog lists them: the kind of the referring item, its id, its shown
	// value, the attribute that refers, the kind's id and the item's id (its primary key)
	private static final long REFERENCE = 101100L;
	/**
	 * The columns are in the order getReferences fills fields[0] to fields[5], so changing one
	 * order means changing the other.
	 */
	private static final long[] FIELDS = { 101101L, 101102L, 101103L, 101104L, 101105L, 21L };

	public ToolsCheckReferencesAction()
	{
		super("Check References..."); //$NON-NLS-1$
		setId("com.hp.ifc.ui.cmd.toolsCheckReferences"); //$NON-NLS-1$
	}

	public void run()
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		// Falls back to the first workbench window when none is active.
		if (window == null)
			window = workbench.getWorkbenchWindows()[0];
		IViewPart view = window.getActivePage() == null ? null : window.getActivePage().findView("com.hp.sd.eclipse.views.data"); //$NON-NLS-1$
		IAppEntityInfoProvider provider = view == null ? null : view.getAdapter(IAppEntityInfoProvider.class);
		IAppEntitySetControl control = provider == null ? null : provider.getEntitySetControl();
		AppOID id = control == null ? null : control.getSelectedID();
		if (id == null)
			return;
		// Any failure while querying or opening the dialog, runtime errors included, is shown in
		// an error box instead of leaving the action.
		try
		{
			IAppEntitySet references = getReferences(AppUIManager.getSession(), control.getEntityInfo(id), id);
			new AppReferencesDialog(window.getShell(), references).open();
		}
		catch (Throwable t)
		{
			AppMessageBox.showError(t);
		}
	}

	/**
	 * @return the items referring to the item through a reference attribute,
	 *         one row per item and attribute
	 */
	public static IAppEntitySet getReferences(AppSession session, AppEntityInfo entityInfo, AppOID id)
	{
		AppAttributeSelection selection = new AppAttributeSelection();
		for (int i = 0; i < FIELDS.length; i++)
			selection.putValue(FIELDS[i]);
		AppRecordset recordset = selection.constructRecordset();

		AppAttributeInfo[] associations = AppObjectModel.getAllAssociations();
		for (int i = 0; i < associations.length; i++)
		{
			AppAttributeInfo reference = associations[i];
			AppEntityInfo target = reference.getEntityToInfo();
			AppEntityInfo owner = reference.getEntityInfo();
			// Skips associations of other system types, associations with an unknown end, abstract
			// owners, and targets that are neither the selected entity nor one of its ancestors.
			if (reference.getSystemType() != 372965377L || target == null || owner == null || owner.isAbstract()
					|| (target != entityInfo && !entityInfo.isInheritedFrom(target)))
				continue;
			// Reads only the owner's key, shown value and functional id; putValueIfNotExists keeps
			// a column from being added twice when these attributes coincide.
			AppAttributeSelection shown = new AppAttributeSelection(owner.getPrimaryKeyID());
			shown.putValueIfNotExists(owner.getDefaultShowAttributeID());
			shown.putValueIfNotExists(owner.getFunctionalIDAttributeID());
			IAppEntitySet referring = session.getEntityHome(owner.getID()).find(shown, new AppWhere(reference.getID().longValue(), id), false);
			AppOID[] ids = referring.getIdList();
			for (int j = 0; j < ids.length; j++)
			{
				IAppEntity item = referring.open(ids[j]);
				AppField[] fields = recordset.getFields();
				recordset.addNew();
				fields[0].setValue(owner.getText());
				// Without a functional id attribute, the row takes the object id as text instead.
				fields[1].setValue(owner.getFunctionalIDAttributeID() == null ? ids[j].toString() : item.getValueAsString(owner.getFunctionalIDAttributeID()));
				fields[2].setValue(owner.getDefaultShowAttributeID() == null ? null : item.getValueAsString(owner.getDefaultShowAttributeID()));
				fields[3].setValue(reference.getText());
				fields[4].setValue(owner.getID());
				fields[5].setValue(ids[j]);
			}
		}
		// Wraps the filled recordset, whose columns follow the selection, as an entity set of the
		// reference kind.
		return new AppFreeEntitySet(session.getEntityHome(REFERENCE), new AppOID(REFERENCE), selection, new AppWhere(), recordset);
	}
}
