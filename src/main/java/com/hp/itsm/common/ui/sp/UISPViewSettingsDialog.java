package com.hp.itsm.common.ui.sp;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog of the service pages settings of an entity: the views the service pages show of the items of the entity.
 */
public class UISPViewSettingsDialog extends AppDataDialog
{
	/** Entity: the views of the entity shown by the service pages. */
	private static final long SETTING = 281481384558598L;

	/**
	 * @param parent the parent shell
	 * @param entityInfo the entity whose settings are edited
	 */
	public UISPViewSettingsDialog(Shell parent, AppEntityInfo entityInfo)
	{
		super(parent, AppObjectModel.getEntityInfo(new AppOID(102L)), new AppAttributeSelection(),
				AppUIManager.getLabelText(281481384558596L) + " - " + entityInfo.getText()); //$NON-NLS-1$
		setHelpContextID(50);
	}

	protected Control createDataPane(Composite parent, AppDataBinder binder)
	{
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginHeight = 10;
		rowLayout.marginWidth = 10;
		rowLayout.spacing = 5;
		AppDataPane pane = new AppDataPane(parent);
		pane.setLayout(rowLayout);
		createBaseSelection(getAttributeSelection(), getEntityInfo());
		addToPane(pane, SETTING, binder);
		return pane;
	}
}
