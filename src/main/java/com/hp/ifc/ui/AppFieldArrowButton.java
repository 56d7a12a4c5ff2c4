/*
 * Lets the user pick an attribute path of an entity, either from a cascading drop-down menu that
 * walks reference attributes into the entities they point to, or by typing the path into a text
 * field. The menu is built on first need by getMenu or fieldTextChanged, is disposed when the
 * entity or parent relation changes, and fills each sub menu only when it is first shown. Whether
 * an attribute is listed, selectable or opens a sub menu is decided by isShown,
 * getAttributeIsInMenu and getAttributeHasSubMenu, and each of these consults the current
 * IAttributeVisitor. Choosing an item writes the ";"-joined captions into the text field, whose
 * modify listener re-parses the text into oAttribute, and then notifies the registered selection
 * listeners.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AttributeMenuItem;
import com.hp.ifc.ui.fld.FieldSelectionMenuStyleUtil;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.DropDownButton;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.wf.AppEntityHome;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * AppFieldArrowButton combines a drop-down button offering an attribute menu
 * with a text field showing the selected attribute path. The position of the
 * text field relative to the button depends on the alignment flags.
 */
public class AppFieldArrowButton extends Composite implements IMenuCreator {

    /**
     * The default visitor reads this instance's flags and menuDepth, so the setters below change
     * its answers without replacing it.
     */
    private IAttributeVisitor attributeVisitor = new DefaultAttributesVisitor();

    protected DropDownButton bFields;
    protected Text eField;
    /**
     * Null until first needed; after disposeContextMenu it is built again on the next request.
     */
    protected Menu contextMenu;

    protected AppEntityInfo oEntityInfo;
    /**
     * Used by the default visitor at depth 0 to hide this relation attribute and to let references
     * to its target entity bypass the multiple-update check.
     */
    protected AppAttributeInfo oRelToParAttrInfo;
    /**
     * Selected path of attribute IDs, the root entity's attribute first; fieldTextChanged sets it
     * to null whenever the text matches no selectable path.
     */
    protected AppOID[] oAttribute;
    /**
     * Read only through DefaultAttributesVisitor.getMaxDepth; with 2, attributes of system type
     * 372965377L appear at depths 0 and 1 and all others at depths 0 to 2 (see isShown).
     */
    private int menuDepth = 2;
    private boolean bRequired = false;
    private boolean bOnlyModifyable = false;
    private boolean bAbstractAllowed = false;
    private boolean bShow64KField = false;
    private boolean bComputedFieldsAllowed = false;
    private boolean bParentAsRefField = true;
    private boolean bAggregatedFieldAllowed = true;
    private boolean bNoEntitySetRefs = true;

    /**
     * Notified by fireSelectionChanged in the order they were added; a listener added twice is
     * called twice.
     */
    protected List<SelectionListener> listeners = new ArrayList<SelectionListener>();

    public final static String REVISION = "$Revision: 28 $";

    public AppFieldArrowButton(Composite parent, int flags) {
        // The long is a label id that the next constructor resolves into the button text.
        this(parent, flags, 1000029);
    }

    public AppFieldArrowButton(Composite parent, int flags, long arrowBtnToolTipId) {
        this(parent, flags, AppUIManager.getLabelProvider().getLabelText(arrowBtnToolTipId));
    }

