package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppAudit;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The form of a custom code class (an entity, 102, that inherits from the
 * ordered or the hierarchical code): its caption, its kind and its icon.
 * A new one is marked as a custom entity.
 */
public class AppCustomCodeDialog extends AppDataDialog
{
	public AppCustomCodeDialog(Shell parent)
	{
		super(parent, AppObjectModel.getEntityInfo(new AppOID(102L)), new AppAttributeSelection(),
				AppUIManager.getCaptionText(633318814646814L, false));
	}

	protected Control createDataPane(Composite parent, AppDataBinder d)
	{
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginHeight = 10;
		rowLayout.marginWidth = 10;
		rowLayout.spacing = 5;
		AppDataPane dPane = new AppDataPane(parent);
		dPane.setLayout(rowLayout);
		createBaseSelection(getAttributeSelection(), getEntityInfo());
		addToPane(dPane, 236781569L, d); // caption
		addToPane(dPane, 1023L, d); // ordered or hierarchical code
		addToPane(dPane, 281478647382017L, d); // icon
		return dPane;
	}

	protected Point getPreferedSize()
	{
		return new Point(480, 240);
	}

	/**
	 * Keeps the size of this dialog, not that of the other dialogs of an entity's definition.
	 */
	protected String getPreferencesID()
	{
		return getClass().getName();
	}

	/**
	 * Opens a new custom code class.
	 */
	public boolean openNew(IAppEntitySetControl control)
	{
		return openNew(control, null, null, new AppOID(155681L), Boolean.TRUE);
	}

	protected void okPressed()
	{
		AppAudit.PROPERTYSHEET_CONTEXT = AppUIManager.getLabelText(633318814646814L);
		AppAudit.setting = AppAudit.CustomCodeSetting;
		super.okPressed();
		AppAudit.PROPERTYSHEET_CONTEXT = null;
		AppAudit.setting = null;
	}
}
