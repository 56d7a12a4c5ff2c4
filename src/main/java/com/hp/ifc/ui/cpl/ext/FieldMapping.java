package com.hp.ifc.ui.cpl.ext;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppStringDialog;
import com.hp.ifc.ui.AppUIManager;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The field mapping of an import mapping form: the template of the selected
 * mapped item and the list of its fields (see the columns of
 * AppMappedEntityDialog), each with the external attribute mapped onto it.
 * A double click on a field names its external attribute; the context menu
 * makes it the key by which imported items are matched or not.
 */
public class FieldMapping extends Composite
{
	private final AppImportMappingDialog importMapping;
	private final Label templateLabel;
	private final AppListView table;
	private final MenuItem keyItem;
	private boolean modifyingFieldMapping = false;

	/**
	 * The view reads the mapped entity from the import mapping dialog's item table at each edit,
	 * so it holds no entity itself.
	 */
	public FieldMapping(Composite parent, AppImportMappingDialog importMapping)
	{
		super(parent, SWT.NONE);
		this.importMapping = importMapping;
		setLayout(new GridLayout(1, false));
		templateLabel = new Label(this, SWT.NONE);
		templateLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		table = new AppListView(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		table.getDelegate().getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		table.addColumn(381230L, 150, SWT.LEFT);
		table.addColumn(423356L, 150, SWT.LEFT);
		table.addColumn(281479273447466L, 100, SWT.LEFT);
		table.addColumn(381234L, 60, SWT.LEFT);
		table.addColumn(381334L, 60, SWT.LEFT);
		// Columns of width 0 stay hidden from the user but still carry sub-item values for the
		// row.
		table.addColumn("", 0, SWT.LEFT); //$NON-NLS-1$
		table.addColumn(281479438532629L, 100, SWT.LEFT);
		table.addColumn(281479509835777L, 0, SWT.LEFT);
		table.addColumn("", 0, SWT.LEFT); //$NON-NLS-1$
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseDoubleClick(MouseEvent e)
			{
				AppListView.ListItem[] rows = table.getSelectedItems();
				if (rows.length == 0)
					return;
				AppStringDialog dialog = new AppStringDialog(getShell());
				dialog.setText(AppUIManager.getLabelText(381230L));
				dialog.setString(rows[0].getText());
				// A rename keeps the row's current key flag.
				if (dialog.open() == Window.OK)
					mapField(rows[0], dialog.getString(), isKey(rows[0]));
			}
		});
		Menu menu = new Menu(table.getDelegate().getTable());
		keyItem = new MenuItem(menu, SWT.CHECK);
		keyItem.setText(AppUIManager.getLabelText(381234L));
		keyItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				AppListView.ListItem[] rows = table.getSelectedItems();
				if (rows.length > 0 && rows[0].getText() != null && rows[0].getText().length() > 0)
					mapField(rows[0], rows[0].getText(), keyItem.getSelection());
			}
		});
		// Enablement and check state are recomputed each time the menu opens, because the
		// selection may have changed. Only a row that already has a non-empty external name can
		// become the key.
		menu.addListener(SWT.Show, new Listener()
		{
			public void handleEvent(Event e)
			{
				AppListView.ListItem[] rows = table.getSelectedItems();
				keyItem.setEnabled(rows.length > 0 && rows[0].getText() != null && rows[0].getText().length() > 0);
				keyItem.setSelection(rows.length > 0 && isKey(rows[0]));
			}
		});
		table.getDelegate().getTable().setMenu(menu);
	}

	public AppListView getTable()
	{
		return table;
	}

	/**
	 * @return whether a field mapping is being changed: its new row goes on top
	 */
	public boolean getModifyingFieldMapping()
	{
		return modifyingFieldMapping;
	}

	/**
	 * Shows the name of the template of the mapped item.
	 */
	public void setTemplateName(String name)
	{
		templateLabel.setText(name == null ? "" : name); //$NON-NLS-1$
	}

	/**
	 * A null or empty key column means the row is not the key.
	 */
	private static boolean isKey(AppListView.ListItem row)
	{
		Object key = row.getSubItem(AppMappedEntityDialog.KEY_COL);
		return key != null && key.toString().length() > 0;
	}

	/**
	 * Maps the external attribute onto the field of the row, in the mapped
	 * entity of the selected item; the mapping is saved with the item.
	 */
	private void mapField(AppListView.ListItem row, String external, boolean key)
	{
		// With no mapped entity on the item table, the edit is dropped.
		AppMappedEntityDialog entity = importMapping.getItemMapping().getTable().mappedEntity;
		if (entity == null)
			return;
		// The hidden values and the value mappings are read before the row is removed. The value
		// mappings are looked up by the old external name, since the row is re-added under the new
		// one.
		String search = (String) row.getSubItem(AppMappedEntityDialog.SEARCH_COL);
		String hashKey = (String) row.getSubItem(AppMappedEntityDialog.HASH_KEY_COL);
		ValueMapping[] valueMappings = entity.getValueMappingByName(row.getText());
		// The flag is true only while the row is removed and re-added. The finally block clears it
		// even when addToList throws.
		modifyingFieldMapping = true;
		try
		{
			entity.removeFromList(row);
			table.getDelegate().removeElement(row);
			// An empty search value becomes a null AppOID and a null hash key becomes "". Value
			// mappings count as present only when there is at least one.
			entity.addToList((String) row.getSubItem(AppMappedEntityDialog.DEFAULT_COL),
					search == null || search.length() == 0 ? null : new AppOID(search),
					(String) row.getSubItem(AppMappedEntityDialog.FILTER_COL), external, key, row,
					valueMappings != null && valueMappings.length > 0, valueMappings, hashKey == null ? "" : hashKey); //$NON-NLS-1$
		}
		finally
		{
			modifyingFieldMapping = false;
		}
	}
}
