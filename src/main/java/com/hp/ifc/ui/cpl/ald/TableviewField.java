/*
 * Provides a form field that picks a view in two steps: a combo box of master entities, then a
 * list of that entity's views, whose selection is the field's value. Choosing an entity refills
 * the view list through fillListBox. setValue works the other way round, deriving the entity from
 * a given view and refilling the list only when that entity differs from oCurrentEntity. Selecting
 * a view writes it into the edited entity, and the bSetValue flag makes setValue ignore calls that
 * arrive during that write.
 */
package com.hp.ifc.ui.cpl.ald;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppAbstractEntityRefField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.util.AppIntList;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.Vector;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TableviewField extends AppAbstractEntityRefField {
    private Composite oField;

    private AppViewListField oView;
    private AppComboBoxField oEntity;
    /**
     * Entity whose views are loaded in oView; null when no view is set.
     */
    private AppOID oCurrentEntity;
    /**
     * False only while tableViewChanged writes to the edited entity, so setValue does nothing
     * during that write.
     */
    private boolean bSetValue = true;

    /**
     * Removed at the start of setValue and added back at its end, so setting the value from code
     * does not write it back into the entity.
     */
    private ChangeListener listener = new ChangeListener() {
	    public void valueChanged(ChangeEvent event) {
		tableViewChanged();
	    }
	};

    public static final String REVISION = "$Revision: 20 $";

    /**
     * TableviewField constructor.
     */
    public TableviewField(AppSession session, Composite parent, int style) {
        super(session, parent, style | 0x80000000);
    }

    protected Control createField(Composite parent) {
        oField = new Composite(parent, SWT.NONE);
        oField.setLayout(new FormLayout());

        oEntity = new AppComboBoxField(AppUIManager.getSession(), oField, SWT.NONE);
        // Only master entities are offered; the Vector is sized for all entities and the array is
        // then cut to the number kept.
        AppEntityInfo[] aoInfo = AppUIManager.getDataViewManager().getEntities();
        Vector v = new Vector(aoInfo.length);
        for (int i = 0; i < aoInfo.length; i++) {
            if (aoInfo[i].isMaster()) {
                v.add(new AppComboBoxField.ListItem(aoInfo[i].getText(), aoInfo[i].getID()));
            }
        }
        AppComboBoxField.ListItem[] items = (AppComboBoxField.ListItem[]) v.toArray(new AppComboBoxField.ListItem[v.size()]);
        oEntity.setItems(items);
        oEntity.setLabelText(AppDictionary.getInstance().getLabelText(1000030L));
        oEntity.addChangeListener(new ChangeListener() {
            public void valueChanged(ChangeEvent e) {
                entityChanged();
            }
        });
        oEntity.setRequired(true);

        oView = new AppViewListField(AppUIManager.getSession(), oField, SWT.NONE);
        oView.setLabelText(AppUIManager.getLabelText(2244L));
        oView.setSysMode(true);
        ((Combo)oView.getDelegate()).addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                tableViewChanged();
            }
        });

        // view types offered in the view list
        AppIntList oViewTypes = new AppIntList(5, 5);
        oViewTypes.add(1);
        oViewTypes.add(2);
        oViewTypes.add(5);
        oViewTypes.add(6);
        oViewTypes.add(4);
        oView.setViewTypes(oViewTypes);

        FormData data = new FormData();
        Point size = oEntity.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = size.y;
        oEntity.setLayoutData(data);

        data = new FormData();
        size = oView.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // The view list is placed 26 pixels from the top instead of being attached to the entity
        // combo; both stretch to the full width.
        data.top = new FormAttachment(0, 26);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.height = size.y;
        oView.setLayoutData(data);

        return oField;
    }

    public Object getValue() {
        return oView.getValue();
    }

    public void setValue(Object id) {
	if (bSetValue) {
	    oView.removeChangeListener(listener);
	    
	    AppOID oNewViewID = null;
	    // An entity gives its ID and an AppOID is used as it is; anything else, null included,
	    // clears the entity and disables the view list.
	    if (id instanceof IAppEntity) {
		oNewViewID = ((IAppEntity)id).getID();
	    }
	    else if (id instanceof AppOID) {
		oNewViewID = (AppOID)id;
	    }
	    
	    if (oNewViewID != null) {
		AppOID oNewEntity = AppViews.getView(oNewViewID).getEntityInfo().getID();
		// Two views of the same entity keep the loaded list; only a view of another entity refills
		// it and updates the entity combo.
		if (!oNewEntity.equals(oCurrentEntity)){
		    oCurrentEntity = oNewEntity;
		    fillListBox(oCurrentEntity);
		    oEntity.setValue(oCurrentEntity);
		}
		oView.setEnabled(true);
	    }
	    else {
                oCurrentEntity = null;
                oEntity.setValue(null);
		oView.setEnabled(false);
	    }
	    // The original argument is passed on, not the extracted ID.
	    this.oView.setValue(id);
	    oView.addChangeListener(listener);
	} 
    }

    protected void entityChanged() {
        AppOID oNewEntity = (AppOID)oEntity.getValue();
        // A null selection or reselecting the current entity leaves the list unchanged.
        if (oNewEntity != null && !oNewEntity.equals(oCurrentEntity)) {
            oCurrentEntity = oNewEntity;
            oView.setEnabled(true);
            fillListBox(oCurrentEntity);
        }
    }

    protected void fillListBox(AppOID oEntity) {
        this.oView.setEntityInfo(AppObjectModel.getEntityInfo(oEntity));
        this.oView.populateList();
        Combo oCombo = (Combo)oView.getDelegate();
        // The first item is selected only if it is an AppOID; with an empty list the old value
        // stays.
        Object o = oCombo.getItemCount() > 0 ? oView.getItem(0) : null;
        if (o instanceof AppOID) {
            this.oView.setValue(o);
        }
    }


    private void tableViewChanged() {
        // Errors from the write are shown in a message box and not rethrown; finally sets
        // bSetValue back to true even when the write fails.
        try {
            bSetValue = false;
        // store the selected view in the edited entity
        Object value = this.oView.getValue();
        this.getEntity().setValue(2720202761L, value);
        }
        catch (Throwable t) {
            AppMessageBox.showError(t);
        }
        finally {
	    bSetValue = true;
        }
    }

    public void activateList() {
    }
}
