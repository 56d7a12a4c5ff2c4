package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.rep.exportConfig.AppAbstractExportViewInfo;
import com.hp.ifc.rep.exportConfig.AppExportViewCheckboxItem;
import com.hp.ifc.rep.exportConfig.AppExportViewInfoFilterSelectionData;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.fld.AppAbstractDataField;
import com.hp.ifc.ui.fld.AppMemoField;
import com.hp.ifc.ui.fld.IExpandable;
import com.hp.ifc.ui.widgets.CheckableList;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.wf.AppSession;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Shows the selection data of an AppExportViewInfo. On empty value, a
 * memo field is displayed, otherwise a filter panel for filter selection data
 * or a list with checkboxes for enumerated selection data is shown. 
 */
public class AppExportViewInfoField extends AppAbstractDataField implements
		IExpandable
{

	/**
	 * Value before the last setValue. selectUniquelySetVisible rebuilds the controls only when the
	 * value has actually changed.
	 */
	private Object oldValue = null;
	/**
	 * Set while a user edit writes back the value, so the control being edited is not rebuilt from
	 * its own change.
	 */
	private boolean inUIChange = false;
	/**
	 * Set while the panels are being filled, so updateInfo ignores change events that the filling
	 * fires.
	 */
	private boolean formatting = false;
	private AppMemoField emptyMemo = null;
	private AppAssociationFilterPane filterPanel;
	private CheckableList checkedListView;
	private StackLayout oFieldlayout;
	private boolean isOnFormat;
	/**
	 * Breaks the loop validate -> triggerChanged -> filterChanged -> updateInfo -> validate.
	 */
	private boolean isOnValidate = false;
	
	/**
	 * Constructor
	 * @param session the session property
	 * @param parent the field's parent
	 * @param aStyle the desired style
	 */
	public AppExportViewInfoField(AppSession session, Composite parent,
			int aStyle)
	{
		super(session, parent, aStyle | 0x80000000);
	}

	/**
	 * Creates the stacked container holding the memo field, the checkbox list
	 * and the filter panel
	 * 
	 * @param parent the fields parent composite
	 * @return the created field
	 */
	protected Control createField(Composite parent)
	{
		// A stack of three controls, of which only one is visible: the read-only memo for a null
		// value, the checkbox list, and the filter panel.
		Composite container = new Composite(parent, SWT.NONE);
		fieldContainer = container;
		oFieldlayout = new StackLayout();
		container.setLayout(oFieldlayout);

		emptyMemo = new AppMemoField(AppUIManager.getSession(),
				container, SWT.BORDER);
		emptyMemo.setReadonly(true);
		
		
		checkedListView = new CheckableList(container, SWT.BORDER);
		checkedListView
				.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter()
				{
					public void widgetSelected(
							org.eclipse.swt.events.SelectionEvent e)
					{
						if (checkedListView.isCheckEvent(e))
							afterSelect();
					}
				});
		// add select all menu..
		Menu ctxMenu = new Menu(checkedListView); 
		MenuItem mi = new MenuItem(ctxMenu, SWT.PUSH);
		mi.setText(AppUIManager.getLabelText(281484424315203L));
		mi.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter()
		{

			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				// Only unchecked items are changed. Each one is selected before afterSelect runs,
				// because afterSelect reads the selection index.
				int nItemCount = checkedListView.getItemCount();
				checkedListView.setRedraw(false);
				for (int i = 0; i < nItemCount; i++)
				{
					if (checkedListView.isChecked(i) == false)
					{
						checkedListView.check(i, true);
						checkedListView.select(i);
						afterSelect();
					}
					
					
				}
				checkedListView.setRedraw(true);
			}
		});
	
		checkedListView.getTree().setMenu(ctxMenu);
		

		
		filterPanel = new AppAssociationFilterPane(container);
		filterPanel.addOnValueChanged(new Listener()
		{

			public void handleEvent(Event event)
			{
				// Changes fired while formatting are not treated as user edits.
				if (!isOnFormat)
				{	
					filterChanged();
				}	
			}
		});
		
		selectUniquelySetVisible();
		return container;
	}

	/**
	 * formats this field. calls selectUniquelySetVisible
	 */
	protected void onFormat()
	{
		try
		{
			isOnFormat = true;
			selectUniquelySetVisible();
		}
		finally
		{
			isOnFormat = false;
		}
	}

	/**
	 * sets the member object and remembers the old Object
	 * 
	 * @param aObject this fields content
	 */
	public void setValue(Object aObject)
	{
		this.oldValue = getValue();
		super.setValue(aObject);
	}

	/*
	 * mixed control for all selectionDatas
	 */
	private void selectUniquelySetVisible()
	{
		formatting = true;
		try
		{
			if (!inUIChange)
			{ 
				Object aValue = getValue();
				if (aValue != null)
				{
					// If the value is unchanged, the current top control is kept. Selection data
					// that is neither filter data nor an Enumeration also leaves the top control
					// as it is.
					if (!Utils.equals(this.oldValue, aValue))
					{
						if (aValue instanceof AppAbstractExportViewInfo)
						{
							AppAbstractExportViewInfo eVInfo = ((AppAbstractExportViewInfo)aValue);
							Object oSelectionData = eVInfo.getSelectionData();
							if (oSelectionData instanceof AppExportViewInfoFilterSelectionData)
							{	
								AppExportViewInfoFilterSelectionData filterSelData = (AppExportViewInfoFilterSelectionData)oSelectionData;
								filterPanel.clearAll();
								filterPanel.setSelectionData(filterSelData);
								filterPanel.setFieldFocusListener(this, getForm());
								oFieldlayout.topControl = filterPanel;
							} else if (oSelectionData instanceof Enumeration)
							{

								fillCheckedListBox((Enumeration) oSelectionData);
								oFieldlayout.topControl = checkedListView;

							}
						}
					}
				} else
				{
					// show the empty memo
					oFieldlayout.topControl = emptyMemo;
				}
				filterPanel.getParent().layout(true);
			}
		} finally
		{
			formatting = false;
		}
	}

	private void fillCheckedListBox(Enumeration enu)
	{
		this.checkedListView.clear();
		// sort set by label and then by id
		TreeSet treeSet = new TreeSet(new Comparator<AppExportViewCheckboxItem>()
		{
			public int compare(AppExportViewCheckboxItem o1,
					AppExportViewCheckboxItem o2)
			{
				int compare = o1.getLabelText().compareTo(o2.getLabelText());
				if (compare != 0)
				{
					return compare;
				} 
				return o1.getID() == null || o2.getID() == null ? 0 : o1
						.getID().toLong().compareTo(o2.getID().toLong());
			}
			
		});
		while (enu.hasMoreElements())
		{	
			AppExportViewCheckboxItem exportViewCheckboxItem = (AppExportViewCheckboxItem)(enu.nextElement()); 
			treeSet.add(exportViewCheckboxItem);
		}
		 
		
		
		for (Iterator<AppExportViewCheckboxItem> iter = treeSet.iterator(); iter.hasNext();)
		{
		
			AppExportViewCheckboxItem objectInfo = iter.next();
			int i = checkedListView.add(objectInfo.getLabelText(), objectInfo, objectInfo.isSelected());
			// An item without its own icon falls back to the default icon.
			String sIconName = objectInfo.getIcon() == null ? "Default.ico" : objectInfo.getIcon();
			checkedListView.setItemImage(i, AppUIManager.getImageProvider().getIcon(sIconName));
		}

	}

	/**
	 * gets the filter from the filter panel and sets it for the exportViewInfo
	 */
	private void filterChanged()
	{
		inUIChange = true;
		try
		{
			AppDebug.println("AppExportViewInfoField::filterChanged");
			Object oSelectionData = filterPanel.getSelectionData();  
			updateInfo(oSelectionData);
		} finally
		{
			inUIChange = false;
		}
	}
	

	
	private void updateInfo(Object oSelectionData)
	{
		if (formatting)
		{
			return;
		}
		
		Object aObject = getValue();
		if (aObject != null)
		{
			// The value is replaced by a modified copy rather than changed in place, so oldValue
			// still differs from the new value.
			AppAbstractExportViewInfo dataField = ((AppAbstractExportViewInfo) aObject).copy();
			dataField.setSelectionData(oSelectionData);
			setValue(dataField);

			// the value was replaced by a modified copy, so mark the field changed
			setChanged(true);
			if (!isOnValidate)
			{
				validate();
			}
		}
		
	}

	/**
	 * updates this field's value
	 */
	private void afterSelect()
	{
		inUIChange = true;
		try
		{
			int selIndex = checkedListView.getSelectionIndex();
			// Only the toggled item, not the whole list, is passed as the new selection data. Its
			// checked state is also written into the item itself.
			AppExportViewCheckboxItem oSelectionData = (AppExportViewCheckboxItem) checkedListView.getItemData(selIndex);
			oSelectionData.setSelected(checkedListView.isChecked(selIndex));

			updateInfo(oSelectionData);
		} catch (Throwable t)
		{
			AppMessageBox.showError(t);
		}
		finally
		{	
			inUIChange = false;
		}
	}

	/**
	 * Overrides validate of super class.
	 * If the field is not changed yet and the filter panel asks for it, a
	 * filter change is triggered before validating.
	 * @return if field is valid
	 */
	public boolean validate()
	{
		try 
		{
			isOnValidate = true;
			if( !isChanged() &&  filterPanel.shouldTriggerChangeOnValidate() )
			{	
				triggerChanged();
			} 
			
			boolean bResult = super.validate();
			return bResult;
		}
		finally
		{ 
			isOnValidate = false; 
		}
		
	}
	
	private void triggerChanged()
	{
		// A change is forced only when the filter panel is the visible control.
		if(  oFieldlayout.topControl.equals(filterPanel) )
			filterChanged();
	} 
}
