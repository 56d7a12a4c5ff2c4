package com.hp.ifc.ui.auth;

import com.hp.ifc.rep.actions.AppActionTypeEnum;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for choosing the type of a new action
 */
class NewActionDialog extends AppDialog
{
	private List  oActionType;
	/**
	 * Starts at 0 to match setSelection(0), which does not fire a Selection event. An untouched
	 * dialog therefore yields action type 1.
	 */
	private int selected;

	/**
	 * constructor
	 * @param parent parent shell
	 */
	public NewActionDialog( Shell parent)
	{
		super( parent);
		// The preferred size below is only a starting size the user may change.
		setResizable();
	}

	/**
	 * @see com.hp.ifc.ui.AppDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea( Composite parent) 
	{
		setText( AppUIManager.getCaptionText( 2246L, false));

		// container with margins
		Composite cmpWindow = new Composite( parent, SWT.NONE);
		cmpWindow.setLayoutData( new GridData( GridData.FILL_BOTH));
		RowLayout layout = new RowLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		cmpWindow.setLayout( layout);

		Label oActionLabel = new Label( cmpWindow, SWT.NONE);
		oActionLabel.setLayoutData( new RowData());
		oActionLabel.setText( AppUIManager.getLabelProvider().getLabelText( 20740L));
		
		oActionType = new List( cmpWindow, SWT.SINGLE | SWT.BORDER);
		oActionType.setLayoutData( new RowData( true));

		oActionType.addListener( SWT.MouseDoubleClick, new Listener()
		{
			public void handleEvent( Event event)
			{
				// A double-click acts as OK, but only while button 0 is enabled.
				viewTypeDoubleClick( event);
			}
		});

		oActionType.addListener( SWT.Selection, new Listener()
		{
			public void handleEvent( Event event)
			{
				selected = oActionType.getSelectionIndex();
			}
		});


		// List index 0 is type 1 and index 1 is type 2; getActionType relies on this order.
		oActionType.removeAll();
		oActionType.add( AppActionTypeEnum.toString( 1));
		oActionType.add( AppActionTypeEnum.toString( 2));
		oActionType.setSelection( 0);

		return parent;
	}
	
	/**
	 * Get preferred dialog size.
	 * @return preferred dialog size
	 */
	protected Point getPreferedSize()
	{
		return new Point( 320, 300);
	}
	
	/**
	 * get selected action type
	 * @return action type
	 */
	public int getActionType()
	{
		// Any index other than 0 maps to type 2, including -1 from an empty selection.
		return (selected == 0)  ?  1  :  2;
	}


	/**
	 * Handle a double click on the action type list
	 * @param e mouse event
	 */
	private void viewTypeDoubleClick ( Event e)
	{
		// short cut if ok button is enabled
		if ( getButton( 0).getEnabled())
			okPressed();
	}
}
