package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppEntitySetRef;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.widgets.CheckableList;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
* A combo box field that drops down a list of checkable entities.
* <p>The checked items are shown in the text joined by the token;
* the value is an array of the data of the checked items: the <code>AppOID</code>s
* of the listed entities, or the items added.</p>
*/
public class AppCheckedComboBoxField extends AppCheckedListBoxField
{
	private Combo combo;
	private Shell checkListShell;
	private boolean buttonClick=false;
	private String token="; ";
	private boolean initialized=false;
	
	public AppCheckedComboBoxField(AppSession session, Composite parent, int style)
	{
		super(session, parent, style);
	}

/* (non-Javadoc)
 * @see com.hp.ifc.ui.fld.AppAbstractField#initialize()
 */
protected void initialize()
	{
		super.initialize();
	}
	/* (non-Javadoc)
 * @see com.hp.ifc.ui.fld.AppAbstractField#postInitialize()
 */
protected void postInitialize()
	{
		super.postInitialize();
		setDataType(AppDataTypes.get(AppEntitySetRef.class));
	}
	
private class DropDownListener implements Listener
{
	public void handleEvent(Event e)
	{
		updateText();
		if(isCheckListVisible())
			hideCheckList();
		else
			showCheckList();
	}
}

	/* (non-Javadoc)
 * @see com.hp.ifc.ui.fld.AppAbstractField#createField(org.eclipse.swt.widgets.Composite)
 */
protected Control createField(Composite parent)
	{
		this.fieldContainer=new Composite(parent, SWT.NONE);
		
		FillLayout layout=new FillLayout();
		
		((Composite)fieldContainer).setLayout(layout);
		combo=new Combo((Composite)fieldContainer,SWT.NONE);
		if(isReadonly())
			combo.setEnabled(false);
		combo.setVisibleItemCount(0);

		Listener dropDownListener=new DropDownListener();

		combo.addListener(SWT.MouseDown, dropDownListener);

		combo.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
		    {
			
			}

			public void focusLost(FocusEvent e)
		    {
				updateText();
			}
		
		});

		checkListShell = new Shell(getShell(), SWT.NO_TRIM | SWT.NO_FOCUS);
		checkListShell.setLayout(new FillLayout());

		checkListShell.addShellListener(new ShellAdapter()
		{
			public void shellDeactivated(ShellEvent e)
			{
					hideCheckList();
			}
			public void shellIconified(ShellEvent e)
			{
					hideCheckList();
			}
			public void shellClosed(ShellEvent e)
			{
					e.doit = false;
					hideCheckList();
			}
		});

		clbField = new CheckableList(checkListShell, SWT.BORDER | SWT.NO_FOCUS);
		clbField.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (clbField.isCheckEvent(e))
					onItemCheck(e);
					clbField.deselectAll();
			}
		});

		return combo;
}

	private void showCheckList()
	{
		initList();
		combo.setCapture(true);
		combo.setFocus();
		Point loc = combo.getLocation();
		Point size = combo.getSize();

		Point compSize = clbField.computeSize(-1, -1);
		if (compSize.x < size.x) compSize.x = size.x;
		checkListShell.setSize(compSize.x, compSize.y);
		Point pt = new Point(loc.x + size.x - checkListShell.getSize().x, loc.y + size.y);
		Point rp = combo.toDisplay(pt);
		checkListShell.setLocation(rp);
		checkListShell.setVisible(true);
		checkListShell.setFocus();
	}
	
	private void hideCheckList()
	{
		combo.setCapture(false);
		checkListShell.setVisible(false);
	}
	
	private boolean isCheckListVisible()
	{
		if(checkListShell!=null&&!checkListShell.isDisposed())
			return checkListShell.isVisible();
		else
			return false; 
	}

	/* (non-Javadoc)
 * @see com.hp.ifc.ui.fld.AppCheckedListBoxField#onFormat()
 */
		protected void onFormat()
	{
		Object obj = getValue();
		if (obj == null)
		{
			combo.setText("");
		}
		else
		{
			if (obj.getClass().isArray())
			{
				updateChecks((Object[]) obj);
			}
			updateText();
		}
}	
	private void updateChecks(Object[] checkedIds)
	{
		initList();
		if(checkedIds!=null)
		{
			int[] checkedIndices=clbField.getCheckedIndices();
			for(int i=0;i<checkedIndices.length;i++)
			{
				clbField.check(checkedIndices[i], false);
			}
			Object[] ids=clbField.getItemDatas();
			for(int i=0;i<ids.length;i++)
			{
				for(int j=0;j<checkedIds.length;j++)
				{
					if(Utils.equals(ids[i], checkedIds[j]))
					{
						clbField.check(i, true);
					}
				}
			}
		}
	}
	/**
	 * 
	 * list the entities.
	 */
	public void initList()
	{
		try
		{
			if(!initialized)
			{
				if(getEntityInfo()!=null)
				{
				 	IAppEntitySet on = null;
					AppAttributeSelection as = new AppAttributeSelection();
					as.putValue(getEntityInfo().getPrimaryKeyID());
					as.putValue(getEntityInfo().getDefaultShowAttributeID());
					as.putValueIfNotExists(getEntityInfo().getOrderingAttributeID());
					AppWhere where = new AppWhere();
					on = getDataProvider().find(this, as, where);
					updateList(on);
				}
				initialized=true;
			}
		}
		catch(Throwable e)
		{
			AppMessageBox.showError(e);
		}
	}
	
	private void updateList(IAppEntitySet on)
	{
		clbField.removeAll();
		if(on != null)
		{
	    	AppRecordset rs = on.getRecordset();
		    if(rs != null && !rs.getBOF())
		    {
				if (getEntityInfo() != null)
				{
					AppOID orderId = getEntityInfo().getOrderingAttributeID();
					// sort by the ordering column when it differs from the shown attribute
					int sortColumn = (orderId != null && !Utils.equals(orderId, getEntityInfo().getDefaultShowAttributeID())) ? 2 : 1;
					rs.setSort(new int[]{sortColumn});
				}
				rs.moveFirst();
		    
	    	AppField[] fields = rs.getFields();
	    	AppField keyFld = fields[0];
	    	AppField fld = fields[1];			
			while (!rs.getEOF())
		    {
	    		String text = AppUtilities.removeMnemonic(fld.getString());
				clbField.add(text == null ? " " : text, new AppOID(keyFld.getLong()));
				rs.moveNext();
			}
		}
		}
	}

	/**
	* Adds a new item to the list for combo.
	* @param str the item; its string form is shown.
	* @param check <code>boolean</code>.
	* @return <code>int</code>.
	*/
	public final int addItem(Object str, boolean check)
	{
			int index = clbField.add(str.toString(), str, check);
			updateText();
			return index;
	}
	/**
	* creates a new item for list.
	* @param value the storable <code>AppComboBoxField.ListItem</code> value.
	* <p> which is a store item of name/value, text/ID pair.</p>
	*/
	public final int addItem(AppComboBoxField.ListItem value, boolean check)
	{
			int index = clbField.add(value.getText(), value.getValue(), check);
			updateText();
			return index;
	}
	
	/**
	* creates a new unchecked item for list.
	* @param value the item; its string form is shown.
	* @return <code>int</code> the index value for the list.
	*/
	public final int addItem(Object value) 
	{
		return addItem(value, false);
	}

	/**
	 * Removes an item from the list for combo.
	 * @param str <code>Object</code>.
	 */
	public final int removeItem(Object str)
	{
		int index=clbField.indexOf(str.toString());
		removeItem(index);
		return index;
	}

	/**
	 * Removes an item from the list for combo.
	 * @param index the item index <code>int</code>.
	 */
	public final void removeItem(int index)
	{
		clbField.remove(index);
		updateText();
	}

	/**
	 * Removes all items from the list for combo.
	 */
	public final void removeAll()
	{
		clbField.removeAll();
		updateText();
	}
	
	/**
	 * update text widget by checked items
	 */
	private void updateText()
	{
		StringBuffer buf=new StringBuffer();
		int[] checkedIndices=clbField.getCheckedIndices();
		for(int i=0;i<checkedIndices.length;i++)
		{
			String item=clbField.getItem(checkedIndices[i]);
			if(item!=null)
			{
				buf.append(item.toString());
				if(i+1<checkedIndices.length)
					buf.append(token);
			}
		}
		combo.setText(buf.toString());
	}
	/**
	 * set token for text widgets.
	 * @param token new token string.
	 */
	public final void setToken(String token)
	{
		this.token=token;
		updateText();
	}
	/**
	 * return token string.
	 * @return current token string.
	 */
	public final String token()
	{
		return token;
	}
	/**
	* triggered when an item of the list-field is checked or unchecked.
	* @param e the <code>SelectionEvent</code> object reference
	*/
	protected void onItemCheck(SelectionEvent e)
	{
		updateText();
		setChanged(true);
		if (!enabled)
		{
			enabled = true;
			validate();
				enabled = false;
		}
		else
			validate();
	}

	/**
	 * onValidate method reference
	 * @return <em>true</em> or <em>false</em> the verification status
	 */
	protected boolean onValidate()
	{

		int[] indices = clbField.getCheckedIndices();
		if (indices.length == 0)
			setValue(null);
		else
		{
			Object[] ids = new Object[indices.length];
			for (int i = 0; i < indices.length; i++)
				ids[i] = clbField.getItemData(indices[i]);
			setValue(ids);
		}
		return true;
	}

/**
* Sets the enabled status for the field.
* @param enabled the status to be set.
*/
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		combo.setEnabled(enabled);
	}
	/* (non-Javadoc)
	 * @see com.hp.ifc.ui.fld.AppAbstractField#getPreferedHeight()
	 */
	public int getPreferedHeight()
	{
		int h = combo.computeSize( SWT.DEFAULT, SWT.DEFAULT).y;
		return h;
	}
	/* (non-Javadoc)
	 * @see com.hp.ifc.ui.fld.AppUIObject#getMenu()
	 */
	public Menu getMenu()
	{
		return this.getShell().getMenu();
	}

	public static final String REVISION = "$Revision: 11 $";
}
