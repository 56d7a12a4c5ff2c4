/*
 * Edits one mapped entity of an import mapping: its name, the internal entity it maps to (picked
 * from a combo) and a template, plus the list of external-to-internal attribute mappings shown in
 * the field mapping table. createDialogArea builds the fields and then calls initialize, which
 * opens or creates the entity in the parent set, loads its stored attribute mappings into
 * originalMappings and fills a hidden combo with the internal attributes that can be selected.
 * User edits arrive through addToList and removeFromList and collect in definedMappings and
 * keepMappings, each ListEntry carrying a NONE, NEW, MODIFIED or DELETED status. On OK, apply
 * validates, then saves or transfers the entity and has processMappings write each entry by its
 * status. On Cancel, the edit is rolled back and the in-memory collections are restored from
 * snapshots taken at the first entity combo change.
 */
package com.hp.ifc.ui.cpl.ext;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.templates.AppTemplateValueInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.cpl.ald.AppChooseTemplateField;
import com.hp.ifc.ui.fld.AppAbstractDataField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntityListener;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog for editing the Field Mappings and Item Mapping. A MappedEntity is
 * actually part of a Field Mappings.
 */
public class AppMappedEntityDialog extends AppDialog {
    // indicates state of the in memory entry
    private static final int NONE = 0;

    /**
     * Given by the short ListEntry constructor and by addListEntry to entries without a database
     * id; processMappings sends them to addMapping.
     */
    private static final int NEW = 1;

    /**
     * Given by addListEntry to an entry that already has a database id, unless clearing its
     * external name turns it into DELETED; processMappings sends it to changeMapping.
     */
    private static final int MODIFIED = 2;

    /**
     * Only entries with a database id get this status; unsaved entries are removed from
     * definedMappings or reset to NONE instead. processMappings destroys the stored record through
     * removeMapping.
     */
    private static final int DELETED = 3;

    // shared attribute selections
    private static final AppAttributeSelection attrSel = new AppAttributeSelection();

    /**
     * Static and shared by every dialog, like attrSel; the constructor fills them with
     * putValueIfNotExists, so constructing many dialogs adds no duplicates. mappSel reads a detail
     * record's internal attribute (423356) and its 1-based sequence (423425).
     */
    private static final AppAttributeSelection mappSel = new AppAttributeSelection();

    /**
     * Never filled in this class; removeValueMappings uses it as is when it opens value mapping
     * records to destroy them.
     */
    private static final AppAttributeSelection valMapSel = new AppAttributeSelection();

    // controls for each field on the dialog
    private AppEditField oNameField;

    private AppComboBoxField oItemField;

    private AppChooseTemplateField oTempField;

    // entity homes and attribute/mapping selection objects
    private final AppEntityHome attrHome = AppUIManager.getSession().getEntityHome(new AppOID(381221L));

    /**
     * Detail records link an attribute mapping to one element of its internal attribute chain,
     * with value 423354 as owner and 423425 as position; getMappedAttributes reads them, and
     * addMappingDetail, changeMappingDetail and removeMappingDetail write them.
     */
    private final AppEntityHome mappHome = AppUIManager.getSession().getEntityHome(new AppOID(423348L));

    /**
     * Value mapping records are found by their 381339 value, both for counting in hasValueMappings
     * and for deleting in removeValueMappings.
     */
    private final AppEntityHome valMapHome = AppUIManager.getSession().getEntityHome(new AppOID(381334L));

    /**
     * Templates are opened by oTempField's OID to follow the entity reference stored under 81692
     * (getItemOid, getItemName).
     */
    private final AppEntityHome tempHome = AppUIManager.getSession().getEntityHome(new AppOID(81687L));

    /**
     * Binds the name field to 381198 and the template field to 381332 of the edited entity;
     * initialize attaches the entity, and clean empties the binder after OK or Cancel.
     */
    private final AppDataBinder oDataBinder = new AppDataBinder();

    // the MSS Combo that lists all (System) entities that can be mapped
    private Combo cbItem;

    private Group oSetBox;

    // the table that holds all the fieldmappings
    private AppListView fieldMappingTable;

    private ItemMappingTable itemMappingTable;

    // holds a ListEntry for every internal attribute available on the
    // current selected entity
    private Vector fieldMappingRecords;

    /**
     * Null until the first entity combo change, which stores a clone here so cancelPressed can
     * restore the records. The null check keeps later changes from replacing that first snapshot;
     * the four snapshot fields below follow the same rule.
     */
    private Vector originalFieldMappingRecords = null;

    // String array contains defined template values for choose template dialog
    // box
    private String[] templateValues;

    // The name of the current selected Template
    private String templateName;

    // Vector of the listentries, and keepMappings, a hashtable with them
    private Vector definedMappings;

    // copy of the above before they are overwritten on entity combo changes
    private Vector oriDefinedMappings;

    /**
     * Keyed by the last OID of an entry's internal attribute chain. addToList replaces any earlier
     * entry under that key, so each final internal attribute has at most one pending mapping.
     * showOldMappedAttributes skips stored mappings whose key is here.
     */
    private Hashtable keepMappings;

    // copy of the above before they are overwritten on entity combo changes
    private Hashtable originalKeepMappings;

    // a hashtable for the mappings that had been on the database OID an object
    private Hashtable originalMappings;

    // copy of the above before they are overwritten on entity combo changes
    private Hashtable oriOriginalMappings;

    // reference to the entry in the Import Mapping Dialog
    private AppImportMappingDialog importMapping;

    // reference to the Field Mapping in the Import Mapping Dialog
    private FieldMapping fieldMapping;

    private ItemMapping itemMapping;

    // keep current entity info
    private AppEntityInfo keepEntityInfo;

    // last selected item of the item combo
    private AppComboBoxField.ListItem newSelectedItem;

    // should be the oTempField OID
    private AppOID currentTemplateOid;

    // keep external appoid for remove and change operations
    // on FieldMapping
    private long extrAppoid = 0L;

    private boolean bSaveChanges = true;

    /**
     * Copied from fieldMapping in addListEntry and cleared after one insert at index 0, so only
     * the first row added while modifying goes to the top of the table.
     */
    private boolean modifyingFieldMapping = false;

    private boolean modifyingItemMapping = false;

    // entity changed, name or internal entity changed
    private boolean entityChanged = false;

    // mappings changed
    private boolean mappingChanged = false;

    private boolean mappingNotAdded = false;

    private boolean saveFieldMapping = false;

    // this is a dummy control for the MappedEntityDialog
    // there is where other internal attributes can be kept
    protected Combo internalAttributes;

    /**
     * The ListItem proxies added to the hidden combo, in the same order;
     * FindInternalAttributeWithOid searches them by caption. Each proxy's value is the AppOID[]
     * chain of the internal attribute.
     */
    protected Vector internalAttributesItems = new Vector();

    protected Vector originalInternalAttributesItems = null;

    // buttons of the FieldMapping dialog
    protected Button bAddToList;

    protected Button bRemove;

    protected Button bValueMapping;

    // current value mappings
    protected ValueMapping[] currentValueMappings;

    // contains the current combo selection
    protected AppComboBoxField.ListItem itemMappedTo;

    // temporary mapping dialog that is used to show currently used mappings
    protected AppValueMappingDialog valueMappingDialog;

    // reference to entity being edited
    protected IAppEntity entity;

    // previous combo selection index
    protected int previousSelectedIndex;

    /**
     * Names of the dialogs listed by the item mapping's getMappedEntities, collected at the end of
     * initialize; checkName rejects a new name that matches one of them.
     */
    private Vector names = new Vector();

    // value mappings were changed for this entity
    protected boolean valueMappingChanged = false;

    // value maps available for current selection
    protected boolean currentHasValMaps = false;

    // is there a new template selected
    protected boolean newTemplateSelected = false;

    // old name of this entity
    protected String oldName = "";

    /**
     * Column indices of the rows addListEntry builds for fieldMappingTable. Column 0 holds the
     * internal attribute caption; addToList resolves rows through it, and the record-select
     * duplicate check compares it.
     */
    protected static final int FIELD_COL = 0;

    protected static final int DEFAULT_COL = 1;

    protected static final int KEY_COL = 2;

    protected static final int VAL_MAP_COL = 3;

    protected static final int ID_COL = 4;

    protected static final int FILTER_COL = 5;

    protected static final int SEARCH_COL = 6;

    /**
     * Holds the entry's hash key, or the entry's hashCode as text when the key is empty.
     */
    protected static final int HASH_KEY_COL = 7;

    /**
     * Attribute OID to display text for the current template, filled by
     * TemplateValuesField.getTemplateValues in showTemplate and templateSelectedIndexChanged;
     * addListEntry and getMappedAttributes take default column values from it.
     */
    AppHashTable defValues = new AppHashTable();

    private AppOID vEntId;

    private IAppEntitySet vEsParent;

    private int visibleCount = 30;

    /**
     * When true, initialize rebuilds the internal attribute list even while the item mapping is
     * being modified.
     */
    private boolean initInternalValue = false;

    public static final String REVISION = "$Revision: 65 $";

    /**
     * Constructor
     * 
     * @param oShell
     *            the parent shell
     */
    AppMappedEntityDialog(Shell oShell, AppOID vEntId, IAppEntitySet vEsParent,
            AppImportMappingDialog oImportMapping) {
        // Same as the full constructor with initInternalValue false.
        this(oShell, vEntId, vEsParent, oImportMapping, false);
    }

