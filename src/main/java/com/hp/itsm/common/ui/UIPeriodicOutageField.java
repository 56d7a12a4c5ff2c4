/*
 * Shows a read-only, multi-line summary of the recurrence settings held in the entity this field
 * references, and puts a button in the label slot that opens that entity in a data window for
 * editing. initialize creates the data binder, and onFormat binds the current value entity to it
 * and registers this field as a listener on that entity. Entity events then drive updates: reason
 * 1 rebuilds the summary text, and reasons 2 and 4 rebind through onFormat. clean must be called
 * to detach from the entity, dispose the binder and drop the time zone listener.
 */
package com.hp.itsm.common.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.sys.IAppTimeZoneListener;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.fld.AppAbstractEntityRefField;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class UIPeriodicOutageField extends AppAbstractEntityRefField implements IAppTimeZoneListener {

    public static final String REVISION = "$Revision: 8 $";

    /**
     * Holds the entity currently shown; onFormat reads it to unregister from the old entity before
     * binding the new one.
     */
    private AppDataBinder binder;

    private Button bRecurrence;

    private Text reText;

    public UIPeriodicOutageField(AppSession session, Composite parent, int orientation) {
        super(session, parent, orientation);
    }

    /**
     *
     * @see com.hp.ifc.ui.fld.AppAbstractEntityRefField#initialize()
     */
    protected void initialize() {
        super.initialize();
        // The binder must exist before onFormat runs, because onFormat only rebinds when the
        // binder is non-null.
        binder = new AppDataBinder();
    }

    /**
     * @see com.hp.ifc.ui.fld.AppAbstractEntityRefField#createField(org.eclipse.swt.widgets.Composite)
     */
    protected Control createField(Composite parent) {
        // Read-only and scrollable, because its text is always produced by updateText and never
        // typed by the user.
        reText = new Text(parent, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
        reText.setEditable(false);
        return reText;
    }

    protected Control createLabel(Composite parent) {
        // The button takes the place of the usual caption, so clicking the label opens the
        // recurrence data window.
        bRecurrence = new Button(parent, SWT.LEFT);
        bRecurrence.setText(AppUIManager.getLabelText(281481410052104L) + "...");
        bRecurrence.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onButtonClick();
            }
        });
        return bRecurrence;
    }

    /**
     * @see com.hp.ifc.ui.layout.IAppFormItem#getPreferedHeight()
     */
    public int getPreferedHeight() {
        // Asks for room for four text lines; longer summaries scroll inside the field.
        return SWTUtils.getHeightByLines(reText, 4);
    }

    public void clean() {
        // Clean all and remove listeners
        IAppEntity entity = binder.getEntity();
        // A field that was never formatted with an entity has nothing to unregister from.
        if (entity != null) {
            entity.removeEntityListener(this);
        }
        binder.dispose();

        // Remove the time zone listener
        AppTimeZone.removeListener(this);
    }

    /**
     * Opens the recurrence window when focus is passed to the delegate.
     */
    public void focusToDelegate() {
        // Without a delegate nothing happens; otherwise focus moves first and then the data window
        // opens.
        if (getDelegate() != null) {
            super.focusToDelegate();
            onButtonClick();
        }
    }

    /**
     * @see AppAbstractField#validate()
     */
    protected boolean onValidate() throws Exception {
        // Always succeeds, since the field holds a reference that is only edited in the data
        // window.
        return true;
    }

    /**
     * @see AppAbstractField#format()
     */
    protected void onFormat() {
        IAppEntity entity = (IAppEntity) getValue();
        if (binder != null) {
            // Remove from old entity if any
            IAppEntity oldEntity = binder.getEntity();
            // Unregistering from the previous entity first keeps a replaced entity from sending
            // events to this field.
            if (oldEntity != null) {
                oldEntity.removeEntityListener(this);
            }
            binder.setEntity(entity, getReadonly());
            // The read-only state is applied both to the binding and to the bound fields, so the
            // two stay in step.
            binder.setFieldsReadonly(getReadonly());
        }
        if (entity != null) {
            // With a null value, no listener is added and the text keeps whatever it showed
            // before.
            entity.addEntityListener(this);
            updateText();
        }
    }

    /**
     * Opens the referenced entity in a data window when the button is clicked.
     */
    protected void onButtonClick() {
        if (getEntityInfo() != null) {
            IAppDataWindow dialog = AppUIManager.createDataWindow(getShell(), getEntityInfo());
            // The window is told to transfer changes only on save, so this field's entity is not
            // updated while the user is still editing.
            dialog.setOnlyTransferChangesWhenSave(true);
            // open returns false when the window cannot be opened for this entity; it is then
            // closed rather than shown.
            if (dialog.open((IAppEntity) getValue(), getReadonly())) {
                dialog.show();
            } else {
                dialog.close();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.hp.ifc.sys.IAppTimeZoneListener#timeZoneChanged()
     */
    public void timeZoneChanged() {
        // Set the field as changed so it could be synch with the entity
        setChanged(true);
        // Validate to set the field value into the entity
        validate();
    }

    /*
     * (non-Javadoc)
     * @see com.hp.ifc.wf.IAppEntityListener#entityEvent(com.hp.ifc.wf.IAppEntity,
     *      com.hp.ifc.wf.AppEntityEvent)
     */
    public void entityEvent(IAppEntity source, AppEntityEvent event) {
        super.entityEvent(source, event);
        // Only reasons 1, 2 and 4 are handled; all other reasons do nothing beyond the base class
        // handling.
        switch (event.reason) {
            case 1:
                updateText();
                break;

            case 2:
            case 4:
                onFormat();
                break;

        }

    }

    protected final void updateText() {
        if (reText != null) {
            // This label text is kept when there is no entity or when neither recurrence flag is
            // set.
            String text = AppUIManager.getLabelText(281484129468423L);

            IAppEntity entity = (IAppEntity) getValue();
            if (entity != null) {
                boolean isWeekly = entity.getValueAsBoolean(281481516941318L);

                boolean checked = entity.getValueAsBoolean(281481516941322L);
                // Either flag triggers a summary; the weekly flag also decides between the weekly
                // and yearly layouts further down.
                if (checked || isWeekly) {
                    StringBuffer buff = new StringBuffer();
                    // Date Range format
                    AppAttributeInfo attr = AppObjectModel.getAttributeInfo(new AppOID(281484064129038L));
                    if (attr != null) {
                        String text_1 = entity.getValueAsString(attr.getID());
                        // The literal text "null" counts as no value, so that line is left out
                        // instead of printing it.
                        if (text_1 != null && !text_1.equals("null")) {
                            buff.append(attr.getText());
                            buff.append(": ");
                            buff.append(text_1);
                            buff.append("\r\n");
                        }
                    }
                    // Time Range format
                    AppAttributeInfo attr_1 = AppObjectModel.getAttributeInfo(new AppOID(281484064129042L));
                    if (attr_1 != null) {
                        entity.getValueAsString(attr_1.getID());
                        String text_1 = entity.getValueAsString(attr_1.getID());
                        // Same rule as the date range: a missing value or the text "null" drops
                        // the whole line.
                        if (text_1 != null && !text_1.equals("null")) {
                            buff.append(attr_1.getText());
                            buff.append(": ");
                            buff.append(text_1);
                            buff.append("\r\n");
                        }
                    }
                    // Each of the seven boolean attributes below that is true adds its caption on
                    // a new line after the heading. For example, with two of them true the summary
                    // gets the heading, two caption lines and then a closing line break.
                    if (isWeekly) {
                        buff.append("Occurs every week on :");
                        AppAttributeInfo pat_1 = AppObjectModel.getAttributeInfo(new AppOID(281481516941330L));
                        if (entity.getValueAsBoolean(pat_1.getID().longValue())) {
                            buff.append("\r\n");
                            buff.append(pat_1.getText());
                        }
                        AppAttributeInfo pat_2 = AppObjectModel.getAttributeInfo(new AppOID(281481550037008L));
                        if (entity.getValueAsBoolean(pat_2.getID().longValue())) {
                            buff.append("\r\n");
                            buff.append(pat_2.getText());
                        }
                        AppAttributeInfo pat_3 = AppObjectModel.getAttributeInfo(new AppOID(281481550037009L));
                        if (entity.getValueAsBoolean(pat_3.getID().longValue())) {
                            buff.append("\r\n");
                            buff.append(pat_3.getText());
                        }
                        AppAttributeInfo pat_4 = AppObjectModel.getAttributeInfo(new AppOID(281481550037010L));
                        if (entity.getValueAsBoolean(pat_4.getID().longValue())) {
                            buff.append("\r\n");
                            buff.append(pat_4.getText());
                        }
                        AppAttributeInfo pat_5 = AppObjectModel.getAttributeInfo(new AppOID(281481550037011L));
                        if (entity.getValueAsBoolean(pat_5.getID().longValue())) {
                            buff.append("\r\n");
                            buff.append(pat_5.getText());
                        }
                        AppAttributeInfo pat_6 = AppObjectModel.getAttributeInfo(new AppOID(281481550037022L));
                        if (entity.getValueAsBoolean(pat_6.getID().longValue())) {
                            buff.append("\r\n");
                            buff.append(pat_6.getText());
                        }
                        AppAttributeInfo pat_7 = AppObjectModel.getAttributeInfo(new AppOID(281481550037023L));
                        if (entity.getValueAsBoolean(pat_7.getID().longValue())) {
                            buff.append("\r\n");
                            buff.append(pat_7.getText());
                        }
                        buff.append("\r\n");
                    } else {
                        // In the yearly layout the heading is followed by one string value read
                        // straight from the entity.
                        buff.append("Occurs every year on :");
                        buff.append("\r\n");
                        buff.append(entity.getValueAsString(new AppOID(281483068899576L)));
                        buff.append("\r\n");
                    }
                    // The limit section appears when either end is set and then always lists both
                    // captions; an unset end leaves nothing after its colon.
                    if ((entity.getValue(281481708961806L) != null) || entity.getValue(281481708961807L) != null) {
                        // Limit Range Format
                        AppAttributeInfo attr_2 = AppObjectModel.getAttributeInfo(new AppOID(281481708961806L));
                        buff.append(AppUIManager.getLabelText(281484129468427L));
                        buff.append(": ");
                        buff.append("\r\n");
                        // Only this first caption passes through toCaptionWithoutAmpersand; the
                        // second caption is printed as it is.
                        buff.append(AppUtilities.toCaptionWithoutAmpersand(attr_2.getText()));
                        buff.append(": ");
                        if (entity.getValue(attr_2.getID()) != null) {
                            buff.append(entity.getValueAsString(attr_2.getID()));
                        }
                        AppAttributeInfo attr_3 = AppObjectModel.getAttributeInfo(new AppOID(281481708961807L));
                        buff.append("\r\n");
                        buff.append(attr_3.getText());
                        buff.append(": ");
                        if (entity.getValue(attr_3.getID()) != null) {
                            buff.append(entity.getValueAsString(attr_3.getID()));
                        }
                    }
                    text = buff.toString();
                }
            }
            reText.setText(text);
        }

    }

    public void activateList() {
    }

    public Control[] getTabFields() {
        // Tab order goes from the button to the summary text.
        return new Control[] { bRecurrence, reText };
    }

}
