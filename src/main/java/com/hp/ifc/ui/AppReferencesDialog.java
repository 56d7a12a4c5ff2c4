/*
 * Shows a read-only list of entity references, one row per record of the set's recordset, and lets
 * the user open or delete the selected entities. AppReferencesDialog only wraps an
 * AppReferencesGrid in a margined fill layout. The grid builds the list and two buttons, loads
 * rows once in its constructor, and routes Delete, Enter, double-click and both buttons into
 * onModifyRow or onRemoveRow. Each of these returns early unless its button is enabled, so
 * enableButtons is the single gate for both keyboard and mouse actions. The static depth counter
 * is shared by every grid in the process.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.cpl.UICustomFieldsDialog;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.list.IColumn;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * This is a dialog, which has "view" list of entities
 */
public class AppReferencesDialog extends AppDialog
{
	/**
	 * These are references
	 */
	private IAppEntitySet references = null;

	public static final String REVISION = "$Revision: 38 $";

	/**
	 * Constructor.
	 * @param parent                - parent shell
	 * @param references            - references to show
	 */
	public AppReferencesDialog(Shell parent, IAppEntitySet references)
	{
		super(parent);
		// createDialogArea hands this field to the grid, so it must be set before the dialog area
		// is built; a null value yields an empty list.
		this.references = references;
		setResizable();
		setOnlyCloseButton();
		setText(876019714L);
	}

	/**************************************************************************/
	/* overrides													  		  */
	/**************************************************************************/

	protected Control createDialogArea(Composite parent)
	{
		// The inherited area is reused and given a FillLayout with 10-pixel margins, so the grid
		// fills it.
		Composite parentComposite = (Composite)super.createDialogArea(parent);
		FillLayout fill = new FillLayout();
		fill.marginHeight = 10;
		fill.marginWidth  = 10;
		parentComposite.setLayout(fill);
		grid = new AppReferencesGrid(parentComposite, references);
		return parentComposite;
	}

	protected void onMultipleUpdate()
	{
	}

	// aux grid
	private AppReferencesGrid grid;

	/**************************************************************************/
	/* aux class													  		  */
	/**************************************************************************/
	public static class AppReferencesGrid extends Composite
	{
		private IAppEntitySet references = null;
		private AppListView lvReferences;
		private Button bModify;
		private Button bRemove;
		/**
		 * Static, so one counter is shared by all grids; onRemoveRow raises it while its delete
		 * loop runs, and enableButtons disables both buttons once it exceeds maxDepth.
		 */
		private static int depth = 0;
		private static int maxDepth = 2;	// Allow nested level <= 2 and disallow >2 

