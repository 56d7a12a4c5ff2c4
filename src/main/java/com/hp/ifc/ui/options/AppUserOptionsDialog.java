/*
 * Builds a ten-page options sheet for the current user's settings, with two ways of storing them.
 * The number, currency, date, time and form-format fields are bound through one shared
 * AppDataBinder to an account entity. initialize() opens that entity and the sheet's apply() saves
 * it. Most other pages instead read per-user values from resource managers in init() and write
 * them back in their own apply(). Pages call the sheet's setDirty to enable applying, some open
 * child dialogs, and close() disposes the binder before the sheet itself closes.
 */
package com.hp.ifc.ui.options;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.rep.actions.AppSmartLinkActionInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppInteger;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppButton;
import com.hp.ifc.ui.AppChangePasswordDialog;
import com.hp.ifc.ui.AppConsole;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataFormManager;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppFontCustomizer;
import com.hp.ifc.ui.AppLabelButton;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppPropertyGroup;
import com.hp.ifc.ui.AppPropertySheet;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppPropertyPage;
import com.hp.ifc.ui.IImageProvider;
import com.hp.ifc.ui.fld.AppAbstractDataField;
import com.hp.ifc.ui.fld.AppChooseFolderField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppNumberField;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that allows a user to set user-specific options.
 */
public final class AppUserOptionsDialog extends AppPropertySheet
{

    /** Data binder for dialog fields */
    private final AppDataBinder binder = new AppDataBinder();

    /** Revision */
    public static final String REVISION = "$Revision: 102 $";

    /**
     * @param parent The parent.
     */
    public AppUserOptionsDialog(Shell parent)
    {
        // The title comes from a label resource; help context 4 and the "Options" icon are passed
        // to the property sheet unchanged.
        super(parent, AppUIManager.getLabelText(3513450500L));
        setHelpContextID(4);
        setIcon("Options");
    }

    /**
     * Returns new page instances in the order the sheet holds them. Every page except the static
     * GeneralPage is an inner class, which gives it this dialog's binder, setDirty, getShell and
     * createGroup; the format pages depend on the binder that initialize() fills.
     */
    protected IAppPropertyPage[] getInitialPages()
    {
        return new IAppPropertyPage[] { new GeneralPage(),
                                        new AccountsPage(),
                                        new ApplicationsPage(),
                                        new AdvancedPage(),
                                        new FormFormatsPage(),
                                        new NumberFormatsPage(),
                                        new CurrencyFormatsPage(),
                                        new DatePage(),
                                        new TimePage(),
                                        new OtherPage() };
    }

    protected void initialize()
    {
        try
        {
            // Lists the attributes loaded with the account entity. The three attributes that get a
            // nested AppAttributeSelection are the same three FormFormatsPage binds in its
            // date/time group. The runs that follow include the second attributes of the date and
            // time groups and the attributes bound under the second separator of the number and
            // currency pages.
            AppAttributeSelection as = new AppAttributeSelection();
            as.putValue(21L);
            as.putValue(29L);
            as.putValue(281479105347732L, new AppAttributeSelection(
                351478L));
            as.putValue(281479105347729L, new AppAttributeSelection(
                351478L));
            as.putValue(281479105347735L, new AppAttributeSelection(
                351478L));
            as.putValue(281479105347693L);
            as.putValue(281479105347699L);
            as.putValue(281479105347705L);
            as.putValue(281479105347711L);
            as.putValue(281479105347717L);
            as.putValue(281479105347723L);
            as.putValue(281479141720547L);
            as.putValue(281479141720538L);
            as.putValue(281479141720551L);
            as.putValue(281479141720563L);
            as.putValue(281479141720566L);
            as.putValue(281479141720548L);
            as.putValue(281479141720554L);
            as.putValue(281479141720557L);
            as.putValue(281479141720560L);
            as.putValue(281479141720591L);
            as.putValue(281479141720587L);
            as.putValue(281479141720597L);
            as.putValue(281479141720609L);
            as.putValue(281479141720612L);
            as.putValue(281479141720594L);
            as.putValue(281479141720600L);
            as.putValue(281479141720603L);
            as.putValue(281479141720606L);

            // Opens the entity from home 201 keyed by the session's account ID, then starts an
            // edit so bound fields can change it before saveEdit(). The binder gets the entity
            // with editable fields, and the dirty flag is reset last so the sheet starts clean
            // after binding.
            IAppEntity enti = AppUIManager.getEntityHome(201L).open(
                    AppUIManager.getSession().getAccountID(), as);
            enti.beginEdit(false);
            binder.setEntity(enti, false);
            binder.setFieldsReadonly(false);
            setDirty(false);
        }
        catch (Throwable t)
        {
            // Any failure while loading or binding is shown in a message box titled with this
            // dialog's text; the exception does not leave initialize().
            AppMessageBox.showError(getText(), t);
        }
    }

    protected boolean apply()
    {
        try
        {
            // Saves only when the bound entity reports a change, so an Apply with nothing edited
            // writes nothing. The form cache is cleared only after saveEdit() returns, so forms
            // are rebuilt with the saved formats. A failing save skips the clear, shows the error
            // and returns false to report the failure.
            if (binder.getEntity().isChanged())
            {
                binder.getEntity().saveEdit();
                AppDataFormManager.clearCache();
            }

            return true;
        }
        catch (Throwable t)
        {
            AppMessageBox.showError(getText(), t);
            return false;
        }
    }

    public boolean close()
    {
        // The binder is released before the sheet closes; its result is returned unchanged.
        this.binder.dispose();
        boolean ret = super.close();
        return ret;
    }

    /**
     * Adds a property group captioned by lGroup containing two bound fields created from the
     * attribute IDs lFirst and lSecond. Both field captions are replaced by the same two fixed
     * caption texts, so every group built here shows the same pair of labels and only the group
     * caption tells them apart. DatePage and TimePage each call this three times.
     */
    void createGroup(Composite parent, long lFirst, long lSecond, long lGroup)
    {
        AppPropertyGroup oGroup = new AppPropertyGroup(parent, SWT.NONE,
            lGroup, null);

        AppAbstractDataField field = (AppAbstractDataField)AppUIManager.createDataField(
            oGroup.getControlPanel(), lFirst, binder);
        field.setLabelText(AppUIManager.getCaptionText(1000090L, false));

        field = (AppAbstractDataField)AppUIManager.createDataField(
            oGroup.getControlPanel(), lSecond, binder);
        field.setLabelText(AppUIManager.getCaptionText(281479165379064L,
            false));
    }

    /**
     * Shortens the caption of a field by trimming the common part of a
     * separator.
     * 
     * @param sep Separator field to be used as a base.
     * @param field Field with a caption to be trimmed.
     */
    private static void trimCaption(AppAbstractDataField sep,
        AppAbstractDataField field)
    {
        // The separator's caption is the prefix to strip; when it is null there is nothing to
        // compare and the field keeps its caption.
        String sCommon = sep.getLabelText();
        if (sCommon == null) return;
        // The field caption must be strictly longer than the prefix, so a caption equal to the
        // separator text is never cut down to nothing.
        if ((field.getLabelText() == null)
            || (field.getLabelText().length() <= sCommon.length())) return;
        String sOriginal = field.getLabelText();
        // Example: separator "Currency " and field "Currency symbol" leave the caption "symbol",
        // and the full "Currency symbol" becomes the label's tooltip so it can still be read. A
        // caption that does not start with the prefix is left as it is.
        if (sOriginal.startsWith(sCommon))
        {
            field.setLabelText(sOriginal.substring(sCommon.length()));
            if (field.getLabel() != null)
                field.getLabel().setToolTipText(sOriginal);
        }
    }

    /**
     * Number-format page whose fields are all bound through the dialog's binder. Its apply() has
     * nothing of its own to store and returns true; the values reach the entity when the dialog's
     * apply() saves it.
     */
    class NumberFormatsPage implements IAppPropertyPage
    {
        public String getText()
        {
            return AppUIManager.getLabelText(281479165379066L);
        }

        public boolean apply()
        {
            return true;
        }

        public void createPage(Composite parent)
        {
            AppSession session = AppUIManager.getSession();

            // Each field below is trimmed against the separator created most recently: the two
            // fields right after this one lose its caption as a prefix, and the remaining nine
            // lose the second separator's caption.
            AppSeparator sep = new AppSeparator(session, parent, SWT.NONE);
            sep.setLabelText(AppUIManager.getLabelText(281479165379036L));

            AppAbstractDataField field;

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720581L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720584L, binder);
            trimCaption(sep, field);

