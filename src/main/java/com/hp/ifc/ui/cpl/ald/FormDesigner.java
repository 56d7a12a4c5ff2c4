package com.hp.ifc.ui.cpl.ald;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.rep.forms.AppPageAttributeInfo;
import com.hp.ifc.rep.forms.AppPageInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The form designer: the form of a form (entity 208). It shows the name of the
 * form, the fields of its entity (dragged onto a page to add them) and the
 * pages of the form (FormPage), which tell it when the user changed the layout.
 * Saving the form saves its layout as its definition.
 */
public class FormDesigner extends AppDataDialog
{
	/** The entity a form shows (2083), its name (101901) and its definition (100702). */
	private static final long ENTITY = 2083L, NAME = 101901L, DEFINITION = 100702L;

	private boolean dirty;
	private Table fieldList;
	private TabFolder pageFolder;
	private final Vector pages = new Vector();

	public FormDesigner(Shell parent)
	{
		super(parent, AppObjectModel.getEntityInfo(new AppOID(208L)), new AppAttributeSelection(),
				AppObjectModel.getEntityInfo(new AppOID(208L)).getText());
	}

	/**
	 * Marks the form as changed (or not) by the designer; a changed form shows
	 * a star before its title.
	 */
	public void setDirty(boolean dirty)
	{
		if (this.dirty == dirty)
			return;
		this.dirty = dirty;
		String title = getText();
		if (title == null)
			return;
		if (dirty)
			setTextWithoutCapitalize("*" + title); //$NON-NLS-1$
		else if (title.startsWith("*")) //$NON-NLS-1$
			setTextWithoutCapitalize(title.substring(1));
	}