		public AppReferencesGrid(Composite parent, IAppEntitySet references)
		{
			super(parent, SWT.NONE);
			this.references = references;

			FormLayout layout = new FormLayout();
			setLayout(layout);

			lvReferences = new AppListView(this);
			// Any selection change re-evaluates which buttons are allowed for the first selected
			// row.
			lvReferences.getDelegate().addSelectionChangedListener(new ISelectionChangedListener()
			{
				public void selectionChanged(SelectionChangedEvent event)
				{
					AppReferencesGrid.this.enableButtons();
				}
			});
			lvReferences.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					if (e.keyCode == SWT.DEL)
					{
						AppReferencesGrid.this.onRemoveRow();
					}
					else if (e.keyCode == SWT.CR)
					{
						AppReferencesGrid.this.onModifyRow();
					}
				}
			});

			lvReferences.addMouseListener(new MouseAdapter()
			{
				public void mouseDoubleClick(MouseEvent e)
				{
					AppReferencesGrid.this.onModifyRow();
				}
			});

			bModify = AppButton.createButton(this, 2245L, "...");
			bModify.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					AppReferencesGrid.this.onModifyRow();
				}
			});
			bRemove = AppButton.createButton(this, 1000037L, "...");
			bRemove.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					AppReferencesGrid.this.onRemoveRow();
				}
			});

			// Four columns are added; the row title is shown first and sub-items 0 to 2 follow.
			lvReferences.addColumn(102L,  120, SWT.LEFT);
			lvReferences.addColumn(739246081L, 80, SWT.LEFT);
			lvReferences.addColumn(1000095L, 300, SWT.LEFT);
			lvReferences.addColumn(104L, 250, SWT.LEFT);

			// Ascending sort on the first column is set before populateData installs the model.
			lvReferences.getDelegate().setColumnSorting(0, IColumn.Order.ASC);

			// Both buttons get this one shared width, so they line up at equal size.
			int buttonWidth = SWTUtils.getMaximumWidth(80, new Control[] { bModify, bRemove });

			FormData formData = new FormData();
			formData.left = new FormAttachment(0, 0);
			formData.bottom = new FormAttachment(100, 0);
			formData.width = buttonWidth;
			bModify.setLayoutData(formData);

			formData = new FormData();
			formData.left = new FormAttachment(bModify, 5);
			formData.bottom = new FormAttachment(100, 0);
			formData.width = buttonWidth;
			bRemove.setLayoutData(formData);

			formData = new FormData();
			formData.left = new FormAttachment(0, 0);
			formData.top = new FormAttachment(0, 0);
			formData.right = new FormAttachment(100, 0);
			// The list stretches over the full width and ends 10 pixels above the button row; its
			// preferred height is eight rows.
			formData.bottom = new FormAttachment(bModify, -10);
			formData.height = lvReferences.getDelegate().getTable().getItemHeight() * 8;
			lvReferences.getDelegate().getControl().setLayoutData(formData);

			if (references != null)
				populateData();

			// Auto-fit runs after populateData so the first two columns fit the loaded text.
			lvReferences.getDelegate().setColumnAutoFit(0);
			lvReferences.getDelegate().setColumnAutoFit(1);

			// With no selection yet, this leaves both buttons disabled.
			enableButtons();
		}

		/**
		 * Each record is read as follows: field 0 is the title, fields 1 to 3 are the text
		 * sub-items, field 4 is the entity type OID and field 5 is the row OID. A null field
		 * becomes an empty string. Sub-item 3 keeps the AppEntityInfo and the item data keeps the
		 * row OID; getEntityInfo and getOid read these back. An empty recordset installs an empty
		 * model.
		 */
		private void populateData()
		{
			List items = new ArrayList();
			AppRecordset recs = references.getRecordset();
			if (recs.getRecordCount() > 0)
			{
				recs.moveFirst();
				int total = recs.getRecordCount();
				for (int i = 0; i < total; i++)
				{
					String title = recs.getField(0).isNull() ? "" : recs.getField(0).getString();
					AppEntityInfo rei = AppObjectModel.getEntityInfo(new AppOID(recs.getField(4).getLong()));
					Image img = AppUIManager.getImageProvider().getImage(rei, 16);
					AppListView.ListItem item = new AppListView.ListItem(title, img);
					item.setSubItems(new Object[4]);
					item.setSubItem(3, rei);
					item.setData(new AppOID(recs.getField(5).getLong()));
					for (int j = 0; j < 3; j++)
					{
						AppField field = recs.getField(j + 1);
						String text = (field.isNull()) ? "" : field.getString(); //$NON-NLS-1$
						item.setSubItem(j, text);
					}
					
					items.add(item);
					// The cursor is advanced by hand for exactly getRecordCount records, starting
					// from moveFirst.
					recs.moveNext();
				}
			}
			lvReferences.getDelegate().setModel(items);
		}

		/**
		 * Only the first selected row decides. Modify needs view rights on its entity type, an
		 * entity that is not detail-only, an entity ID other than 102, and depth of at most
		 * maxDepth. Remove needs all of that plus the role's delete permission. For example, with
		 * depth 3 both buttons stay disabled whatever the rights.
		 */
		protected void enableButtons()
		{
			AppListView.ListItem[] items = lvReferences.getSelectedItems();
			AppEntityInfo ei = ((items.length != 0) ? getEntityInfo(items[0])
					: null);

			if (ei != null)
			{
				boolean viewAllowed = AppUIManager.getSession().getEntityHome(
						ei.getID()).viewAllowed()
						&& !ei.isOnlyDetail()
						&& ei.getID().longValue() != 102L;
				
				boolean bEnable = viewAllowed && depth<=maxDepth;
				bModify.setEnabled(bEnable);
				
				bRemove.setEnabled(bEnable && AppUIManager.getSession().getRoleInfo().deleteAllowed(ei));
			}
			else
			{
				bModify.setEnabled(false);
				bRemove.setEnabled(false);
			}
		}

		public int getItemCount()
		{
			return lvReferences.getDelegate().getItemCount();
		}

		/**
		 * A single selected row counts as confirmed (result 3) without a prompt; several rows
		 * first ask for confirmation with the count. Rows are then opened in turn. Each opens in a
		 * data window that is shown if open succeeds and closed if not. The wait cursor is closed
		 * in finally, and any failure is logged and shown to the user.
		 */
		protected void onModifyRow()
		{
			if (!bModify.isEnabled())
				return;
			try
			{
				AppListView.ListItem[] items = lvReferences.getSelectedItems();
				if (items != null)
				{
					int nResult = -1;
					switch (items.length)
					{
					case 0:
						break;
					case 1:
						nResult = 3;	// confirmed
						break;
					default:
                        String res = AppMsg.translate(155017L, null, null, new Integer(items.length));
						nResult = AppMessageBox.showConfirm(AppUIManager.getLabelText(1000076L), res, new Object[0]);
					}
					if (nResult == 3)
					{
						try
						{
							AppCursor.openWaitCursor(this.getShell());
							for (int i = 0; i < items.length; i++)
							{
								AppOID oid = getOid(items[i]);
								AppEntityInfo ei = getEntityInfo(items[i]);
								AppRoleInfo roleInfo = AppUIManager.getSession().getRoleInfo();
								// For entity type 104, a system administrator who is not an
								// application designer gets the custom-field dialog for
								// custom-field attributes instead of a data window.
								boolean b = ei.getID().equals(104L) && roleInfo.isSystemAdministrator() && !AppRoleInfo.isApplicationDesigner();
								if(b)
								{
									AppAttributeInfo ai = AppObjectModel.getAttributeInfo(oid);
									if(ai.isCustomField())
									{
										UICustomFieldsDialog dialog = new UICustomFieldsDialog(this.getShell(), ai);
										dialog.open();
										// Returning here skips every remaining selected row.
										return;
									}
								}
								IAppDataWindow dataWnd = AppUIManager.createDataWindow(this.getShell(), ei);
								dataWnd.setOnlyTransferChangesWhenSave(false);
								boolean bOpen = dataWnd.open(oid, false);
								if (bOpen)
									dataWnd.show();
								else
									dataWnd.close();
							}
						}
						finally
						{
							AppCursor.closeWaitCursor(this.getShell());
						}
					}
				}
			}
			catch (Throwable exc)
			{
				AppDebug.printStackTrace(exc);
				AppMessageBox.showError(exc);
			}
		}

		/**
		 * The prompt names the entity text for a single row and the count for several rows. After
		 * confirmation, each row's entity is opened with only its primary-key attribute selected.
		 * If its properties forbid deletion, an error is shown; otherwise it is removed, and the
		 * row leaves the list only when removeEntity reports success.
		 */
		protected void onRemoveRow()
		{
			if (!bRemove.isEnabled())
				return;
			AppListView.ListItem[] items = lvReferences.getSelectedItems();
			if (items != null && items.length != 0)
			{
				int nResult = -1;
				switch (items.length)
				{
				case 0:
					break;
				case 1:
					AppEntityInfo ei = getEntityInfo(items[0]);
					nResult = AppMessageBox.showConfirm(1000037L, 17L, new Object[] { ei.getText() });
					break;
				default:
					String res = AppMsg.translate(155020L, null, null, new Integer(items.length));
					nResult = AppMessageBox.showConfirm(AppUIManager.getLabelText(1000037L), res, new Object[0]);
				}
				if (nResult == 3)	// confirmed
				{
					try
					{
						AppCursor.openWaitCursor(this.getShell());
						// Raised for the whole loop so that enableButtons, when run on any grid
						// meanwhile, compares the higher nesting level against maxDepth.
						depth++;
						for (int i = 0; i < items.length; i++)
						{
							AppOID oid = getOid(items[i]);
							AppEntityInfo ei = getEntityInfo(items[i]);
							AppAttributeSelection selection = new AppAttributeSelection();
							selection.putValue(ei.getPrimaryKeyID());
							IAppEntity wfRef = AppUIManager.getSession().getEntityHome(ei.getID()).open(oid,
									selection);

							if (!wfRef.getProperties().deleteAllowed())
								AppMessageBox.showError(AppMsg.create(1011417089L, wfRef.getEntity()));
							else
							{
								boolean b = AppDataEntity.removeEntity(wfRef);
								if (b)
									lvReferences.getDelegate().removeElement(items[i]);
							}
						}
						depth--;
						// The buttons are refreshed because deleted rows change the selection.
						enableButtons();
					}
					catch (Throwable exc)
					{
						AppMessageBox.showError(exc);
					}
					finally
					{
						AppCursor.closeWaitCursor(this.getShell());
					}
				}
			}
		}

		private AppOID getOid(AppListView.ListItem listItem)
		{
			return (AppOID) listItem.getData();
		}

		private AppEntityInfo getEntityInfo(AppListView.ListItem listItem)
		{
			return (AppEntityInfo) listItem.getSubItem(3);
		}

		/**
		 * Returns the selected rows' OIDs in selection order, or an empty array when nothing is
		 * selected.
		 */
		public final AppOID[] getSelectedIDs()
		{
			AppListView.ListItem[] listItems = lvReferences.getSelectedItems();
			AppOID[] res = new AppOID[listItems.length];
			for (int i = 0; i < listItems.length; i++)
			{
				res[i] = (AppOID) listItems[i].getData();
			}
			return res;
		}

		@SuppressWarnings("unused")
		private AppOID getSelectedOID()
		{
			AppOID[] ids = getSelectedIDs();
			if (ids.length == 0)
				return null;
			else
				return ids[0];
		}

		/**
		 * Selects the first model row whose OID equals id and leaves the selection unchanged when
		 * none matches; a null id throws NullPointerException.
		 */
		public void moveToID(AppOID id)
		{
			List items = lvReferences.getDelegate().getModel();
			for (int i = 0; i < items.size(); i++)
			{
				AppListView.ListItem item = (AppListView.ListItem) items.get(i);
				if (id.equals(item.getData()))
				{
					lvReferences.getDelegate().setSelectedIndex(new int[] { i });
					break;
				}
			}
		}
	}
}
