package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.fld.AppLookupField;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

/**
 * This class allows for creating a new Predecessor via the entity reference popup.
 * The new item is opened with the related object taken from the entity of the
 * current form.
 */
public class UIPredecessorLookup extends AppLookupField {
 public static final String REVISION = "$Revision: $";

 public UIPredecessorLookup(AppSession tSession, Composite tParent,
   int tStyle) {
  super(tSession, tParent, tStyle);
 }

 /**
  * Can only narrow what the base class allows. A new predecessor is refused while the related
  * entity reached from the current form is itself new. With no form entity, no child or no related
  * entity, the base answer stands.
  */
 protected boolean getNewItemAllowed() {
  boolean retVal = super.getNewItemAllowed();
  if (retVal ) {
   Window curWindow = getForm();
   if (curWindow instanceof IAppDataWindow
     && null != ((IAppDataWindow) curWindow).getEntity()) {
    IAppEntity parentEntity = ((IAppDataWindow) curWindow)
      .getEntity();
    AppOID parentRelOID = null;
    IAppEntity childEntity;
    // The relation to follow depends on the entity type of this lookup
    if (getEntityInfo().getID().longValue() == 724041768L) {
     parentRelOID = new AppOID(281478669139976L);
     childEntity = parentEntity
       .getValueAsEntity(281478685130759L);
    } else {
     parentRelOID = new AppOID(724041792L);
     childEntity = parentEntity
       .getValueAsEntity(281478685589509L);
    }
    if (childEntity != null) {
     IAppEntity entity = childEntity.getValueAsEntity(parentRelOID.longValue());
     if(entity != null) {
      retVal = !entity.isNew();
     }
    }
   }
  }
  return retVal;
 }

 protected void onNewItem() {
  try {
   IAppDataWindow form = AppUIManager.createDataWindow(getShell(),
     getEntityInfo());
   if (form != null) {
    // All values of the new item are transferred, not only the changed ones.
    form.setOnlyTransferChangesWhenSave(false);
    form.addOnClosing(cehOpenNewFormClosing);
    boolean val = false;
    // Take the related object from the entity of the current form, if any
    Window curWindow = getForm();
    if (curWindow instanceof IAppDataWindow
      && null != ((IAppDataWindow) curWindow).getEntity()) {
     IAppEntity parentEntity = ((IAppDataWindow) curWindow)
       .getEntity();
     AppOID parentRelOID = null;
     IAppEntity childEntity;
     // The relation to follow depends on the entity type of this lookup
     if (getEntityInfo().getID().longValue() == 724041768L) {
      parentRelOID = new AppOID(281478669139976L);
      childEntity = parentEntity
        .getValueAsEntity(281478685130759L);
     } else {
      parentRelOID = new AppOID(724041792L);
      childEntity = parentEntity
        .getValueAsEntity(281478685589509L);
     }
     AppOID serviceOID = null;
     if (childEntity != null) {
      serviceOID = childEntity.getSubOID(parentRelOID.longValue());
     }
     // With a related object found, the new item is opened with that relation filled in. Otherwise
     // an empty new item is opened.
     if (serviceOID != null) {
      val = form.openNew(null, parentRelOID, serviceOID, null, null);
     } else {
      val = form.openNew();
     }
    } else {
     val = form.openNew();
    }
    // A window that fails to open is closed. Any error is shown under this field's label.
    if (val) {
     form.show();
    } else {
     form.close();
    }
   }
  } catch (Throwable e) {
   AppMessageBox.showError(this.getLabelText(), e);
  }
 }
}
