/*
 * Asks for the name, category and folder of a new template. Each combo is built from the items
 * that a template attribute refers to, and a parallel Vector holds their ids; index 0 is a blank
 * entry that maps to null. OK is enabled only while the trimmed name is not empty. On OK, the name
 * is trimmed, the combo indexes are turned into ids, and the entity's templates for the session
 * role are searched for the same name.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks the name, category and folder of a template made from the contents of
 * a data form. A template of the entity with the same name is overwritten
 * (getExistingTemplateID).
 */
public class AppSaveAsTemplateDialog extends AppDialog
{
    /** Template attributes: category, folder. */
    private static final long A_CATEGORY = 281480851816637L;
    private static final long A_FOLDER = 633318810911259L;

    private final AppEntityInfo entityInfo;

    private Text nameText;
    private Combo categoryCombo;
    private Combo folderCombo;
    /**
     * Element i is the id of combo item i. Element 0 is null for the blank entry, and folderIDs
     * follows the same rule.
     */
    private final Vector categoryIDs = new Vector();
    private final Vector folderIDs = new Vector();

    /**
     * Starts empty, so OK starts disabled unless setName supplies a name that is not blank before
     * the dialog opens.
     */
    private String name = ""; //$NON-NLS-1$
    private AppOID categoryID;
    private AppOID folderOID;
    private AppOID existingTemplateID;

    /**
     * @param parentShell the parent shell
     * @param entityInfo the entity of the form
     */
    public AppSaveAsTemplateDialog(Shell parentShell, AppEntityInfo entityInfo)
    {
        super(parentShell);
        this.entityInfo = entityInfo;
        setText(AppObjectModel.getEntityInfo(81687L).getText());
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(new GridLayout(2, false));

        new Label(composite, SWT.LEFT).setText(AppUIManager.getCaptionText(20L, false));
        nameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 250;
        nameText.setLayoutData(data);
        nameText.setText(name);
        nameText.selectAll();
        nameText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // Only whitespace counts as empty, so "  " keeps OK disabled.
                getButton(OK).setEnabled(nameText.getText().trim().length() != 0);
            }
        });
        categoryCombo = createCombo(composite, A_CATEGORY, categoryIDs);
        folderCombo = createCombo(composite, A_FOLDER, folderIDs);
        return composite;
    }

    /**
     * Adds a label and a combo box with the items the template attribute refers to.
     */
    private Combo createCombo(Composite composite, long attributeID, Vector ids)
    {
        AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attributeID);
        new Label(composite, SWT.LEFT).setText(ai.getText());
        Combo combo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The blank item and its null id are added first, so choosing no category or folder yields
        // a null id.
        combo.add(""); //$NON-NLS-1$
        ids.addElement(null);

        AppEntityInfo to = ai.getEntityToInfo();
        // Item text comes from the default show attribute, or else from the search attribute; with
        // neither, the combo offers only the blank entry.
        AppOID show = (to.getDefaultShowAttributeID() != null) ? to.getDefaultShowAttributeID() : to.getSearchAttributeID();
        if (show != null)
        {
            // Loads every item of the target entity, using an empty where and selecting only the
            // shown attribute.
            IAppEntitySet set = AppUIManager.getEntityHome(to.getID()).find(
                    new AppAttributeSelection(show.longValue()), new AppWhere());
            AppOID[] list = set.getIdList();
            for (int i = 0; i < list.length; i++)
            {
                Object value = set.getAttributeValue(list[i], show.longValue());
                // A null value still adds an empty item, so the combo and the id Vector stay the
                // same length and aligned by index.
                combo.add((value == null) ? "" : value.toString()); //$NON-NLS-1$
                ids.addElement(list[i]);
            }
        }
        combo.select(0);
        return combo;
    }

    protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);
        // Sets OK's first state from the starting name; the modify listener updates it only after
        // the text changes.
        getButton(OK).setEnabled(name.trim().length() != 0);
    }

    protected void okPressed()
    {
        name = nameText.getText().trim();
        // getSelectionIndex returns -1 when nothing is selected, which max turns into 0, the null
        // entry; index 2 gives the id of the second real item.
        categoryID = (AppOID) categoryIDs.elementAt(Math.max(0, categoryCombo.getSelectionIndex()));
        folderOID = (AppOID) folderIDs.elementAt(Math.max(0, folderCombo.getSelectionIndex()));
        // Reset first so that an earlier search result is not kept when no template matches now.
        existingTemplateID = null;
        AppTemplateInfo[] templates = AppTemplates.getTemplates(entityInfo.getID(), AppUIManager.getSession().getRoleInfo());
        for (int i = 0; templates != null && i < templates.length; i++)
        {
            // An exact, case-sensitive match against the template's toString. There is no break,
            // so when several templates share the name the last one found wins.
            if (name.equals(templates[i].toString()))
            {
                existingTemplateID = templates[i].getID();
            }
        }
        super.okPressed();
    }

    public String getName()
    {
        return name;
    }

    /**
     * @param name the name the dialog starts with
     */
    public void setName(String name)
    {
        // Null becomes empty, which keeps the trim calls in createButtonsForButtonBar and
        // okPressed from failing.
        this.name = (name == null) ? "" : name; //$NON-NLS-1$
    }

    public AppOID getCategoryID()
    {
        return categoryID;
    }

    public AppOID getFolderOID()
    {
        return folderOID;
    }

    /**
     * @return the id of the template of the entity with the chosen name, null if there is none
     */
    public AppOID getExistingTemplateID()
    {
        return existingTemplateID;
    }
}
