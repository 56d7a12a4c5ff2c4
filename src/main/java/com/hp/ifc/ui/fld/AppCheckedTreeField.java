package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppTreeViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTreeView;
import com.hp.ifc.ui.AppTreeView.TreeViewModelElement;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * a class of checked tree representation control.
 * <p>It allows to choose a variously valued leaf objects.</p>
 */
public class AppCheckedTreeField extends AppCheckedListBoxField implements IExpandable{

	/**
	* the tree view control
	*/
	protected AppTreeView tvField;
	/**
	* the checkbox tree viewer of the tree view control
	*/
	protected CheckboxTreeViewer ctreeviewer;

	/**
	 * Cleared while this field handles its own check, so the entity set events it raises do not
	 * reformat the tree.
	 */
	private boolean needUpdateControlInEvent = true;

	/**
	* constructor, which intializes the class object.
	* <p> The control is specified by the following parameters:</p>
	* @param session which is the actual <code>AppSession</code> reference
	* @param parent which is a parent JFC <code>Composite</code> container reference
	* @param style which is a JFC field style given by the <code>int</code> value.
	*/
	public AppCheckedTreeField(AppSession session, Composite parent, int style)
	{
		super(session, parent, style | 0x80000000);
		// tvField is assigned by createField.
		if(tvField!=null)
			tvField.getTreeViewer().getControl().setMenu(getMenu());
	}

	/* (non-Javadoc)
	 * @see com.hp.ifc.ui.fld.AppAbstractField#initialize()
	 */
	protected void initialize()
	{
		// Must be set before super.initialize() so the superclass sees it.
		lazyMenu = false;
		super.initialize();
	}
	/**
	* creates the checkable tree view control, which expands nodes on double click.
	* @param parent which is the parent Composite container.
	* @return the contained control
	*/
	protected Control createField(Composite parent)
	{
		tvField = new AppTreeView(parent, SWT.CHECK | SWT.BORDER);

		ctreeviewer = (CheckboxTreeViewer)tvField.getTreeViewer();

		ctreeviewer.addCheckStateListener(new ICheckStateListener()
			{
				public void checkStateChanged(CheckStateChangedEvent e)
				{
					fieldAfterCheck(e);
				}
			});

		tvField.setExpandOnDoubleClick(true);

		return tvField;
	}
	/**
	 * defines the processing, performed after the check state has been changed.
	 * @param e <code>CheckStateChangedEvent</code> reference.
	 */
	protected void fieldAfterCheck(CheckStateChangedEvent e)
	{
		// The finally block restores the flag even when saving fails.
		needUpdateControlInEvent = false;
		try
		{
			TreeViewModelElement el = (TreeViewModelElement)e.getElement();
			// In read-only mode the check is reverted to its previous state and nothing is saved.
			if (tvField.getReadOnly())
				ctreeviewer.setChecked(el, !e.getChecked());
			else
			{
				setChanged(true);
				saveToEntitySet((AppOID)el.getKey(), e.getChecked());
			}
		}
		catch (Throwable t)
		{
			AppMessageBox.showError(t);
		}
		finally
		{
			needUpdateControlInEvent = true;
		}
	}

	/**
	* Adopts the JFC field after it has been checked.
	* @param data tree view model element
	*/
	protected void fieldAfterCheck(TreeViewModelElement data)
	{
		try
		{
			// Reads the state from the viewer, not from an event. The flag is not cleared here, so
			// events from the save can reformat the field.
			if (tvField.getReadOnly())
				ctreeviewer.setChecked(data, !ctreeviewer.getChecked(data));
			else
			{
				setChanged(true);
				saveToEntitySet((AppOID)data.getKey(), ctreeviewer.getChecked(data));
			}
		}
		catch (Throwable t)
		{
			AppMessageBox.showError(t);
		}
	}

	/**
	* loads the tree of the checked attribute's target entity with all nodes unchecked.
	*/
		protected void fillCheckedListBox()
	{
			// Every node starts unchecked; setCurrentChecked applies the value afterwards.
			ctreeviewer.setAllChecked(false);
			
			long attrOID = getCheckAttribute(getAttributeInfo());
			AppAttributeInfo att = AppObjectModel.getAttributeInfo(new AppOID(attrOID));
			AppEntityInfo einfo = att.getEntityToInfo();
			AppTreeViewInfo info = new AppTreeViewInfo(einfo.getID(), new AppOID(-1L),AppUIManager.getSession().getRoleInfo());
			info.setIncludeTopNode(false);
			
			tvField.setViewInfo(info);
			tvField.load();
	}

	/**
	* checks the tree nodes that belong to the entities of the current value.
	*/
	protected final void setCurrentChecked()
	{
		// The value must be an IAppEntitySet or null.
		IAppEntitySet eset = (IAppEntitySet)getValue();
		if (eset != null)
		{
			AppOID[] oids = eset.getIdList();
			if (oids != null)
			{
				for (int i = 0; i < oids.length; i++)
				{
					AppAttributeInfo attrInfo = getAttributeInfo();
					AppOID typeOID = eset.open(
						oids[i], getSubSelection(attrInfo)).getSubOID(getCheckAttribute(attrInfo));
					// One entity may appear as several nodes, and each of them is checked.
					TreeViewModelElement[] nodes = tvField.getNodes(typeOID);
					if (nodes != null)
					{
						for (int j = 0; j < nodes.length; j++)
							ctreeviewer.setChecked(nodes[j], true);
					}
				}
			}
		}
	}

	/**
	 * reformats the field on a data change, unless the change comes from a check in this field.
	 */
	public void entitySetEvent(IAppEntitySet eSet, int eventType, Object data)
	{
		// The superclass always sees the event first. Only type 1 reformats, and only outside this
		// field's own check handling.
		super.entitySetEvent(eSet, eventType, data);
		switch (eventType)
		{
			case 1:
				if (needUpdateControlInEvent)
					onFormat();
				break;
		}
	}
}
