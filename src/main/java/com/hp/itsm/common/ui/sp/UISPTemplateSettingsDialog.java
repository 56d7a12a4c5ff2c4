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
 * Dialog of the service pages settings of an entity: the templates the service pages offer for new items of the entity.
 */
public class UISPTemplateSettingsDialog extends AppDataDialog
{
	/**
	 * @param parent the parent shell
	 * @param entityInfo the entity whose settings are edited
	 */
	public UISPTemplateSettingsDialog(Shell parent, AppEntityInfo entityInfo)
	{
		this(parent, entityInfo, 281481384558595L, 49);
	}

	/**
	 * @param labelID the label of the dialog's title
	 * @param helpContextID the help topic
	 */
	protected UISPTemplateSettingsDialog(Shell parent, AppEntityInfo entityInfo, long labelID, int helpContextID)
	{
		super(parent, AppObjectModel.getEntityInfo(new AppOID(102L)), new AppAttributeSelection(),
				AppUIManager.getLabelText(labelID) + " - " + entityInfo.getText()); //$NON-NLS-1$
		setHelpContextID(helpContextID);
	}

	/**
	 * @return the attribute of the entity edited (the data pane is made while the dialog is
	 *         constructed): the templates offered by the service pages
	 */
	protected long getSetting()
	{
		return 281481384558597L;
	}

	/**
	 * Keeps the size of each of these dialogs, not that of the other dialogs of an entity's definition.
	 */
	protected String getPreferencesID()
	{
		return getClass().getName();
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
		addToPane(pane, getSetting(), binder);
		return pane;
	}
}