            // Reassigning sep switches the prefix trimCaption uses for every field created after
            // this point.
            sep = new AppSeparator(session, parent, SWT.NONE);
            sep.setLabelText(AppUIManager.getLabelText(281479165379034L));

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720587L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720591L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720594L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720597L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720600L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720603L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720606L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720609L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720612L, binder);
            trimCaption(sep, field);
        }

        public void init()
        {
        }

    }

    /**
     * Currency-format page built like NumberFormatsPage: four fields under the first separator and
     * nine under the second, all bound through the binder, so apply() just returns true.
     */
    class CurrencyFormatsPage implements IAppPropertyPage
    {
        public String getText()
        {
            return AppUIManager.getLabelText(281479165379068L);
        }

        public boolean apply()
        {
            return true;
        }

        public void createPage(Composite parent)
        {
            AppSession session = AppUIManager.getSession();

            // As on the number page, trimCaption always compares against the separator held in sep
            // at the time the field is created.
            AppSeparator sep = new AppSeparator(session, parent, SWT.NONE);
            sep.setLabelText(AppUIManager.getLabelText(281479165379040L));

            AppAbstractDataField field;

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720569L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720572L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720575L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720578L, binder);
            trimCaption(sep, field);

            // From here on the second separator's caption is the prefix removed from each field
            // caption.
            sep = new AppSeparator(session, parent, SWT.NONE);
            sep.setLabelText(AppUIManager.getLabelText(281479165379038L));

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720538L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720547L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720548L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720551L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720554L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720557L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720560L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720563L, binder);
            trimCaption(sep, field);

            field = (AppAbstractDataField)AppUIManager.createDataField(parent,
                281479141720566L, binder);
            trimCaption(sep, field);

        }

        public void init()
        {
        }

    }

    /**
     * Mixes two ways of storing values. The required-field check box, font and color go to user
     * resources in apply(), while the three date/time fields are bound to the dialog's entity and
     * saved with it. pgReqFields and fcRequiredFields are assigned in createPage(), so that must
     * run before init() or apply() touch them.
     */
    class FormFormatsPage implements IAppPropertyPage
    {
        public String getText()
        {
            return AppUIManager.getLabelText(281479165379046L);
        }

        public boolean apply()
        {
            AppResourceManager rm = AppUIManager.getUserResources();
            // The font and color are converted out of SWT types by SWTUtils before storing; the
            // color is stored as the integer returned by getValue(), which init() later reads back
            // as an int.
            rm.setProperty("RequiredField.Enabled", pgReqFields.getChecked()); //$NON-NLS-1$
            rm.setProperty("RequiredField.Font", SWTUtils.fromSWTFont(fcRequiredFields.getFont())); //$NON-NLS-1$
            rm.setProperty(
                "RequiredField.Color", SWTUtils.fromSWTColor(fcRequiredFields.getColor()).getValue()); //$NON-NLS-1$
            // Must reset so when forms use it, it's freshly read in:
            AppUIManager.setRequiredFieldFontSWT(null);
            AppUIManager.setRequiredFieldColorSWT(null);
            // Returns true even when nothing changed; all three properties are written on every
            // apply.
            return true;
        }

        public void createPage(Composite parent)
        {
            IImageProvider imgProv = AppUIManager.getImageProvider();

            // Created with SWT.CHECK, so the group's own check box is the stored enabled flag. The
            // font customizer inside it marks the sheet dirty whenever the font changes, which is
            // what lets a font-only change be applied.
            pgReqFields = new AppPropertyGroup(parent, SWT.CHECK,
                281479487553542L,
                imgProv.getImage("RequiredField", 32));
            Label l = new Label(pgReqFields.getControlPanel(), SWT.LEFT);
            l.setText(AppUIManager.getLabelProvider().getLabelText(
                281479487553543L));
            fcRequiredFields = new AppFontCustomizer(pgReqFields.getControlPanel(),
                SWT.NONE);
            // The font comes from AppUIManager's current value here, while the check box and color
            // are set later in init() from the resources.
            fcRequiredFields.setFont(AppUIManager.getRequiredFieldFontSWT());
            fcRequiredFields.addOnFontChanged(new ChangeListener()
            {
                public void valueChanged(ChangeEvent e)
                {
                    setDirty(true);
                }
            });

            // This local shares the class's name; in AppPropertyGroup.getControlPanel() below Java
            // resolves the name to the variable, because a variable obscures a type with the same
            // name.
            AppPropertyGroup AppPropertyGroup = new AppPropertyGroup(parent,
                SWT.NONE, 281479165379042L, imgProv.getImage("Timedate",
                    32));

            l = new Label(AppPropertyGroup.getControlPanel(), SWT.LEFT);
            l.setText(AppUIManager.getLabelProvider().getLabelText(
                281479165379044L));

            // These three fields are bound to the attributes that initialize() loads with nested
            // selections, so their values are saved with the entity, not by this page.
            AppUIManager.createDataField(AppPropertyGroup.getControlPanel(),
                281479105347729L, binder);
            AppUIManager.createDataField(AppPropertyGroup.getControlPanel(),
                281479105347732L, binder);
            AppUIManager.createDataField(AppPropertyGroup.getControlPanel(),
                281479105347735L, binder);

        }

        private AppPropertyGroup pgReqFields;

        private AppFontCustomizer fcRequiredFields;

        public void init()
        {
            AppResourceManager rm = AppUIManager.getUserResources();
            // A missing enabled flag counts as true, so required fields are highlighted unless the
            // user turned it off.
            boolean bReqFields = rm.getProperty("RequiredField.Enabled", true); //$NON-NLS-1$
            pgReqFields.setChecked(bReqFields);
            // -1 marks "no stored color" and falls back to the display's system black; any other
            // value is turned back into an SWT color with SWTUtils.toSWTColor.
            int rgb = rm.getProperty("RequiredField.Color", -1); //$NON-NLS-1$
            fcRequiredFields.setColor(rgb == -1 ? fcRequiredFields.getDisplay().getSystemColor(
                SWT.COLOR_BLACK) : SWTUtils.toSWTColor(rgb));
        }
    }

    /**
     * Time page with three groups of two bound fields each. Saving happens in the dialog's
     * apply(), so this apply() returns true.
     */
    class TimePage implements IAppPropertyPage
    {

        public String getText()
        {
            return AppUIManager.getLabelText(281479165379050L);
        }

        public boolean apply()
        {
            return true;
        }

        public void createPage(Composite parent)
        {
            // Arguments are (first attribute, second attribute, group caption). The second
            // attributes of these calls are among those initialize() loads.
            createGroup(parent, 281479105347714L, 281479105347711L, 281479165379054L);
            createGroup(parent, 281479105347720L, 281479105347717L, 281479165379058L);
            createGroup(parent, 281479105347726L, 281479105347723L, 281479165379062L);
        }

        public void init()
        {
        }

    }

    /**
     * Date page laid out like TimePage: three groups of two bound fields, saved through the
     * dialog's entity.
     */
    class DatePage implements IAppPropertyPage
    {
        public String getText()
        {
            return AppUIManager.getLabelText(281479165379048L);
        }

        public boolean apply()
        {
            return true;
        }

        public void createPage(Composite parent)
        {
            // Same argument order as in TimePage: first attribute, second attribute, group
            // caption.
            createGroup(parent, 281479105347696L, 281479105347693L, 281479165379052L);
            createGroup(parent, 281479105347702L, 281479105347699L, 281479165379056L);
            createGroup(parent, 281479105347708L, 281479105347705L,
                281479165379060L);
        }

        public void init()
        {
        }

    }

    /**
     * Check boxes for notification, picture, cache and network options, read from and written to
     * user resources. Four search values are held in plain fields and edited only through
     * SearchOptionsDialog. The old* fields snapshot the five notification boxes so apply() can
     * tell whether any of them changed.
     */
    class AdvancedPage implements IAppPropertyPage
    {
        private Button cbProvideSoundFeedback;

        private Button cbFlashingTrayIcon4Group;

        private Button cbEmailAssignment4Group;

        private Button cbFlashingTrayIcon;

        private Button cbEmailAssignment;

        private Button cbEmailApproval;

        private Button cbHideIconsInForms;

        private Button cbHideIconsInViews;

        private Button cbViewCache;

        private Button cbPurgeCacheOnExit;

        /**
         * Radio button. When it is selected the callback port is stored as 0 and the static-port
         * field is disabled.
         */
        private Button gbDynamicPort;

        private Button gbStaticPort;

        /**
         * Holds the fixed callback port; apply() stores it only while gbStaticPort is selected.
         */
        private AppEditField eStaticPort;

        // Local HTTP port, only shown in debug mode
        private Label lbLocalHttpPort;

        /**
         * Integer field for the local HTTP port; its value is loaded and saved whether or not it
         * is visible.
         */
        private AppEditField eLocalHttpPort;

        // Values for SearchOptionsDialog dialog
        private int nrOfMRUFilesShown = 0;

        /**
         * Loaded in init(), changed only by SearchOptionsDialog, written in apply(); the same
         * holds for the next two flags and the MRU count.
         */
        private boolean showWarningAfterExceedingQR;

        private boolean startAdvancedFindAfterExceedingQR;

        private boolean promptWhenClearCriteria;

        /**
         * Selection of cbFlashingTrayIcon4Group at the last init() or notification-saving apply().
         * The old* fields below play the same role for their check boxes.
         */
        private boolean oldFlashingTrayIcon4Group;

        private boolean oldEmailAssignment4Group;

        private boolean oldFlashingTrayIcon;

        private boolean oldEmailAssignment;

        private boolean oldEmailApproval;

        /**
         * Returns the caption of the page.<br>
         */
        public String getText()
        {
            return AppUIManager.getCaptionText(1000080L, false);
        }

        /**
         * Stores the advanced options in the user resources.<br>
         */
        public boolean apply()
        {
            AppResourceManager rm = AppUIManager.getUserResources();

            // If any of the five notification boxes differs from its snapshot, the block runs.
            // Otherwise neither the external setter nor the five Notification properties are
            // touched.
            if ((oldFlashingTrayIcon4Group != cbFlashingTrayIcon4Group.getSelection())
                || (oldEmailAssignment4Group != cbEmailAssignment4Group.getSelection())
                || (oldFlashingTrayIcon != cbFlashingTrayIcon.getSelection())
                || (oldEmailAssignment != cbEmailAssignment.getSelection())
                || (oldEmailApproval != cbEmailApproval.getSelection()))
            {
                try
                {
                    // The notification setter is looked up by class and method name at run time
                    // and called as a static method with five Booleans, in this order: flash for
                    // group, email for group, flash, email, approval. If the lookup or call
                    // throws, the exception is logged and the properties below are still written.
                    Class<?> clazz = Class.forName("com.hp.itsm.common.ui.UICommon");//$NON-NLS-1$
                    Method m = clazz.getMethod("setUserOptionsGeneral", new Class[] { //$NON-NLS-1$
                                               Boolean.class, Boolean.class, Boolean.class, Boolean.class,
                                               Boolean.class });
                    m.invoke(null, new Object[] { new Boolean(
                                                                  cbFlashingTrayIcon4Group.getSelection()),
                                                  new Boolean(
                                                                                 cbEmailAssignment4Group.getSelection()),
                                                  new Boolean(
                                                                                 cbFlashingTrayIcon.getSelection()),
                                                  new Boolean(
                                                                                 cbEmailAssignment.getSelection()),
                                                  new Boolean(
                                                                                 cbEmailApproval.getSelection())
                    });
                }
                catch (Exception e)
                {
                    AppDebug.error(e);
                }

                rm
                        .setProperty(
                                     "Notification.FlashTrayIcon4Group", new Boolean(cbFlashingTrayIcon4Group.getSelection())); //$NON-NLS-1$
                rm
                        .setProperty(
                                     "Notification.Email4Group", new Boolean(cbEmailAssignment4Group.getSelection())); //$NON-NLS-1$
                rm
                        .setProperty(
                                     "Notification.FlashTrayIcon", new Boolean(cbFlashingTrayIcon.getSelection())); //$NON-NLS-1$
                rm
                        .setProperty(
                                     "Notification.Email", new Boolean(cbEmailAssignment.getSelection())); //$NON-NLS-1$
                rm
                        .setProperty(
                                     "Notification.EmailApproval", new Boolean(cbEmailApproval.getSelection())); //$NON-NLS-1$

                // Refreshing the snapshot lets a second apply with no further changes skip this
                // block.
                oldFlashingTrayIcon4Group = cbFlashingTrayIcon4Group.getSelection();
                oldEmailAssignment4Group = cbEmailAssignment4Group.getSelection();
                oldFlashingTrayIcon = cbFlashingTrayIcon.getSelection();
                oldEmailAssignment = cbEmailAssignment.getSelection();
                oldEmailApproval = cbEmailApproval.getSelection();
            }

            // The hide boxes are inverted on storing: a checked "hide" box becomes ShowPictures
            // false. Form caching is always written as true, since no control on the page sets it.
            rm.setProperty("ShowPictures.Forms", new Boolean(!cbHideIconsInForms.getSelection())); //$NON-NLS-1$
            rm.setProperty("ShowPictures.Views", new Boolean(!cbHideIconsInViews.getSelection())); //$NON-NLS-1$
            rm.setProperty("Cache.Forms", Boolean.TRUE); //$NON-NLS-1$
            rm.setProperty("Cache.Views", new Boolean(cbViewCache.getSelection())); //$NON-NLS-1$

            // These values come from the fields SearchOptionsDialog edited; they reach the
            // resources only here, not when that dialog closes.
            rm.setProperty("QueryRestriction.ShowDialogWhenExceeded", new Boolean(showWarningAfterExceedingQR)); //$NON-NLS-1$
            rm.setProperty("QueryRestriction.StartAdvancedFind", new Boolean(startAdvancedFindAfterExceedingQR)); //$NON-NLS-1$
            rm.setProperty("Query.ShowMessageClearCriteria", new Boolean(promptWhenClearCriteria)); //$NON-NLS-1$

            rm.setProperty("AdvancedFind.NrOfMRUFilesShown", new Integer(nrOfMRUFilesShown)); //$NON-NLS-1$

            rm
                    .setProperty(
                                 "Notification.SoundFeedback", new Boolean(cbProvideSoundFeedback.getSelection())); //$NON-NLS-1$
            rm
                    .setProperty(
                                 "Caching.PurgeOnExit", new Boolean(cbPurgeCacheOnExit.getSelection())); //$NON-NLS-1$

            // A dynamic port is stored as 0, the same value init() reads back as "dynamic";
            // otherwise the static field's current value is stored as it is.
            if (gbDynamicPort.getSelection())
            {
                rm.setProperty("Network.CallbackPort", new Integer(0)); //$NON-NLS-1$
            }
            else
            {
                rm.setProperty("Network.CallbackPort", eStaticPort.getValue()); //$NON-NLS-1$
            }

            // Written even when the field is hidden, so outside debug mode it keeps the value
            // init() loaded.
            rm.setProperty("Local.HttpPort", eLocalHttpPort.getValue()); //$NON-NLS-1$

            // save() persists every property set above in one step.
            rm.save();

            return true;
        }

        /**
         * Builds four groups in order: notification and picture check boxes, a button that opens
         * the search options, cache controls, and callback and local port controls.
         */
        public void createPage(Composite parent)
        {
            AppSession ses = AppUIManager.getSession();

            IImageProvider imgProv = AppUIManager.getImageProvider();

            /** Notification options */
            AppPropertyGroup gbGroup = new AppPropertyGroup(parent, SWT.NONE,
                244514824L, imgProv.getImage("IconClock", 32)); //$NON-NLS-1$
            // Each box in this group is attached 4 pixels below the previous one and to the left
            // edge, which stacks them in creation order. Moving one box means changing the top
            // attachment of the box under it too.
            gbGroup.getControlPanel().setLayout(new FormLayout());
            cbProvideSoundFeedback = new Button(gbGroup.getControlPanel(),
                SWT.CHECK);
            cbProvideSoundFeedback.setText(AppUIManager.getLabelText(3500474372L));
            FormData c1Data = new FormData();
            c1Data.top = new FormAttachment(0, 0);
            c1Data.left = new FormAttachment(0, 0);
            cbProvideSoundFeedback.setLayoutData(c1Data);

            cbFlashingTrayIcon4Group = new Button(gbGroup.getControlPanel(),
                SWT.CHECK);
            cbFlashingTrayIcon4Group.setText(AppUIManager.getLabelText(633318802915866L));
            FormData cfData = new FormData();
            cfData.top = new FormAttachment(cbProvideSoundFeedback, 4);
            cfData.left = new FormAttachment(0, 0);
            cbFlashingTrayIcon4Group.setLayoutData(cfData);

            cbEmailAssignment4Group = new Button(gbGroup.getControlPanel(),
                SWT.CHECK);
            cbEmailAssignment4Group.setText(AppUIManager.getLabelText(633318802915859L));
            FormData csData = new FormData();
            csData.top = new FormAttachment(cbFlashingTrayIcon4Group, 4);
            csData.left = new FormAttachment(0, 0);
            cbEmailAssignment4Group.setLayoutData(csData);

            cbFlashingTrayIcon = new Button(gbGroup.getControlPanel(),
                SWT.CHECK);
            cbFlashingTrayIcon.setText(AppUIManager.getLabelText(3492937733L));
            FormData c2Data = new FormData();
            c2Data.top = new FormAttachment(cbEmailAssignment4Group, 4);
            c2Data.left = new FormAttachment(0, 0);
            cbFlashingTrayIcon.setLayoutData(c2Data);

            cbEmailAssignment = new Button(gbGroup.getControlPanel(), SWT.CHECK);
            cbEmailAssignment.setText(AppUIManager.getLabelText(3492937740L));
            FormData c3Data = new FormData();
            c3Data.top = new FormAttachment(cbFlashingTrayIcon, 4);
            c3Data.left = new FormAttachment(0, 0);
            cbEmailAssignment.setLayoutData(c3Data);

            cbEmailApproval = new Button(gbGroup.getControlPanel(), SWT.CHECK);
            cbEmailApproval.setText(AppUIManager.getLabelText(281484590120963L));
            FormData c3aData = new FormData();
            c3aData.top = new FormAttachment(cbEmailAssignment, 4);
            c3aData.left = new FormAttachment(0, 0);
            cbEmailApproval.setLayoutData(c3aData);

            // associated with checkbox which state is only stored in rm
            cbHideIconsInForms = new Button(gbGroup.getControlPanel(),
                SWT.CHECK);
            cbHideIconsInForms.setText(AppUIManager.getLabelText(281478397689866L));
            FormData c4Data = new FormData();
            c4Data.top = new FormAttachment(cbEmailApproval, 4);
            c4Data.left = new FormAttachment(0, 0);
            cbHideIconsInForms.setLayoutData(c4Data);

            // associated with checkbox which state is only stored in rm
            cbHideIconsInViews = new Button(gbGroup.getControlPanel(), SWT.CHECK);
            cbHideIconsInViews.setText(AppUIManager.getLabelText(281478397689867L));
            FormData c5Data = new FormData();
            c5Data.top = new FormAttachment(cbHideIconsInForms, 4);
            c5Data.left = new FormAttachment(0, 0);
            cbHideIconsInViews.setLayoutData(c5Data);

            // associated with checkbox which state is only stored in rm
            cbViewCache = new Button(gbGroup.getControlPanel(), SWT.CHECK);
            // Attached below cbHideIconsInForms and to the right edge, this box shares a row with
            // cbHideIconsInViews on the right-hand side instead of continuing the column.
            cbViewCache.setText(AppUIManager.getLabelText(281480726511618L));
            FormData c5aData = new FormData();
            c5aData.top = new FormAttachment(cbHideIconsInForms, 4);
            c5aData.right = new FormAttachment(100, 0);
            cbViewCache.setLayoutData(c5aData);

            /*
             * Search options
             */
            AppPropertyGroup gbSearchOptions = new AppPropertyGroup(parent,
                SWT.NONE, 70824L, imgProv.getImage("Search", 32)); //$NON-NLS-1$
            AppLabelButton cfgSearchOptions = new AppLabelButton(gbSearchOptions.getControlPanel());
            cfgSearchOptions.setLabelText(281478785662983L);
            cfgSearchOptions.setButtonText(281478785662977L);
            // The button only opens the search options dialog; its values come back into this
            // page's fields, not into resources.
            cfgSearchOptions.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    searchOptionsClick();
                }
            });

            /*
             * Caching options
             */
            AppPropertyGroup gbCaching = new AppPropertyGroup(parent, SWT.NONE,
                3500474380L, imgProv.getImage("Cache", 32)); //$NON-NLS-1$

            cbPurgeCacheOnExit = new Button(gbCaching.getControlPanel(),
                SWT.CHECK);
            cbPurgeCacheOnExit.setText(AppUIManager.getLabelProvider().getLabelText(
                3500474379L));

            final Button btnPurgeCacheNow = new Button(gbCaching.getControlPanel(),
                SWT.PUSH);
            btnPurgeCacheNow.setText(AppUIManager.getLabelProvider().getLabelText(
                3500474381L));

            // The purge-on-exit box sits at the top left and the purge-now button at the top right
            // of the same row.
            gbCaching.getControlPanel().setLayout(new FormLayout());

            FormData b1Data = new FormData();
            b1Data.top = new FormAttachment(0, 0);
            b1Data.left = new FormAttachment(0, 0);
            cbPurgeCacheOnExit.setLayoutData(b1Data);

            FormData b2Data = new FormData();
            b2Data.top = new FormAttachment(0, 0);
            b2Data.right = new FormAttachment(100, 0);
            btnPurgeCacheNow.setLayoutData(b2Data);

            btnPurgeCacheNow.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    // The button is passed so the busy cursor is shown on its display.
                    purgeCacheNowClick(btnPurgeCacheNow);
                }
            });

            /*
             * Network options
             */
            AppPropertyGroup gbNetwork = new AppPropertyGroup(parent, SWT.NONE,
                3500474382L, imgProv.getImage("Network", 32)); //$NON-NLS-1$
            Label lbl = new Label(gbNetwork.getControlPanel(), SWT.NONE);
            // The caption gets a trailing colon added in code.
            lbl.setText(AppUIManager.getLabelText(3500474383L) + ":"); //$NON-NLS-1$

            this.gbDynamicPort = new Button(gbNetwork.getControlPanel(),
                SWT.RADIO);
            this.gbDynamicPort.setText(AppUIManager.getLabelProvider().getLabelText(
                3500474384L));

            this.gbStaticPort = new Button(gbNetwork.getControlPanel(),
                SWT.RADIO);
            this.gbStaticPort.setText(AppUIManager.getLabelProvider().getLabelText(
                3500474385L));

            this.eStaticPort = new AppEditField(ses, gbNetwork.getControlPanel(),
                Integer.MIN_VALUE);
            // The callback port field holds integers shown with display format 4009; the local
            // HTTP port field below is set up the same way.
            eStaticPort.setDataType(AppDataTypes.get(AppInteger.class));
            eStaticPort.setDisplayFormat(4009);

            // Both radio listeners evaluate the same condition from gbDynamicPort, so whichever
            // one fires leaves the static field enabled exactly when the static radio is selected.
            gbDynamicPort.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    eStaticPort.setEnabled(!gbDynamicPort.getSelection());
                }
            });

            gbStaticPort.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    eStaticPort.setEnabled(!gbDynamicPort.getSelection());
                }
            });

            this.eLocalHttpPort = new AppEditField(ses, gbNetwork.getControlPanel(),
                Integer.MIN_VALUE);
            eLocalHttpPort.setDataType(AppDataTypes.get(AppInteger.class));
            eLocalHttpPort.setDisplayFormat(4009);

            lbLocalHttpPort = new Label(gbNetwork.getControlPanel(), SWT.NONE);
            // This label's text is fixed in code rather than taken from the label resources.
            lbLocalHttpPort.setText("Local HTTP port"); //$NON-NLS-1$


            gbNetwork.getControlPanel().setLayout(new FormLayout());

            FormData d1Data = new FormData();
            d1Data.top = new FormAttachment(0, 0);
            d1Data.left = new FormAttachment(0, 0);
            lbl.setLayoutData(d1Data);

            FormData d2Data = new FormData();
            d2Data.top = new FormAttachment(lbl, 6);
            d2Data.left = new FormAttachment(0, 0);
            gbDynamicPort.setLayoutData(d2Data);

            FormData d3Data = new FormData();
            d3Data.top = new FormAttachment(gbDynamicPort, 4);
            d3Data.left = new FormAttachment(0, 0);
            gbStaticPort.setLayoutData(d3Data);

            // Packing the static radio gives it its preferred size before both port fields attach
            // 10 pixels to its right.
            gbStaticPort.pack(true);

            FormData d4Data = new FormData();
            d4Data.top = new FormAttachment(gbDynamicPort, 4);
            d4Data.left = new FormAttachment(gbStaticPort, 10);
            d4Data.right = new FormAttachment(100, 0);
            eStaticPort.setLayoutData(d4Data);

            FormData d5Data = new FormData();
            d5Data.top = new FormAttachment(gbStaticPort, 4);
            d5Data.left = new FormAttachment(0, 0);
            // The local HTTP label goes under the static radio, and its field goes under the
            // static-port field, so both pairs share the same column alignment.
            lbLocalHttpPort.setLayoutData(d5Data);

            lbLocalHttpPort.pack(true);

            FormData d6Data = new FormData();
            d6Data.top = new FormAttachment(eStaticPort, 4);
            d6Data.left = new FormAttachment(gbStaticPort, 10);
            d6Data.right = new FormAttachment(100, 0);
            eLocalHttpPort.setLayoutData(d6Data);

            // the local HTTP port is only shown in debug mode
            boolean showPort = (AppConsole.getDebug() || AppCompilerDirectives.DEBUG);
            // Only visibility depends on the debug flags; apply() stores the field's value either
            // way.
            lbLocalHttpPort.setVisible(showPort);
            eLocalHttpPort.setVisible(showPort);
        }

        /**
         * Loads each control from user resources with defaults per key: false for the
         * notifications and purge on exit, true for showing pictures and view caching. Any
         * Throwable is caught and ignored, so controls after a failing read keep their widget
         * defaults and the snapshot may not be taken.
         */
        public void init()
        {
            try
            {
                AppResourceManager rm = AppUIManager.getUserResources();

                cbProvideSoundFeedback.setSelection(rm.getProperty(
                    "Notification.SoundFeedback", false)); //$NON-NLS-1$
                cbFlashingTrayIcon4Group.setSelection(rm.getProperty(
                    "Notification.FlashTrayIcon4Group", false)); //$NON-NLS-1$
                cbEmailAssignment4Group.setSelection(rm.getProperty(
                    "Notification.Email4Group", false)); //$NON-NLS-1$
                cbFlashingTrayIcon.setSelection(rm.getProperty(
                    "Notification.FlashTrayIcon", false)); //$NON-NLS-1$
                cbEmailAssignment.setSelection(rm.getProperty(
                    "Notification.Email", false)); //$NON-NLS-1$
                cbEmailApproval.setSelection(rm.getProperty(
                    "Notification.EmailApproval", false)); //$NON-NLS-1$
                cbHideIconsInForms.setSelection(!rm.getProperty(
                    "ShowPictures.Forms", true)); //$NON-NLS-1$
                cbHideIconsInViews.setSelection(!rm.getProperty(
                    "ShowPictures.Views", true)); //$NON-NLS-1$
                cbViewCache.setSelection(rm.getProperty(
                    "Cache.Views", true)); //$NON-NLS-1$
                cbPurgeCacheOnExit.setSelection(rm.getProperty(
                    "Caching.PurgeOnExit", false)); //$NON-NLS-1$

                // 0 marks a dynamic port. The dynamic radio is selected, and the static field is
                // filled with 40999 but disabled, so switching to static starts from that number.
                // Any other value selects the static radio and shows the stored port.
                int iPort = rm.getProperty("Network.CallbackPort", 0); //$NON-NLS-1$

                if (iPort == 0)
                {
                    this.gbDynamicPort.setSelection(true);
                    this.eStaticPort.setValue(new Integer(40999));
                    this.eStaticPort.setEnabled(false);
                }
                else
                {
                    this.gbStaticPort.setSelection(true);
                    this.eStaticPort.setValue(new Integer(iPort));
                }

                // The local HTTP port defaults to 30303 when none is stored.
                iPort = rm.getProperty("Local.HttpPort", 30303); //$NON-NLS-1$
                this.eLocalHttpPort.setValue(new Integer(iPort));

                showWarningAfterExceedingQR = rm.getProperty(
                    "QueryRestriction.ShowDialogWhenExceeded", true); //$NON-NLS-1$
                startAdvancedFindAfterExceedingQR = rm.getProperty(
                    "QueryRestriction.StartAdvancedFind", false); //$NON-NLS-1$

                promptWhenClearCriteria = rm.getProperty(
                    "Query.ShowMessageClearCriteria", true); //$NON-NLS-1$

                // The default of 4 is the lowest value SearchOptionsDialog accepts; its range is 4
                // to 9.
                nrOfMRUFilesShown = rm.getProperty(
                    "AdvancedFind.NrOfMRUFilesShown", 4); //$NON-NLS-1$

                // The snapshot is taken after the check boxes are set, so apply() compares against
                // the values just loaded.
                oldFlashingTrayIcon4Group = cbFlashingTrayIcon4Group.getSelection();
                oldEmailAssignment4Group = cbEmailAssignment4Group.getSelection();
                oldFlashingTrayIcon = cbFlashingTrayIcon.getSelection();
                oldEmailAssignment = cbEmailAssignment.getSelection();
                oldEmailApproval = cbEmailApproval.getSelection();
            }
            catch (Throwable t)
            {
            }
        }

        /**
         * Invoked when "Purge cache now" button is pressed
         * 
         * @param ctrl Control whose display shows the busy indicator
         */
        private void purgeCacheNowClick(Control ctrl)
        {
            // BusyIndicator runs the Runnable on the calling thread and shows a busy cursor until
            // it returns. The information box appears only after purgeCache() completes; if the
            // purge throws, no message is shown.
            BusyIndicator.showWhile(ctrl.getDisplay(), new Runnable()
            {
                public void run()
                {
                    AppCacheManager.purgeCache();
                    AppMessageBox.showInformation(3500474380L, 3503882269L,
                        new String[] {});
                }
            });
        }

        private void searchOptionsClick()
        {
            // The page's values are copied into the dialog before open(), because its
            // createDialogArea reads them to set the widgets.
            SearchOptionsDialog dlg = new SearchOptionsDialog(getShell());
            dlg.setShowWarningAfterExceedingQR(showWarningAfterExceedingQR);
            dlg
                    .setStartAdvancedFindAfterExceedingQR(startAdvancedFindAfterExceedingQR);
            dlg.setPromptWhenClearCriteria(promptWhenClearCriteria);
            dlg.setNrOFMRUFiles(new Integer(this.nrOfMRUFilesShown));
            // Only OK copies the edited values back and marks the sheet dirty; Cancel leaves them
            // unchanged. Nothing is persisted until this page's apply() runs.
            if (dlg.open() == Dialog.OK)
            {
                showWarningAfterExceedingQR = dlg.getShowWarningAfterExceedingQR();
                startAdvancedFindAfterExceedingQR = dlg.getStartAdvancedFindAfterExceedingQR();
                promptWhenClearCriteria = dlg.getPromptWhenClearCriteria();
                nrOfMRUFilesShown = dlg.getNrOFMRUFiles();

                setDirty(true);
            }
        }

        /**
         * Dialog for the search options: the behaviour when the query
         * restriction is exceeded, the prompt before clearing criteria and the
         * number of MRU files shown.
         */
        private class SearchOptionsDialog extends AppDialog
        {
            /**
             * User entered number of MRU files
             */
            private AppNumberField nrMRUFileList;

            /**
             * Button to set condition to show warning
             */
            private Button cbShowWarning;

            /**
             * Button to set condition to start advanced find
             */
            private Button cbStartAdvancedFind;

            /**
             * Button to set to start message box
             */
            private Button cbShowMessage;

            /**
             * Number of MRU Files
             */
            private int nrMRUFile;

            /**
             * Show warning after exceeding
             */
            private boolean bShowWarning;

            /**
             * Start advanced find after exceeding
             */
            private boolean bStartAdvancedFind;

            /**
             * Show message
             */
            private boolean bShowMessage;

            /**
             * @param parentShell The parent shell.
             */
            public SearchOptionsDialog(Shell parentShell)
            {
                // The dialog is resizable and uses the same help context and search icon as the
                // options page's search group.
                super(parentShell);
                setResizable();
                setHelpContextID(4);
                setText(281478785662977L);
                setIcon("Search"); //$NON-NLS-1$
            }

            protected Control createDialogArea(Composite parent)
            {
                // A RowLayout with 10-pixel margins holds the two groups: query-restriction check
                // boxes first, then the clear-criteria box with the MRU count.
                Composite c = (Composite)super.createDialogArea(parent);
                RowLayout rlayout = new RowLayout();
                rlayout.marginHeight = 10;
                rlayout.marginWidth = 10;
                c.setLayout(rlayout);

                // top settings group
                AppPropertyGroup gbOptions = new AppPropertyGroup(c, SWT.NONE,
                    1141833730L, null);

                cbShowWarning = AppButton.createButton(
                    gbOptions.getControlPanel(), 281478751780870L, SWT.CHECK);
                cbStartAdvancedFind = AppButton.createButton(
                    gbOptions.getControlPanel(), 281478751780872L, SWT.CHECK);

                // selection of MRU files
                AppPropertyGroup gbMRUFiles = new AppPropertyGroup(c, SWT.NONE,
                    1000004L, null);

                cbShowMessage = AppButton.createButton(
                    gbMRUFiles.getControlPanel(), 281478311575635L, SWT.CHECK);

                nrMRUFileList = new AppNumberField(AppUIManager.getSession(),
                    gbMRUFiles.getControlPanel(), SWT.NONE);
                nrMRUFileList.setLabelText(281478785662979L);
                nrMRUFileList.setSuffixText(281478785662981L);
                nrMRUFileList.setMaxValue(9);
                // The MRU count is limited to the range 4 to 9.
                nrMRUFileList.setMinValue(4);

                // Widgets take their initial state from the fields the setters filled before
                // open().
                cbShowWarning.setSelection(bShowWarning);
                cbStartAdvancedFind.setSelection(bStartAdvancedFind);
                cbShowMessage.setSelection(bShowMessage);
                nrMRUFileList.setValue(nrMRUFile);

                return c;
            }

            /**
             * When ok is pressed the values are saved in the corresponding
             * variables
             */
            protected void okPressed()
            {
                // Values are read before super.okPressed(), which closes the dialog and disposes
                // the widgets. A value that is not an Integer gives 0 rather than keeping the
                // previous count.
                nrMRUFile = 0;
                if ((nrMRUFileList.getValue() instanceof Integer))
                {
                    nrMRUFile = ((Integer)nrMRUFileList.getValue()).intValue();
                }

                bShowWarning = cbShowWarning.getSelection();
                bStartAdvancedFind = cbStartAdvancedFind.getSelection();
                bShowMessage = cbShowMessage.getSelection();
                super.okPressed();
            }

            public boolean getShowWarningAfterExceedingQR()
            {
                return bShowWarning;
            }

            public void setShowWarningAfterExceedingQR(boolean showWarning)
            {
                bShowWarning = showWarning;
            }

            public boolean getStartAdvancedFindAfterExceedingQR()
            {
                return bStartAdvancedFind;
            }

            public void setStartAdvancedFindAfterExceedingQR(
                boolean startAdvancedFind)
            {
                bStartAdvancedFind = startAdvancedFind;
            }

            public void setPromptWhenClearCriteria(boolean showMessage)
            {
                bShowMessage = showMessage;
            }

            public boolean getPromptWhenClearCriteria()
            {
                return bShowMessage;
            }

            public int getNrOFMRUFiles()
            {
                return nrMRUFile;
            }

            public void setNrOFMRUFiles(Integer nrOfMRUFiles)
            {
                // Unboxes directly, so a null argument throws NullPointerException.
                nrMRUFile = nrOfMRUFiles.intValue();
            }
        }
    }

    /**
     * Lists the applications loaded from entity home 415961, with the user's stored command and
     * directory overrides applied, and lets the user modify or reset them. Pending edits are kept
     * in vChangedValues until apply() writes them to the smart-link application resources and
     * clears the map.
     */
    class ApplicationsPage implements IAppPropertyPage
    {
        private AppListView lvApplications;
        private Button bModify, bReset;

        /**
         * Keyed by the list item's display text, so two applications with the same name share one
         * pending entry.
         */
        private Map<String, AppListView.ListItem> vChangedValues = new HashMap<String, AppListView.ListItem>();

        /**
         * Model for the list view. initApplications() fills it once, and it is set on the view
         * again after each edit or reset to redraw the changed rows.
         */
        private List<AppListView.ListItem> lItems = new ArrayList<AppListView.ListItem>();

        public String getText()
        {
            return AppUIManager.getCaptionText(2774532098L, false);
        }

        public boolean apply()
        {
            // Each pending item writes two properties whose keys join its third sub-item (an
            // AppOID), "F" and an attribute ID. The command goes under the 415969 suffix and the
            // directory under 415980, the suffixes initApplications() reads.
            for (AppListView.ListItem oItem : vChangedValues.values())
            {
                AppSmartLinkActionInfo.getResourcesApplications().setProperty(
                    oItem.getSubItem(2) + "F"
                            + 415969L, oItem.getSubItem(0)); //$NON-NLS-1$
                AppSmartLinkActionInfo.getResourcesApplications().setProperty(
                    oItem.getSubItem(2) + "F"
                            + 415980L, oItem.getSubItem(1)); //$NON-NLS-1$
            }
            vChangedValues.clear();
            // With the map empty, itemActivate() disables Reset for the current selection.
            itemActivate();

            return true;
        }

        public void createPage(Composite parent)
        {
            // FormLayout with 5-pixel margins: toolbar at the top right, the table filling the
            // space down to 5 pixels above the buttons, and both buttons along the bottom.
            FormLayout layout = new FormLayout();
            layout.marginHeight = 5;
            layout.marginWidth = 5;
            parent.setLayout(layout);

            lvApplications = new AppListView(parent);
            lvApplications.getDelegate().addDoubleClickListener(
                new IDoubleClickListener()
                {
                    public void doubleClick(DoubleClickEvent event)
                    {
                        modify();
                    }
                });

            // Each selection change recomputes whether Modify and Reset are enabled.
            lvApplications.getDelegate().addSelectionChangedListener(
                new ISelectionChangedListener()
                {
                    public void selectionChanged(SelectionChangedEvent event)
                    {
                        itemActivate();
                    }
                });

            Composite toolbar = lvApplications.getDelegate().createToolBar(parent);

            // Columns and rows are created before the buttons exist; Modify and Reset start
            // disabled below until a selection enables them.
            initApplications();

            bModify = new Button(parent, SWT.PUSH);
            bModify.setText(AppUIManager.getLabelProvider().getLabelText(2245L)
                            + "..."); //$NON-NLS-1$
            bModify.setEnabled(false);
            bModify.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    modify();
                }
            });

            bReset = new Button(parent, SWT.PUSH);
            bReset.setText(AppUIManager.getLabelProvider().getLabelText(1000046L));
            bReset.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    reset();
                }
            });
            bReset.setEnabled(false);

            FormData data;

            // Configure the toolbar
            data = new FormData();
            data.top = new FormAttachment(0, 0);
            data.right = new FormAttachment(100, 0);
            toolbar.setLayoutData(data);

            // Configure table
            data = new FormData();
            data.left = new FormAttachment(0, 0);
            data.top = new FormAttachment(toolbar, 3);
            data.right = new FormAttachment(100, 0);
            data.bottom = new FormAttachment(bModify, -5);
            lvApplications.getDelegate().getTable().setLayoutData(
                data);

            // Configure button bar
            int nGrpWidth = SWTUtils.getMaximumWidth(new Control[] { bModify,
                    bReset });

            // Both buttons get the width of the wider one, so they line up as a pair.
            data = new FormData();
            data.left = new FormAttachment(0, 0);
            data.width = nGrpWidth;
            data.bottom = new FormAttachment(100, 0);
            bModify.setLayoutData(data);

            data = new FormData();
            data.left = new FormAttachment(bModify, 10);
            data.width = nGrpWidth;
            data.bottom = new FormAttachment(100, 0);
            bReset.setLayoutData(data);
        }

        /**
         * Reverts the first selected item to the command and directory stored in entity home
         * 415961. The record is found by attribute 21 equal to the item's third sub-item. Only the
         * in-memory item and the pending map change; no resource is written here. The sheet is
         * marked dirty and the model set again to redraw.
         */
        private void reset()
        {
            if (lvApplications.getSelectedItems().length > 0)
            {
                AppListView.ListItem oItem = lvApplications.getSelectedItems()[0];
                if (oItem instanceof AppListView.ListItem)
                {
                    AppListView.ListItem liItem = oItem;
                    AppEntityHome di = AppUIManager.getSession().getEntityHome(
                        new AppOID(415961L));

                    // command and directory of the application
                    AppAttributeSelection oAs = new AppAttributeSelection();
                    oAs.putValue(415969L);
                    oAs.putValue(415980L);

                    // restrict to the item currently selected
                    AppWhere oWhere = new AppWhere(21L,
                        liItem.getSubItem(2));

                    // The recordset's fields follow the selection order, so field 0 is the command
                    // and field 1 the directory.
                    AppRecordset rs = di.load(oAs, oWhere);

                    // restore the stored command and directory
                    if ((rs != null) && (rs.getRecordCount() > 0))
                    {
                        rs.moveFirst();

                        AppField ac = rs.getField(0);
                        AppField ad = rs.getField(1);

                        liItem.setSubItem(0, ac.getString());
                        liItem.setSubItem(1, ad.getString());
                    }

                    // remove the modification of this property
                    vChangedValues.remove(liItem.getText());

                    // for the ok/apply to be enabled
                    setDirty(true);

                    // activate the listview to show the reseted items
                    lvApplications.getDelegate().setModel(
                        lItems);
                }
            }
        }

        /**
         * Opens ApplicationDialog for the first selected item. Only OK with a command or directory
         * text different from before updates the item, records it as pending under its text, marks
         * the sheet dirty and refreshes the buttons. Cancel, or OK with unchanged values, leaves
         * everything as it was.
         */
        private void modify()
        {
            if (lvApplications.getSelectedItems().length > 0)
            {
                AppListView.ListItem oItem = lvApplications.getSelectedItems()[0];

                String sCurCommand = (String)oItem.getSubItem(0);
                String sCurDirectory = (String)oItem.getSubItem(1);

                ApplicationDialog oDlg = new ApplicationDialog(getShell(),
                    oItem.getText(), sCurCommand, sCurDirectory);

                if (oDlg.open() == IDialogConstants.OK_ID)
                {
                    if ((!sCurCommand.equals(oDlg.commandLine))
                        || (!sCurDirectory.equals(oDlg.directory)))
                    {
                        oItem.setSubItem(0, oDlg.commandLine);
                        oItem.setSubItem(1, oDlg.directory);

                        vChangedValues.put(oItem.getText(), oItem);

                        setDirty(true);

                        itemActivate();

                        // activate the listview to show the new item
                        lvApplications.getDelegate().setModel(
                            lItems);
                    }
                }
            }
        }

        /**
         * Modify needs any selection; Reset also needs the first selected item to have a pending
         * change, which is why apply() and modify() call this after changing the map.
         */
        protected void itemActivate()
        {
            AppListView.ListItem[] liItems = lvApplications.getSelectedItems();

            bModify.setEnabled(liItems.length > 0);
            bReset.setEnabled((liItems.length > 0)
                              && (vChangedValues.containsKey(liItems[0].getText())));
        }

        /**
         * Nothing to load here; the list is filled in createPage() through initApplications().
         */
        public void init()
        {
        }

        /**
         * Initializes a view with applications.<br>
         */
        
        protected void initApplications()
        {
            // Configure the columns of the list view
            lvApplications.addColumn(AppUIManager.getLabelText(415964L), 100, SWT.LEFT);
            // Three columns (name, command, directory) 100, 150 and 146 pixels wide; each row's
            // sub-items fill the last two.
            lvApplications.addColumn(AppUIManager.getLabelText(415970L), 150, SWT.LEFT);
            lvApplications.addColumn(AppUIManager.getLabelText(415981L), 146, SWT.LEFT);

            // get application handler
            AppEntityHome di = AppUIManager.getSession().getEntityHome(
                new AppOID(415961L));

            // The selection order fixes the field indexes used below: 0 id, 1 name, 2 command, 3
            // directory.
            AppAttributeSelection oAs = new AppAttributeSelection();
            oAs.putValue(21L);
            oAs.putValue(415979L);
            oAs.putValue(415969L);
            oAs.putValue(415980L);

            AppRecordset rs = di.load(oAs, null);

            // Configure listview to contain the list of applications
            if ((rs != null) && (rs.getRecordCount() > 0))
            {
                rs.moveFirst();

                AppField[] fields = rs.getFields();

                AppField afId = fields[0];
                AppField af = fields[1];
                AppField ac = fields[2];
                AppField ad = fields[3];

                while (!rs.getEOF())
                {
                    // Override keys are built from the id, for example id 42 gives "42F415969" for
                    // the command and "42F415980" for the directory.
                    String sId = afId.getLong() + ""; //$NON-NLS-1$
                    String sCommand = ac.getString();
                    String sDir = ad.getString();

                    // user-specific overrides stored in the resources
                    Object oTmpCommand = AppSmartLinkActionInfo.getResourcesApplications().getProperty(
                        sId + "F" + 415969L); //$NON-NLS-1$
                    Object oTmpDir = AppSmartLinkActionInfo.getResourcesApplications().getProperty(
                        sId + "F" + 415980L); //$NON-NLS-1$

                    // Only a non-empty String override replaces the loaded value; null, non-String
                    // or empty values keep the entity's command or directory.
                    if ((oTmpCommand != null) && (oTmpCommand instanceof String)
                        && (((String)oTmpCommand).length() > 0))
                        sCommand = (String)oTmpCommand;

                    if ((oTmpDir != null) && (oTmpDir instanceof String)
                        && (((String)oTmpDir).length() > 0))
                        sDir = (String)oTmpDir;

                    // Each item gets the "Application" image in two sizes, 16 and 32 pixels.
                    Image imgIcon = AppUIManager.getImageProvider().getImage(
                        "Application", 16); //$NON-NLS-1$
                    Image imgIconSmall = AppUIManager.getImageProvider().getImage(
                        "Application", 32); //$NON-NLS-1$

                    AppListView.ListItem liItem = new AppListView.ListItem(af.getString(),
                        imgIcon, imgIconSmall);
                    // Sub-item positions are command, directory, AppOID of the id; modify(),
                    // reset() and apply() all index them this way.
                    liItem.setSubItems(new Object[] { sCommand, sDir,
                                                      new AppOID(afId.getLong()) });

                    lItems.add(liItem);
                    rs.moveNext();
                }
            }

            lvApplications.getDelegate().setModel(lItems);
        }

        /**
         * Edits one application's command line and directory, with the name shown read-only. The
         * three string fields hold the values passed in and, after OK, the edited ones that
         * modify() reads.
         */
        private class ApplicationDialog extends AppDialog
        {
            AppEditField fName, fCommand, fDirectory;

            String name, commandLine, directory;

            public ApplicationDialog(Shell parentShell, String sName,
                String sCommandLine, String sDirectory)
            {
                super(parentShell);

                setText(415964L);

                name = sName;
                commandLine = sCommandLine;
                directory = sDirectory;

                setResizable();
            }

            protected Control createDialogArea(Composite parent)
            {
                Composite c = (Composite)super.createDialogArea(parent);

                RowLayout rlayout = new RowLayout();
                rlayout.marginLeft = 10;
                rlayout.marginRight = 10;
                rlayout.marginTop = 10;
                rlayout.marginRight = 10;

                c.setLayout(rlayout);

                // Name
                fName = new AppEditField(AppUIManager.getSession(), c, SWT.NONE);
                // The name field is read-only, so only command and directory can be changed.
                fName.setLabelText(AppUIManager.getLabelText(20L));
                fName.setReadonly(true);

                // separator
                new AppSeparator(AppUIManager.getSession(), c, SWT.NONE);

                // Command
                fCommand = new AppEditField(AppUIManager.getSession(), c, SWT.NONE);
                fCommand.setLabelText(415970L);
                fCommand.setFocus();

                // Directory
                fDirectory = new AppEditField(AppUIManager.getSession(), c, SWT.NONE);
                fDirectory.setLabelText(415981L);

                // fill data
                fName.setValue(name);
                fCommand.setValue(commandLine);
                fDirectory.setValue(directory);

                ((Text)fCommand.getDelegate()).addModifyListener(new ModifyListener()
                {
                    // Each edit of either text re-checks whether OK may be enabled; the directory
                    // listener below does the same.
                    public void modifyText(ModifyEvent e)
                    {
                        checkOkButton();
                    }
                });

                ((Text)fDirectory.getDelegate()).addModifyListener(new ModifyListener()
                {
                    public void modifyText(ModifyEvent e)
                    {
                        checkOkButton();
                    }
                });

                return c;
            }

            private void checkOkButton()
            {
                String sCommand = ((Text)fCommand.getDelegate()).getText();
                String sDir = ((Text)fDirectory.getDelegate()).getText();

                // OK is enabled only when both texts are non-blank after trimming: command "run"
                // with directory "   " disables it.
                final boolean bEnable = (((sCommand != null)
                                          && (sCommand.trim().length() != 0)) && ((sDir != null)
                                                                                  && (sDir.trim().length() != 0)));

                getButton(IDialogConstants.OK_ID).setEnabled(bEnable);
            }

            protected void okPressed()
            {
                // Values are read before super.okPressed() closes the dialog and disposes the
                // fields.
                name = fName.getValueAsString();
                commandLine = fCommand.getValueAsString();
                directory = fDirectory.getValueAsString();

                super.okPressed();
            }
        }

    }

    /**
     * Holds the popup-menu style, the menu item limit and the quick-view balloon choice, all kept
     * in user resources.
     */
    class OtherPage implements IAppPropertyPage
    {
        /**
         * PopupMenu options
         */
        private AppPropertyGroup menuStyleGroup;

        private AppNumberField eMenuItemLimit;

        /**
         * QuickView options
         */
        private Button btnQuickViewBalloon;

        public OtherPage()
        {
        }

        public String getText()
        {
            return AppUIManager.getCaptionText(1000077L, false);
        }

        public boolean apply()
        {
            AppResourceManager res = AppUIManager.getUserResources();

            // The menu group's own check box is stored as the consecutive-style flag.
            res
                    .setProperty(
                                 "FieldSelectionPopupMenu.ApplyConsecutiveStyle", new Boolean(menuStyleGroup.getChecked())); //$NON-NLS-1$

            // An empty limit is replaced by 300 in the field itself, so the stored value and the
            // shown value match.
            if (eMenuItemLimit.getValue() == null)
                eMenuItemLimit.setValue(new Integer(300));
            res.setProperty(
                "FieldSelectionPopupMenu.MenuItemLimit", eMenuItemLimit.getValue()); //$NON-NLS-1$

            res
                    .setProperty(
                                 "QuickView.BalloonStyle", btnQuickViewBalloon.getSelection()); //$NON-NLS-1$

            // The three properties are persisted immediately by save().
            res.save();

            return true;
        }

        public void init()
        {
            AppResourceManager res = AppUIManager.getUserResources();

            menuStyleGroup.setChecked(res.getProperty(
                "FieldSelectionPopupMenu.ApplyConsecutiveStyle", true)); //$NON-NLS-1$

            // If no limit has ever been stored, 300 is put into the resources first so the field
            // is filled from a real value; it is persisted by the next save().
            if (res.getProperty(
                "FieldSelectionPopupMenu.MenuItemLimit") == null) //$NON-NLS-1$
                res.setProperty(
                    "FieldSelectionPopupMenu.MenuItemLimit", new Integer(300)); //$NON-NLS-1$
            eMenuItemLimit.setValue(res.getProperty(
                "FieldSelectionPopupMenu.MenuItemLimit")); //$NON-NLS-1$

            // Balloon style defaults to true when not stored.
            btnQuickViewBalloon.setSelection(res.getProperty(
                "QuickView.BalloonStyle", true)); //$NON-NLS-1$

        }

        public void createPage(Composite parent)
        {
            AppSession ses = AppUIManager.getSession();

            IImageProvider imgProv = AppUIManager.getImageProvider();

            // Popup menu
            menuStyleGroup = new AppPropertyGroup(parent, SWT.CHECK,
                633318813467165L, imgProv.getImage("Menu", //$NON-NLS-1$
                    32));
            Label lbMenuItemLimit = new Label(menuStyleGroup.getControlPanel(),
                SWT.WRAP | SWT.LEFT);
            lbMenuItemLimit.setText(AppUIManager.getLabelProvider().getLabelText(
                633318813467168L));
            // The limit field has no caption of its own; the label above describes it.
            this.eMenuItemLimit = new AppNumberField(ses, menuStyleGroup.getControlPanel(),
                SWT.NONE);
            // don't want the caption
            eMenuItemLimit.setLabelText(""); //$NON-NLS-1$
            eMenuItemLimit.setDataType(AppDataTypes.get(AppInteger.class));
            eMenuItemLimit.setMaxLength(3);
            eMenuItemLimit.setMinValue(1);
            // Accepts 1 to 1000 with at most three typed characters.
            eMenuItemLimit.setMaxValue(1000);

            // QuickView
            AppPropertyGroup quickViewGroup = new AppPropertyGroup(parent, SWT.NONE,
                346751L, imgProv.getImage("SeverityInformative", //$NON-NLS-1$
                    32));
            btnQuickViewBalloon = new Button(quickViewGroup.getControlPanel(),
                SWT.CHECK);
            btnQuickViewBalloon.setText(AppUIManager.getLabelProvider().getLabelText(
                281476954783830L));
        }

    }

    /**
     * Customization page for the user/group and password configuration option
     * pages
     */
    class AccountsPage implements IAppPropertyPage
    {

        public String getText()
        {
            // The caption uses the same text as the accounts button below.
            return AppUIManager.getCaptionText(988610562L, false);
        }

        public boolean apply()
        {
            // this customizer doesn't do anything on applying
            return true;
        }

        public void init()
        {
        }

        public void createPage(Composite parent)
        {
            IImageProvider imgProv = AppUIManager.getImageProvider();

            AppPropertyGroup gbAccounts = new AppPropertyGroup(parent, SWT.NONE,
                4813160450L, imgProv.getImage("Account", //$NON-NLS-1$
                    32));
            AppLabelButton cfgAccounts = new AppLabelButton(gbAccounts.getControlPanel());
            cfgAccounts.setLabelText(4813160451L);
            cfgAccounts.setButtonText(988610562L);
            cfgAccounts.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    accountsClick();
                }
            });

            AppPropertyGroup gbChangePassword = new AppPropertyGroup(parent,
                SWT.NONE, 201L, imgProv.getImage("PasswordConfiguration", //$NON-NLS-1$
                    32));
            AppLabelButton cfgChangePassword = new AppLabelButton(gbChangePassword.getControlPanel());
            cfgChangePassword.setLabelText(281478541869057L);
            cfgChangePassword.setButtonText(281478541869059L);
            cfgChangePassword.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    changePasswordClick();
                }
            });
        }

        private void accountsClick()
        {
            // With exactly one account subgroup, the default application account is edited
            // directly in AppApplAccountDialog; if no default exists, nothing opens. Otherwise the
            // full accounts list dialog opens. Errors from the single-account dialog are shown in
            // a message box.
            if (AppSettings.getCUAccounts().getSubGroupCount() == 1)
            {
                // only a default app accounts is available -> edit it
                // directly
                AppApplAccount acc = AppApplAccount.getDefaultApplAccount();
                if (acc != null)
                {
                    try
                    {
                        (new AppApplAccountDialog(getShell(),
                                acc.getSubkeyName())).open();
                    }
                    catch (Throwable t)
                    {
                        AppMessageBox.showError(t);
                    }
                }
            }
            else
            {
                (new AppUserAccountsDialog(getShell())).open();
            }
        }

        private void changePasswordClick()
        {
            AppChangePasswordDialog dlg = new AppChangePasswordDialog(getShell());
            // The password dialog is prepared for the session's account with open(...) and then
            // shown with show().
            dlg.open(null, false, AppUIManager.getSession().getAccountID(), true);
            dlg.show();
        }
    }

    /**
     * Static nested class, so it cannot use the dialog's binder or setDirty. Holds the language,
     * the output folder and the view refresh polling rate.
     */
    static class GeneralPage implements IAppPropertyPage
    {

        private AppComboBoxField lfLanguages;

        private AppPropertyGroup pgRefreshViews;

        private AppChooseFolderField oOutputFolder;

        private AppNumberField oPollingRate;

        public GeneralPage()
        {
        }

        public void createPage(Composite parent)
        {
            AppSession ses = AppUIManager.getSession();
            IImageProvider imgProv = AppUIManager.getImageProvider();

            AppPropertyGroup gb = new AppPropertyGroup(parent, SWT.NONE,
                1000117L, imgProv.getImage("Rule", 32)); //$NON-NLS-1$

            lfLanguages = new AppComboBoxField(ses, gb.getControlPanel(), SWT.NONE);
            lfLanguages.setLabelText(AppUIManager.getLabelText(422498L));
            // The language combo is required; its items and initial selection come from
            // initLanguages().
            lfLanguages.setRequired(true);
            initLanguages(lfLanguages);

            AppPropertyGroup gbOutputDir = new AppPropertyGroup(parent, SWT.NONE,
                281479487553541L, imgProv.getImage("AnalyzedData", //$NON-NLS-1$
                    32));

            oOutputFolder = new AppChooseFolderField(ses, gbOutputDir.getControlPanel(),
                SWT.NONE);
            oOutputFolder.setRequired(true);
            oOutputFolder.setLabelText(AppUIManager.getLabelText(281479487553540L));

            // Created with SWT.CHECK: its box turns periodic view refresh on, and the rate field
            // inside accepts 1 to 999.
            pgRefreshViews = new AppPropertyGroup(parent, SWT.CHECK,
                281480063942657L, imgProv.getImage("Active", 32)); //$NON-NLS-1$
            Label l = new Label(pgRefreshViews.getControlPanel(), SWT.LEFT);
            l.setText(AppUIManager.getLabelProvider().getLabelText(
                281480063942663L));
            oPollingRate = new AppNumberField(ses, pgRefreshViews.getControlPanel(),
                SWT.NONE);
            oPollingRate.setMinValue(1);
            oPollingRate.setMaxValue(999);
            oPollingRate.setMaxLength(3);
            oPollingRate.setRequired(true);
            oPollingRate.setLabelText(AppUIManager.getLabelText(281480047493126L));
            oPollingRate.setWhatsThisHelpID(oPollingRate,
                281480047493121L);
            oPollingRate.setSuffixText(281480121352193L);
        }

        public String getText()
        {
            return AppUIManager.getLabelText(244514824L);
        }

        public boolean apply()
        {
            // The selected combo value is the locale ID stored with each item in initLanguages().
            // The block below runs only when it differs from the session's current locale.
            final int localeID = ((Integer)lfLanguages.getSelectedItem()).intValue();
            if (localeID != AppUIManager.getSession().getLocale())
            {
                // flush caches
                AppCacheManager.setAsUnFresh(205L);
                AppCacheManager.setAsUnFresh(206L);

                AppUIManager.getSession().setLocale(localeID);
                AppUIManager.getSession().saveLocale(new AppOID(localeID));

                try
                {
                    // Purge and form-refresh failures are swallowed, so the output folder and
                    // polling rate below are still stored.
                    AppCacheManager.purgeCache();
                }
                catch (Throwable t)
                {
                }

                // refresh forms to reflect labels in the new language
                try
                {
                    // The form cache is cleared and the forms refreshed so their labels appear in
                    // the new language.
                    AppDataFormManager.clearCache();

                    AppForms.getSingleton().refreshData(AppUIManager.getSession());

                }
                catch (Throwable t)
                {

                }
            }

            AppResourceManager oRes = AppUIManager.getUserResources();
            oRes.setProperty("OutputFolder", oOutputFolder.getValue()); //$NON-NLS-1$

            // The polling rate is stored only when the general refresh setting is on, the group is
            // checked and the value is an Integer; anything else stores 0. Example: setting on,
            // box checked, 30 entered stores 30; box unchecked stores 0.
            Object oValue = oPollingRate.getValue();
            oRes
                    .setProperty(
                                 "Console.PollingRate", (AppGeneralSettings.getValueAsBoolean(281478305087811L)
                                                         && (pgRefreshViews.getChecked()))
                                                        && (oValue instanceof Integer) ? (Integer)oValue
                                    : new Integer(0));
            return true;
        }

        public void init()
        {
            AppResourceManager oRes = AppUIManager.getUserResources();

            // The general refresh setting first decides the box; it is overwritten a few lines
            // later once the stored rate is known.
            boolean bRefreshView = AppGeneralSettings.getValueAsBoolean(281478305087811L);
            pgRefreshViews.setChecked(bRefreshView);

            // The output folder defaults to the system's user folder when none is stored.
            oOutputFolder.setValue(oRes.getProperty("OutputFolder", AppSystem.getUserFolder())); //$NON-NLS-1$

            Integer oPollingRate = (Integer)oRes.getProperty(
                "Console.PollingRate", new Integer(0)); //$NON-NLS-1$
            int seconds = oPollingRate != null ? oPollingRate.intValue() : 0;
            // A stored rate of 0 means refresh is off. The box and the rate field are active only
            // when the setting is on and the rate is positive, and 15 is shown as a starting value
            // when it is 0.
            pgRefreshViews.setChecked(bRefreshView && (seconds > 0));
            this.oPollingRate.setEnabled(bRefreshView && (seconds > 0));
            this.oPollingRate.setValue(seconds > 0 ? oPollingRate
                : new Integer(15));

            // The whole refresh group is disabled when the general setting is off, whatever rate
            // is stored.
            this.pgRefreshViews.setEnabled(bRefreshView);
        }

        /**
         * Fills the combo from entity home 204 and selects the session's current locale. If the
         * home is null, the combo is left without items.
         */
        private void initLanguages(AppComboBoxField oComboBox)
        {
            // Get entity home
            AppEntityHome di = AppUIManager.getSession().getEntityHome(
                new AppOID(204L));

            if (di != null)
            {
                List<AppComboBoxField.ListItem> items = new ArrayList<AppComboBoxField.ListItem>();
                AppComboBoxField.ListItem selItem = null;

                // Get recordset with all languages
                AppAttributeSelection rattrsel = new AppAttributeSelection();
                // The selection order gives field 0 as the language name and field 1 as its locale
                // ID.
                rattrsel.putValue(2042L);
                rattrsel.putValue(2044L);

                AppRecordset oRS = di.find(rattrsel, null).getRecordset();
                AppField[] fields = oRS.getFields();
                AppField afName = fields[0];
                AppField afId = fields[1];

                int indexLocaleID = AppUIManager.getSession().getLocale();
                while (!oRS.getEOF())
                {
                    int localeID = afId.getInt();
                    AppComboBoxField.ListItem item = new AppComboBoxField.ListItem(afName.getString(), new Integer(
                        localeID));
                    // selItem stays null when no record matches the session locale, and null is
                    // then passed to setValue and setSelectedItem.
                    if (localeID == indexLocaleID)
                        selItem = item;
                    items.add(item);

                    oRS.moveNext();
                }
                oComboBox.setItems(items.toArray());
                oComboBox.setValue(selItem);
                oComboBox.setSelectedItem(selItem);
            }
        }

    }
}