    AppMappedEntityDialog(Shell oShell, AppOID vEntId, IAppEntitySet vEsParent,
            AppImportMappingDialog oImportMapping, boolean initInternalValue) {
        super(oShell);
        setText(AppUIManager.getLabelText(423351L));
        setResizable();
        importMapping = oImportMapping;
        // The field and item mapping helpers and their tables belong to the owning import dialog.
        // addListEntry writes rows straight into that shared fieldMappingTable, so this dialog
        // changes the owner's view directly.
        fieldMapping = importMapping.getFieldMapping();
        itemMapping = importMapping.getItemMapping();
        fieldMappingTable = fieldMapping.getTable();
        itemMappingTable = itemMapping.getTable();
        fieldMappingRecords = new Vector();
        templateValues = null;
        // attrSel names the fields that addMapping and changeMapping write on an attribute mapping
        // record and that getMappedAttributes reads back.
        attrSel.putValueIfNotExists(new AppOID(381230L));
        attrSel.putValueIfNotExists(new AppOID(281479273447466L));
        attrSel.putValueIfNotExists(new AppOID(281479509835777L));
        attrSel.putValueIfNotExists(new AppOID(281479438532629L));
        attrSel.putValueIfNotExists(new AppOID(381234L));

        mappSel.putValueIfNotExists(new AppOID(423356L));
        mappSel.putValueIfNotExists(new AppOID(423425L));

        definedMappings = new Vector();
        keepMappings = new Hashtable();
        originalMappings = new Hashtable();

        // Stored only; createDialogArea passes them to initialize once the widgets exist. A null
        // id means a new entity is added to the parent set.
        this.vEntId = vEntId;

        this.vEsParent = vEsParent;
        this.initInternalValue = initInternalValue;
    }

    public IAppEntitySet getParentEntSet() {
        return vEsParent;
    }

    public AppOID getEntId() {
        return vEntId;
    }

