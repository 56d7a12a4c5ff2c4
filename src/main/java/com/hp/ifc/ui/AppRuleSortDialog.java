/*
 * Reports the sort order of every UI rule or DB rule, chosen by the rule type, for each master
 * entity, and can re-sort them. afterShow fills the read-only text with a test run that changes
 * nothing. OK runs the same pass for real under a busy indicator: each rule's new order comes from
 * the matching manager dialog's getNewSortOrder using its 1-based position, and only rules whose
 * order differs are saved. Both passes rebuild the report from scratch.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.dbrules.AppDBRuleInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRules;
import com.hp.ifc.rep.rules.uirules.AppUIRuleInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.cpl.rules.dbrule.AppDBRuleManagerDialog;
import com.hp.ifc.ui.cpl.rules.uirule.AppUIRuleManagerDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class displays a dialog box, shows the report of resorting db rules or ui rules for all tables.
 */
public class AppRuleSortDialog extends AppDialog
{
	/**
	 * TYPE_UIRULE		1
	 * TYPE_DBRULE		2
	 */
	public static final int TYPE_UIRULE = 1;
	public static final int TYPE_DBRULE = 2;
	
	
	/**
	 * default type is 1: ui rule
	 */
	private int ruleType = TYPE_UIRULE;
	
	/**
	 * The edit which contains all report
	 */
	private Text edit = null;
	
	/**
	 * Report buffer; showRule replaces it on every pass, so a second run never appends to the
	 * first report.
	 */
	private StringBuilder sb = new StringBuilder();
	
	
	/**
	 * Constructor of class.
	 * 
	 * @param shell		Shell of the application
	 * @param type		The rule type: ui rule or db rule
	 */
	public AppRuleSortDialog(Shell shell, int type)
	{
		super(shell);

		ruleType = type;
		
		// The type should be TYPE_UIRULE or TYPE_DBRULE; any value other than TYPE_UIRULE gets the
		// DB title here.
		if(type == TYPE_UIRULE)
			setText(281481141747904L);
		else
			setText(281481595191298L);
		
		setResizable();
		setHelpAvailable(false);
	}

	/**************************************************************************/
	/* overrides													   		   					  */
	/**************************************************************************/

	protected Control createDialogArea(Composite parent)
	{
		Composite result = new Composite(parent, 0);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		result.setLayoutData(gd);
		result.setLayout(new GridLayout());

		// Read-only multi-line text with scroll bars, holding the whole report.
		edit = new Text(result, SWT.LEFT | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		edit.setEditable(false);
		edit.setLayoutData(gd);

		return result;
	}

	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, //
				AppUIManager.getLabelText(633318803702301L), false);
		createButton(parent, IDialogConstants.CANCEL_ID, //
				AppUIManager.getLabelText(222877L), true);
	}
	
	/**
	 * Only the report is rerun, this time saving; the inherited okPressed is not called here.
	 */
	protected void okPressed()
	{
		// apply the new sort orders
		BusyIndicator.showWhile(getShell().getDisplay(), new Runnable(){

			public void run()
			{
				showRule(false);
			}
			
		});
	}
	
	@Override
	protected void afterShow()
	{
		super.afterShow();
		
		showRule(true);
	}

	/**
	 * Entities that are not master are skipped. The text control is set once, after all entities
	 * are processed.
	 */
	private void showRule(boolean bTest)
	{
		sb = new StringBuilder();		// Clear StringBuilder
		AppEntityInfo[] arrEntities = AppObjectModel.getAllEntities(); //Get all entities

		for(int idxWF = 0; idxWF < arrEntities.length; ++idxWF)
		{
			AppEntityInfo entityInfo = arrEntities[idxWF];
			
			// only master entities are processed
			if(!entityInfo.isMaster())
				continue;
			
			if(ruleType == TYPE_DBRULE)
			{
				sortDBRulesForEntity(entityInfo, bTest);
			}
			else
			{
				sortUIRulesForEntity(entityInfo, bTest);
			}
		}
		
		edit.setText(sb.toString());
	}
	
	/**
	 * The entity header is written only when the entity has rules. Rules keep the order in which
	 * getRuleIDsFromAppEntity returns them. For example, if the second rule has order 5 and
	 * getNewSortOrder(entityID, 2) returns 20, a real run saves 20 and reports the change, while a
	 * test run reports order 5.
	 */
	private void sortDBRulesForEntity(AppEntityInfo info, boolean bTest)
	{
		AppOID entityID = info.getID();
		AppOID[] rulesID = AppDBRules.getRuleIDsFromAppEntity(entityID);
		
		if(rulesID.length > 0)
		{
			sb.append("Entity: " + info.getName() + "\n\n");
		}
		
		for(int jdxRule = 0; jdxRule < rulesID.length; ++jdxRule)
		{
			AppDBRuleInfo ruleInfo =  AppDBRules.getRule(rulesID[jdxRule]);
			sb.append("\tRule: " + ruleInfo.getName() + "\n");

			int sortOrder = ruleInfo.getSortOrder();			// Get current sort order
			int newSortOrder = AppDBRuleManagerDialog.getNewSortOrder(entityID, (jdxRule + 1));	// Get new sort order

			if(!bTest && sortOrder != newSortOrder)
			{
				ruleInfo.setSortOrder(newSortOrder);
				AppDBRuleManagerDialog.saveRule(ruleInfo);
				sb.append("	" + "SortOrder is changed from " + sortOrder + " to " + newSortOrder);
			}
			else
			{
				sb.append("	" + "SortOrder: " + sortOrder);
			}

			sb.append("\n\n");
		}
	}
	
	/**
	 * Mirrors the DB version using the UI rule classes; getNewSortOrder is passed a null third
	 * argument.
	 */
	private void sortUIRulesForEntity(AppEntityInfo info, boolean bTest)
	{
		AppOID entityID = info.getID();
		AppOID[] rulesID = AppUIRules.getRuleIDsFromAppEntity(entityID);
		
		if(rulesID.length > 0)
		{
			sb.append("Entity: " + info.getName());
			sb.append("\n\n");
		}
		
		for(int jdxRule = 0; jdxRule < rulesID.length; ++jdxRule)
		{
			AppUIRuleInfo ruleInfo =  AppUIRules.getRule(rulesID[jdxRule]);
			sb.append("\tRule: " + ruleInfo.getName() + "\n");

			int sortOrder = ruleInfo.getSortOrder();			// Get current sort order
			int newSortOrder = AppUIRuleManagerDialog.getNewSortOrder(entityID, (jdxRule + 1), null);	// Get new sort order

			if(!bTest && sortOrder != newSortOrder)
			{
				ruleInfo.setSortOrder(newSortOrder);
				AppUIRuleManagerDialog.saveRule(ruleInfo);
				sb.append("	" + "SortOrder is changed from " + sortOrder + " to " + newSortOrder);
			}
			else
			{
				sb.append("	" + "SortOrder: " + sortOrder);
			}

			sb.append("\n\n");
		}
	}
	
	/**
	 * Fixed preferred size of 600 by 500 pixels.
	 */
	protected Point getPreferedSize()
	{
		return new Point(600, 500);		// Width 600
	}
}
