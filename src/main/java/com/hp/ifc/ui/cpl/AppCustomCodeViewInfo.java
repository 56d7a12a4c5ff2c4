/*
 * Defines a fixed, non-customizable table view of custom code entities and the grid viewer that
 * TypeInfo links to it. The view info sets five fields and a label-based name. The nested viewer
 * limits rows to entities whose attribute 1023 matches one of two OIDs and appends three computed
 * columns: type, category and blocked state. It opens AppCustomCodeDialog to create an entry or
 * edit the selected one. Computed cells are rebuilt from the object model each time they are
 * drawn; when the object model has no entry for a row, the stored entity is read instead.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppGridView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.GridRecordSet;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IEntityInfoView;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class AppCustomCodeViewInfo extends AppTableViewInfo   {

    /**
     * The name reuses the label ID that is also passed as the second OID, so the view's title and
     * that OID come from the same number.
     */
    public AppCustomCodeViewInfo() {
        super(AppOIDPool.getOID(102L), AppOIDPool.getOID(633318814646814l), 
            AppUIManager.getSession().getRoleInfo());

        setFields(createFields());
        setName(AppUIManager.getLabelText(633318814646814l));
        setShowGroupByBox(false);
    }

    /**
     * Fields 2 and 4 use two-element OID arrays that begin with the same OID; the other three use
     * a single OID.
     */
    protected AppFieldInfo[] createFields()
    {
        AppFieldInfo field1 = new AppFieldInfo(new AppOID[] { AppOIDPool.getOID(21L) });
        AppFieldInfo field2 = new AppFieldInfo(new AppOID[] { AppOIDPool.getOID(236781569L), AppOIDPool.getOID(281478465519712l) });
        AppFieldInfo field3 = new AppFieldInfo(new AppOID[] { AppOIDPool.getOID(281478647382017l) });
        AppFieldInfo field4 = new AppFieldInfo(new AppOID[] { AppOIDPool.getOID(236781569L), AppOIDPool.getOID(281478465847387l) });
        AppFieldInfo field5 = new AppFieldInfo(new AppOID[] { AppOIDPool.getOID(10290L) });
        AppFieldInfo[] fields = { field1, field2, field3, field4, field5 };
        return fields;
    }

    public int getType() {
        return 8;
    }

    public boolean isCustomizable() {
        return false;
    }

    /**
     * Grid viewer for the view. Its rows are narrowed by the where clause built in setViewInfo,
     * and its computed cells come from CustomCodeColumn instances that call back into getType and
     * getCategory.
     */
    protected static class AppCustomCodeView extends AppTableView implements IEntityInfoView {

        /**
         * Keys that tell each CustomCodeColumn which value to compute; they are compared with
         * equals, so any other key gives an empty cell.
         */
        private static final String CODE_TYPE = "CustomCodeType";
        private static final String CODE_CATEGORY = "CodeCategory";
        private static final String CODE_BLOCKED = "CodeBlocked";
        
        /**
         * Both labels are read once, when the class is initialized; getType returns them as cell
         * text.
         */
        private static final String CODE_TYPE_ORDERED = AppUIManager.getLabelProvider().
             getLabelText(633318814646829L);

        private static final String CODE_TYPE_HIERARCHICAL = AppUIManager.getLabelProvider().
             getLabelText(633318814646832L);

        /**
         * The two OIDs that setViewInfo matches against attribute 1023; getType compares against
         * the same two numbers as raw longs.
         */
        private static final Object[] INHERITS_FROM = new Object[] {
            AppOIDPool.getOID(633318811041872L), AppOIDPool.getOID(633318811041876L)
        };

        public AppCustomCodeView(Composite aComposite) {
            super(aComposite);
        }

        @Override
        protected void preLoadAutoFormat() {
            // The base columns are built first, so the three computed columns follow them in the
            // order type, category, blocked.
            super.preLoadAutoFormat();
            
                AppGridView.GridViewColumn codeTypeCol =  new CustomCodeColumn(AppUIManager.getLabelProvider().
                          getLabelText(633318814646826L), CODE_TYPE);
                codeTypeCol.setAutoFit(true);
                gCtrl.addColumns(codeTypeCol);
                
                // Despite the variable name, this column shows the category computed by
                // getCategory.
                AppGridView.GridViewColumn ownerCol =  new CustomCodeColumn(AppUIManager.getLabelProvider().
                          getLabelText(633318814646823L), CODE_CATEGORY);
                ownerCol.setAutoFit(true);
                gCtrl.addColumns(ownerCol);

                // The blocked column is checkable, and its getValue returns one of two label texts
                // rather than a boolean.
                AppGridView.GridViewColumn blocked =  new CustomCodeColumn(AppUIManager.getLabelProvider().
                     getLabelText(281479617249281l), CODE_BLOCKED);
                blocked.setCheckable(true);
                blocked.setAutoFit(true);
                gCtrl.addColumns(blocked);
        }

     @Override
        protected void copyValue(final GridRecordSet aGridRecordSet, final AppField[] appFields, final int j) {
            // For column 1 the record field is found through the column's own column index, not
            // through j. Its string is used twice: as the key for the icon lookup and as the cell
            // text.
            if (j == 1) {
                String imageCode = appFields[((AppGridView.GridViewColumn) gCtrl.getColumnAt(j)).getColumnIndex()].getString();
                aGridRecordSet.setField(AppUIManager.getImageProvider().getIcon(imageCode), imageCode,  j);
            } else {
                super.copyValue(aGridRecordSet, appFields, j);
            }
        }

        /**
         * With object-model info, the ordered parent is tested first, so an entity that inherits
         * from both parents is reported as ordered. Without it, the stored entity's attribute 1023
         * is read and the hierarchical OID is tested first. Example: no info and attribute
         * 633318811041876 gives the hierarchical label. A value matching neither OID leaves
         * "Other".
         */
        private String getType(long entityID) {
            String type = "Other";

            AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(entityID);
            if (entityInfo == null) {
                // not in the object model: read the inherited-from attribute of the stored entity
                AppOID inheritedFromOid = getEntitySet().open(AppOIDPool.getOID(entityID)).getSubOID(1023L);
                if (inheritedFromOid.equals(633318811041876L))
                    type = CODE_TYPE_HIERARCHICAL;
                else
                if (inheritedFromOid.equals(633318811041872L))
                    type = CODE_TYPE_ORDERED;
            } else
            if (entityInfo.isInheritedFrom(AppObjectModel.getEntityInfo(633318811041872L)))
                type = CODE_TYPE_ORDERED;
            else
            if (entityInfo.isInheritedFrom(AppObjectModel.getEntityInfo(633318811041876L)))
                type = CODE_TYPE_HIERARCHICAL;
            return type;
        }

        // The owning master entity; falls back to the generic label when it is abstract or not unique.
        private CodeCategory getCategory(long entityID) {
            String  categoryCode = AppUIManager.getLabelText(244514824L);
            AppEntityInfo ownCodeEnityInfo = AppObjectModel.getEntityInfo(entityID);
            String text = null;
            AppOID id = null;
            if (ownCodeEnityInfo != null) {
                boolean duplicate = false;
                // Masters are matched on direct users first. Example: one master user M gives M's
                // text and ID. Two master users give the generic label. An entity with no users
                // also gets the generic label, through the else branch.
                AppEntityInfo [] parents = ownCodeEnityInfo.getUsedBy();
                if(parents != null && parents.length != 0) {
                    for(int index = 0; index < parents.length; index++) {
                        AppEntityInfo entityInfo = parents[index];
                        // An abstract user sets the text to the generic label but leaves id
                        // unchanged.
                        if(entityInfo.isAbstract()) {
                           text = categoryCode;
                       } else if(entityInfo.isMaster()) {
                            if(!duplicate && text != null) {
                                duplicate = true;
                            } else {
                                text = entityInfo.getText();
                                id = entityInfo.getID();
                            }
                        }
                    }

                    if(duplicate) {
                        text = categoryCode;
                    }
                    
                    // Reached only when no direct user was abstract or a master. Every parent's
                    // users are then searched with the same duplicate rule, so a master reached
                    // through two parents counts twice and gives the generic label.
                    if(text == null) {
                        duplicate = false;
                        for(int index = 0; index < parents.length; index++) {
                            AppEntityInfo[] grandParents = parents[index].getUsedBy();
                            if(grandParents != null) {
                                for(int idx = 0; idx < grandParents.length; idx++) {
                                    AppEntityInfo entityInfo = grandParents[idx];
                                    if(entityInfo.isMaster()) {
                                        if(!duplicate && text != null) {
                                            duplicate = true;
                                        } else {
                                            id = entityInfo.getID();
                                            text = entityInfo.getText();
                                        }
                                    }
                                }
                            }
                        }

                        if(duplicate){
                            text = categoryCode;
                        }
                    }    
                } 
                else {
                    text = categoryCode;
                }
            } 

            // Covers an entity missing from the object model, and a grandparent search that found
            // no master.
            if(text == null) {
                text = categoryCode;
            }
            
            // The generic OID replaces id whenever the text equals the generic label, even when a
            // master's own text matches it; getImage relies on this ID to choose the plain code
            // icon.
            if (text.equals(categoryCode)) {
                id = AppOIDPool.getOID(633318814646814L);
            }
            
            return new CodeCategory(id, text);
        }

        @Override
        public void setViewInfo(IAppViewInfo viewInfo) {
            // Passes true for inAutoFormat, so both overloads reach the where-building code below.
            setViewInfo(viewInfo, true);
        }
        
        @Override
        public void setViewInfo(IAppViewInfo viewInfo, boolean inAutoFormat) {
            // The base view info is applied first, and the where clause is set afterwards; a null
            // view info leaves the where as the base call left it.
            super.setViewInfo(viewInfo, inAutoFormat);
            if(viewInfo != null) {
                // Criteria for the filtered attribute and for the inheritance check are both put
                // under key 1 of this where.
                AppWhere where = new AppWhere(155681L, Boolean.TRUE);
                if(viewInfo.getFilteredAttributeID() != null) {
                    where.putValue(1, new AppCriterium(viewInfo.getFilteredAttributeID().longValue(),
                        viewInfo.getFilteredAttributeValue()));
                }

                // Operator code 8 is paired with the two-element INHERITS_FROM array on attribute
                // 1023.
                AppCriterium crit = new AppCriterium();
                crit.setCriteriumOperator(8);
                crit.putValue(1023L, INHERITS_FROM);
                where.putValue(1, crit);
                setWhere(where);
            }
        }

        public String getText() {
            return AppUIManager.getLabelText(633318814646814l);
        }

        public String getImage() {
            return "Code";
        }

        public boolean insertAllowed() {
            return true;
        }

        public void newItem() {
            // The wait cursor is closed in finally, so it is released even when creating or
            // opening the dialog throws. Any Throwable is shown in an error box titled with the
            // view's label. If openNew returns false, the dialog is closed instead of shown.
            try {
                AppCursor.openWaitCursor(this);
                IAppDataWindow dataWindow = new AppCustomCodeDialog(getShell());
                if(dataWindow.openNew(this))
                    dataWindow.show();
                else
                    dataWindow.close();
            } catch(Throwable t) {
                AppMessageBox.showError(AppUIManager.getLabelText(633318814646814l), t);
            } finally {
                AppCursor.closeWaitCursor(this);
            }
        }

        /**
         * Copy and paste do nothing in this view.
         */
        public void editCopy() {
        }

        public void editPaste() {
        }

        /**
         * Without a selection nothing happens. Otherwise the selected OID is opened in the same
         * dialog, with the same cursor and error handling as newItem.
         */
        public void openItems(int action) {
            AppOID oid = getSelectedID();
            if(oid != null) {
                try {
                    AppCursor.openWaitCursor(this);
                     IAppDataWindow dataWindow = new AppCustomCodeDialog(getShell());
                     dataWindow.open(this, false, oid, true);
                     dataWindow.show();
                } catch(Throwable t) {
                     AppMessageBox.showError(AppUIManager.getLabelText(633318814646814l), t);
                } finally {
                    AppCursor.closeWaitCursor(this);
                }
            }
        }

        /**
         * Column whose cells are computed from the row's OID according to key, not read from the
         * record's fields.
         */
        class CustomCodeColumn extends AppGridView.GridViewColumn {
            private String key;
            CustomCodeColumn(String title, String key) {
                    super(title);
                    this.key = key;
                }

            public Object getValue(Object gridViewRecord){
                // A row without an OID, or a key that matches no constant, yields an empty string.
                Object obj = "";
                AppOID oid = ((GridRecordSet)gridViewRecord).getOid();
                if(oid != null) {
                    
                    if(CODE_TYPE.equals(key)) {
                        obj = getType(oid.longValue());
                    } else if(CODE_CATEGORY.equals(key)) {
                        obj = getCategory(oid.longValue()).getText();
                    } else if(CODE_BLOCKED.equals(key)) {
                      // A row counts as not blocked only when its entity info exists and is both a
                      // custom entity and activated; missing entity info counts as blocked.
                      boolean blocked = true;
                      AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(oid);
                      if(entityInfo != null) {
                        if(entityInfo.isCustomEntity() && entityInfo.isCustomEntityActivate()) {
                            blocked = false;
                        }
                      }
                      obj = (blocked ? AppUIManager.getLabelText(1116405761l) :
                          AppUIManager.getLabelText(1116405762l));
                    }
                }
                return obj;
             }

            /**
             * Only the category column has an image. getCategory is run again here, so each
             * category cell walks the user graph once for its text and once for its image.
             */
            public Image getImage(Object gridViewRecord){
                AppOID oid = ((GridRecordSet)gridViewRecord).getOid();
                Image img = null;
                if(CODE_CATEGORY.equals(key)) {
                    CodeCategory category = getCategory(oid.longValue());
                    AppOID id = category.getId();
                    // The generic category OID maps to the plain code icon; any other ID gets the
                    // 16-pixel image of that entity.
                    if(id.equals(633318814646814l))
                        img = AppUIManager.getImageProvider().getIcon("code");
                    else
                        img = AppUIManager.getImageProvider().getImage(AppObjectModel.getEntityInfo(id), 16);
                }
                return img;
            }
        }
        
        /**
         * Pairs a category's OID with its display text, as returned by getCategory.
         */
        private class CodeCategory {
            private AppOID id;
            private String text;
            
            public CodeCategory() {
            }
            
            public CodeCategory(AppOID id, String text) {
               this.id = id;
               this.text = text;
            }

            public AppOID getId() {
                return id;
            }

            public void setId(AppOID id) {
                this.id = id;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }
        }
    }

    /**
     * Links this view type to AppCustomCodeView as the class that displays it.
     */
    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {
       public Class getViewerClass(){
          return AppCustomCodeViewInfo.AppCustomCodeView.class;
       }
    }

}
