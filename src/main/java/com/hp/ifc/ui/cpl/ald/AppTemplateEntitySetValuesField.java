/*
 * Parent-child relation field whose rows are entities in oEntitySet, each pointing through
 * attribute 152674 to a template. Add opens a data window for a new template and, once that window
 * is saved and closing, adds a row linking it. Relate opens a chooser that excludes templates
 * already linked and adds the one chosen. Modify, reached by the button or by double-clicking,
 * opens the template of the selected row. Every new row goes through addTemplate, which creates a
 * set member and transfers its changes. Add and Relate do nothing unless the parent has a value
 * for attribute 81771.
 */
package com.hp.ifc.ui.cpl.ald;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppChooseTemplateDialog;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.ViewUtils;
import com.hp.ifc.ui.fld.AppParentChildRelationField;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.Vector;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A parent-child relation field listing related templates.
 *
 */
public class AppTemplateEntitySetValuesField extends AppParentChildRelationField {

	public static final String REVISION="$Revision: 10 $";

/**
 * Creates a new instance of the <code>AppTemplateEntitySetValuesField</code> class.
 *
 * @param 	s			The parent session for the field
 * @param 	parent		The parent control for the field
 * 
 * @param 	style		The style attributes to apply to this field
 */
	public AppTemplateEntitySetValuesField(AppSession s, Composite parent, int style) 
	{
		super(s, parent, style);

		// Single selection only, with no context menu; the default double-click action is turned
		// off and replaced by the listener below, which opens the selected template.
		grid.setMultiSelect(false);
		grid.setShowContextMenu(false);
		grid.setDoubleClick(false);
		grid.addDoubleClick(new IDoubleClickListener() 
		{
			public void doubleClick(final DoubleClickEvent e) 
			{
				modifyTemplate();
			}
		});
		// The Delete key does not remove rows; removal goes only through onRemoveRow.
		grid.setDeleteOnKeyDelete(false);

		setTextRemove(985726979L, false);
		
		setButtonVisible(true, true, true, true, false, false, false);
	}

	/**
	 * Handles a request for adding an entity.
	 */
	protected void onAddRow() 
	{
		if (getReadonly())
			return;
		
		// The previous cursor is saved and restored in finally, instead of calling
		// closeWaitCursor.
		Cursor cursor = getCursor(); 
		try {
			AppCursor.openWaitCursor(this);
			
			// The target entity type of this parent attribute is passed to the new template
			// window; when the attribute is null, nothing happens.
			AppOID matchOID = oEntitySet.getParent().getSubOID(81771L);
			if (matchOID != null) {
				AppOID matchedEntityID =
					AppObjectModel.getAttributeInfo(matchOID).getEntityToInfo().getID();

				//launch the data window
				IAppDataWindow searchDialog =
					AppUIManager.createDataWindow(
						getShell(),
						AppObjectModel.getEntityInfo(new AppOID(81687L))
						);

				// If openNew fails, the window is closed at once and no row is added.
				if (searchDialog.openNew(null, new AppOID(81692L), matchedEntityID,null, null)) {
					// The row is added later, in onCloseDataWindow, and only if the window was
					// saved.
					searchDialog.addOnClosing(cancelEventHandler);			
					searchDialog.show();
					}
				else {
					searchDialog.close();
					}
				}
		
			}
		catch (Throwable t) 
		{
			AppMessageBox.showError(getLabelText(),t);
		}
		finally 
		{
			setCursor(cursor);
		}
	}

	/**
	 * Forwards every closing event of a registered data window, saved or not.
	 */
	protected final Listener cancelEventHandler = new Listener() 
	{
		public void handleEvent(Event event) 
		{
			onCloseDataWindow(event);
		}
	};

	protected void onCloseDataWindow(Event event) 
	{
		// event.data must be the closing window itself; any other value is ignored.
		Object src = event.data;
		if (src instanceof IAppDataWindow) {
			IAppDataWindow window = (IAppDataWindow) src;
			if (window.isSaved()) {
				// Unregisters only on a saved close; an unsaved close leaves the handler attached
				// to that window.
				window.removeOnClosing(cancelEventHandler);
				addTemplate(window.getEntity().getID());
				enableButtons();
			}
		}
	}

