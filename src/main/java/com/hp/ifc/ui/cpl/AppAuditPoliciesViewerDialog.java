package com.hp.ifc.ui.cpl;

import com.hp.idk.rep.AuditPolicies;
import com.hp.idk.rep.AuditPolicy;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class provides the ability to the user to see the audit policies of the entities.
 */
public class AppAuditPoliciesViewerDialog extends AppDialog
{
	/**
	 * Attribute IDs that listAuditAttrs always skips, together with 68465L.
	 */
	private final long iAssignorPerson    = 2747334662L;
	private final long iAssignorWorkgroup = 2747334667L;

	/**
	 * true - list all entities (full)
	 * false - list only the relevant fields
	 */
	private boolean listAll = false;
	
	private Text edit = null;

	private Button cbFulllist = null;
	
	/**
	 * This string builder will store the constructed information 
	 * about each entity that has an AuditPolicy for each field.
	 */
	private StringBuilder sbFull = new StringBuilder();
	
	/**
	 * This string builder will store the constructed information 
	 * about each entity that has an AuditPolicy. Only the attributes 
	 * that have an AuditPolicy will be stored here
	 */
	private StringBuilder sbPart = new StringBuilder();
	
	/**
	 * 
	 * @param shell - parent .. must not be null
	 * @param asFulllist - true if the user would like to get full list (the same as the format from the History)
	 */
	public AppAuditPoliciesViewerDialog(final Shell shell, final boolean asFulllist)
	{
		super(shell);
		this.listAll = asFulllist;
		setText(3983933465L);
		setResizable();
		setHelpAvailable(false);
		setOnlyCloseButton();
	}

	
	/**
	 * Override
	 */
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridData grid;
		
		grid = new GridData(GridData.HORIZONTAL_ALIGN_FILL|GridData.VERTICAL_ALIGN_FILL);
		grid.grabExcessHorizontalSpace = true;
		grid.grabExcessVerticalSpace = true;
		composite.setLayoutData(grid);
		
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		//multiline, wrapped text edit with border and vertical scroll bar
		int style = SWT.LEFT|SWT.BORDER|SWT.MULTI|SWT.WRAP|SWT.V_SCROLL;
		edit = new Text(composite, style);
		edit.setEditable(false);
		edit.setLayoutData(grid);
		
		cbFulllist = new Button(composite, SWT.CHECK);
		cbFulllist.setText(AppUIManager.getLabelText(281481375055882L));
		cbFulllist.setSelection(this.listAll);
		
