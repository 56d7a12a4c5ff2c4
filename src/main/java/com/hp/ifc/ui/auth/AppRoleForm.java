/*
 * Dialog for defining or editing a role of entity 202: a header field above tabs for attribute
 * 2024, child roles, attribute 70544 and a customization tab of ten fields. createDataPane also
 * nests each access field's own attribute selection under its access attribute, so the role's
 * selection includes them. When the bound role's ID is 3, handleFormEvent disposes the children
 * and customization tabs. okPressed registers audit field names in the shared AppAudit.FIELD map
 * only for the duration of the inherited OK handling and removes them afterwards.
 */
package com.hp.ifc.ui.auth;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FormEvent;
import com.hp.ifc.ui.fld.AppAbstractDataField;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppAudit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Form to define or modify a role.
 * 
 */
public class AppRoleForm
    extends AppDataDialog {
  /**
   * The folder and the two tabs below are kept so handleFormEvent can remove them.
   */
  private TabFolder tc;
  private TabItem pChildren;
  private TabItem pCustomization;

  /**
   * Denne metode returnerer rollens minimumsstørrelse.
   * 
   * @return new Point(400, 500)
   */
  protected org.eclipse.swt.graphics.Point getMinimumSize() {
    return new Point(400, 500);
  }

  public AppRoleForm(Shell s) {
    super(s, AppObjectModel.getEntityInfo(new AppOID(202L)), new AppAttributeSelection(), AppObjectModel
        .getEntityInfo(new AppOID(202L)).getText());
    addOnFormEvent(new Listener() {
      public void handleEvent(Event event) {
        handleFormEvent((FormEvent) event);
      }
    });
  }

  /**
   * Denne opretter rollens radlayout.
   * 
   * @param parent
   * @param selection
   * @return pane
   */
  protected Control createDataPane(Composite parent, AppDataBinder selection) {
    // One RowLayout object is set on the pane and on every tab page, so changing its margins or
    // spacing changes all of them.
    RowLayout rl = new RowLayout(SWT.VERTICAL);
    rl.marginLeft = 5;
    rl.marginRight = 5;
    rl.marginTop = 5;
    rl.marginBottom = 5;
    rl.spacing = 5;

    Control df;

    AppDataPane pane = new AppDataPane(parent);
    pane.setLayout(rl);
    addToPane(pane, 2022L, selection);

    /*
     * Generer tab pages
     */
    tc = new TabFolder(pane, SWT.TOP);
    tc.setLayoutData(new RowData(true));
    Composite tabPage;
    TabItem ti;

    ti = new TabItem(tc, 514);
    ti.setText(AppUIManager.getLabelText(70821L));
    tabPage = new Composite(tc, SWT.NONE);
    tabPage.setLayout(rl);
    addToPane(tabPage, 2024L, selection).setLayoutData(new RowData(true));
    ti.setControl(tabPage);

    pChildren = new TabItem(tc, 514);
    pChildren.setText(AppObjectModel.getAttributeInfo(new AppOID(2025L)).getText());
    tabPage = new Composite(tc, SWT.NONE);
    tabPage.setLayout(rl);
    // Created with createDataField rather than addToPane, so it is added to the selection by hand
    // and given its own layout data.
    df = AppUIManager.createDataField(tabPage, 2025L, selection);
    ((AppAbstractDataField) df).setLayoutData(new RowData(true));
    addToSelection(df, 2025L);
    pChildren.setControl(tabPage);
    ((AppAbstractDataField) df).getControl().setData("parentPage", tabPage);

    ti = new TabItem(tc, 514);
    ti.setText(AppUIManager.getCaptionText(988610562L, false));
    tabPage = new Composite(tc, SWT.NONE);
    tabPage.setLayout(rl);
    df = AppUIManager.createDataField(tabPage, 70544L, selection);
    ((AppAbstractDataField) df).setLayoutData(new RowData(true));
    addToSelection(df, 70544L);
    ti.setControl(tabPage);
    ((AppAbstractDataField) df).getControl().setData("parentPage", tabPage);

    createBaseSelection(getAttributeSelection(), getEntityInfo());

    // Nests each access field's attribute selection under the attribute OID that AppItemAccessForm
    // binds that field to, so the role's selection also names their object, item and role
    // attributes.
    getAttributeSelection().putValue(2845376638L, AppFormAccessField.getAttributeSelection());
    getAttributeSelection().putValue(2858156070L, AppTemplateAccessField.getAttributeSelection());
    getAttributeSelection().putValue(2858090501L, AppActionAccessField.getAttributeSelection());
    getAttributeSelection().putValue(2848784405L, AppViewAccessField.getAttributeSelection());

    pCustomization = new TabItem(tc, 514);
    pCustomization.setText(AppUIManager.getCaptionText(281480598978561L, false));
    tabPage = new Composite(tc, SWT.NONE);
    tabPage.setLayout(rl);
    pCustomization.setControl(tabPage);
    // The shared vertical row layout stacks ten customization fields.
    addToPane(tabPage, 281480598061257L, selection);
    addToPane(tabPage, 281480598061249L, selection);
    addToPane(tabPage, 281480598061253L, selection);
    addToPane(tabPage, 281480598061245L, selection);
    addToPane(tabPage, 281485031506263L, selection);
    addToPane(tabPage, 281480598061261L, selection);
    addToPane(tabPage, 281480598061265L, selection);
    addToPane(tabPage, 281480975155201L, selection);
    addToPane(tabPage, 633318797083133L, selection);
    addToPane(tabPage, 633318795772415L, selection);

    // The pane is packed to its preferred size before it is returned.
    pane.pack();
    return pane;
  }

  /**
   * Denne håndterer genereringen af formularen. den må da også vide hvilke tabpages der skal være
   * synlige.
   * 
   * @param event
   */
  private void handleFormEvent(FormEvent event) {
    // 7: the bound entity changed
    if (event.type == 7) {
      // With no entity bound, there is nothing to test, so the tabs stay.
      if (getEntity() == null) return;
      // Only the role with ID 3 loses the children and customization tabs, after which the first
      // remaining tab is selected.
      if (getEntity().getID().longValue() == 3) {
        pChildren.dispose();
        pCustomization.dispose();
        tc.setSelection(0);
      }
    }
  }

  /**
   * Denne håndterer standard okPressed metoden. Feltnavnene til audit sættes før og fjernes efter.
   */
  protected void okPressed() {
    // Each of the first six audit names is built as this caption, a space, a label, a space and a
    // field name; with texts A, B and C the result reads "A B C".
    String driverCaption = AppObjectModel.getEntityInfo(new AppOID(555155499L)).getText();
    AppAudit.FIELD.put(new AppOID(281481166520340L), driverCaption + " " + AppUIManager.getLabelText(2245L) + " "
        + AppUIManager.getLabelText(281481282256897L));
    AppAudit.FIELD.put(new AppOID(281481166520396L), driverCaption + " " + AppUIManager.getLabelText(2245L) + " "
        + AppAudit.getFieldName(null, new AppOID(281481166520396L)));
    AppAudit.FIELD.put(new AppOID(281481166520403L), driverCaption + " " + AppUIManager.getLabelText(2245L) + " "
        + AppAudit.getFieldName(null, new AppOID(281481166520403L)));

    AppAudit.FIELD.put(new AppOID(281481166520347L), driverCaption + " " + AppUIManager.getLabelText(1000037L) + " "
        + AppUIManager.getLabelText(281481282256897L));
    AppAudit.FIELD.put(new AppOID(281481166520382L), driverCaption + " " + AppUIManager.getLabelText(1000037L) + " "
        + AppAudit.getFieldName(null, new AppOID(281481166520382L)));
    AppAudit.FIELD.put(new AppOID(281481166520389L), driverCaption + " " + AppUIManager.getLabelText(1000037L) + " "
        + AppAudit.getFieldName(null, new AppOID(281481166520389L)));

    // These five keys are the attributes shown as tabs in AppItemAccessForm, each named with that
    // tab's label.
    AppAudit.FIELD.put(new AppOID(281478402539614L), AppUIManager.getLabelText(1000029L));
    AppAudit.FIELD.put(new AppOID(2858090501L), AppUIManager.getLabelText(2671706115L));
    AppAudit.FIELD.put(new AppOID(2845376638L), AppUIManager.getLabelText(102160L));
    AppAudit.FIELD.put(new AppOID(2858156070L), AppUIManager.getLabelText(81705L));
    AppAudit.FIELD.put(new AppOID(2848784405L), AppUIManager.getLabelText(1000052L));

    // The entries exist only while the inherited OK handling runs; AppAudit.FIELD is static, so
    // they are removed right after.
    super.okPressed();

    // Removes each of the eleven keys put above.
    AppAudit.FIELD.remove(new AppOID(281481166520340L));
    AppAudit.FIELD.remove(new AppOID(281481166520396L));
    AppAudit.FIELD.remove(new AppOID(281481166520403L));
    AppAudit.FIELD.remove(new AppOID(281481166520347L));
    AppAudit.FIELD.remove(new AppOID(281481166520382L));
    AppAudit.FIELD.remove(new AppOID(281481166520389L));
    AppAudit.FIELD.remove(new AppOID(281478402539614L));
    AppAudit.FIELD.remove(new AppOID(2858090501L));
    AppAudit.FIELD.remove(new AppOID(2845376638L));
    AppAudit.FIELD.remove(new AppOID(2858156070L));
    AppAudit.FIELD.remove(new AppOID(2848784405L));
  }

  public static final String REVISION = "$Revision: 10 $";
}
