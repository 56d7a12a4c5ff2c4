package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppFilteredTree;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.AppDebug;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This dialog is for choosing a item in the ExportViews administration. 
 * 
 */
public class AppChooseExportViewItemDialog extends AppDialog
{
	private Tree exportViewAdminTree;
	private AppOID[] selectedItem;
	
	/**
	 * Uses the default title label ID.
	 */
	public AppChooseExportViewItemDialog(
		Shell parentShell)
	{
		this(parentShell, 281479642480772L);
	}

	/**
	 * Constructor
	 * @param parentShell
	 * @param oidTitle
	 */
	public AppChooseExportViewItemDialog(Shell parentShell, long oidTitle)
	{
		super(parentShell);
		setText(AppUIManager.getLabelText(oidTitle));
		setResizable();
		// SWT.SINGLE below ensures that at most one tree item is selected.
		setIcon("ConsoleConfiguration");
	}
	
	/**
	 * Creates the custom content for this dialog
	 * 
	 * @param parent the parent UI element
	 * @return the dialog area
	 */
	protected Control createDialogArea(Composite parent)
	{
		Composite bottomPart = (Composite) super.createDialogArea(parent);
		bottomPart.setLayout(new FillLayout());
		
		AppFilteredTree afc = new AppFilteredTree(bottomPart, SWT.SINGLE
			| SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

		exportViewAdminTree = afc.getTree(); 

		exportViewAdminTree.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				// Enter accepts the dialog only when OK is enabled, so the keyboard cannot choose
				// a non-leaf item.
				if ((e.character == '\r') && getButton(IDialogConstants.OK_ID).isEnabled())
				{
					okPressed();
				}
			}
		});
		
		ExportViewAdminTreeBuilder.buildTree(exportViewAdminTree);
		
		exportViewAdminTree.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				onActivateItem();
			}
		});		
		
		return bottomPart;

	}
	
	/**
	 * create the buttons other than defaults.
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{ 
		super.createButtonsForButtonBar(parent);
		// no item is selected yet, so OK stays disabled
		getButton(IDialogConstants.OK_ID).setEnabled(false); 
	}

	public AppOID[] getSelectedItem()
	{
		return this.selectedItem;
	} 
	
	/**
	 * notify the dialog that a setting type was chosen
	 */
	protected void onActivateItem()
	{
		// should only be here if a single selection has been made
		TreeItem item = this.exportViewAdminTree.getSelection()[0];
		AppDebug.println("Activated: " + item);
		// Only leaf items, meaning items with no children, can be chosen.
		if (item != null && item.getItemCount() == 0)
		{
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		} else
		{
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
	}

	/**
	 * Closes this dialog at user selection of OK Button
	 */
	protected void okPressed()
	{
		// The tree builder must store an AppOID[] as the data of each leaf item. If the dialog is
		// cancelled, selectedItem stays null.
		this.selectedItem = (AppOID[]) this.exportViewAdminTree.getSelection()[0].getData();
		super.okPressed();
	}

	/**
	 * Returns the default initial size for this dialog, if no initial size is
	 * set
	 */
	protected Point getPreferedSize()
	{
		// Default size in pixels.
		return new Point(400, 320);
	}	
}
