/*
 * Lets the user choose which fields a view shows, working on a clone of the view info that
 * getViewInfo hands back to the caller. createDialogArea uses FormLayout to build three columns:
 * the role-filtered available fields, a column of Add, Remove and Format buttons, and the
 * shown-fields pane from createShownFieldsPane. Add and Remove each build a new field array and
 * pass it to setShownFields, which writes it into the view info and refreshes the shown list.
 * Selections in either list drive updateButtons. setViewInfo must be called before showDialog,
 * since building the area reads the view's fields.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.IAppViewInfo;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import java.util.ArrayList;
import java.util.List;

/**
 * Customizer of the fields of a view: the fields the user may choose on the
 * left, the Add and Remove buttons (and the Format button for the formats of
 * the fields) in the middle and the pane of the fields the view shows on the
 * right: the list of its fields in their order, which a subclass may replace.
 */
public class AppFieldsCustomizer extends AppDialog implements IAppViewCustomizer
{
    /**
     * The view info being edited, normally a clone made by setViewInfo; the Format button may
     * replace it with the format dialog's result.
     */
    private IAppViewInfo oViewInfo;

    private ListViewer lvAvailable;

    private ListViewer lvShown;

    private Button bAdd, bRemove, bFormat;

    /**
     * Kept so that setShowFormatButton can be called before the buttons exist; createDialogArea
     * applies it when it makes the Format button.
     */
    private boolean showFormatButton = true;

    public AppFieldsCustomizer(Shell wndParent)
    {
        super(wndParent);
        setResizable();
        setText(AppUIManager.getLabelText(1000031L));
    }