    /**
     * Creates the dialog area of the dialog
     * 
     * @param parent
     *            the parent control
     * @return the dialog area-control
     */
    protected Control createDialogArea(Composite parent) {
        RowLayout oLayout = new RowLayout();
        oLayout.marginWidth = 10;
        oLayout.marginHeight = 10;
        oLayout.spacing = 5;
        // The base dialog area is reused as the parent of every field, laid out in rows with a
        // 10-pixel margin and 5-pixel spacing.
        Composite oParent = (Composite) super.createDialogArea(parent);
        oParent.setLayout(oLayout);
        oNameField = new AppEditField(AppUIManager.getSession(), oParent, 0);
        oNameField.setRequired(true);
        oNameField.setEnabled(true);
        oNameField.addChangeListener(new ChangeListener() {
            public void valueChanged(ChangeEvent e) {
                nameChanged();
            }
        });
        oDataBinder.addBinding(new AppOID(381198L), oNameField);
        oItemField = new AppComboBoxField(AppUIManager.getSession(), oParent, 4);
        oItemField.setLabelText(AppUIManager.getLabelText(102L));
        oItemField.setRequired(true);
        oItemField.setEnabled(true);
        ((Combo) oItemField.getDelegate()).setVisibleItemCount(visibleCount);
        // Selection events on the raw combo drive entitySelectedIndexChanged, which rebuilds
        // internal attributes and can drop current mappings.
        cbItem = (Combo) oItemField.getDelegate();
        cbItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                entitySelectedIndexChanged();
            }
        });
        // The combo is filled before initialize runs, because getItem looks up the template's
        // entity among the combo's items.
        fillEntities();
        oTempField = new AppChooseTemplateField(AppUIManager.getSession(),
                oParent, 0);
        oTempField.setLabelText(AppUIManager.getLabelText(81690L));
        oTempField.setRequired(true);
        oTempField.setEnabled(true);
        oTempField.setFilledTemplateRequired(false);
        oTempField.addChangeListener(new ChangeListener() {
            public void valueChanged(ChangeEvent e) {
                templateSelectedIndexChanged();
            }
        });
        oDataBinder.addBinding(new AppOID(381332L), oTempField);

        // hidden dummy control holding the internal attributes
        internalAttributes = new Combo(oParent, SWT.DROP_DOWN | SWT.READ_ONLY);
        internalAttributes.setVisible(false);
        RowData rowData = new RowData();
        // exclude keeps the invisible combo from taking up space in the row layout; it only
        // carries data for addListEntry and addToList.
        rowData.exclude = true;
        internalAttributes.setLayoutData(rowData);

        // Called last, because initialize reads and enables every field created above.
        initialize(vEntId, vEsParent);
        return oParent;
    }

    /**
     * Initializes the dialog with data from entity object.
     */
    public void initialize(AppOID vEntID, IAppEntitySet vEsParent) {
        try {
            AppAttributeSelection oSel = new AppAttributeSelection();
            oSel.putValue(381211L);
            oSel.putValue(381198L);
            oSel.putValue(381332L);
            // The nested selection loads 381247 as a child entity set; addMapping later adds new
            // attribute mapping records to that set.
            oSel.putValue(381247L, new AppAttributeSelection());
            // With no id a new entity is added to the parent set; otherwise the existing one is
            // opened with the same selection.
            if (vEntID == null) {
                entity = vEsParent.addNew(oSel);
            } else {
                entity = vEsParent.open(vEntID, oSel);
            }
            // Starts the edit that apply ends with saveEdit or transferChanges and that
            // cancelPressed discards with cancelEdit.
            entity.beginEdit();
            oDataBinder.setEntity(entity, false);
            // A brand-new entity has no template yet, so the template field stays disabled;
            // entitySelectedIndexChanged enables it once an entity is picked.
            if (entity.isNew() && vEntID == null) {
                oTempField.setEnabled(false);
            } else {
                // For an existing entity, getItem selects the template's entity in the combo and
                // sets itemMappedTo, and getMappedAttributes loads the stored mappings into
                // originalMappings.
                getItem();
                oItemField.setEnabled(true);
                getMappedAttributes(vEntID);
                // The hidden combo is rebuilt here only when record select is on and the item
                // mapping is not being modified, or when initInternalValue forces it. The three
                // clears stop entries from being added twice.
                if (itemMapping.getRecordSelect()) {
                    if (!itemMapping.getModifyingItemMapping()
                            || initInternalValue) {
                        AppEntityInfo itemMappedTo = (AppEntityInfo) this.itemMappedTo
                                .getValue();
                        fieldMappingRecords.removeAllElements();
                        internalAttributes.removeAll();
                        internalAttributesItems.clear();
                        getInternalAttributes(internalAttributes, itemMappedTo);

                    }
                }
            }
        } catch (Throwable e) {
            // Exceptions other than NullPointerException are shown to the user. A
            // NullPointerException is ignored, and the title and name collection below still run
            // either way.
            if (!(e instanceof NullPointerException))
                AppMessageBox.showError(e);

        }
        // The title uses the entity name when there is one; otherwise it is built from two labels
        // alone.
        String newName = (String) oNameField.getValue();
        if (newName == null || newName.equals(""))
            setText(AppUIManager.getLabelText(2246L) + " "
                    + AppUIManager.getLabelText(4848680961L));
        else
            setText(AppUIManager.getLabelText(4848680961L) + " " + newName);
        // Kept so that checkName accepts the unchanged name of an existing entity.
        oldName = (String) oNameField.getValue();
        // Each element of getMappedEntities is cast to this dialog type and its name field value
        // is read; null names are skipped.
        Enumeration e = importMapping.getItemMapping().getMappedEntities()
                .elements();
        while (e.hasMoreElements()) {
            String name = (String) ((AppMappedEntityDialog) e.nextElement()).oNameField
                    .getValue();
            if (name != null)
                names.addElement(name);
        }
    }

    /**
     * Assigns the other dialog's collections by reference, so later edits through either dialog
     * change the same objects. The snapshot fields and the internal attribute lists are not taken
     * over.
     */
    public void copyValuesFrom(AppMappedEntityDialog copyEntity) {
        this.originalMappings = copyEntity.originalMappings;
        this.definedMappings = copyEntity.definedMappings;
        this.keepMappings = copyEntity.keepMappings;
        this.fieldMappingRecords = copyEntity.fieldMappingRecords;
        this.entityChanged = copyEntity.entityChanged;
        this.mappingChanged = copyEntity.mappingChanged;
        this.valueMappingChanged = copyEntity.valueMappingChanged;
    }

    /**
     * Get the Name of the current selected Entity
     */
    private String getItemName() {
        // Follows three references: the template's 81692 entity, that entity's 236781569 entity,
        // and its 281478465519712 string, returned with ampersands stripped.
        AppAttributeSelection sel = new AppAttributeSelection();
        sel.putValue(new AppOID[] { new AppOID(81692L),
                new AppOID(236781569L), new AppOID(281478465519712L) });
        return AppUtilities.toCaptionWithoutAmpersand(tempHome.open(
                oTempField.getValueAsOID(), sel)
                .getValueAsEntity(81692L)
                .getValueAsEntity(236781569L)
                .getValueAsString(281478465519712L));
    }

    /**
     * Show the selected Template
     */
    private void showTemplate() {
        currentTemplateOid = oTempField.getValueAsOID();
        // Does nothing without a template. Otherwise it loads the template defaults into
        // defValues, labels the field mapping "<item> template" (item "Asset" with template
        // "Default" gives "<Asset> Default"), and pins oTempField to the template's entity. The
        // TemplateValuesField is created only to call getTemplateValues and is disposed at the
        // end.
        if (currentTemplateOid != null) {
            String newName = getItemName();
            TemplateValuesField wsTemp = new TemplateValuesField(AppUIManager
                    .getSession(), this.getShell(), 0);
            defValues = wsTemp.getTemplateValues(currentTemplateOid);
            templateName = AppTemplates.getTemplate(currentTemplateOid)
                    .toString();
            fieldMapping.setTemplateName("<" + newName + "> " + templateName);
            oTempField.setEntityInfo(AppTemplates.getTemplate(
                    currentTemplateOid).getEntityInfo());
            oTempField.setValue(currentTemplateOid);
            wsTemp.dispose();
        }
    }

    /**
     * This method is used to set the appropriate item name or label according
     * to the template selected.
     */
    protected void getItem() {
        // first, clear any mappings from the other entity,
        // otherwise the new entity will show the mappings pulled from
        // the external database as if they applied
        fieldMappingTable.getDelegate().clearModel();
        // The OID sought is the entity that the template refers to under 81692, not the template
        // itself.
        AppOID vTemplateID = getItemOid();
        showTemplate();
        AppComboBoxField.ListItem oItemData = null;
        // An empty combo is refilled first so that the search below has items.
        if (cbItem.getItems().length == 0) {
            fillEntities();
        }
        String[] vItems = cbItem.getItems();
        // Item data is stored under the item index as a string key. The first item whose entity id
        // equals the template's entity is selected and recorded as both newSelectedItem and
        // itemMappedTo; when none matches, nothing is selected and both fields keep their old
        // values.
        for (int i = 0; i < vItems.length; i++) {
            Object oItemData_2 = cbItem.getData(String.valueOf(i));
            if (oItemData_2 instanceof AppComboBoxField.ListItem) {
                oItemData = (AppComboBoxField.ListItem) oItemData_2;
                if ((oItemData.getValue() instanceof AppEntityInfo)) {
                    if (((AppEntityInfo) oItemData.getValue()).getID().equals(
                            vTemplateID)) {
                        oItemField.select(i);
                        newSelectedItem = oItemData;
                        itemMappedTo = oItemData;
                        return;
                    }
                }
            }
        }
    }

    private AppOID getItemOid() {
        AppAttributeSelection oSel = new AppAttributeSelection(81692L);
        // Returns null when open yields no template; checkItem compares the entity info for this
        // OID with the combo selection.
        IAppEntity oTemplate = tempHome.open(oTempField.getValueAsOID(), oSel);
        AppOID oId = null;
        if (oTemplate != null) {
            oId = (AppOID) oTemplate.getValue(81692L);
        }
        return oId;
    }

    /**
     * This method is used to return template name assoc. with the current item
     * 
     * @return template name for a particular item
     */
    protected String getTemplateName() {
        return templateName;
    }

    /**
     * This method is used to return TRUE if entity has changed, FALSE
     * otherwise.
     * 
     * @return true when entity changed
     */
    protected boolean getEntityChanged() {
        return entityChanged;
    }

    /**
     * Sets entitychanged true or false
     * 
     * @param entityChanged
     *            TRUE or FALSE
     */
    protected void setEntityChanged(boolean entityChanged) {
        this.entityChanged = entityChanged;
    }

    /**
     * This method enables or disables the OK button depending upon whether all
     * the mandatory fields have data.
     */
    private void enableOkButton() {
        // getButton(0) is the OK button and may not exist yet while the dialog is being built. It
        // is enabled only when name, item and template all hold a value.
        Button okButton = getButton(0);
        if (okButton != null) {
            okButton.setEnabled((oNameField.getValue() != null)
                    && (oItemField.getValue() != null)
                    && (oTempField.getValue() != null));
        }
    }

    /**
     * This function is called when there's a change in the Name Field.
     */
    private void nameChanged() {
        enableOkButton();
    }

    /**
     * This method is called when the item selection (combo item box) has
     * changed. It rebuilds the internal attributes of the newly selected
     * entity and, if the entity differs from the one of the template, drops
     * the current mappings.
     */
    private void entitySelectedIndexChanged() {
        Object selected;
        Combo cb = (Combo) oItemField.getDelegate();
        if (cb != null) {
            // Reads the ListItem stored under the selected index, set up by fillEntities through
            // setItems.
            selected = cb.getData(String.valueOf(cb.getSelectionIndex()));
            if (selected != null) {
                AppComboBoxField.ListItem source = (AppComboBoxField.ListItem) selected;
                if (source != null) {
                    // True when the picked entity is the one oTempField is already bound to, for
                    // example when the current entity is picked again; existing mappings are then
                    // kept.
                    boolean sameTemplate = false;

                    newSelectedItem = source;

                    AppEntityInfo itemMappedTo = (AppEntityInfo) source
                            .getValue();

                    if (itemMappedTo != null
                            && oTempField.getEntityInfo() != null) {
                        if (itemMappedTo.getID().equals(
                                oTempField.getEntityInfo().getID()))
                            sameTemplate = true;
                    }
                    // The table is cleared, and the template chooser is rebound to the new entity
                    // and enabled.
                    fieldMappingTable.getDelegate().clearModel();
                    oTempField.getEntityInfo();
                    oTempField.setEntityInfo(itemMappedTo);
                    oTempField.setEnabled(true);
                    // Vector and Hashtable clone are shallow, so the snapshots share their
                    // ListEntry objects with the live collections; a status change on an entry is
                    // visible through both.
                    if (null == originalFieldMappingRecords) {
                        originalFieldMappingRecords = (Vector) this.fieldMappingRecords
                                .clone();
                    }
                    if (null == originalInternalAttributesItems) {
                        originalInternalAttributesItems = (Vector) this.internalAttributesItems
                                .clone();
                    }
                    if (null == originalKeepMappings) {
                        originalKeepMappings = (Hashtable) this.keepMappings
                                .clone();
                    }
                    if (null == oriOriginalMappings) {
                        oriOriginalMappings = (Hashtable) this.originalMappings
                                .clone();
                    }
                    if (null == oriDefinedMappings) {
                        oriDefinedMappings = (Vector) this.definedMappings
                                .clone();
                    }

                    // For a different entity, entries with status NONE are dropped. Saved entries
                    // with another status become DELETED so processMappings destroys them, and
                    // unsaved ones are reset to NONE and then ignored. For example, a saved
                    // MODIFIED entry is kept as DELETED, an unsaved NEW one is kept as NONE, and a
                    // saved NONE one is dropped. Both mapping tables are emptied.
                    if (!sameTemplate) {
                        Vector definedMappings = new Vector();
                        Enumeration e = this.definedMappings.elements();
                        while (e.hasMoreElements()) {
                            ListEntry entry = (ListEntry) e.nextElement();
                            if (entry.getStatus() != NONE) {
                                if (entry.getID() != null) {
                                    entry.setStatus(DELETED);
                                } else {
                                    entry.setStatus(NONE);
                                }
                                definedMappings.add(entry);
                            }
                        }
                        this.definedMappings = definedMappings;
                        keepMappings.clear();
                        originalMappings.clear();
                    }
                    // The hidden combo and its records are rebuilt for the picked entity in every
                    // case, even when the entity is the same.
                    fieldMappingRecords.clear();
                    internalAttributes.removeAll();
                    internalAttributesItems.clear();
                    getInternalAttributes(internalAttributes, itemMappedTo);

                }
            }
        }
        enableOkButton();
    }

    /**
     * A new template was selected.
     */
    private void templateSelectedIndexChanged() {
        // Any non-null template reloads the defaults and marks the entity changed, so apply
        // validates and saves it. Clearing the template changes neither.
        TemplateValuesField wsTemp = new TemplateValuesField(AppUIManager
                .getSession(), this.getShell(), 0);
        AppOID currentTemplate = oTempField.getValueAsOID();
        if (null != currentTemplate) {
            defValues = wsTemp.getTemplateValues(currentTemplate);
            templateName = AppTemplates.getTemplate(currentTemplate).toString();
            newTemplateSelected = true;
            setEntityChanged(true);
        }
        wsTemp.dispose();
        enableOkButton();
    }

    /**
     * Enumerate MSS entities and display them into the list.
     */
    private void fillEntities() {
        int i;
        AppEntityInfo oEntity;
        // Every entity of the object model is offered, captioned with its text and carrying its
        // AppEntityInfo as value, which getItem and entitySelectedIndexChanged read back. With no
        // entities the combo is left as it was.
        AppEntityInfo[] entities = AppObjectModel.getAllEntities();
        AppComboBoxField.ListItem[] items = new AppComboBoxField.ListItem[entities.length];
        for (i = 0; i < entities.length; i++) {
            oEntity = entities[i];
            items[i] = new AppComboBoxField.ListItem(oEntity.getText(),
                    oEntity, -1);
        }
        if (items.length > 0)
            oItemField.setItems(items, false, false);
    }

    public void showOldMappedAttributes() {
        originalMappings.elements();
        // Adds each stored mapping unless keepMappings holds a pending entry for the same final
        // internal attribute, so the pending edit takes its place. The stored entry itself goes
        // into definedMappings as MODIFIED; changeMapping then finds it identical to its baseline
        // and writes nothing for it.
        Enumeration enumKey = originalMappings.keys();

        while (enumKey.hasMoreElements()) {
            Object key = enumKey.nextElement();
            ListEntry entry = (ListEntry) originalMappings.get(key);
            if (!keepMappings.containsKey(entry.getInternalAttributes()[entry
                    .getInternalAttributes().length - 1]))
                addListEntry(entry, true);
        }
    }

    /**
     * Show the temporarily mapped attributes.
     */
    private void showNewMappedAttributes() {
        // Pending entries go through addListEntry with addToList true, so each one replaces its
        // counterpart in definedMappings and gets a fresh status.
        Enumeration e = keepMappings.elements();
        while (e.hasMoreElements()) {
            ListEntry entry = (ListEntry) e.nextElement();
            addListEntry(entry, true);
        }
    }

    /**
     * Show the internal Attributes and their mapped attributes
     */
    private void showInternalAttributes() {
        int size = fieldMappingRecords.size();
        // showInternals lets addListEntry append rows even while the item mapping is being
        // modified. These placeholder entries are only shown and not added to definedMappings,
        // though addListEntry still sets mappingChanged.
        showInternals = true;
        for (int i = 0; i < size; i++) {
            ListEntry entry = (ListEntry) fieldMappingRecords.elementAt(i);
            addListEntry(entry, false);
        }
        showInternals = false;
    }

    /**
     * Used to show already mapped attributes
     */
    public void showAllAttributes() {

        // Redraw is off while the rows are rebuilt and is turned back on in finally even if a step
        // throws. Pending mappings come first, then stored ones, then unmapped internal
        // attributes; with record select on, addListEntry skips a row whose caption is already in
        // the table, so the earlier rows win.
        try {
            fieldMappingTable.getDelegate().getControl().setRedraw(false);
            fieldMappingTable.getDelegate().clearModel();
            showTemplate();
            showNewMappedAttributes();
            showOldMappedAttributes();
            showInternalAttributes();
        } finally {
            fieldMappingTable.getDelegate().getControl().setRedraw(true);
        }
    }

    private boolean showInternals = false;

    private boolean saveToDatabase = false;

    /**
     * This method is used to decide whether the changes made to any entity will
     * be saved to the database.
     */
    protected void setSaveToDatabase(boolean setSave) {
        // Chooses between saveEdit and transferChanges in apply and turns on the error checks in
        // checkMappings.
        saveToDatabase = setSave;
    }

    /**
     * Returns the item mapping entities list.
     */
    public Combo getEntities() {
        // Refills the combo from the object model on every call before returning it.
        fillEntities();
        return cbItem;
    }

    /**
     * Retrieves all mapped attributes of an existing mapped entity and puts
     * them into originalMappings.
     * 
     * @param vEntID
     *            the entity id
     */
    protected void getMappedAttributes(AppOID vEntID) {
        int j;
        // Finds the attribute mapping records whose 381235 value is this entity, then loads each
        // record's detail records by their 423354 value.
        AppWhere oWhere = new AppWhere(381235L, vEntID);
        IAppEntitySet attributes = attrHome.find(attrSel, oWhere);
        AppOID[] vAttrIDs = attributes.getIdList();
        for (int i = 0; i < vAttrIDs.length; i++) {
            AppOID vAttrID = vAttrIDs[i];
            IAppEntity attr = attributes.open(vAttrID, attrSel);

            // get all mappings for each attribute
            AppWhere oWhereJ = new AppWhere(423354L, vAttrID);
            IAppEntitySet mappings = mappHome.find(mappSel, oWhereJ);

            AppOID[] vMappIDs = mappings.getIdList();
            AppOID[] vMappedAttrs = new AppOID[vMappIDs.length];
            AppEntityInfo vInternalEntityInfo = null;
            MappingEntry[] mapEntries;

            mapEntries = new MappingEntry[vMappedAttrs.length];
            // Details are placed by their 1-based sequence rather than query order. For example,
            // details returned with sequences 2 then 1 fill slots 1 then 0, so the chain keeps its
            // stored order; the sequences must be exactly 1 to n.
            for (j = 0; j < vMappedAttrs.length; j++) {
                IAppEntity mapping = mappings.open(vMappIDs[j], mappSel);
                int seq = ((Integer) mapping.getValue(423425L)).intValue();
                seq--;
                vMappedAttrs[seq] = (AppOID) mapping.getValue(423356L);
                mapEntries[seq] = new MappingEntry(
                        (AppOID) mapping.getValue(21L),
                        vMappedAttrs[seq], (Integer) mapping.getValue(29L));
                // Only the target entity of the last processed detail is kept; its id picks the
                // template default below.
                vInternalEntityInfo = AppObjectModel
                        .getAttributeInfo(vMappedAttrs[seq])
                        .getEntityToInfo();
            }
            // With at least one detail the default comes from the template values; with none it
            // comes from the record's own 281479273447466 value. Null becomes empty, which
            // changeMapping relies on when it compares defaults.
            String defValue = "";
            if (vInternalEntityInfo != null) {
                defValue = (String) defValues
                        .get(vInternalEntityInfo.getID());

            } else {
                defValue = (String) attr.getValue(281479273447466L);
            }
            if (defValue == null) {
                defValue = "";
            }
            // Builds the loaded form of the entry with its id, detail entries, value mapping
            // presence and lock sequence (value 29). changeMapping compares pending edits against
            // these baseline entries.
            ListEntry entry = new ListEntry(vAttrID, (String) attr
                    .getValue(381230L), vMappedAttrs, defValue,
                    (AppOID) attr.getValue(281479509835777L),
                    (String) attr.getValue(281479438532629L), mapEntries,
                    hasValueMappings(vAttrID), ((Boolean) attr.getValue(381234L))
                            .booleanValue(),
                    ((Integer) attr.getValue(29L)).intValue());

            originalMappings.put(vAttrID, entry);

        }
    }

    /**
     * User pressed OK. Apply all changes.
     */
    protected void okPressed() {
        // When apply fails the dialog stays open and the binder keeps its entity; clean runs only
        // after a successful apply.
        if (!apply())
            return;
        clean();
        super.okPressed();
    }

    protected void handleShellCloseEvent() {
        // Closing the window counts as Cancel, so the edit is rolled back and the snapshots are
        // restored.
        cancelPressed();
        super.handleShellCloseEvent();
    }

    /**
     * User pressed Cancel. Discard all changes.
     */
    protected void cancelPressed() {
        bSaveChanges = false;
        // The entity must be read from the binder before clean empties it.
        oDataBinder.getEntity().cancelEdit();
        clean();
        // Each collection is restored only if a snapshot was taken, that is after at least one
        // entity combo change. Otherwise the in-memory edits stay in these fields.
        if (null != originalFieldMappingRecords) {
            fieldMappingRecords = originalFieldMappingRecords;
        }
        if (null != originalInternalAttributesItems) {
            internalAttributesItems = originalInternalAttributesItems;
        }
        if (null != originalKeepMappings) {
            keepMappings = originalKeepMappings;
        }
        if (null != oriOriginalMappings) {
            originalMappings = oriOriginalMappings;
        }
        if (null != oriDefinedMappings) {
            definedMappings = oriDefinedMappings;
        }

        super.cancelPressed();
    }

    /**
     * Removes all objects from the data binder.
     */
    public void clean() {
        oDataBinder.clear();
    }

    /**
     * Called when the dialog is closing. Can be overriden to clean the dialog.
     */
    protected void onClosing() {
        cancelPressed();
    }

    /**
     * Saves the changes into the database.
     * 
     * @return true if changes saved successfully or nothing changed, false
     *         if there was an error saving the changes
     */

    public boolean apply() {
        // The shell's cursor is saved so the finally block can restore it after the wait cursor.
        Cursor cursor = getShell().getCursor();
        try {
            AppCursor.openWaitCursor(getShell());
            try {
                boolean retValue = false;
                IAppEntity entity = oDataBinder.getEntity();
                // When neither the entity nor the mappings changed, nothing is written and the
                // result is still success.
                if (entity.isChanged() || mappingChanged
                        || valueMappingChanged) {
                    if (entity.isChanged()) {
                        // checkItem ends by calling checkMappings, so mapping errors are found
                        // before the entity is saved.
                        if (!checkItem() || !checkName()) {
                            setAllowClosing(false);
                            return retValue;
                        }
                        // A new and changed parent of the owning set has its changes transferred
                        // before this entity's own.
                        IAppEntitySet ets = (IAppEntitySet) entity.getParent();
                        if (ets.getParent() != null
                                && ets.getParent().isNew()
                                && ets.getParent().isChanged())
                            ets.getParent().transferChanges();
                        // saveToDatabase decides between committing the edit with saveEdit and
                        // only handing it to the parent set with transferChanges.
                        if (entity.isChanged())
                            if (saveToDatabase) {
                                entity.saveEdit();
                            } else {
                                entity.transferChanges();
                            }
                        else
                            entity.transferChanges();
                    }
                    // Mapping writes come after the entity step, so addMapping can read the
                    // entity's child set. A failed check blocks closing and returns false.
                    if (mappingChanged || valueMappingChanged) {
                        if (checkMappings()) {
                            processMappings();
                        } else {
                            setAllowClosing(false);
                            return retValue;
                        }
                    }
                    retValue = true;
                } else { // No changes.
                    retValue = true;
                }
                return retValue;

            } catch (Exception oExp) {
                // Any exception is shown under the dialog title and blocks closing, so the user
                // can correct the input.
                AppMessageBox.showError(getText(), oExp);
                setAllowClosing(false);
                return false;
            }
        } finally {
            getShell().setCursor(cursor);
        }
    }

    private boolean checkMappings() {
        int iLen;
        iLen = 0;
        boolean isPrimaryKey = false;
        boolean valueCheck = true;
        // The checks run only while the field mapping is being modified; otherwise the result is
        // always true.
        if (fieldMapping.getModifyingFieldMapping()) {
            Enumeration e = definedMappings.elements();
            // Counts non-deleted entries up to the first primary key; because of the break, iLen
            // is at least 1 whenever a key is found.
            while (e.hasMoreElements()) {
                ListEntry entry = (ListEntry) e.nextElement();
                // don't count deleted elements
                if (entry.getStatus() != DELETED) {
                    iLen++;
                    // check there is a primary key defined
                    if (entry.isPrimaryKey()) {
                        isPrimaryKey = true;
                        break;
                    }
                }
            }
            // With saveToDatabase on, no live entries gives an error and false, and live entries
            // without a primary key also give an error and false. With it off, both conditions
            // pass.
            if (iLen == 0 && saveToDatabase) {
                AppMessageBox.showError(AppMsg.create(4490985504L, null, null,
                        AppUIManager.getLabelText(423351L)));
                return false;
            } else if (!isPrimaryKey && saveToDatabase) {
                AppMessageBox.showError(AppMsg.create(
                        281478256985409L,
                        this.oNameField.getValueAsString()));
                valueCheck = false;
            }
        }
        return valueCheck;
    }

    /**
     * Writes the new, changed and deleted mappings to the database.
     */
    private void processMappings() {
        ListEntry entry;
        String str;
        AppListView.ListItem addListItem = null;
        // Dispatches each entry by status to addMapping, changeMapping or removeMapping. Every
        // entry is reset to NONE afterwards, so a later apply does not write it again; entries
        // stay in definedMappings, including DELETED ones.
        Enumeration e = definedMappings.elements();
        while (e.hasMoreElements()) {
            entry = (ListEntry) e.nextElement();
            if (entry != null) {
                addListItem = new AppListView.ListItem(entry.toString(), null);
            }
            if (addListItem != null) {
                str = addListItem.getText();
                switch (entry.getStatus()) {
                case NEW:
                    // A NEW entry with an empty external attribute is not stored but is still
                    // reset to NONE.
                    if (!str.equals("")) {
                        addMapping(entry);

                    }
                    break;
                case MODIFIED:
                    changeMapping(entry);
                    break;
                case DELETED:
                    removeMapping(entry);
                    break;
                case NONE: // Ignore
                    break;
                }
            }

            entry.setStatus(NONE);

        }
    }

    /**
     * Adds one mapping detail to the external database.
     * 
     * @param entry
     *            mapping with external attribute
     */
    public void addMapping(ListEntry entry) {
        // New attribute mapping records go into the edited entity's 381247 child set and carry the
        // fields listed in attrSel.
        IAppEntitySet mappingsParent = (IAppEntitySet) oDataBinder.getEntity()
                .getValue(381247L);
        IAppEntity mapping = mappingsParent.addNew(attrSel);
        String oidName = new AppListView.ListItem(entry.toString(), null)
                .getText();
        String attrsDefaultkeyOption = entry.getDefaultValue();
        AppOID searchValue = entry.getSearchValue();
        String filterInfo = entry.getFilterInfo();
        mapping.beginEdit();
        mapping.setValue(381230L, oidName);
        mapping.setValue(381234L, new Boolean(entry.isPrimaryKey()));
        mapping.setValue(281479273447466L, attrsDefaultkeyOption);
        mapping.setValue(281479509835777L, searchValue);
        mapping.setValue(281479438532629L, filterInfo);
        // The record is saved first, because its id and its value 21 are needed next. The id is
        // stored in the entry so later edits become updates, and value 21 owns the details and
        // value mappings.
        mapping.saveEdit();
        entry._id = mapping.getID();
        addMappingDetails((AppOID) mapping.getValue(21L),
                entry.getInternalAttributes());
        // Value mappings are written only when the entry carries an array, as entries from
        // addToList do.
        ValueMapping[] vms = entry.getValueMappings();
        if (vms != null) {
            addOrChangeValueMappings(
                    (AppOID) mapping.getValue(21L),
                    vms);
        }
    }

    /**
     * Each value mapping is pointed at the attribute mapping and saved. valueMappingChanged is
     * cleared even when the array is null.
     */
    public void addOrChangeValueMappings(AppOID attrMapID, ValueMapping[] vms) {
        if (vms != null) {
            for (int i = 0; i < vms.length; i++) {
                ValueMapping vm = vms[i];
                vm.setExternalAttribute(attrMapID);
                vm.saveValueMapping(attrMapID);
            }
        }
        valueMappingChanged = false;
    }

    public void addMappingDetails(AppOID attrMapID, AppOID[] mappedAttrs) {
        // Writes one detail per chain element with sequence i+1; a two-element chain gets
        // sequences 1 and 2, the order getMappedAttributes rebuilds.
        for (int i = 0; i < mappedAttrs.length; i++) {
            addMappingDetail(attrMapID, mappedAttrs[i], i + 1);
        }
    }

    public void addMappingDetail(AppOID attrMapID, AppOID mappedAttr, int seq) {
        // Creates a new detail record from mappHome with owner, internal attribute and sequence,
        // and saves it at once.
        IAppEntity mapping = mappHome.openNew(mappSel);
        mapping.beginEdit();
        mapping.setValue(423354L, attrMapID);
        mapping.setValue(423356L, mappedAttr);
        mapping.setValue(423425L, new Integer(seq));
        mapping.saveEdit();
    }

    /**
     * Changes one mapping detail to the external database.
     * 
     * @param entry
     *            mapping with external attribute
     */
    public void changeMapping(ListEntry entry) {
        IAppEntity changingmapping;
        boolean mappingAttrsHaveChanged = false;
        boolean mappingDetailsHaveChanged = false;
        // get the old values
        ListEntry oldE;
        // Compares against the baseline loaded by getMappedAttributes. When there is no baseline,
        // or the entry is the baseline object itself, nothing is written.
        oldE = (ListEntry) originalMappings.get(entry.getID());
        if (oldE != null && oldE != entry) {
            // if there was such an item
            if (oldE.getExternalAttribute().equals(entry.getExternalAttribute())) {
            } else {
                mappingAttrsHaveChanged = true;
            }
            if (oldE.isPrimaryKey() == entry.isPrimaryKey()) {
            } else {
                mappingAttrsHaveChanged = true;
            }

            if (oldE.getDefaultValue().equals(entry.getDefaultValue())) {
            } else {
                mappingAttrsHaveChanged = true;
            }

            if (oldE.getSearchValue() == entry.getSearchValue()) {
            } else {
                mappingAttrsHaveChanged = true;
            }

            // stringsEqual compares filter texts, including null values, without calling equals on
            // a null.
            if (!AppUtilities.stringsEqual(oldE.getFilterInfo(), entry.getFilterInfo()))
                mappingAttrsHaveChanged = true;

            // The chains are compared element by element; a different length counts as a change.
            if (appOIDArrayEquals(oldE.getInternalAttributes(), entry
                    .getInternalAttributes())) {
            } else {
                // internal attribute list has changed
                mappingDetailsHaveChanged = true;
            }

            // Only the scalar fields are rewritten, and saveEdit runs only when the opened record
            // reports a change.
            if (mappingAttrsHaveChanged) { // modify the current mapping
                changingmapping = attrHome.open(entry.getID(), attrSel);
                changingmapping.beginEdit();
                changingmapping.setValue(381230L, entry.getExternalAttribute());
                changingmapping
                        .setValue(281479273447466L, entry.getDefaultValue());
                changingmapping.setValue(281479509835777L, entry
                        .getSearchValue());
                changingmapping.setValue(281479438532629L, entry
                        .getFilterInfo());
                changingmapping.setValue(381234L, new Boolean(entry
                        .isPrimaryKey()));
                if (changingmapping.isChanged())
                    changingmapping.saveEdit();
            }

            // add/change any value mappings
            ValueMapping[] vms = entry.getValueMappings();
            // Value mappings are saved whenever the entry carries them, whatever the flags say,
            // with the stored record's value 21 as owner.
            if (vms != null) {
                addOrChangeValueMappings(
                        (AppOID) attrHome.open(entry.getID(), attrSel).getValue(21L), vms);
            }
            // Details are updated by position: shared positions are rewritten, extra new elements
            // are added with sequence i+1, and surplus old details are destroyed. For old [A,B,C]
            // and new [A,D], position 1 is set to D and the detail at position 2 is removed.
            if (mappingDetailsHaveChanged) { // handle internal attribute
                                             // changes
                AppOID[] ool = oldE.getInternalAttributes();
                AppOID[] nnl = entry.getInternalAttributes();
                int ooll = ool.length;
                int nnll = nnl.length;
                for (int i = 0; i < nnll && i < ooll; i++) {
                    if (ool[i] != nnl[i]) {
                        // the currently processed item must be changed
                        changeMappingDetail(oldE.getMappingEntries()[i], entry
                                .getInternalAttributes()[i]);
                    }
                }
                if (ooll < nnll) {
                    // new attribute beyond the ones currently processed
                    // must be added
                    for (int i = ooll; i < nnll; i++) {
                        addMappingDetail(entry.getID(), nnl[i], i + 1);
                    }
                } else if (nnll < ooll) {
                    for (int i = nnll; i < ooll; i++) {
                        removeMappingDetail(oldE.getMappingEntries()[i]);
                    }
                }
            }

        }
    }

    public void changeMappingDetail(MappingEntry mapEntry, AppOID newInternal) {
        // Opens the stored detail by its id and sets its internal attribute to the new OID.
        if (mapEntry.getAttribute() != newInternal) {
            IAppEntity mapping = mappHome.open(mapEntry.getID(), mappSel);
            mapping.beginEdit();
            mapping.setValue(423356L, newInternal);
            mapping.saveEdit();
        }
    }

    public void removeMappingDetail(MappingEntry mapEntry) {
        // Destroys one stored detail record, found by the id kept in its MappingEntry.
        mappHome.open(mapEntry.getID(), mappSel).destroy();
    }

    public void removeValueMappings(AppOID valMapID) {
        // Destroys every value mapping record whose 381339 value is the given id.
        AppWhere oWhere = new AppWhere(381339L, valMapID);
        IAppEntitySet valueMappings = valMapHome.find(valMapSel, oWhere);
        AppOID[] mappIDs = valueMappings.getIdList();
        for (int j = 0; j < mappIDs.length; j++) {
            valueMappings.open(mappIDs[j], valMapSel).destroy();
        }
    }

    /**
     * Removes one mapping from the external database.
     * 
     * @param mapEntry
     *            the mapping to remove
     */
    public void removeMapping(ListEntry mapEntry) {
        // Destroys the attribute mapping record found by the entry's id; its detail and value
        // mapping records are not touched here.
        attrHome.open(mapEntry.getID(), attrSel).destroy();
    }

    /**
     * This is used to return the current valuemappings for the MappingForm.
     */
    public ValueMapping[] getCurrentValueMappings() {
        return currentValueMappings;
    }

    /**
     * Checks that the entity name is not already used by another mapped
     * entity.
     */
    private boolean checkName() {
        String sDefName;
        boolean valueCheck = true;
        int i = 0;
        // Walks the collected names. The unchanged name passes at once, and a match with another
        // listed name gives an error and false. With oldName "A" and names ["A","B"], typing "B"
        // fails at index 1 while "A" passes at index 0; an empty list passes.
        while ((valueCheck == true) && (i < names.size())) {
            sDefName = (String) names.elementAt(i);
            String keepData = ((String) this.oNameField.getValue());

            if (keepData.equals(oldName)) { // name same as old name
                oNameField.validate();
                return true;
            }
            if (sDefName.equals(keepData)) { // name matches
                AppMessageBox.showError(AppMsg.create(281481077325825L));
                return false;
            }
            i++;
        }
        oNameField.validate();
        return valueCheck;
    }

    /**
     * Check for item selected.
     * 
     * @return boolean for whether item selected or not
     */

    private boolean checkItem() {
        boolean valueCheck = true;
        AppEntityInfo itemData = null;
        // Fails when no entity was chosen in the combo, focusing the item field.
        if (newSelectedItem == null) {
            itemData = null;
        } else {
            itemData = (AppEntityInfo) newSelectedItem.getValue();
        }
        if (itemData == null) {
            oItemField.setFocus();
            valueCheck = false;
            AppMessageBox.showError(AppMsg.create(4490985504L, null, null,
                    AppUIManager.getLabelText(1000030L)));
            return valueCheck;
        }
        // The chosen entity info must be the same object the object model returns for the
        // template's entity; a mismatch focuses the template field and shows an error. When both
        // checks pass, the result is that of checkMappings.
        if (itemData != AppObjectModel.getEntityInfo(getItemOid())) {
            oTempField.setFocus();
            valueCheck = false;
            AppMessageBox
                    .showError(AppMsg.create(4848680971L, itemData.getID(),
                            AppUIManager.getLabelText(1000030L)));
            return valueCheck;
        }
        return checkMappings();
    }

    /**
     * Remove the external attribute from the list box.
     * 
     * @param item
     *            the item selected in the list box.
     */
    protected void removeFromList(AppListView.ListItem item) {
        try {
            // Looks up the defined entry by its external attribute text. Unsaved entries are
            // removed outright; saved ones are marked DELETED for processMappings.
            int selectedIndex = findDefinedElementByName(item.getText());
            if (selectedIndex != -1) {
                ListEntry entry = (ListEntry) definedMappings
                        .elementAt(selectedIndex);
                if (entry.getID() == null) {
                    definedMappings.removeElement(entry);
                } else {
                    entry.setStatus(DELETED);
                    mappingChanged = true;
                }
            }
            // Records the row's stored id, or 0 when the ID column is empty. A following addToList
            // then builds an entry with that id, so replacing a row updates the stored record.
            extrAppoid = 0;
            if (item.getSubItem(ID_COL) != "")
                extrAppoid = Long.parseLong((String) item.getSubItem(ID_COL));
        } catch (Throwable e) {
            AppMessageBox.showError(e);
        }
    }

    /**
     * Finds the internal attribute item with the given display text.
     */
    protected AppComboBoxField.ListItem FindInternalAttributeWithOid(
            String uiAttr) {
        // Matches on the displayed caption, not on the OID; the first item with the same text
        // wins, and no match returns null.
        Object oItemData;
        AppComboBoxField.ListItem attrInfo = null;

        for (int i = 0; i < internalAttributesItems.size(); i++) {
            oItemData = internalAttributesItems.get(i);
            if (oItemData != null) {
                attrInfo = (AppComboBoxField.ListItem) oItemData;
                if (attrInfo.getText().equals(uiAttr))
                    return attrInfo;
            }
        }
        return null;
    }

    /**
     * Adds an external attribute to the list box, and maps it to the internal
     * attribute.
     */
    protected void addToList(String defaultKeyOption, AppOID searchValue,
            String filterInfo, String uiAttr, boolean isPrimaryKey,
            AppListView.ListItem selectedValue, boolean currentHasValMaps,
            ValueMapping[] currentValueMappings, String hashKey) {
        // get the internal selected item index.
        String internalAttr = (String) selectedValue.getSubItem(0);
        this.currentHasValMaps = currentHasValMaps;
        this.currentValueMappings = currentValueMappings;
        // Column 0 of the selected row holds the internal attribute caption. An unknown caption
        // adds nothing and leaves the value mapping state set above.
        AppComboBoxField.ListItem attrInfo = FindInternalAttributeWithOid(internalAttr);
        if (attrInfo != null) {
            // element found
            AppOID[] internAttrOIDs = (AppOID[]) attrInfo
                    .getValue();
            ListEntry listEntry;
            // A nonzero extrAppoid left by removeFromList turns this into an update of that stored
            // record; otherwise a new entry is made.
            if (extrAppoid != 0) {
                AppOID idOrig = new AppOID(extrAppoid);
                // mark mapping old/new for database storage
                listEntry = new ListEntry(idOrig, uiAttr, internAttrOIDs,
                        defaultKeyOption, searchValue, filterInfo,
                        this.currentValueMappings, this.currentHasValMaps,
                        isPrimaryKey, hashKey);
                addListEntry(listEntry, true);
            } else {
                // mark mapping new for database storage
                listEntry = new ListEntry(uiAttr, internAttrOIDs,
                        this.currentValueMappings, defaultKeyOption, searchValue,
                        filterInfo, isPrimaryKey, hashKey);
                addListEntry(listEntry, true);
            }
            // The value mapping state handed in is used only by this new entry and is cleared
            // afterwards.
            this.currentValueMappings = null;
            this.currentHasValMaps = false;
            // Keyed by the chain's last OID, so mapping the same internal attribute again replaces
            // the earlier pending entry.
            if (!keepMappings.isEmpty()) {
                keepMappings
                        .remove(internAttrOIDs[internAttrOIDs.length - 1]);
            }
            keepMappings.put(
                    internAttrOIDs[internAttrOIDs.length - 1],
                    listEntry);
        }
    }

    /**
     * This method is to return the current valueMappingDialog.
     */

    protected AppValueMappingDialog getValueMappingDialog() {
        return valueMappingDialog;
    }

    /**
     * Adds an external attr to the list box.
     * 
     * @param listEntry
     * @param addToList
     *            should it be added to the persistent list definedMappings (if
     *            false not)
     */
    private void addListEntry(ListEntry listEntry, boolean addToList) {
        String oid = "";
        Object internalAttributeData = null;
        listEntry.toString();
        AppListView.ListItem addListItem = new AppListView.ListItem(listEntry
                .toString(), null);
        boolean found = false;

        // First take care of the list of all defined mappings..
        if (listEntry.getID() == null) { // This element is to be added
            if (addListItem.getSubItemCount() > 0
                    && !addListItem.getSubItem(0).equals("")) {
            }
            // An unsaved entry replaces any defined entry with an equal chain and is marked NEW,
            // keeping one defined mapping per chain. With addToList false only the row is built.
            ListEntry otherEntry = findEntryByInternalId(listEntry
                    .getInternalAttributes());
            if (otherEntry != null && addToList)
                definedMappings.removeElement(otherEntry);
            if (addToList) { // Do not add mappings on table entry selections
                definedMappings.addElement(listEntry);
                listEntry.setStatus(NEW);
            }
        } else { // This element is to be changed
            // A saved entry replaces the defined entry with the same id. It becomes DELETED when
            // its stored external name was non-empty and the new one is empty, so clearing the
            // name deletes it; otherwise it becomes MODIFIED.
            int pos = findDefinedElementById(listEntry.getID().longValue());
            if (pos > -1 && addToList)
                definedMappings.removeElementAt(pos);
            if (addToList)
                definedMappings.addElement(listEntry);
            if (addToList) { // Do not add mappings on table entry selections
                ListEntry oldE;
                oldE = (ListEntry) originalMappings.get(listEntry.getID());
                if (!(oldE == null)
                        && !(oldE.getExternalAttribute().equals(""))
                        && (listEntry.getExternalAttribute().equals(""))) {
                    listEntry.setStatus(DELETED);
                } else
                    listEntry.setStatus(MODIFIED);
            }
        }

        // Set even when addToList is false, so merely displaying rows counts as a mapping change
        // for apply.
        mappingChanged = true;

        // fill the remaining sub elements
        String[] internalAttributeList = internalAttributes.getItems();
        // Column 0 gets the caption of the hidden combo item whose chain equals the entry's. The
        // template default for the chain's last OID fills the default column.
        for (int i = 0; i < internalAttributeList.length; i++) {
            Object oItemData = internalAttributes.getData(String.valueOf(i));
            if (oItemData != null) {
                AppComboBoxField.ListItem oItemData_2 = (AppComboBoxField.ListItem) oItemData;
                if (oItemData_2 != null) {
                    internalAttributeData = oItemData_2.getValue();
                    if (internalAttributeData != null) {
                        AppOID[] attrID = (AppOID[]) internalAttributeData;
                        if (appOIDArrayEquals(attrID, listEntry
                                .getInternalAttributes())) {
                            addListItem.setSubItem(FIELD_COL, oItemData_2
                                    .getText());
                            found = true;
                            String defValue = (String) defValues
                                    .get(attrID[attrID.length - 1]);
                            if (defValue != null) {
                                addListItem.setSubItem(DEFAULT_COL, defValue);
                            }
                        }
                    }
                }
            }
        }

        // With no matching item, an error names the external attribute and the readable chain, but
        // the row is still built and may still be added.
        if (!found) {
            AppMessageBox.showError(AppMsg.create(281480204583063L, listEntry
                    .getExternalAttribute(),
                    createReadableAttributeName(listEntry
                            .getInternalAttributes())));
        }
        this.modifyingFieldMapping = fieldMapping.getModifyingFieldMapping();
        if (listEntry.getID() != null) {
            oid = listEntry.getDefaultValue();
        } else {
            oid = "";
        }
        // The entry's own default, when present, overrides the template default set above.
        oid = listEntry.getDefaultValue();
        if (oid != null && oid != "") {

            addListItem.setSubItem(DEFAULT_COL, oid);
        }
        addListItem.setSubItem(FILTER_COL, listEntry.getFilterInfo());
        AppOID searchValue = listEntry.getSearchValue();
        if (null != searchValue) {
            addListItem.setSubItem(SEARCH_COL, searchValue.toString());
        } else {
            addListItem.setSubItem(SEARCH_COL, "");
        }
        if (listEntry.isPrimaryKey()) {
            addListItem.setSubItem(KEY_COL, AppUIManager
                    .getLabelText(4848680963L));
        }

        if (listEntry.hasValMap()) {
            addListItem.setSubItem(VAL_MAP_COL, AppDictionary.getInstance()
                    .getLabelText(1116405761L));
        } else {
            addListItem.setSubItem(VAL_MAP_COL, AppDictionary.getInstance()
                    .getLabelText(1116405762L));
        }
        if (listEntry.getID() != null) {
            addListItem.setSubItem(ID_COL, listEntry.getID().toString());
        } else {
            addListItem.setSubItem(ID_COL, "");
        }
        // An empty hash key is replaced by the entry's hashCode, so every row carries a value in
        // this column.
        if (listEntry.getHashKey().equals("")) {
            addListItem.setSubItem(HASH_KEY_COL,
                    (new Integer(listEntry.hashCode())).toString());
        } else {
            addListItem.setSubItem(HASH_KEY_COL, listEntry.getHashKey());
        }
        // With record select on, a row whose column 0 caption is already in the table is not
        // added; empty captions never block.
        boolean addIt = true;
        // check if already used internal attribute
        if (itemMapping.getRecordSelect()) {
            for (int i = 0; i < this.fieldMappingTable.getDelegate()
                    .getElementCount(); i++) {
                String rec = (String) ((AppListView.ListItem) this.fieldMappingTable
                        .getDelegate().getElementAt(i)).getSubItem(0);
                String attr = (String) addListItem.getSubItem(0);
                if (rec != null && !rec.equals("") && rec.equals(attr)) {
                    addIt = false;
                    break;
                }
            }
        }
        if (addIt) {
            // While a field mapping is being modified, the first row is inserted at the top and
            // the flag is cleared. Otherwise rows are appended, unless the item mapping is being
            // modified and internal attributes are not being shown.
            if (this.modifyingFieldMapping) {
                this.fieldMappingTable.getDelegate().addElement(addListItem,
                        0);
                this.modifyingFieldMapping = false;
            } else {
                if (!itemMapping.getModifyingItemMapping() || showInternals)
                    this.fieldMappingTable.getDelegate().addElement(
                            addListItem);
            }

        }
    }

    private static String createReadableAttributeName(AppOID[] vInternalAttrs) {
        // A null or empty chain gives a fixed placeholder. Otherwise each element appears as
        // caption(oid), comma separated, for example "Owner(id1), Name(id2)".
        if (vInternalAttrs == null || vInternalAttrs.length == 0) {
            return "<No Attributes defined>";
        } else {
            StringBuffer ret = new StringBuffer();
            AppAttributeInfo attrInfo;
            for (int i = 0; i < vInternalAttrs.length; i++) {
                attrInfo = AppObjectModel.getAttributeInfo(vInternalAttrs[i]);
                ret.append(i > 0 ? ", " : "");
                ret.append(AppUtilities.toCaptionWithoutAmpersand(attrInfo
                        .toString()));
                ret.append("(");
                ret.append(vInternalAttrs[i].toString());
                ret.append(")");
            }
            return ret.toString();
        }
    }

    /**
     * Enumerate from MSS internal attributes and display them into the list.
     */
    protected void getInternalAttributes(Combo internalAttributes,
            AppEntityInfo entity) {
        AppComboBoxField.ListItem proxy;
        String oid = "";
        String temp = "";

        AppEntityInfo oEntity = entity;
        temp = "";
        // Item 0 is an empty choice with null data, so the real attributes start at index 1, and
        // their data keys follow the combo indices.
        internalAttributes.add(temp);
        int idx = internalAttributes.getItemCount() - 1;
        internalAttributes.setData(String.valueOf(idx), null);

        AppAttributeInfo[] attributes = oEntity.getAttributes();
        for (int j = 0; j < attributes.length; j++) {
            AppAttributeInfo oAttr = attributes[j];
            long systemType = oAttr.getSystemType();

            // Attributes of the three simple system types shown in the field selector become
            // single-element chains.
            if ((systemType == 372965382L
                    || (systemType == 372965383L) || (systemType == 372965384L))
                    && (oAttr.isShowInFieldSelector())) {
                temp = AppUtilities.toCaptionWithoutAmpersand(oAttr.toString());
                AppOID[] attridOID = { oAttr.getID() };
                proxy = new AppComboBoxField.ListItem(temp, attridOID);
                internalAttributes.add(temp);
                internalAttributes
                        .setData(
                                String.valueOf(internalAttributes.getItemCount() - 1),
                                proxy);
                internalAttributesItems.add(proxy);
                // Each selectable item also gets a placeholder ListEntry with an empty external
                // name in fieldMappingRecords, which showInternalAttributes displays as an
                // unmapped row.
                fieldMappingRecords.addElement(new ListEntry("", attridOID,
                        currentValueMappings, oid, null, "", false, ""));

            } else if (systemType == 372965377L) {
                // Dependent attributes are expanded one level into the target entity. Each
                // eligible attribute there becomes a two-element chain captioned "outer;inner",
                // such as {ownerId, nameId}. Non-dependent ones become single chains without the
                // field selector check.
                if (oAttr.isDependent()) {
                    // add dependent attributes
                    // only for first level to avoid recursions
                    AppEntityInfo depEntity = oAttr.getEntityToInfo();
                    AppAttributeInfo[] attrs = depEntity.getAttributes();
                    for (int j2 = 0; j2 < attrs.length; j2++) {
                        AppAttributeInfo oAttr2 = attrs[j2];
                        long systemType2 = oAttr2.getSystemType();
                        if ((systemType2 == 372965382L
                                || (systemType2 == 372965383L)
                                || (systemType2 == 372965384L)
                                || systemType2 == 372965377L ||
                        systemType2 == 372965378L)
                                && (oAttr2.isShowInFieldSelector())) {
                            temp = AppUtilities.toCaptionWithoutAmpersand(oAttr
                                    .toString())
                                    + ";"
                                    + AppUtilities
                                            .toCaptionWithoutAmpersand(oAttr2
                                                    .toString());
                            AppOID[] attridOID = { oAttr.getID(),
                                    oAttr2.getID() };
                            proxy = new AppComboBoxField.ListItem(temp,
                                    attridOID);
                            internalAttributes.add(temp);
                            internalAttributes
                                    .setData(
                                            String.valueOf(internalAttributes
                                                    .getItemCount() - 1),
                                            proxy);
                            internalAttributesItems.add(proxy);
                            fieldMappingRecords.addElement(new ListEntry("",
                                    attridOID, currentValueMappings, oid,
                                    null, "", false, ""));
                        }
                    }
                } else {
                    temp = AppUtilities.toCaptionWithoutAmpersand(oAttr
                            .toString());
                    AppOID[] attridOID = { oAttr.getID() };
                    proxy = new AppComboBoxField.ListItem(temp, attridOID);
                    internalAttributes.add(temp);
                    internalAttributes
                            .setData(
                                    String.valueOf(internalAttributes
                                            .getItemCount() - 1), proxy);
                    internalAttributesItems.add(proxy);
                    fieldMappingRecords.addElement(new ListEntry("",
                            attridOID, currentValueMappings, oid, null, "",
                            false, ""));
                }
            } else if (systemType == 372965378L) {
                // Same expansion as above, but the inner attributes come from the entity that owns
                // the reference attribute.
                if (oAttr.isDependent()) {
                    // add dependent fields of the referenced entity
                    // only for first level to avoid recursions
                    AppEntityInfo depEntity = oAttr.getReferenceAttribute()
                            .getEntityInfo();
                    AppAttributeInfo[] attrs = depEntity
                            .getAttributes();
                    for (int j2 = 0; j2 < attrs.length; j2++) {
                        AppAttributeInfo oAttr2 = attrs[j2];
                        long systemType2 = oAttr2.getSystemType();
                        if ((systemType2 == 372965382L
                                || (systemType2 == 372965383L)
                                || (systemType2 == 372965384L)
                                || systemType2 == 372965377L ||
                        systemType2 == 372965378L)
                                && (oAttr2.isShowInFieldSelector())) {
                            temp = AppUtilities.toCaptionWithoutAmpersand(oAttr
                                    .toString())
                                    + ";"
                                    + AppUtilities
                                            .toCaptionWithoutAmpersand(oAttr2
                                                    .toString());
                            AppOID[] attridOID = { oAttr.getID(),
                                    oAttr2.getID() };
                            proxy = new AppComboBoxField.ListItem(temp,
                                    attridOID);
                            internalAttributes.add(temp);
                            internalAttributes
                                    .setData(
                                            String.valueOf(internalAttributes
                                                    .getItemCount() - 1),
                                            proxy);
                            internalAttributesItems.add(proxy);

                            fieldMappingRecords.addElement(new ListEntry("",
                                    attridOID, currentValueMappings, oid,
                                    null, "", false, ""));
                        }
                    }
                } else {
                    temp = AppUtilities.toCaptionWithoutAmpersand(oAttr
                            .toString());
                    AppOID[] attridOID = { oAttr.getID() };
                    proxy = new AppComboBoxField.ListItem(temp, attridOID);
                    internalAttributes.add(temp);
                    internalAttributes
                            .setData(
                                    String.valueOf(internalAttributes
                                            .getItemCount() - 1), proxy);
                    internalAttributesItems.add(proxy);
                    fieldMappingRecords.addElement(new ListEntry("",
                            attridOID, currentValueMappings, oid, null, "",
                            false, ""));
                }
            }
        }
    }

    /**
     * Checks an attribute has any value mappings
     * 
     * @param attrID
     *            attribute OID
     */
    protected boolean hasValueMappings(AppOID attrID) {
        AppWhere oWhere = new AppWhere(381339L, attrID);
        // True when at least one value mapping record has the given attribute as its 381339 value.
        return valMapHome.count(oWhere) > 0;
    }

    private int findDefinedElementByName(String defElem) {
        // Returns the index of the first entry whose external attribute equals the text, or -1.
        int count = -1;
        Enumeration e = definedMappings.elements();
        while (e.hasMoreElements()) {
            count++;
            ListEntry entry = (ListEntry) e.nextElement();
            if (entry.toString().equals(defElem))
                return count;
        }
        return -1;
    }

    private ListEntry findEntryByName(String defElem) {
        Enumeration e = definedMappings.elements();
        while (e.hasMoreElements()) {
            ListEntry entry = (ListEntry) e.nextElement();
            if (entry.toString().equals(defElem))
                return entry;
        }
        return null;
    }

    /**
     * Entries with a null id, that is unsaved ones, never match.
     */
    private int findDefinedElementById(long id) {
        int count = -1;
        Enumeration e = definedMappings.elements();
        while (e.hasMoreElements()) {
            count++;
            ListEntry entry = (ListEntry) e.nextElement();
            if (entry.getID() != null && entry.getID().longValue() == id)
                return count;
        }
        return -1;
    }

    protected ListEntry findEntryByInternalId(AppOID[] internalAttribute) {
        ListEntry entry = null;
        ListEntry listEntry = null;
        Enumeration e = definedMappings.elements();
        while (e.hasMoreElements()) {
            entry = (ListEntry) e.nextElement();
            // Skips entries with a null external name and compares whole chains with
            // AppUtilities.equals; the first match is returned.
            if (entry.toString() != null) {
                if (AppUtilities.equals(entry.getInternalAttributes(),
                        internalAttribute)) {
                    listEntry = entry;
                    break;
                }
            }
        }
        return listEntry;
    }

    /**
     * Returns the value mappings of the defined entry with this chain, or null.
     */
    protected ValueMapping[] getValueMappingInternalId(
            AppOID[] internalAttribute) {
        ValueMapping[] val = null;
        ListEntry entry = null;

        entry = findEntryByInternalId(internalAttribute);
        if (entry != null) {
            val = entry.getValueMappings();
        }
        return val;
    }

    protected ValueMapping[] getValueMappingByName(String defElem) {
        ValueMapping[] val = null;
        ListEntry entry = null;

        entry = findEntryByName(defElem);
        if (entry != null) {
            val = entry.getValueMappings();
        }
        return val;
    }

    protected ValueMapping[] getValueMappingByDefinedElementById(long id) {
        ValueMapping[] val = null;
        ListEntry entry = null;

        entry = findEntryById(id);
        if (entry != null) {
            val = entry.getValueMappings();
        }
        return val;
    }

    protected ListEntry findEntryById(long id) {
        ListEntry entry = null;
        int count = -1;

        Enumeration e = definedMappings.elements();
        while (e.hasMoreElements()) {
            count++;
            entry = (ListEntry) e.nextElement();
            if (entry.getID() != null && entry.getID().longValue() == id)
                return entry;
        }
        return null;

    }

    private boolean appOIDArrayEquals(AppOID[] a1, AppOID[] a2) {
        // Elements are compared with equals; arrays of different lengths are never equal, and
        // neither array may be null.
        if (a1.length == a2.length) {
            for (int i = 0; i < a1.length; i++) {
                if (!a1[i].equals(a2[i]))
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * One mapping between an external attribute name and an internal attribute chain, with
     * default, search value, filter, primary-key flag, value mappings, stored detail entries and
     * in-memory status. It stays null-id until addMapping stores its record id.
     */
    private class ListEntry {
        // _id==null at the start,and changes after the entry
        // has been saved to a database
        private AppOID _id;

        private String _externalAttribute;

        private AppOID[] _internalAttributes;

        private MappingEntry[] _mapEntries;

        private ValueMapping[] _valueMaps;

        private boolean _hasValueMappings;

        private int _status;

        private boolean _isPrimaryKey;

        private int _lockseq;

        private String _default;

        private AppOID _searchValue;

        private String _filterInfo;

        private String _hashKey;

        /**
         * Form used for unsaved entries: the id is null, hasValueMappings is true only for a
         * non-empty array, and the status starts as NEW.
         */
        public ListEntry(String Ext, AppOID[] Int, ValueMapping[] valueMappings,
                String defaultKeyOption, AppOID searchValue, String filterInfo,
                boolean isPrimaryKey, String hashKey) {
            this(null, Ext, Int, defaultKeyOption, searchValue, filterInfo,

            valueMappings, (valueMappings != null && valueMappings.length > 0),

            isPrimaryKey, hashKey);
            _status = NEW;
        }

        /**
         * Full form; the status starts as NONE, and callers such as addListEntry set it
         * afterwards.
         */
        public ListEntry(AppOID id, String Ext, AppOID[] Int,
                String defaultKeyOption, AppOID searchValue, String filterInfo,
                ValueMapping[] valueMappings, boolean hasValueMappings,
                boolean isPrimaryKey, String hashKey) {
            _id = id;
            _externalAttribute = Ext;
            _internalAttributes = Int;
            _default = defaultKeyOption;
            _searchValue = searchValue;
            _filterInfo = filterInfo;
            _valueMaps = valueMappings;
            _hasValueMappings = hasValueMappings;
            _status = NONE;
            _isPrimaryKey = isPrimaryKey;
            _hashKey = hashKey;
        }

        /**
         * Loaded form built by getMappedAttributes: no value mapping array and an empty hash key,
         * but the stored detail entries and lock sequence used by changeMapping.
         */
        public ListEntry(AppOID idOrig, String ext, AppOID[] nnl,
                String defaultVal, AppOID searchValue, String filterInfo,
                MappingEntry[] mapEntries, boolean hasValMap,
                boolean isPrimarykey, int lockseq) {
            this(idOrig, ext, nnl, defaultVal, searchValue, filterInfo, null,
                    hasValMap, isPrimarykey, "");

            _mapEntries = mapEntries;
            _lockseq = lockseq;
        }

        public void setStatus(int status) {
            _status = status;

        }

        public int getStatus() {
            return _status;
        }

        public AppOID getID() {
            return _id;
        }

        public String getDefaultValue() {
            return _default;
        }

        public AppOID getSearchValue() {
            return _searchValue;
        }

        public String getFilterInfo() {
            return _filterInfo;
        }

        public String getExternalAttribute() {
            return _externalAttribute;
        }

        public AppOID[] getInternalAttributes() {
            return _internalAttributes;
        }

        public MappingEntry[] getMappingEntries() {
            return _mapEntries;
        }

        public ValueMapping[] getValueMappings() {
            return _valueMaps;
        }

        public String getHashKey() {
            return _hashKey;
        }

        public boolean hasValMap() {
            return _hasValueMappings;
        }

        public void setPrimaryKey(boolean flag) {
            _isPrimaryKey = flag;
        }

        public boolean isPrimaryKey() {
            return _isPrimaryKey;
        }

        /**
         * The external name serves as the row text; the by-name lookups and processMappings' empty
         * check rely on it.
         */
        public String toString() {
            return _externalAttribute;
        }

    }

    /**
     * A stored detail record: its id, the internal attribute it points to and its lock sequence.
     * changeMapping uses these to rewrite or remove details by position.
     */
    private class MappingEntry {
        private AppOID _id;

        private AppOID _attr;

        private int _lockseq;

        private MappingEntry(AppOID id, AppOID attr, int lockseq) {
            _id = id;
            _attr = attr;
            _lockseq = lockseq;
        }

        private AppOID getID() {
            return _id;
        }

        private AppOID getAttribute() {
            return _attr;
        }

        private int getLockSeq() {
            return _lockseq;
        }
    }

    /**
     * A read-only text field that is never shown to the user here; the dialog creates one, calls
     * getTemplateValues and disposes it.
     */
    private class TemplateValuesField extends AppAbstractDataField implements
            IAppEntityListener {

        public TemplateValuesField(AppSession session, Composite parent, int s) {
            super(session, parent, s);
        }

        protected Control createField(Composite oParent) {
            oField = new Text(oParent, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
            oField.setEditable(false);
            setDelegate(oField);
            return oField;
        }

        public void dispose() {
            super.dispose();
        }

        public void clean() {
            // Sets the enclosing dialog's bSaveChanges flag, not a field of its own.
            bSaveChanges = false;
        }

        public void entityEvent(IAppEntity entity, AppEntityEvent evt) {
        }

        private Text oField;

        /**
         * Maps each template value's attribute OID to display text. An unknown template or one
         * without values gives an empty table.
         */
        protected AppHashTable getTemplateValues(AppOID vTemplate) {
            int i;
            AppHashTable vTemplateValues = new AppHashTable();
            AppTemplateValueInfo[] values = null;

            AppTemplateInfo template = AppTemplates.getTemplate(vTemplate);
            if (template != null)
                values = template.getValues();
            if ((values != null) && (values.length > 0)) {
                for (i = 0; i < values.length; i++) {
                    AppTemplateValueInfo tmpValues = values[i];
                    AppAttributeInfo attr = AppObjectModel
                            .getAttributeInfo(tmpValues.getAttributeID());

                    AppOID oid = tmpValues.getAttributeID();

                    String val = tmpValues.getValue();
                    String dispVal = "";
                    if (null != val) {
                        // For system type 372965377 the stored text is an OID; the referenced
                        // entity is opened and its default show attribute rendered. Any failure is
                        // printed and leaves the display text empty.
                        if (attr.getSystemType() == 372965377L) {
                            try {
                                if (attr.getEntityToInfo() != null) {
                                    AppOID entityID = attr.getEntityToInfo()
                                            .getID();
                                    if (entityID != null) {
                                        AppEntityHome entityHome = AppUIManager
                                                .getSession().getEntityHome(
                                                        entityID);
                                        AppOID idOfDefaultShow = attr
                                                .getEntityToInfo()
                                                .getDefaultShowAttributeID();
                                        AppAttributeSelection s = new AppAttributeSelection(
                                                idOfDefaultShow);
                                        IAppEntity ent = entityHome.open(
                                                new AppOID(val), s);
                                        dispVal = ent.getValue(idOfDefaultShow)
                                                .toString();
                                    }
                                }
                            } catch (Exception e) {
                                System.out.println("getTemplateValues; e = "
                                        + e);
                            }
                        } else {
                            dispVal = val;
                        }
                    }
                    // Null template values are stored as empty strings, so later lookups find a
                    // key with no text.
                    vTemplateValues.put(oid, dispVal);
                }
            }

            return vTemplateValues;
        }
    }
}