	/**
	 * The name of the form above the fields of its entity and its pages.
	 */
	protected Control createDataPane(Composite parent, AppDataBinder binder)
	{
		AppDataPane pane = new AppDataPane(parent);
		RowLayout layout = new RowLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		pane.setLayout(layout);
		addToPane(pane, NAME, binder);
		SashForm sash = new SashForm(pane, SWT.HORIZONTAL);
		RowData data = new RowData(true);
		data.height = 400;
		sash.setLayoutData(data);
		fieldList = new Table(sash, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
		fieldList.setHeaderVisible(true);
		new TableColumn(fieldList, SWT.LEFT).setText(AppUIManager.getLabelText(101902L));
		fieldList.getColumn(0).setWidth(180);
		DragSource source = new DragSource(fieldList, DND.DROP_COPY);
		source.setTransfer(new Transfer[] { AttributeInfoTransfer.getInstance() });
		source.addDragListener(new DragSourceAdapter()
		{
			public void dragSetData(DragSourceEvent event)
			{
				TableItem[] selected = fieldList.getSelection();
				AppOID attribute = selected.length == 0 ? null : (AppOID) selected[0].getData();
				event.data = attribute == null ? null
						: new AppPageAttributeInfo(attribute, null, attribute, AppPageAttributeInfo.ATTRIBUTE);
			}
		});
		pageFolder = new TabFolder(sash, SWT.TOP);
		sash.setWeights(new int[] { 30, 70 });
		AppAttributeSelection selection = getAttributeSelection();
		selection.putValueIfNotExists(new AppOID(ENTITY));
		selection.putValueIfNotExists(new AppOID(DEFINITION));
		createBaseSelection(selection, getEntityInfo());
		return pane;
	}

	/**
	 * Shows the fields of the form's entity and the pages of the form, then the designer.
	 */
	public int open()
	{
		showPages();
		return super.open();
	}

	private void showPages()
	{
		IAppEntity form = getEntity();
		AppOID entityID = form == null ? null : (AppOID) form.getValue(ENTITY);
		if (fieldList == null || entityID == null || !pages.isEmpty())
			return;
		AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(entityID);
		AppAttributeInfo[] attributes = entityInfo.getAttributes();
		for (int i = 0; attributes != null && i < attributes.length; i++)
		{
			if (attributes[i].getID().equals(entityInfo.getPrimaryKeyID()) || attributes[i].getID().equals(entityInfo.getLockseqID()))
				continue;
			TableItem item = new TableItem(fieldList, SWT.NONE);
			item.setText(attributes[i].getText());
			item.setData(attributes[i].getID());
		}
		AppFormInfo formInfo = form.getID() == null ? null : AppForms.getFormInfo(form.getID());
		AppPageInfo[] pageInfos = (formInfo == null) ? new AppPageInfo[] { new AppPageInfo(null, form.getValueAsString(NAME), new AppPageAttributeInfo[0]) }
				: formInfo.getPages();
		for (int i = 0; i < pageInfos.length; i++)
		{
			FormPage page = new FormPage(this, pageFolder, entityInfo, pageInfos[i]);
			TabItem tab = new TabItem(pageFolder, SWT.NONE);
			tab.setText(page.getPageName() == null ? "" : page.getPageName()); //$NON-NLS-1$
			tab.setControl(page);
			pages.addElement(page);
		}
		// the pages lay their fields out when their size changes: once the designer is shown
		getShell().getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				if (pageFolder.isDisposed())
					return;
				Point size = pageFolder.getSize();
				pageFolder.setSize(size.x, size.y - 1);
				pageFolder.setSize(size);
			}
		});
	}

	/**
	 * Keeps the layout of the pages as the definition of the form, saves it and
	 * reads the forms again, so that the windows opened next show the new layout.
	 */
	public boolean doSave()
	{
		IAppEntity form = getEntity();
		if (form != null && !pages.isEmpty())
		{
			Vector attributes = new Vector();
			int[] pageStarts = new int[pages.size()];
			for (int i = 0; i < pages.size(); i++)
			{
				pageStarts[i] = attributes.size();
				AppPageAttributeInfo[] fields = ((FormPage) pages.elementAt(i)).getAttributeInfos();
				for (int j = 0; j < fields.length; j++)
					if (fields[j].getAttributeType() == AppPageAttributeInfo.ATTRIBUTE)
						attributes.addElement(fields[j].getAttribute());
			}
			AppOID[] ids = new AppOID[attributes.size()];
			attributes.copyInto(ids);
			AppFormInfo formInfo = new AppFormInfo(form.getID(), form.getValueAsString(NAME), (AppOID) form.getValue(ENTITY), ids);
			for (int i = 1; i < pages.size(); i++)
				formInfo.addPage(((FormPage) pages.elementAt(i)).getPageName(), pageStarts[i]);
			form.setValue(DEFINITION, AppUtilities.objectToSerializedString(formInfo));
		}
		if (!super.doSave())
			return false;
		AppForms.getSingleton().refreshData(AppUIManager.getSession());
		setDirty(false);
		return true;
	}

	/**
	 * Dialog to enter a name: the title of a field or the name of a page.
	 */
	public static class NameDialog extends AppDialog
	{
		private String name;
		private final boolean allowEmpty;
		private final boolean multiLine;
		private final boolean readOnly;
		private Text nameField;

		/**
		 * @param parent     the parent shell
		 * @param name       the initial name
		 * @param allowEmpty whether an empty name may be confirmed
		 * @param multiLine  whether the name may have several lines
		 * @param readOnly   whether the name is only shown
		 */
		public NameDialog(Shell parent, String name, boolean allowEmpty, boolean multiLine, boolean readOnly)
		{
			super(parent);
			this.name = name;
			this.allowEmpty = allowEmpty;
			this.multiLine = multiLine;
			this.readOnly = readOnly;
			setResizable();
		}

		/**
		 * @return the name entered, or the initial name if the dialog was not confirmed
		 */
		public String getName()
		{
			return name;
		}

		protected Control createDialogArea(Composite parent)
		{
			Composite box = (Composite) super.createDialogArea(parent);
			box.setLayout(new FillLayout());
			nameField = new Text(box, SWT.BORDER | (multiLine ? SWT.MULTI | SWT.V_SCROLL : SWT.SINGLE));
			nameField.setText(name == null ? "" : name); //$NON-NLS-1$
			nameField.setEditable(!readOnly);
			nameField.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					nameChanged();
				}
			});
			return box;
		}

		protected void afterShow()
		{
			nameChanged();
		}

		protected void okPressed()
		{
			name = nameField.getText();
			super.okPressed();
		}

		private void nameChanged()
		{
			Button ok = getButton(0);
			if (ok != null)
				ok.setEnabled(!readOnly && (allowEmpty || nameField.getText().trim().length() > 0));
		}
	}
}