	private void modifyTemplate() 
	{
		onModifyRow();
	}

	/**
	 * Handles a request for modifying an entity.
	 */
	protected void onModifyRow() {

		if (!getReadonly()) {
			Cursor cursor = getCursor(); 
			try {
				AppCursor.openWaitCursor(this);
				// The selected ID is the row entity; the template it points to is read from its
				// attribute 152674 and opened.
				AppOID templateOID = grid.getSelectedID();
				if (templateOID != null) { // something selected
					AppOID entityVerificationTemplate = oEntitySet.open(templateOID, new AppAttributeSelection(152674L)).getSubOID(152674L);

					//launch the data window
					IAppDataWindow ldWindow =
						AppUIManager.createDataWindow(
							getShell(),
							AppObjectModel.getEntityInfo(new AppOID(81687L))
							);
					if (ldWindow.open(entityVerificationTemplate, false)) 
					{
						ldWindow.show();
					}
					else 
					{
						ldWindow.close();
					}
				}
			}
			catch (Throwable t) 
			{
				AppMessageBox.showError(getLabelText(),t);
			}
			finally 
			{
				setCursor(cursor);
			}
		}
		// Runs even when the field is read-only, so the button state is refreshed in every case.
		enableButtons();
	}

	/**
	 * Handles a request for removing related entities.
	 */
	protected void onRemoveRow() 
	{
		ViewUtils.removeItems(grid, 2 , false);
	}

	/**
	 * Handles a request for relating entities.
	 */
	protected void onRelateRow() 
	{

		if (getReadonly())
			return;
		
		Cursor cursor = getCursor(); 
		try {
			AppCursor.openWaitCursor(this);

			enableButtons();
			
			AppOID matchOID = oEntitySet.getParent().getSubOID(81771L);
			if (matchOID != null) {
				AppOID matchedEntityID =
				AppObjectModel.getAttributeInfo(matchOID).getEntityToInfo().getID();
				Vector filters = new Vector();
				// Opens every row to collect the templates already linked; rows pointing to
				// templates A and B give the filter [A, B], so the chooser omits both.
				AppOID oids[] = oEntitySet.getIdList();
				if (oids != null) 
				{
					for (int i = 0; i < oids.length; i++)
					{
						filters.addElement(oEntitySet.open(oids[i], new AppAttributeSelection(152674L)).getSubOID(152674L));
					}
				}
				AppOID[] filterIDList = new AppOID[filters.size()];
				filters.copyInto(filterIDList); // copy to the array for filter
				AppChooseTemplateDialog searchDialog =
					new AppChooseTemplateDialog(
						getShell(),
						AppObjectModel.getEntityInfo(matchedEntityID),
						false);
				searchDialog.setFilter(filterIDList);
				// Preselects the field's current value in the chooser when it is an OID.
				Object oID = getValue();
				if (oID instanceof AppOID){
					AppOID oSetID = (AppOID) oID;        
					searchDialog.setSelectedID(oSetID); }
				// A row is added only when the user confirms with OK and a template is selected.
				if (searchDialog.show() == Window.OK) 
				{
					AppOID searchOIDs = searchDialog.getSelectedID();
					if (searchOIDs != null) {
						addTemplate(searchOIDs);
					}
				}
				enableButtons();
			}
		}
		catch (Throwable t) 
		{
			AppMessageBox.showError(getLabelText(),t);
		}
		finally 
		{
			setCursor(cursor);
		}
	}

	private void addTemplate(AppOID searchOIDs) 
	{
		// The new member loads only attribute 152674, which is set to the given template ID;
		// transferChanges then applies it to the set.
		AppAttributeSelection attrSelection = new AppAttributeSelection(152674L);
		IAppEntity newItem = oEntitySet.addNew(attrSelection);
		newItem.setValue(152674L, searchOIDs);
		newItem.transferChanges();
	}

}		// end of class