    /**
     * Creates the pane of the fields the view shows: the list of its fields.
     * 
     * @return the pane
     */
    protected Composite createShownFieldsPane(Composite wndParent)
    {
        // The parent gets its own FormLayout: the label sits at the top left, and the list fills
        // everything below it, starting 3 pixels under the label.
        wndParent.setLayout(new FormLayout());
        Label lShown = new Label(wndParent, SWT.LEFT);
        lShown.setText("Shown fields:"); //$NON-NLS-1$
        lvShown = new ListViewer(wndParent, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
        lvShown.setContentProvider(new ArrayContentProvider());
        lvShown.setLabelProvider(new LabelProvider());
        // The list shows the view's current field array; setShownFields replaces this input after
        // every Add or Remove.
        lvShown.setInput(oViewInfo.getFields());
        lvShown.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                updateButtons();
            }
        });
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        lShown.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lShown, 3);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        lvShown.getList().setLayoutData(data);
        return wndParent;
    }

    /**
     * Called when the Add button is pressed: the view shows the selected
     * available field after its fields, unless it shows it already.
     */
    protected void onAddClick()
    {
        // Precondition: an available field is selected. The Add button's listener checks this
        // before calling, and a null field would fail on getAttribute.
        AppFieldInfo field = getSelectedAvailableField();
        AppFieldInfo[] fields = oViewInfo.getFields();
        for (int i = 0; i < fields.length; i++)
        {
            // Fields are compared by attribute, not by identity, so an attribute already shown is
            // not added twice, even through a different field object.
            if (fields[i].equalAttribute(field.getAttribute()))
                return;
        }
        // The new field goes last: for shown fields [A, B] and selected C the new array is [A, B,
        // C], while selecting B returns at the check above and changes nothing.
        AppFieldInfo[] added = new AppFieldInfo[fields.length + 1];
        System.arraycopy(fields, 0, added, 0, fields.length);
        added[fields.length] = field;
        setShownFields(added);
    }

    /**
     * Called when the Remove button is pressed: the view no longer shows the
     * selected shown field.
     */
    protected void onRemoveClick()
    {
        Object field = ((IStructuredSelection)lvShown.getSelection()).getFirstElement();
        List<AppFieldInfo> fields = new ArrayList<AppFieldInfo>();
        AppFieldInfo[] shown = oViewInfo.getFields();
        for (int i = 0; i < shown.length; i++)
        {
            // Removal is by identity: every entry that is this same object is dropped and the rest
            // keep their order, so [A, B, C] minus B gives [A, C].
            if (shown[i] != field)
                fields.add(shown[i]);
        }
        setShownFields(fields.toArray(new AppFieldInfo[fields.size()]));
    }

    private void setShownFields(AppFieldInfo[] fields)
    {
        // The view info is updated before the list, so both hold the same array; updateButtons
        // then re-checks the buttons against the refreshed lists.
        oViewInfo.setFields(fields);
        lvShown.setInput(fields);
        updateButtons();
    }

    /**
     * @return whether the field is offered in the list of available fields
     */
    protected boolean allowFieldSelectable(AppFieldInfo oField)
    {
        // Subclasses override this to keep fields out of the available list; it is consulted only
        // while createDialogArea builds that list.
        return true;
    }

    /**
     * Enables the buttons for the selection of the available fields.
     */
    protected void updateButtons()
    {
        // Add needs a selected available field. Remove needs a selected shown field, and it stays
        // disabled when a replacement shown pane leaves lvShown null.
        bAdd.setEnabled(getSelectedAvailableField() != null);
        bRemove.setEnabled(lvShown != null && !lvShown.getSelection().isEmpty());
    }

    /**
     * @return the selected available field, or null
     */
    protected AppFieldInfo getSelectedAvailableField()
    {
        return (AppFieldInfo)((IStructuredSelection)lvAvailable.getSelection()).getFirstElement();
    }

    protected Button getAddButton()
    {
        return bAdd;
    }

    protected Button getRemoveButton()
    {
        return bRemove;
    }

    /**
     * Shows or hides the Format button.
     */
    protected void setShowFormatButton(boolean show)
    {
        showFormatButton = show;
        // Before createDialogArea runs, bFormat is null and only the flag is stored.
        if (bFormat != null)
            bFormat.setVisible(show);
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite)super.createDialogArea(parent);
        FormLayout layout = new FormLayout();
        layout.marginLeft = 10;
        layout.marginRight = 10;
        layout.marginTop = 10;
        layout.marginBottom = 10;
        composite.setLayout(layout);

        Label lAvailable = new Label(composite, SWT.LEFT);
        lAvailable.setText("Available fields:"); //$NON-NLS-1$
        lvAvailable = new ListViewer(composite, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
        lvAvailable.setContentProvider(new ArrayContentProvider());
        lvAvailable.setLabelProvider(new LabelProvider());
        List<AppFieldInfo> fields = new ArrayList<AppFieldInfo>();
        // Without a view or an entity, the available list stays empty. Otherwise it holds the
        // fields the session's role may see, minus those that allowFieldSelectable rejects.
        if (oViewInfo != null && oViewInfo.getEntityInfo() != null)
        {
            AppFieldInfo[] available = oViewInfo.getAvailableFields(AppUIManager.getSession().getRoleInfo());
            for (int i = 0; available != null && i < available.length; i++)
            {
                if (allowFieldSelectable(available[i]))
                    fields.add(available[i]);
            }
        }
        lvAvailable.setInput(fields);
        lvAvailable.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                updateButtons();
            }
        });

        Composite buttons = new Composite(composite, SWT.NONE);
        buttons.setLayout(new FormLayout());
        bAdd = new Button(buttons, SWT.PUSH);
        bAdd.setText(AppUIManager.getLabelText(1000036L) + " >>"); //$NON-NLS-1$
        bAdd.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                if (getSelectedAvailableField() != null)
                    onAddClick();
            }
        });
        bRemove = new Button(buttons, SWT.PUSH);
        bRemove.setText("<< " + AppUIManager.getLabelText(1000037L)); //$NON-NLS-1$
        bRemove.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                onRemoveClick();
            }
        });
        bFormat = new Button(buttons, SWT.PUSH);
        bFormat.setText(AppUIManager.getLabelText(281479173570569L) + "..."); //$NON-NLS-1$
        bFormat.setVisible(showFormatButton);
        bFormat.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                AppFieldFormatCustomizer dlg = new AppFieldFormatCustomizer(getShell());
                dlg.setViewInfo(oViewInfo);
                // On OK, the format dialog's view info replaces the one edited here, so
                // getViewInfo and later Add and Remove clicks use it.
                if (dlg.showDialog() == OK)
                    oViewInfo = dlg.getViewInfo();
            }
        });
        Button[] all = { bAdd, bRemove, bFormat };
        for (int i = 0; i < all.length; i++)
        {
            FormData data = new FormData();
            // The buttons stack vertically 5 pixels apart, and each stretches to the column's
            // width, so all share the width of the widest one.
            data.top = i == 0 ? new FormAttachment(0, 0) : new FormAttachment(all[i - 1], 5);
            data.left = new FormAttachment(0, 0);
            data.right = new FormAttachment(100, 0);
            all[i].setLayoutData(data);
        }

        Composite shown = new Composite(composite, SWT.NONE);
        createShownFieldsPane(shown);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        lAvailable.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lAvailable, 3);
        data.left = new FormAttachment(0, 0);
        // The available list ends at 40 percent of the width and asks for 200 pixels of height.
        // The buttons column sits 10 pixels to its right, and the shown pane takes the rest up to
        // the right edge.
        data.right = new FormAttachment(40, 0);
        data.bottom = new FormAttachment(100, 0);
        data.height = 200;
        lvAvailable.getList().setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lAvailable, 3);
        data.left = new FormAttachment(lvAvailable.getList(), 10);
        buttons.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lAvailable, 3);
        data.left = new FormAttachment(buttons, 10);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        shown.setLayoutData(data);

        // Runs once all buttons and lists exist; with nothing selected yet, Add and Remove both
        // start disabled.
        updateButtons();
        return composite;
    }

    public IAppViewInfo getViewInfo()
    {
        return oViewInfo;
    }

    /**
     * Customizes a copy of the view info; getViewInfo returns it.
     */
    public void setViewInfo(IAppViewInfo viewInfo)
    {
        try
        {
            // Editing a clone leaves the caller's view untouched if the dialog is cancelled; a
            // view that refuses cloning is edited in place.
            oViewInfo = (IAppViewInfo)viewInfo.clone();
        }
        catch (CloneNotSupportedException e)
        {
            oViewInfo = viewInfo;
        }
    }

    public void setSysMode(boolean sysMode)
    {
    }

    public int showDialog()
    {
        return super.open();
    }
}
