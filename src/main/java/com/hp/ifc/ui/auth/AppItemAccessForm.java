/*
 * Dialog for editing an item ownership record of entity 224, laid out as a header field above a
 * tab folder. createDataPane builds one tab for item access and one each for the form, view,
 * template and action access fields, binding each access field to its attribute OID. When a form
 * event of type 7 arrives and the record's attribute 2242 has OID value 3, formEvent disposes the
 * items, form and action tabs, leaving the view and template tabs. Closing with pending changes
 * saves first, and closing is allowed only if that save succeeds.
 */
package com.hp.ifc.ui.auth;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FormEvent;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * This class implements the ui and behavior for the form to define or modify an item ownership
 * 
 */
public class AppItemAccessForm
    extends AppDataDialog {

  /**
   * The folder and the three tabs below are kept as fields, unlike the view and template tabs, so
   * formEvent can dispose them after the pane is built.
   */
  private TabFolder tc;
  private TabItem pItems;
  private TabItem pFormAccess;
  private TabItem pActionAccess;

  public AppItemAccessForm(Shell p) {
    super(p, AppObjectModel.getEntityInfo(new AppOID(224L)), new AppAttributeSelection(), AppUIManager.getLabelText(281484917605146L));
    addOnFormEvent(new Listener() {
      public void handleEvent(Event event) {
        formEvent((FormEvent) event);
      }
    });
  }

  protected void createDefaultButtons() {
    // Gives button 0 the text of caption 222877.
    getButton(0).setText(AppUIManager.getCaptionText(222877L, false));
  }

  protected void createButtonsForButtonBar(Composite p) {
    // Only one button, id 0 and marked as the default, is placed in the button bar.
    createButton(p, 0, AppUIManager.getCaptionText(222877L, false), true);
  }

  protected void onClosing(Event event) {
    // With no pending changes, closing goes ahead; otherwise it is allowed only if save returns
    // true.
    if (updatePendingChanges()) setAllowClosing(save());
  }

  /**
   * Create the headerpane and data pane
   * 
   * @param parent
   *          the parent composite
   * @param selection
   *          the data binder
   * @return the new data pane
   */
  protected Control createDataPane(Composite parent, AppDataBinder selection) {
    AppDataPane pane = new AppDataPane(parent);
    RowLayout rl = new RowLayout();
    rl.marginWidth = 5;
    rl.marginHeight = 5;
    rl.spacing = 5;
    pane.setLayout(rl);
    AppSession session = AppUIManager.getSession();

    addToPane(pane, 2243L, selection);

    tc = new TabFolder(pane, SWT.TOP);
    tc.setLayoutData(new RowData(true));
    pItems = new TabItem(tc, 514);
    pItems.setText(AppUIManager.getLabelText(1000029L));
    Composite TabPage = new Composite(tc, SWT.NONE);
    TabPage.setLayout(new FillLayout());
    pItems.setControl(TabPage);
    addToPane(TabPage, 281478402539614L, selection);

    pFormAccess = new TabItem(tc, 514);
    pFormAccess.setText(AppUIManager.getLabelText(102160L));
    TabPage = new Composite(tc, SWT.NONE);
    TabPage.setLayout(new FillLayout());
    pFormAccess.setControl(TabPage);
    AppAccessField df = new AppFormAccessField(session, TabPage, Integer.MIN_VALUE);
    // The binding OID equals AppFormAccessField's item access attribute, so form access values are
    // bound to that field.
    selection.addBinding(new AppOID(2845376638L), df);

    TabItem ti = new TabItem(tc, 514);
    ti.setText(AppUIManager.getLabelText(1000052L));
    TabPage = new Composite(tc, SWT.NONE);
    TabPage.setLayout(new FillLayout());
    ti.setControl(TabPage);
    df = new AppViewAccessField(session, TabPage, Integer.MIN_VALUE);
    selection.addBinding(new AppOID(2848784405L), df);

    ti = new TabItem(tc, 514);
    ti.setText(AppUIManager.getLabelText(81705L));
    TabPage = new Composite(tc, SWT.NONE);
    TabPage.setLayout(new FillLayout());
    ti.setControl(TabPage);
    df = new AppTemplateAccessField(session, TabPage, Integer.MIN_VALUE);
    selection.addBinding(new AppOID(2858156070L), df);

    pActionAccess = new TabItem(tc, 514);
    pActionAccess.setText(AppUIManager.getLabelText(2671706115L));
    TabPage = new Composite(tc, SWT.NONE);
    TabPage.setLayout(new FillLayout());
    pActionAccess.setControl(TabPage);
    df = new AppActionAccessField(session, TabPage, Integer.MIN_VALUE);
    selection.addBinding(new AppOID(2858090501L), df);

    // The OIDs bound here are the same ones AppRoleForm nests the access fields' own selections
    // under.
    createBaseSelection(getAttributeSelection(), getEntityInfo());
    return pane;
  }

  /**
   * Handle form events
   * 
   * @param event
   *          the form event
   */
  private void formEvent(FormEvent event) {
    // 7: the bound entity changed
    if (event.type == 7) {
      AppOID orType = getEntity().getSubOID(2242L);
      if (orType != null && orType.longValue() == 3) {
        pItems.dispose();
        pFormAccess.dispose();
        pActionAccess.dispose();
        // After the disposals, tab 0 is the view access tab.
        tc.setSelection(0);
      }
    }
    // 5: the form is closing
    else if (event.type == 5) onClosing(event);
  }

  public static final String REVISION = "$Revision: 31 $";

}