    public AppFieldArrowButton(Composite parent, int flags, String arrowBtnToolTipText) {
        // The flags go both to the Composite and to the layout choice below; if several of LEFT,
        // RIGHT, UP and DOWN are set, the first one tested wins.
        super(parent, flags);
        setLayout(new FormLayout());

        bFields = new DropDownButton(this, SWT.PUSH);
        bFields.setText(arrowBtnToolTipText);
        // This object is the IMenuCreator, so the button obtains its menu from getMenu(Control).
        bFields.setDropDownMenu(this);

        eField = new Text(this, SWT.BORDER);
        // Every text change, whether typed or set in code, re-parses the text into oAttribute.
        eField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent ae) {
                fieldTextChanged();
            }
        });
        FormData data = new FormData();
        data.left = new FormAttachment(0);
        data.top = new FormAttachment(0);
        Point point = eField.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // The preferred text width is 18 widths of "M", raised to the field's own computed width
        // when that is larger; for example, a 7-pixel "M" gives 126.
        int width = SWTUtils.getTextSize(parent, "M").x * 18;
        if (point.x > width) {
            width = point.x;
        }

        // Text field on the left and button pinned to the right edge; the text's right edge stops
        // 2 pixels before the button, and both get vertical offsets so that they line up.
        if ((flags & SWT.LEFT) != 0) {
            int[] offsets = SWTUtils.getVerticalAlignmentOffsets(eField, bFields);
            data.top = new FormAttachment(0, offsets[0]);
            data.right = new FormAttachment(bFields, -2);
            eField.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(0, offsets[1]);
            data.right = new FormAttachment(100);
            data.width = AppUIManager.DEFAULT_LABEL_SIZE.x - 2;
            bFields.setLayoutData(data);
        }
        else if ((flags & SWT.RIGHT) != 0) {
            int[] offsets = SWTUtils.getVerticalAlignmentOffsets(bFields, eField);
            data.top = new FormAttachment(0, offsets[0]);
            data.width = AppUIManager.DEFAULT_LABEL_SIZE.x - 2;
            bFields.setLayoutData(data);

            data = new FormData();
            data.left = new FormAttachment(bFields, 2);
            data.top = new FormAttachment(0, offsets[1]);
            data.right = new FormAttachment(100);
            data.width = width;
            eField.setLayoutData(data);
        }
        else if ((flags & SWT.UP) != 0) {
            data.width = width;
            eField.setLayoutData(data);

            data = new FormData();
            data.left = new FormAttachment(0);
            data.top = new FormAttachment(eField, 3);
            bFields.setLayoutData(data);
        }
        else if ((flags & SWT.DOWN) != 0) {
            bFields.setLayoutData(data);

            data = new FormData();
            data.left = new FormAttachment(0);
            data.width = width;
            data.top = new FormAttachment(bFields, 3);
            eField.setLayoutData(data);
        }
        else {
            eField.setVisible(false);
            bFields.setLayoutData(data);

            data = new FormData();
            data.left = new FormAttachment(0);
            data.top = new FormAttachment(0);
            data.width = 0;
            data.height = 0;
            eField.setLayoutData(data);
        }
    }

    public void setAttributeVisitor(IAttributeVisitor vis) {
        // A different visitor changes which items exist, so when an entity is set the menu is
        // rebuilt at once; without an entity it is built later on demand.
        if (!attributeVisitor.equals(vis)) {
            attributeVisitor = vis;
            if (oEntityInfo != null) {
                createAttributeMenu();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void fieldTextChanged() {
        boolean isValid = false;
        // Looks up candidate paths for the trimmed text and keeps the first one whose last
        // attribute is selectable at depth length minus one. The owner tested is the entity
        // referenced by the second-to-last element, or the root entity for a one-element path; for
        // example, path [A, B] tests B against A's target entity at depth 1.
        if (oEntityInfo != null) {
            AppOID[][] attribSets = oEntityInfo.getAttribsSetFromAttributeName(eField.getText().trim());
            if (attribSets != null) {
                for (int i = 0; i < attribSets.length; i++) {
                    AppOID[] attribs = attribSets[i];
                    if (attribs != null && attribs.length > 0) {
                        AppAttributeInfo attribInfo = AppObjectModel.getAttributeInfo(attribs[attribs.length - 1]);
                        AppEntityInfo ownerInfo = attribs.length > 1
                                ? AppObjectModel.getAttributeInfo(attribs[attribs.length - 2]).getEntityToInfo() : oEntityInfo;
                        // Passing true builds the context menu first if it does not exist yet.
                        if (getAttributeIsSelectable(attribInfo, ownerInfo, attribs.length - 1, true)) {
                            oAttribute = attribs;
                            isValid = true;
                            break;
                        }
                    }
                }
            }
        }
        // With no match, or no entity, the selection is cleared, so getAttribute only reflects
        // text that resolves to a selectable path.
        if (!isValid)
            oAttribute = null;
    }

    public void setEditable(boolean editable) {
        eField.setEditable(editable);
    }

    public void addModifyListener(ModifyListener listener) {
        eField.addModifyListener(listener);
    }

    public void removeModifyListener(ModifyListener listener) {
        eField.removeModifyListener(listener);
    }

    public void addSelectionListener(SelectionListener listener) {
        listeners.add(listener);
    }

    public void removeSelectionListener(SelectionListener listener) {
        listeners.remove(listener);
    }

    protected void fireSelectionChanged(SelectionEvent event) {
        // Listeners see this composite as the event's widget, not the menu item that was chosen.
        event.widget = this;
        for (int i = 0; i < listeners.size(); i++) {
            SelectionListener l = listeners.get(i);
            l.widgetSelected(event);
        }
    }

    /**
     * Create the attribute menu.
     */
    private final void createAttributeMenu() {
        try {
            // The wait cursor is closed in finally so that it is restored even when building
            // throws; the failure is reported in a message box instead of being propagated.
            AppCursor.openWaitCursor(getShell());

            contextMenu = new Menu(bFields);
            // Starts at depth 0 with inserAllAttributes true, so the top level gets no
            // parent-reference entry.
            createSubMenuItems(contextMenu, oEntityInfo, 0, true);

            FieldSelectionMenuStyleUtil.applyLayoutStyle(contextMenu);
        }
        catch (Throwable t) {
            AppMessageBox.showError(t);
        }
        finally {
            AppCursor.closeWaitCursor(getShell());
        }
    }

    private void createSubMenuItems(final Menu menu, final AppEntityInfo entityInfo, final int depth, boolean inserAllAttributes) {

        AppAttributeInfo[] attributes = entityInfo.getAttributes();
        // Items are added in the sorted attribute order.
        AppArrays.sort((IAppComparable[]) attributes);

        // At the top level of a menu whose value is not required, an item without text is added
        // first and handled like any other field item.
        if (depth == 0 && !bRequired) {
            AttributeMenuItem mi = new AttributeMenuItem(menu, SWT.NONE);
            mi.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    menuItemSelected(event);
                }
            });
        }

        // In a sub menu filled for a non-dependent attribute (inserAllAttributes carries that
        // attribute's isDependent), the reference itself is offered first under the cascade item's
        // caption, followed by a separator; choosing it goes through menuRefItemSelected.
        if (bParentAsRefField && !inserAllAttributes && menu.getData() instanceof AppAttributeInfo) {
            AppAttributeInfo info = (AppAttributeInfo) menu.getData();
            if (attributeVisitor.isShown(info, depth)) {
                AttributeMenuItem mi = new AttributeMenuItem(menu, SWT.NONE, ((AppAttributeInfo) menu.getData()).getID());
                mi.setText(menu.getParentItem().getText());
                mi.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        menuRefItemSelected(event);
                    }
                });
                new MenuItem(menu, SWT.SEPARATOR);
            }
        }
        for (int i = 0; i < attributes.length; i++) {
            AppAttributeInfo info = attributes[i];
            // Before either branch is tried, an attribute needs view permission on its entity and
            // must pass isShown at this depth.
            if (AppUIManager.getSession().getRoleInfo().viewAllowed(entityInfo, info) && isShown(info, depth)) {
                if (getAttributeHasSubMenu(info, entityInfo, depth)) {
                    // A dependent reference gets a cascade only if its target has something to
                    // show one level deeper; a non-dependent one always does.
                    if (hasSubMenuItem(info.getEntityToInfo(), depth + 1, info.isDependent())) {
                        AttributeMenuItem mi = new AttributeMenuItem(menu, SWT.CASCADE,
                                com.hp.ifc.util.AppUtilities.toCaptionWithoutAmpersand(info.toString()));
                        mi.setAttribute(info.getID());

                        // The sub menu keeps the attribute as its data, so the parent-reference
                        // entry can be built from it when the menu is filled.
                        final Menu entRefMenu = new Menu(mi.getMenuItem());
                        entRefMenu.setData(info);
                        mi.setMenu(entRefMenu);
                        // The sub menu is filled lazily when it is shown for the first time
                        entRefMenu.addMenuListener(new MenuAdapter() {
                            @SuppressWarnings("synthetic-access")
                            public void menuShown(MenuEvent e) {
                                // The "flag" data marks a sub menu that is already filled, so
                                // later showings do not build it again.
                                if (entRefMenu.getData("flag") != null) {
                                    return;
                                }
                                // Item 0 is the placeholder added below; it is removed before the
                                // real items are inserted.
                                entRefMenu.getItem(0).dispose();
                                createSubMenuItems(entRefMenu, info.getEntityToInfo(), depth + 1, info.isDependent());
                                entRefMenu.setData("flag", entRefMenu);
                            }
                        });
                        // The placeholder keeps the sub menu from being empty before it is first
                        // shown; menuShown disposes it.
                        new MenuItem(entRefMenu, SWT.NONE).setText("");
                    }
                }
                else if (getAttributeIsInMenu(info, entityInfo, depth) && attributeVisitor.isShown(info, depth)) {
                    AttributeMenuItem mi = new AttributeMenuItem(menu, SWT.NONE,
                            com.hp.ifc.util.AppUtilities.toCaptionWithoutAmpersand(info.toString()));
                    mi.setAttribute(info.getID());

                    mi.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent event) {
                            menuItemSelected(event);
                        }
                    });
                }
            }
        }
    }

    /**
     * Tests if the MenuItem has a subitem which is shown in the menu.
     * @param entityInfo
     * @param depth
     * @param isDependent
     * @return true if the MenuItem has a subitem otherwise false.
     */
    private boolean hasSubMenuItem(AppEntityInfo entityInfo, final int depth, boolean isDependent) {
        // A non-dependent attribute is treated as having items without looking at its target.
        if (!isDependent)
            return true;
        if (entityInfo != null) {
            AppAttributeInfo[] attributes = entityInfo.getAttributes();
            for (AppAttributeInfo info : attributes) {
                // Checks the target's own attributes at the depth the caller passes, which is one
                // level below the cascade item.
                if (getAttributeIsInMenu(info, entityInfo, depth) || getAttributeHasSubMenu(info, entityInfo, depth))
                    return true;
            }
        }
        return false;
    }

    protected final boolean getAttributeIsInMenu(AppAttributeInfo info, AppEntityInfo entityInfo, final int depth) {
        // Repeats the isShown and view-permission checks used while building, so callers outside
        // menu building get the same filter.
        boolean inMenu = isShown(info, depth) && AppUIManager.getSession().getRoleInfo().viewAllowed(entityInfo, info);
        if (depth > 0 && inMenu) {
            // Applies only below the top level; at depth 0 the attributes of a code entity are not
            // restricted here.
            if (entityInfo.isCode() && !entityInfo.isAuthorizable()) {
                inMenu = false;
                // For non-authorizable code entities only the state attribute is offered.
                AppEntityHome home = AppUIManager.getEntityHome(entityInfo.getID());
                // If the entity has no state attribute, none of its attributes is in the menu.
                if (home.getStateAttribute() != null) {
                    inMenu = AppOID.equals(home.getStateAttribute(), info.getID());
                }
            }
        }
        return inMenu;
    }

    public AppEntityInfo getEntityInfo() {
        return oEntityInfo;
    }

    public void setEntityInfo(AppEntityInfo newEntityInfo) {
        // Only a real change disposes the menu; the next getMenu or fieldTextChanged call builds
        // it for the new entity.
        if (!Utils.equals(oEntityInfo, newEntityInfo)) {
            oEntityInfo = newEntityInfo;
            disposeContextMenu();
        }
    }

    public void setAbstractAllowed(boolean newAllowed) {
        bAbstractAllowed = newAllowed;
    }

    public void setEnabled(boolean newEnabled) {
        bFields.setEnabled(newEnabled);
        eField.setEnabled(newEnabled);
    }

    public void setImage(org.eclipse.swt.graphics.Image image) {
        bFields.getDelegate().setImage(image);
    }

    public void setRelationToParentAttributeInfo(AppAttributeInfo newRelToParAttrInfo) {
        if (!Utils.equals(oRelToParAttrInfo, newRelToParAttrInfo)) {
            // The relation affects DefaultAttributesVisitor.isShown at depth 0, so the menu is
            // discarded and rebuilt on demand.
            oRelToParAttrInfo = newRelToParAttrInfo;
            disposeContextMenu();
        }
    }

    public boolean getRequired() {
        return bRequired;
    }

    public void setRequired(boolean newRequired) {
        // Read when the top level is built, so it only affects menus built afterwards.
        bRequired = newRequired;
    }

    public void setOnlyModifyable(boolean newModifyable) {
        // Like the other flag setters, this does not dispose the menu; a menu already built keeps
        // its items until it is rebuilt.
        bOnlyModifyable = newModifyable;
    }

    public void setMenuDepth(int depth) {
        // Takes effect only through DefaultAttributesVisitor.getMaxDepth; a custom visitor
        // supplies its own maximum.
        menuDepth = depth;
    }

    public AppOID[] getAttribute() {
        return oAttribute;
    }

    public void setAttribute(AppOID[] newAttribute) {
        oAttribute = newAttribute;
        // Joins the getText of each attribute with ";"; for example, texts "Customer" and "Name"
        // give "Customer;Name", and null gives an empty field.
        String text = "";
        if (oAttribute != null) {
            for (int i = 0; i < oAttribute.length; i++) {
                if (i > 0) {
                    text += ";";
                }
                text += AppObjectModel.getAttributeInfo(oAttribute[i]).getText();
            }
        }
        // Setting the text fires fieldTextChanged, which may resolve the text to another path or
        // to null, so the given path is assigned again afterwards.
        eField.setText(text);
        oAttribute = newAttribute;
    }

    public void setShow64KField(boolean show) {
        bShow64KField = show;
    }

    public void setNoEntitySetRef(boolean noEntityRef) {
        bNoEntitySetRefs = noEntityRef;
    }

    public boolean getNoEntitySetRef() {
        return bNoEntitySetRefs;
    }

    /**
     * Sets whether the parent reference is offered as a selectable field at the
     * top of its sub menu.
     */
    public void setParentAsRefField(boolean bParentAsRef) {
        bParentAsRefField = bParentAsRef;
    }

    public boolean getParentAsRefField() {
        return bParentAsRefField;
    }

    /**
     * Computed fields are accepted.
     */
    public void setComputedFieldsAllowed(boolean newAllowed) {
        bComputedFieldsAllowed = newAllowed;
    }

    /**
     * Aggregated fields are accepted.
     */
    public void setAggregatedFieldsAllowed(boolean bAggregated) {
        bAggregatedFieldAllowed = bAggregated;
    }

    /**
     * Tests if at least one elemet is selectable in the menu.
     * 
     * @see AppFieldArrowButton#getAttributeIsSelectable(AppAttributeInfo,
     * AppEntityInfo, int)
     * @return boolean <code>true</code> if at least one attribute can be
     * selected in the menu
     */
    public boolean hasSelectableFields() {
        // Looks only at the root entity's attributes at depth 0 and does not build the menu; an
        // unset entity gives false.
        boolean isSelectable = false;
        if (getEntityInfo() != null) {
            AppAttributeInfo[] attributes = getEntityInfo().getAttributes();
            for (int i = 0; i < attributes.length; i++) {
                if (getAttributeIsSelectable(attributes[i], getEntityInfo(), 0)) {
                    isSelectable = true;
                    break;
                }
            }
        }
        return isSelectable;
    }

    /**
     * Tests if AppAttributeInfo is selectable on the specified level.
     * @param info the attribute to be checked
     * @param entityInfo the entity to which the attribute belongs.
     * @param depth the level of the attribute in the menu.
     * @return true if attribute is selectable else false.
     */
    public final boolean getAttributeIsSelectable(AppAttributeInfo info, AppEntityInfo entityInfo, final int depth) {
        return getAttributeIsSelectable(info, entityInfo, depth, false);
    }

    /**
     * Tests if AppAttributeInfo is selectable on the specified level.
     * @param info the attribute to be checked
     * @param entityInfo the entity to which the attribute belongs.
     * @param depth the level of the attribute in the menu.
     * @param initialize if set then the context menu is created when missing.
     * @return true if attribute is selectable else false.
     */
    private final boolean getAttributeIsSelectable(AppAttributeInfo info, AppEntityInfo entityInfo, final int depth, boolean initialize) {
        if (initialize) {
            if (contextMenu == null) {
                createAttributeMenu();
            }
        }
        // Selectable means listed in the menu and either opening no sub menu or not being
        // dependent, so a dependent reference that has a sub menu can only be entered through that
        // sub menu.
        return getAttributeIsInMenu(info, entityInfo, depth)
                && (!getAttributeHasSubMenu(info, entityInfo, depth) || !info.isDependent());
    }

    /**
     * Tests whether the attribute with the specified info has a submenu.
     * @param info it should be a EntityRef type attribute.
     * @param entityInfo the entity to which the specified attribute belongs.
     * @param depth the level of the attribute in the menu structure.
     * @return true if a EntityRef type attribute can display a submenu.
     */
    protected final boolean getAttributeHasSubMenu(AppAttributeInfo info, AppEntityInfo entityInfo, final int depth) {
        boolean hasSubMenu = false;
        // All five conditions must hold: system type 372965377L, a target entity, presence in the
        // menu at this depth, a target ID other than 102, and the visitor's consent.
        hasSubMenu = info.getSystemType() == 372965377L
                && info.getEntityToInfo() != null
                && getAttributeIsInMenu(info, entityInfo, depth)
                && info.getEntityToInfo().getID().longValue() != 102L
                && attributeVisitor.hasSubMenu(info, depth);
        // The flag is reset first, so a code target with no state attribute, or whose state
        // attribute is not among its attribute IDs, ends with no sub menu.
        if (hasSubMenu && info.getEntityToInfo().isCode()) {
            hasSubMenu = false;
            // For code entities a sub menu is only offered if the state
            // attribute of the referenced entity is shown in it.
            AppOID stateAttrID = AppUIManager.getEntityHome(info.getEntityToInfo().getID()).getStateAttribute();
            if (stateAttrID != null) {
                AppEntityInfo refEntityInfo = info.getEntityToInfo();
                AppOID[] attrIDs = refEntityInfo.getAttributeIds();
                boolean found = false;
                for (int i = 0; i < attrIDs.length; i++) {
                    if (AppOID.equals(attrIDs[i], stateAttrID)) {
                        found = true;
                        // The state attribute is tested one level deeper, where it would appear
                        // inside the sub menu.
                        if (getAttributeIsInMenu(AppObjectModel.getAttributeInfo(stateAttrID), refEntityInfo, depth + 1)) {
                            hasSubMenu = true;
                        }
                        break;
                    }
                }
                if (!found) {
                    hasSubMenu = false;
                }
            }
        }
        return hasSubMenu;
    }

    private void menuItemSelected(SelectionEvent event) {
        MenuItem mi = (MenuItem) event.getSource();
        // The text is set before the listeners run, so the modify listener has already updated
        // oAttribute when they are notified.
        updateFieldText(mi);
        fireSelectionChanged(event);
    }

    private void menuRefItemSelected(SelectionEvent event) {
        // set the Text
        updateFieldText((MenuItem) event.getSource(), "");
        fireSelectionChanged(event);
    }

    private boolean isShown(AppAttributeInfo attribInfo, int depth) {
        // The maximum comes from the visitor; with 2, an attribute of system type 372965377L at
        // depth 2 is rejected while others pass, and type 157308L never passes.
        final int maxDepth = attributeVisitor.getMaxDepth();
        long type = attribInfo.getSystemType();
        // Reference attributes open a sub menu, so they must stay below the
        // maximum depth
        return ((type == 372965377L && depth < maxDepth) || (type != 372965377L && depth <= maxDepth))
                && attribInfo.getVisible() && attribInfo.isShowInFieldSelector() && type != 157308L
                && (attributeVisitor.isShown(attribInfo, depth) || attributeVisitor.hasSubMenu(attribInfo, depth));
    }

    private void updateFieldText(MenuItem mi) {
        updateFieldText(mi, mi.getText());
    }

    /**
     * Updates the field text with a specific ending.
     */
    private void updateFieldText(MenuItem mi, String ending) {

        // Walks up from the item's menu through each parent cascade item, prepending its caption
        // and ";"; for example, item "Name" under "Customer" under "Order" yields
        // "Order;Customer;Name", joined the same way setAttribute joins its texts.
        StringBuilder builder = new StringBuilder(ending);
        MenuItem parentItem = mi.getParent().getParentItem();
        while (parentItem != null) {
            builder.insert(0, ";");
            builder.insert(0, parentItem.getText());
            parentItem = parentItem.getParent().getParentItem();
        }

        eField.setText(builder.toString());
    }

    public Menu getMenu(Control parent) {
        // Required by IMenuCreator; the menu is built on the first request and reused until an
        // entity or relation change disposes it.
        if (contextMenu == null) {
            createAttributeMenu();
        }
        return contextMenu;
    }

    public Menu getMenu(Menu parent) {
        // No menu is offered when this creator is used for a cascade inside another menu.
        return null;
    }

    private void disposeContextMenu() {
        // Also skips a menu that SWT has already disposed, for example together with its parent
        // button.
        if (contextMenu != null && !contextMenu.isDisposed()) {
            contextMenu.dispose();
            contextMenu = null;
        }
    }

    public String getSelection() {
        // Returns the raw text, which can differ from getAttribute when the text did not resolve.
        return eField.getText();
    }

    public void setSelection(String selection) {
        // A null selection is shown as an empty field; the modify listener then resolves
        // oAttribute again from the text.
        eField.setText(selection == null ? "" : selection);
    }

    /**
     * Default implementation of IAttributeVisitor
     */
    private class DefaultAttributesVisitor implements IAttributeVisitor {

        public boolean isShown(AppAttributeInfo attribInfo, int depth) {

            // With bOnlyModifyable set, an attribute must qualify for multiple update. At depth 0
            // with a parent relation, the relation attribute itself is hidden, and references to
            // that relation's target entity skip the multiple-update check.
            if (bOnlyModifyable) {
                if (oRelToParAttrInfo != null && depth == 0) {
                    if (AppOID.equals(attribInfo.getID(), oRelToParAttrInfo.getID())) {
                        return false;
                    }
                    if (attribInfo.getSystemType() != 372965377L
                            || attribInfo.getEntityToInfo() == null
                            || !AppOID.equals(attribInfo.getEntityToInfo().getID(), oRelToParAttrInfo.getEntityToInfo().getID())) {
                        if (!AppMultipleUpdateDataDialog.isAttributeForMultipleUpdate(oEntityInfo, attribInfo)) {
                            return false;
                        }
                    }
                }
                else {
                    if (!AppMultipleUpdateDataDialog.isAttributeForMultipleUpdate(oEntityInfo, attribInfo)) {
                        return false;
                    }
                }
            }

            AppEntityInfo entityInfo = attribInfo.getEntityInfo();

            long type = attribInfo.getSystemType();

            boolean needsSubmenu = false;

            // The result decides visibility: length under 5000 unless 64K fields are shown,
            // computed, dependent and abstract-code-target attributes only when their flags allow
            // it, and some fixed IDs excluded. With bNoEntitySetRefs, type 372965378L, one more ID
            // and history-line entities are also excluded, the last unless general setting
            // 281476951375952L is true.
            if (bNoEntitySetRefs) {
                needsSubmenu = ((bShow64KField || attribInfo.getMaxLength() < 5000))
                        && (!attribInfo.isComputed() || bComputedFieldsAllowed)
                        && (attribInfo.getEntityToInfo() == null || !attribInfo.getEntityToInfo().isCode()
                                || !attribInfo.getEntityToInfo().isAbstract() || bAbstractAllowed)

                        && (!attribInfo.isDependent() || bAggregatedFieldAllowed)
                        && attribInfo.getID().longValue() != 81692L
                        && (attribInfo.getID().longValue() != 25L || entityInfo.getID().longValue() != 81687L)
                        && type != 157308L && type != 372965378L
                        && attribInfo.getID().longValue() != 633318790267019L
                        && (AppGeneralSettings.getValueAsBoolean(281476951375952L)
                                || attribInfo.getEntityInfo() == null || !attribInfo.getEntityInfo().isHistoryLine());
            }
            else {
                needsSubmenu = ((bShow64KField || attribInfo.getMaxLength() < 5000))
                        && (!attribInfo.isComputed() || bComputedFieldsAllowed)
                        && (attribInfo.getEntityToInfo() == null || !attribInfo.getEntityToInfo().isCode()
                                || !attribInfo.getEntityToInfo().isAbstract() || bAbstractAllowed)
                        && (!attribInfo.isDependent() || bAggregatedFieldAllowed)
                        && attribInfo.getID().longValue() != 81692L
                        && (attribInfo.getID().longValue() != 25L || entityInfo.getID().longValue() != 81687L)
                        && type != 157308L;
            }
            return needsSubmenu;
        }

        public int getMaxDepth() {
            // menuDepth is read on every call, so setMenuDepth applies to later checks.
            return menuDepth;
        }

        public boolean hasSubMenu(AppAttributeInfo attribInfo, int depth) {
            // The default visitor offers a sub menu exactly where it would show the attribute.
            return isShown(attribInfo, depth);
        }
    }
}
