/*
 * Shows and edits the relations of a parent record as a grid, where each row links the parent to a
 * record of one of four entity types. Rows come from the entity set passed to setValue, and
 * getSubSelection defines the attributes loaded for each row. RelationView turns each loaded
 * record into six columns by reading its fields by position. Dropping records of an accepted type
 * onto the grid asks for a relationship type in ChooseRelationTypeDialog and adds one new relation
 * row per dropped record. Double-click, Enter and keypad Enter open the record at the far end of
 * the selected relation, and Delete removes the selected relations.
 */
package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataObject;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppGridView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.GridRecordSet;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppGridPaneField;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class UIServiceEventRelation extends AppGridPaneField {

    public static final String REVISION = "$Revision: 13 $"; //$NON-NLS-1$

    /**
     * The grid's own Enter, Delete and context-menu handling is turned off here, so keyDown and
     * the double-click listener decide what those inputs do.
     */
    public UIServiceEventRelation(AppSession session,Composite composite, int style) {
        super(session,composite, style);
        setTextRemove(281478889996752L, true);
        grid.addDoubleClick(new IDoubleClickListener(){
            public void doubleClick(DoubleClickEvent doubleclickevent)
            {
                modify();
            }
        });
        grid.setOpenOnKeyEnter(false);
        grid.setDeleteOnKeyDelete(false);
        grid.setShowContextMenu(false);
        setButtonVisible(false, true, true, true, true, false, false);

        grid.addDropListener( new DropTargetAdapter()
        {

            // Setting event.detail to 0 (DND.DROP_NONE in SWT) tells the drag source that the drop
            // was refused, so nothing is moved or copied.
            public void drop(DropTargetEvent event)
            {
                AppDataObject appdataobject = checkForDrag(event);
                if(appdataobject != null)
                    onFieldDragDrop(appdataobject);
                else
                    event.detail = 0;
            }
        });
    }

    /**
     * Runs only with data already accepted by checkForDrag, so getRelationToAttribute finds a
     * relation attribute for its entity type rather than -1. The relationship type is chosen once
     * and applied to every dropped record. Cancelling the dialog returns before any row is added,
     * and the finally block still closes the wait cursor.
     */
    protected void onFieldDragDrop(AppDataObject data)
    {
        try {
            AppCursor.openWaitCursor(this);
            long ulRelType=this.getRelationToAttribute(data.getEntitySet().getEntityInfo().getID());
            AppOID[] addIDs = data.getIDs();
            AppAttributeSelection selection = new AppAttributeSelection();
            ChooseRelationTypeDialog relationtypedialog = new ChooseRelationTypeDialog(getShell());
            if(relationtypedialog.open() != Window.OK)
                return;
            AppOID relationtypeoid = relationtypedialog.getRelationType();

            // Each dropped id becomes its own new row. Attribute 923336769L holds the chosen
            // relationship type, and the end attribute matching the dropped type holds the dropped
            // id. For example, dropping two records of type 724041768L adds two rows with 166265L
            // set. transferChanges pushes each row's edits into the entity set before the next row
            // is added.
            for(int i=0;i<addIDs.length;i++)
            {
                IAppEntity entity = getEntitySet().addNew(selection);
                entity.beginEdit();
                entity.setValue(923336769L, relationtypeoid);
                entity.setValue(ulRelType, addIDs[i]);
                entity.transferChanges();
            }
            // refreshSort re-applies the grid's sorting so the new rows appear in order.
            grid.refreshSort();
        } catch (Throwable e) {
            AppMessageBox.showError(e);
        }
        finally
        {
            AppCursor.closeWaitCursor(this);
        }
    }

    /**
     * Accepts the drop only when the field is editable, the dropped set's entity id differs from
     * getEntitySet().getParent().getEntity(), and the id is one of the four types that
     * getRelationToAttribute maps. Every other case returns null, which makes the drop listener
     * refuse the drop. The cast assumes the drop data is an AppDataObject.
     */
    protected AppDataObject checkForDrag(DropTargetEvent dropTargetEvent)
    {
        AppDataObject target = (AppDataObject)dropTargetEvent.data;
        if(target != null)
        {
            IAppEntitySet entitySet = target.getEntitySet();
            if(entitySet != null && !getReadonly())
            if(entitySet.getEntityInfo().getID().longValue() != getEntitySet().getParent().getEntity().longValue())
            if(entitySet.getEntityInfo().getID().longValue() == 563019801L || entitySet.getEntityInfo().getID().longValue() == 717488173L
                || entitySet.getEntityInfo().getID().longValue() == 724041768L || entitySet.getEntityInfo().getID().longValue() == 743309320L)
                return target;
        }
        return null;
    }

    /**
     * The grid of this field is a RelationView, which defines the six columns and how each record
     * fills them.
     */
    public AppTableView createTableView(Composite composite) {
        AppTableView grid = new RelationView(composite);
        return grid;
    }

    /**
     * An entity set replaces the grid's rows directly, with auto-formatting turned off first. Any
     * other value goes to the base class. Buttons are re-enabled in both cases, since their state
     * depends on the new content.
     */
    public void setValue(Object value) {
        if (value instanceof IAppEntitySet) {
            grid.setPreAutoFormat(false);
            this.oEntitySet = (IAppEntitySet) value;
            this.grid.setEntitySet(this.oEntitySet);
        } else {
            super.setValue(value);
        }
        this.enableButtons();
    }

    /**
     * Returns the grid's set, which is the same set stored in oEntitySet once setValue has
     * received one.
     */
    public Object getValue() {
        return this.grid.getEntitySet();
    }

    private void modify(){
        onModifyRow();
    }

    /**
     * Relating a row goes through the same path as adding one.
     */
    protected void onRelateRow()
    {
        onAddRow();
    }

    /**
     * Enter (13), keypad Enter (SWT.KEYPAD_CR, 0x1000050) and Delete (127) are handled here
     * because the constructor turned off the grid's own handling of them. Other keys do nothing.
     */
    protected void keyDown(KeyEvent keyevent)
    {
        switch(keyevent.keyCode)
        {
        default:
            break;

        case 13: // '\r'
        case 0x1000050:
            onModifyRow();
            break;

        case 127: // '\177'
            onUnrelateRow();
            break;
        }
    }

    protected void onRemoveRow()
    {
      super.onModifyRow();
    }

    /**
     * Removes every id returned by grid.getItems(2), one at a time. A failure on one id is shown
     * and the loop goes on with the next id, so one bad row does not stop the rest. The cursor
     * saved before the wait cursor opens is put back in finally. Nothing happens when the field is
     * read-only or getItems returns null.
     */
    protected void onUnrelateRow()
    {
      if(!getReadonly())
      {
          AppOID addIDs[] = grid.getItems(2);
          Cursor cursor = getCursor();
          if(addIDs != null)
          try
          {
              AppCursor.openWaitCursor(this);

              for(int i=0;i<addIDs.length;i++)
              try
              {
                  AppDataForm.removeEntity(grid.getEntitySet(), addIDs[i]);
              }
              catch(Throwable throwable)
              {
                  AppMessageBox.showError(null, throwable);
              }

          } finally
          {
              setCursor(cursor);
          }
      }
    }


    /**
     * Opens the selected relation record with its four end attributes loaded. It then shows the
     * first end whose id is set and differs from the parent record's id, checking in the order
     * 936837135L, 166265L, 936837137L, 936837133L. The end equal to the parent is the parent
     * itself, so the end left over is the other side. For example, with the parent at the
     * 936837135L end, that test fails and the 166265L end, if set, is opened. Nothing opens when
     * no row is selected.
     */
    protected void onModifyRow() {
        AppOID oid = grid.getSelectedID();
        if (oid != null) {
            Cursor crs = this.getCursor();
            try {
                AppCursor.openWaitCursor(this);
                // open the selected Relation

                AppAttributeSelection sel = new AppAttributeSelection();
                sel.putValue(936837135L);
                sel.putValue(166265L);
                sel.putValue(936837133L);
                sel.putValue(936837137L);

                IAppEntity entity = oEntitySet.open(oid, sel);
                long lParentEnt=oEntitySet .getParent().getID() .longValue();

                AppOID oidessid = entity.getSubOID(936837135L);
                AppOID oideaid = entity.getSubOID(166265L);
                AppOID oidepid = entity.getSubOID(936837133L);
                AppOID oidecrid = entity.getSubOID(936837137L);

                IAppEntity entrel = entity.getValueAsEntity(936837135L);
                IAppEntity entele = entity.getValueAsEntity(166265L);
                IAppEntity enterp = entity.getValueAsEntity(936837133L);
                IAppEntity entcr = entity.getValueAsEntity(936837137L);

                // Each end attribute is paired with the entity type of its form, the same pairs
                // that getRelationToAttribute uses in the other direction.
                if (oidessid != null && lParentEnt!=oidessid.longValue()) {
                    showForm(717488173L, oidessid, entrel);
                } else if (oideaid!= null&& lParentEnt!=oideaid .longValue()) {
                    showForm(724041768L, oideaid, entele);
                } else if (oidecrid!= null&& lParentEnt!=oidecrid .longValue()) {
                    showForm(743309320L, oidecrid, entcr);
                } else if (oidepid!= null&& lParentEnt!=oidepid .longValue()) {
                    showForm(563019801L, oidepid, enterp);
                }
            }
            catch (Throwable e) {
                AppMessageBox.showError(this.getLabelText(), e);
            } finally {
                this.setCursor(crs);
            }
        }
    }

    /**
     * Builds a data window for the given entity type and opens the record in it, read-only when
     * this field is read-only. A record that is still new is opened from the entity object and set
     * to only transfer changes on save. Any other record is loaded by oid. A window that fails to
     * open is closed instead of shown.
     */
    private void showForm(long entityId, AppOID oid, IAppEntity entity){
        IAppDataWindow form = AppUIManager.createDataWindow(this.getShell(), AppObjectModel.getEntityInfo(new AppOID(entityId)));
        if (form != null) {
            boolean rc = false;
            if (entity == null ){
                rc = form.open(oid, this.getReadonly());
            }else{
                if (entity.isNew()){
                    form.setOnlyTransferChangesWhenSave(true);
                    rc = form.open(entity, this.getReadonly());

                }else{
                    rc = form.open(oid, this.getReadonly());
                }
            }
            if (rc){
                form.show();
            }else{
                form.close();
            }
        }
    }

    /**
     * @see com.hp.ifc.ui.fld.AppGridPaneField#getSubSelection(com.hp.ifc.rep.AppAttributeInfo)
     */
    public AppAttributeSelection getSubSelection(AppAttributeInfo ai) {
        // Each of the four end attributes gets its own clone of sub1 plus one extra nested
        // attribute. The order matters: three top-level values, four groups of four and the final
        // 21L make twenty entries, the same number of positions that RelationView reads (0 to 19).
        AppAttributeSelection sel = new AppAttributeSelection();
        sel.putValue(923336769L, (new AppAttributeSelection(281478465519712L)));
        sel.putValue(78187L, (new AppAttributeSelection(281478465519712L)));
        sel.putValue(78191L);

        AppAttributeSelection sub1 = new AppAttributeSelection();
        sub1.putValue(21L);
        sub1.putValue(749535233L);
        sub1.putValue(556335107L);

        AppAttributeSelection sub2 = (AppAttributeSelection) sub1.clone();
        sub2.putValue(717488241L, (new AppAttributeSelection(281478465519712L)));
        sel.putValue(936837135L, sub2);

        sub2 = (AppAttributeSelection) sub1.clone();
        sub2.putValue(724041782L, (new AppAttributeSelection(281478465519712L)));
        sel.putValue(166265L, sub2);

        sub2 = (AppAttributeSelection) sub1.clone();
        sub2.putValue(662896684L, (new AppAttributeSelection(281478465519712L)));
        sel.putValue(936837133L, sub2);

        sub2 = (AppAttributeSelection) sub1.clone();
        sub2.putValue(743309345L, (new AppAttributeSelection(281478465519712L)));
        sel.putValue(936837137L, sub2);

        sel.putValue(21L);
        return sel;
    }

    /**
     * Maps the entity type of a dropped record to the relation attribute that stores it. For
     * example, 743309320L gives 936837137L, and any type not listed gives -1.
     */
    private static long getRelationToAttribute(AppOID ltype)
    {
        if(ltype.longValue()==717488173L)
            return 936837135L;
        if(ltype.longValue()==743309320L)
            return 936837137L;
        if(ltype.longValue()==563019801L)
            return 936837133L;
        if(ltype.longValue()==724041768L)
            return 166265L;
        return -1;
    }

    /**
     * RelationView reads each record's fields by fixed position. Fields 0 and 1 hold the type text
     * for each direction, and field 2 holds the from-entity. Each of the four end types has a
     * group of four fields (presence, id, description, status) starting at 3, 7, 11 and 15. Field
     * 19 holds the row id.
     */
    private static class RelationView extends AppTableView
    {

        /**
         * A column reads its image and value from the record field at its own index, so a column's
         * position in the record set is its index.
         */
        private class EventRelationColumn extends AppGridView.GridViewColumn
        {

            private int index;

            public Image getImage(Object obj)
            {
                return ((GridRecordSet)obj).getFields()[index].getImage();
            }

            public Object getValue(Object obj)
            {
                return ((GridRecordSet)obj).getFields()[index].getData();
            }

            public EventRelationColumn(String text, int index)
            {
                super(text);
                this.index =index;
            }
        }

        /**
         * Columns are added in index order 0 to 5. The sixth has no caption and is hidden because
         * it only carries the row id.
         */
        public RelationView(Composite parent)
        {
            super(parent);
            setDoubleClick(false);
            AppGridView.GridViewColumn column = new EventRelationColumn(AppUtilities.toCaptionWithoutAmpersand(AppUIManager.getSession().getDictionary().getLabelText(20740L)), 0);//Type
            column.setAutoFit(true);
            EventRelationColumn column1= new EventRelationColumn(AppUtilities.toCaptionWithoutAmpersand(AppUIManager.getSession().getDictionary().getLabelText(1000111L)), 1);//Relationship
            column.setAutoFit(true);
            EventRelationColumn column2= new EventRelationColumn(AppUtilities.toCaptionWithoutAmpersand(AppUIManager.getSession().getDictionary().getLabelText(739246081L)), 2);//Id
            column.setAutoFit(true);
            EventRelationColumn column3= new EventRelationColumn(AppUtilities.toCaptionWithoutAmpersand(AppUIManager.getSession().getDictionary().getLabelText(20220L)), 3);//Description
            column.setAutoFit(true);
            EventRelationColumn column4= new EventRelationColumn(AppUtilities.toCaptionWithoutAmpersand(AppUIManager.getSession().getDictionary().getLabelText(217L)), 4);//Status

            column.setAutoFit(true);
            EventRelationColumn column5= new EventRelationColumn("", 5);
            column5.setVisible(false);
            gCtrl.addColumns(column);
            gCtrl.addColumns(column1);
            gCtrl.addColumns(column2);
            gCtrl.addColumns(column3);
            gCtrl.addColumns(column4);
            gCtrl.addColumns(column5);
        }

        /**
         * Fills position index of the row from the loaded fields. Each case calls a helper that
         * picks the group of fields for the other end of the relation.
         */
        @Override
        protected void copyValue(GridRecordSet recordSet, AppField[] fields,
                int index) {
            switch(index)
            {
                default:
                break;

                case 0: // '\0'
                    recordSet.setField(getType(fields), index);
                break;

                case 1: // '\001'
                    long toID = getToEntityId(fields);
                    // Shows the other end's entity type name with that type's 16-pixel icon.
                    recordSet.setField(AppUIManager.getImageProvider().getImage(AppObjectModel.getEntityInfo(toID), 16), getToEntity(fields), index);
                break;

                case 2: // '\002'
                    recordSet.setField(getId(fields), index);
                break;

                case 3: // '\003'
                    recordSet.setField(getDescription(fields), index);
                break;

                case 4: // '\004'
                    recordSet.setField(getStatus(fields), index);
                break;

                // Field 19 arrives as a double. It is cast to long to become the row's oid and
                // also kept as the hidden column's value.
                case 5: // '\005'
                    double d = fields[19].getDouble();
                    recordSet.setOid(new AppOID((long)d));
                    recordSet.setField(new Double(d), index);
                break;
            }
        }

        /**
         * Uses field 0 when the parent is the from-entity and field 1 otherwise, so the text
         * matches the parent's side of the relation. A value that is not a string gives an empty
         * string.
         */
        private String getType(AppField[] fields)
        {
            int index = getParentEntity() != getFromEntity(fields) ? 1 : 0;
            Object value = fields[index].getValue();
            if(value instanceof String)
                return (String)value;
            else
                return "";
        }

        /**
         * Picks the id field from the group that belongs to the other end's entity type. Any
         * numeric value comes back as a Long, and an unmatched type returns null.
         */
        private Object getId(AppField[] fields)
        {
            long id = getToEntityId(fields);
            Object value = null;
            if(id == 717488173L)
                value = fields[4].getValue();
            else
            if(id == 724041768L)
                value = fields[8].getValue();
            else
            if(id == 563019801L)
                value = fields[12].getValue();
            else
            if(id == 743309320L)
                value = fields[16].getValue();
            if(value instanceof Number)
                return new Long(((Number)value).longValue());
            else
                return value;
        }

        /**
         * Makes the same group choice as getId but returns the description field. An unmatched
         * type gives an empty string.
         */
        private Object getDescription(AppField[] fields)
        {
            long id = getToEntityId(fields);
            if(id == 717488173L)
                return fields[5].getValue();
            if(id == 724041768L)
                return fields[9].getValue();
            if(id == 563019801L)
                return fields[13].getValue();
            if(id == 743309320L)
                return fields[17].getValue();
            else
                return "";
        }

        /**
         * Makes the same group choice as getId but returns the status field. An unmatched type
         * gives an empty string.
         */
        private Object getStatus(AppField[] fields)
        {
            long id = getToEntityId(fields);
            if(id == 717488173L)
                return fields[6].getValue();
            if(id == 724041768L)
                return fields[10].getValue();
            if(id == 563019801L)
                return fields[14].getValue();
            if(id == 743309320L)
                return fields[18].getValue();
            else
                return "";
        }

        /**
         * Entity type id of the parent record, compared against the from-entity and subtracted in
         * getToEntityId.
         */
        private long getParentEntity()
        {
            return getEntitySet().getParent().getEntityInfo().getID().longValue();
        }

        /**
         * Field 2 may arrive as a Long or a Double. Anything else, including null, is treated as
         * the parent type, which makes getType use field 0.
         */
        private long getFromEntity(AppField[] arrayOfField)
        {
            Object value = arrayOfField[2].getValue();
            if(value instanceof Long)
                return ((Long)value).longValue();
            else
            if(value instanceof Double)
                return ((Double)value).longValue();
            else
                return getParentEntity();
        }

        // both ends of the relation are filled; subtracting the parent leaves the other end's entity id
        private long getToEntityId(AppField[] fields)
        {
            // Worked example: with fields 3 and 7 set and a parent type of 717488173L, the sum is
            // 717488173 + 724041768 = 1441529941, and subtracting the parent leaves 724041768L. If
            // only the parent's own group is set, the result is 0.
            long parent = getParentEntity();
            long entity = 0L;
            if(fields[3].getValue() != null)
                entity += 717488173L;
            if(fields[7].getValue() != null)
                entity += 724041768L;
            if(fields[11].getValue() != null)
                entity += 563019801L;
            if(fields[15].getValue() != null)
                entity += 743309320L;
            entity -= parent;
            return entity;
        }

        /**
         * An id of zero or below, such as 0 minus the parent when no group is set, gives a "not
         * found" text instead of an entity info lookup.
         */
        private String getToEntity(AppField[] fields)
        {
            long id = getToEntityId(fields);
            if(id > 0L)
                return AppObjectModel.getEntityInfo(new AppOID(id)).getText();
            else
                return (new StringBuilder()).append("entity id ").append(id).append(" not found").toString();
        }
    }

    /**
     * Asks for one relationship type, which is used for every record in a drop. getRelationType is
     * read only after open has returned OK.
     */
    private static class ChooseRelationTypeDialog extends AppDialog
    {


        /**
         * Created in createDialogArea, so it is null until the dialog area has been built.
         */
        private AppComboBoxField relationTypes;

        public ChooseRelationTypeDialog(Shell shell)
        {
            super(shell);
            setIcon("Relation");
            setResizable();
            setText(281478889996755L);
        }

        protected Point getMinimumSize()
        {
            return new Point(300, 100);
        }

        /**
         * The combo lists records of entity 77401L whose attribute 77346L is false, and a choice
         * is required. If the session role has a default template for entity 923336728L, the
         * template's value of attribute 923336769L is preselected; onFieldDragDrop writes that
         * same attribute.
         */
        protected Control createDialogArea(Composite parent)
        {
            Composite composite = new Composite(parent, 0);
            FormLayout formlayout = new FormLayout();
            composite.setLayout(formlayout);
            relationTypes = new AppComboBoxField(AppUIManager.getSession(),composite,0);
            relationTypes.setLabelText(923336714L/*Relationship Type:*/);
            relationTypes.setEntityInfo(AppObjectModel.getEntityInfo(new AppOID(77401L)));
            relationTypes.setRequired(true);
            AppWhere where=relationTypes.getWhere();
            where.putValue(1, new AppCriterium(77346L/*Invalid*/, new Boolean(false)));
            relationTypes.setWhere(where);
            // The combo's height comes from its preferred size, and it sits 5 pixels from the top,
            // 10 from the left edge and 20 from the right edge.
            Point point = relationTypes.computeSize(-1, -1);
            FormData formdata1 = new FormData();
            formdata1.top = new FormAttachment(0, 5);
            formdata1.left = new FormAttachment(0, 10);
            formdata1.right = new FormAttachment(100, -20);
            formdata1.height = point.y;
            relationTypes.setLayoutData(formdata1);
            AppOID appoid=AppUIManager.getSession().getRoleInfo().getDefaultTemplate(AppObjectModel.getEntityInfo(new AppOID(923336728L)));
            if(appoid!=null)
            {
            Object RelationshipTypeval=AppTemplates.getTemplate(appoid).getValue(923336769L);
            relationTypes.setValue(RelationshipTypeval);
            }
            return super.createDialogArea(parent);
        }

        public AppOID getRelationType()
        {
            return relationTypes.getValueAsOID();
        }
    }

}