		grid = new GridData(SWT.FILL, SWT.NONE, true, false);
		cbFulllist.setLayoutData(grid);
		cbFulllist.addSelectionListener(new SelectionAdapter ()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// Only swaps between the two prebuilt texts; the repository is not queried again.
				listAll = cbFulllist.getSelection();
				edit.setText(listAll ? sbFull.toString() : sbPart.toString());
			}
		});

		return composite;
	}
	

	/**
	 * Override
	 */
	protected void afterShow()
	{
		super.afterShow();
		
		// Both buffers are filled here once the dialog is visible; errors are only logged, so the
		// text may be partial or empty.
		queryAuditPolicies();
		if(isListAll())
			edit.setText(sbFull.toString());
		else
			edit.setText(sbPart.toString());
	}
	

	/**
	 * Query the repository and load all audit rules.
	 * The audit rules will be loaded into the internal variable.
	 */
	private void queryAuditPolicies()
	{
		AppLog.log("ViewAuditRules", "BEGIN...");
		try{
			AuditPolicies auditPolicies = new AuditPolicies();
			AuditPolicy[] result = auditPolicies.getAllInfo();
	
			int n = 0;
			while(n < result.length){
				// Each policy adds a "[entity]" header, its attribute lines and a blank line to
				// both buffers, e.g. "[E]\nA=true\n\n".
				AppEntityInfo myEntity = AppObjectModel.getEntityInfo(result[n].getEntityID());
				sbFull.append("[" + myEntity.getText() + "]\n");
				sbPart.append("[" + myEntity.getText() + "]\n");
				
				// Top-level attributes start with an empty prefix and a path hash of 0.
				listAuditAttrs(result[n], myEntity, "", 0);
				
				sbFull.append("\n");
				sbPart.append("\n");
				
				n++;
			}
			
		}catch(Throwable e){
			// Only logged; the dialog shows whatever was appended before the failure.
			String errorMsg = "While viewing Audit Rules the following error occured: " + e.getLocalizedMessage();
			AppLog.log("ViewAuditRules", "Error " + errorMsg);
		}
		AppLog.log("ViewAuditRules", "End...");
	}
	
	
	/**
	 * This method gets the attributes of an entity and appends them to the 
	 * full and partial lists.
	 * @param parent - parent attribute name used for the recursive call
	 * @param depth - hash of the recursion path used for the audit lookup
	 */
	private void listAuditAttrs(AuditPolicy pol, AppEntityInfo entity, final String parent, int depth)
	{
		//grap all entity attributes
		AppAttributeInfo attr[] = entity.getAttributes();
    	for(int i = 0;i < attr.length; i++){

    		//exclude specific and computed attributes
    		int primitiveType = attr[i].getPrimitiveType();
    		long systemType = attr[i].getSystemType();
    		// Fixed attribute IDs and computed attributes are never listed.
    		if( (attr[i].getID().equals(68465L))
    			|| (attr[i].getID().equals(iAssignorPerson))
    			|| (attr[i].getID().equals(iAssignorWorkgroup))
    			|| (attr[i].isComputed())
    		  ){
    			continue;
    		}

    		//exclude all abstract relationships
    		if(	(attr[i].getEntityToInfo() != null) 
    			 && (attr[i].getEntityToInfo().isAbstract()) 
    			 && (attr[i].getEntityInfo().isAbstract())
    		  ){
    			continue;
    		}

    		// Field-selector attributes of this system type get a "(*)" line and still go through
    		// the switch below, so they can appear twice.
    		if(systemType == 372965378L){
    			if(attr[i].isShowInFieldSelector()){	//can appear in audit policies 
					if(attr[i].getID().equals(attr[i].getEntityInfo().getHistoryLineAttributeID()) == false){	//exclude History attributes
						logAuditAttrs(pol, attr[i], parent, depth, true);
					}
				}
    		}

    		switch (primitiveType) {
				case 0: {
					if( (systemType == 372965381L) 
						|| (systemType == 372965379L) 
						|| (systemType == 372965382L)
					  ){
						break;
					}
					logAuditAttrs(pol, attr[i], parent, depth, false);
					break;
				}

				case 2: {
					// Only lengths above 4000 are skipped; exactly 4000 is still listed.
					if(attr[i].getMaxLength() > 4000){
						//required dataType "text" so skip it
						break;
					}
					logAuditAttrs(pol, attr[i], parent, depth, false);					
					break;
				}

				case 4:
				case 5: {
					if( (systemType == 372965383L) 
						|| (systemType == 372965384L)
					  ){
						logAuditAttrs(pol, attr[i], parent, depth, false);
						break;
					}

					// Besides the two system types logged above, only this one is considered
					// further; all others in cases 4 and 5 are skipped.
					if(systemType != 372965377L){
						break;
					}

					if(attr[i].isAggregation() == false){
						logAuditAttrs(pol, attr[i], parent, depth, false);
						break;
					}
					
					//exclude attribute pointing to entity 555024385L
					if(attr[i].getEntityToInfo().getID().equals(555024385L)){
						// Aggregations whose target is not 555024385L recurse into the target
						// entity with "text, " as prefix and a path hash combining depth with the
						// target's hashCode.
						break;
					}

					//aggregation
					listAuditAttrs(pol, attr[i].getEntityToInfo(), attr[i].getText()+", ",
									AppUtilities.hash(depth,attr[i].getEntityToInfo().hashCode()) );

					break;
				}

				default: {
					logAuditAttrs(pol, attr[i], parent, depth, false);
					break;
				}
			}
    	}
	}

	
	/**
	 * Appends the audit state of the attribute to the lists.
	 * @param pol - the audit policy
	 * @param attr - the attribute
	 * @param parent - parent attribute name prefix
	 * @param depth - hash of the recursion path
	 * @param inFieldSelector - true to mark the attribute as field selector entry
	 */
	private void logAuditAttrs(AuditPolicy pol, AppAttributeInfo attr, 
								final String parent, int depth, boolean inFieldSelector)
	{
		// The lookup key combines the path hash with the attribute ID's hash, e.g. hash(0,
		// id.hashCode()) at top level, so the same attribute under different aggregation paths is
		// checked separately.
		boolean audit = pol.audit(AppUtilities.hash(depth, attr.getID().hashCode()) );
		// Line format is prefix, name, "(*)=" or "=", then the flag, e.g. "Owner, Name=true".
		String s = parent + attr.getText() + (inFieldSelector ? "(*)=" : "=") + audit;

		sbFull.append(s);
		sbFull.append("\n");
		// The partial list keeps only audited lines; entity headers still go to both lists.
		if(audit){
			sbPart.append(s);
			sbPart.append("\n");
		}
	}


	/**
	 * 
	 * @return true if the full list is shown
	 */
	private boolean isListAll()
	{
		return listAll;
	}
	
	
	/**
	 * Override
	 */
	protected Point getPreferedSize()
	{
		return new Point(500, 500);
	}
}
