/*
 * Shows one form page as a vertical stack of Field controls inside a vertically scrolling area and
 * lets the user reorder or add them by drag and drop. The fields list is the shared model:
 * RowLayout reads it to place controls, getInsertionIndex maps a pointer position onto it, and
 * getAttributeInfos exports it in the same order. A drop inserts a new Field at the geometric
 * index, while dragEnter adds a placeholder Field that dragLeave removes. Each real field is also
 * a drag source and carries a context menu for removal and renaming; every change marks the owning
 * designer dirty.
 */
package com.hp.ifc.ui.cpl.ald;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.forms.AppPageAttributeInfo;
import com.hp.ifc.rep.forms.AppPageInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.fld.AppAbstractDataField;
import com.hp.ifc.ui.util.MethodInvocationAction;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEffect;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * UI frontend for a form page.
 */
public class FormPage extends Composite 
{
    /**
     * Owner that is told through setDirty(true) whenever fields are added, removed or renamed.
     */
    private final FormDesigner designer;
    /**
     * Vertical scroller whose minimum size is recomputed in newField after every insertion.
     */
    private final ScrolledComposite page;
    /**
     * Parent of every Field control, laid out by RowLayout and registered as the drop target.
     */
    private final Composite container;      
    /**
     * Order here is both the on-screen order and the export order, so list indices and display
     * positions must stay in step.
     */
    private final List<Field> fields = new ArrayList<Field>();
    /**
     * Placeholder field shown while a drag hovers over the page; null when no drag is in progress.
     */
    private       Field insertIndicator;
    private       String name;
    
    public FormPage(
        FormDesigner parent, Composite composite, 
        final AppEntityInfo entityInfo, AppPageInfo pi)
    {
        super(composite, 0);
        designer = parent;
        name = pi.toString();
        setLayout(new FillLayout());
        
        page = new ScrolledComposite(this, SWT.V_SCROLL);
        page.setExpandVertical(true);
        page.setExpandHorizontal(true);
        page.getVerticalBar().setMaximum(100);
        page.getVerticalBar().setPageIncrement(30);
        page.getVerticalBar().setIncrement(10);
        
        container = new Composite(page, SWT.NONE);
        // RowLayout reads the enclosing fields list directly instead of the container's children,
        // so only controls added through newField are positioned.
        container.setLayout(new RowLayout());
        page.setContent(container);
        
        // A null attribute array leaves the page empty; otherwise field i is appended at index i,
        // keeping the stored order.
        AppPageAttributeInfo[] pais = pi.getAttributes();
        for (int i=0; pais != null && i<pais.length; i++)
        {
            // Layout is suppressed per field and done once after the loop.
            newField (entityInfo, pais[i], i, false);
        }
        
        container.layout(true);
        
        // Accepts copy and move drops whose data comes through AttributeInfoTransfer.
        DropTarget target = new DropTarget(container, DND.DROP_COPY | DND.DROP_MOVE);
        target.setTransfer(new Transfer[] {AttributeInfoTransfer.getInstance()});
        target.addDropListener(new DropTargetAdapter () 
        {
            public void drop(DropTargetEvent event) 
            {
                // With no transferred data the drop is refused by setting DROP_NONE, so the source
                // side sees no move.
                if (event.data != null) 
                {
                    // The insertion index is defined by the geometric
                    // arrangement of fields
                    //
                    int idx = getInsertionIndex(event.x, event.y);
                    // The dropped attribute info becomes a new Field at the computed index.
                    newField (entityInfo, (AppPageAttributeInfo)event.data, idx, true);
                    designer.setDirty(true);
                }
                else event.detail = DND.DROP_NONE;
            }
        });
        target.setDropTargetEffect(new DropTargetEffect(container)
        {
            public void dragEnter(DropTargetEvent event)
            {
                // The placeholder has no entity or attribute info, so newField gives it neither a
                // drag source nor a context menu.
                int idx = getInsertionIndex(event.x, event.y);
                insertIndicator = newField (null, null, idx, true);
            }
            
            public void dragLeave(DropTargetEvent event)
            {
                if (insertIndicator != null)
                {
                    removeField (insertIndicator);
                    insertIndicator = null;
                }
            }
        });
    }

    /**
     * Returns the insertion index for a field that is dropped
     * at the specified position. The index is calculated geometrically.
     */
    private int getInsertionIndex(int x, int y)
    {
        int insertIndex = fields.size();
        // Drop events carry display coordinates, so they are converted into the container's space
        // before comparing with field bounds.
        Point local = container.toControl (x, y);
        for (int i = 0; i<fields.size(); i++)
        {
            // Picks the first field whose top edge lies below the pointer. Example: field tops at
            // 6, 40 and 74 with the pointer at local y 50 gives index 2; a pointer below every top
            // keeps the default of fields.size(), appending.
            int yTest = ((Control)fields.get (i)).getBounds().y;
            if (yTest > local.y)
            {
                insertIndex = i;
                break;
            }
        }
        return insertIndex;
    }
    
    /**
     * Called from removal field menu.
     */
    private void removeField (Field field)
    {
        // The widget is disposed and also dropped from the list; keeping it in fields would let
        // RowLayout touch a disposed control.
        field.dispose();
        fields.remove (field);
        // The context menu action reaches this method by the name "removeField" with a Field
        // parameter, so renaming or changing its signature breaks that menu entry.
        designer.setDirty (true);
        layout (true, true);
    }
    
    /**
     * Called from rename field menu.
     */
    private void renameField (Field field)
    {
        // Attribute-backed fields get their display label edited through a data window; other
        // fields get a plain title dialog.
        AppPageAttributeInfo pai = field.getAttributeInfo();
        if (pai.getAttributeInfo() != null)
        {
            AppOID labelID = pai.getAttributeInfo().getLabelID();
            // The second search criterion compares against an id built from the session locale.
            AppOID defaultLabelID = new AppOID (AppUIManager.getSession().getLocale());
            AppEntityHome home = AppUIManager.getSession().
                getEntityHome(73949L);
            
            // Find the System label (given the display label starting point)
            //
            AppWhere where = new AppWhere();
            where.putValue (1, new AppCriterium (
                281478465716323L, labelID));
            where.putValue (1, new AppCriterium (
                281478465716321L, defaultLabelID));
            // Looks up the system label entity that matches both the attribute's label id and the
            // locale id.
            AppOID[] id = home.find (new AppAttributeSelection(), where).getIdList();
            // Zero or several matches end the rename silently.
            if (id == null || id.length != 1)
                return;
            
            // Invoke property editor for display label (not system label)
            //
            IAppDataWindow dw = AppUIManager.createDataWindow (getShell(), home.getEntityInfo());
            // If the window cannot open the entity, it is closed and nothing changes.
            if (!dw.open (home.open (id[0], dw.getAttributeSelection()), false))
                dw.close();
            else if (0 == dw.show() && dw.isSaved() && dw.getEntity() != null)
            {
                // The label text is read from the saved entity and shown on the field's drag
                // delegate.
                String labelTxt = dw.getEntity().getValueAsString (281478465716320L);
                ((AppAbstractDataField)field.getDragDelegate()).setLabelText (labelTxt);
                designer.setDirty (true);
            }    
        }
        else if (pai.getAttributeType() != 0 &&
                 pai.getAttributeType() != 3)
        {
            // Attribute types 0 and 3 fall through both branches, so the menu entry does nothing
            // for them.
            FormDesigner.NameDialog dlg = new FormDesigner.NameDialog (
                field.getShell(), pai.getTitle(), false, false, false);
            if (dlg.open() == Window.OK)
            {
                pai.setTitle (dlg.getName());
                // Group box tops and insertion markers display pai.toString() rather than the bare
                // title.
                if (pai.isGroupBoxTop() || pai.isInsertionMarker())
                {
                   ((AppAbstractDataField)field.getDragDelegate()).setLabelText (
                        pai.toString());
                }
                else
                {
                   ((AppAbstractDataField)field.getDragDelegate()).setLabelText (
                        pai.getTitle());
                }
                designer.setDirty (true);
            }
        }
    }
        
    
    /**
     * Creates a new field for the form page.
     */
    private Field newField (final AppEntityInfo ei, final AppPageAttributeInfo pai, 
                            int idx, boolean layout)
    {
        // idx must lie between 0 and fields.size(); List.add throws IndexOutOfBoundsException
        // otherwise.
        final Field field = new Field(container, ei, pai);
        fields.add (idx, field);
        
        if (pai != null) // Allow to drag for all fields except insertion indicator
        {
            DragSource source = new DragSource (field.getDragDelegate(), DND.DROP_COPY | DND.DROP_MOVE);
            source.setTransfer(new Transfer[] {AttributeInfoTransfer.getInstance()});
            source.addDragListener(new DragSourceListener() 
            {
                public void dragFinished(DragSourceEvent event) 
                {
                    // After a move to another spot, the drop side has already inserted a new
                    // Field, so removing this one completes the move; a copy leaves it in place.
                    if (event.detail == DND.DROP_MOVE)
                    {
                        removeField (field);
                        designer.setDirty(true);
                    }
                }
                public void dragSetData(DragSourceEvent event) 
                {
                    // Hands the field's own attribute info object to the transfer.
                    event.data = pai;
                }
                public void dragStart(DragSourceEvent event) 
                {
                }
            });
            
            // Build the context menu
            MenuManager mm = new MenuManager ("#Popup");
            
            Action action;
            // The action invokes removeField by name with this field as its only argument.
            action = new MethodInvocationAction (this, "removeField", 
                new Class[] { Field.class }, new Object[] { field });
            action.setText (AppUIManager.getLabelProvider().getLabelText(
                1000037L));
            mm.add (action);
            
            // Group box bottoms get no rename entry; every other field gets one.
            if (pai == null || !pai.isGroupBoxBottom())
            {
                action = new MethodInvocationAction (this, "renameField", 
                    new Class[] { Field.class }, new Object[] { field });
                action.setText (AppUIManager.getLabelProvider().getLabelText(
                    1000042L));
                mm.add (action);
            }
            
            field.setMenu (mm.createContextMenu(field));
        }
        
        // Recomputing the minimum size after each insertion lets the scroller reach every field,
        // including the placeholder.
        page.setMinSize (container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        
        // The constructor passes false and lays out once after loading; drag and drop pass true to
        // refresh right away.
        if (layout)
            layout (true, true);
        return field;
    }
    
    /**
     * Returns the page name.
     */
    public String getPageName()
    {
        return name;
    }
    
    /**
     * Sets the page name.
     */
    public void setPageName (String name)
    {
        this.name = name;
    }
    
    /**
     * Gathers the attribute info from the page layout.
     */
    public AppPageAttributeInfo[] getAttributeInfos()
    {
        // Entries follow the fields list, so the exported order is the on-screen order.
        List<AppPageAttributeInfo> pais = new ArrayList<AppPageAttributeInfo>();         
        for(Field field : fields)
        {
            pais.add (field.getAttributeInfo());
        }
        
        return pais.toArray (new AppPageAttributeInfo[pais.size()]);
    }
    
    /**
     * Gets the current page layout as AppPageInfo.
     */
    public AppPageInfo getPageInfo()
    {
        // Builds a fresh page info from the current name and field order; the first argument is
        // left null.
        return new AppPageInfo (null, getPageName(), getAttributeInfos());
    }
    
    /**
     * Simple row layout.
     */
    private class RowLayout extends Layout
    {
        /**
         * marginWidth and marginHeight count twice in the totals but only once in the starting
         * offset.
         */
        public int marginLeft = 3;
        public int marginTop = 6;
        public int marginRight = 3;
        public int marginBottom = 3;
        public int marginWidth = 0;
        public int marginHeight = 0;
        public int spacing = 6;
        
        /**
         * Passing false as the second argument makes layout measure only, without moving any
         * control.
         */
        protected Point computeSize (Composite composite, int wHint, int hHint, boolean flushCache)
        {
            Point size = layout(composite, false, wHint, flushCache);
            if (hHint != SWT.DEFAULT)
                size.x = hHint;
            if (wHint != SWT.DEFAULT)
                size.y = wHint;
            return size;
        }
        
        protected void layout (Composite composite, boolean flushCache)
        {
            // Passing true selects the placing pass; the height passed as the hint is not read by
            // the body.
            layout (composite, true, composite.getClientArea().height, flushCache);
        }
        
        Point layout (Composite composite, boolean flushCache, int wHint, boolean flushAll)
        {
            // With the defaults the margins alone give a width of 6 and a height of 9.
            int totalWidth = marginLeft + marginWidth*2 + marginRight;
            int totalHeight = marginTop + marginHeight*2 + marginBottom;
            
            // An empty page reports just its margins.
            if (fields.size() == 0)
            {
                return new Point (totalWidth, totalHeight);
            }
            
            Rectangle clientArea = composite.getClientArea();

            // Compute the preferred height of the rows
            //
            for (int i=0; i<fields.size(); i++)
            {
                Control control = (Control)fields.get(i);
                // Sums preferred heights plus spacing between neighbours. Example: three fields of
                // height 20 give 9 + 60 + 12 = 81.
                totalHeight += control.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushAll).y;
                if (i > 0) totalHeight += spacing;
            }
            
            if (!flushCache) 
            {
                // The total preferred size
                //
                if (totalHeight < clientArea.height) totalHeight = clientArea.height;
                return new Point (totalWidth, totalHeight);
            }

            // Placement starts at (3, 6) with the default margins.
            int x = marginLeft + marginWidth;
            int y = marginTop + marginHeight;
            Rectangle bounds = new Rectangle (x, y, 0, 0);
            
            // Place the fields below each other using the client width
            //
            for(int i=0; i<fields.size(); i++)
            {
                Control control = (Control)fields.get(i);
                Point size = control.computeSize (-1, -1, flushAll);
                // Every field is stretched to the client width minus the horizontal margins; a
                // client width of 300 gives 294.
                bounds.width = clientArea.width - totalWidth;
                bounds.height = size.y;
                // A field crossing the bottom limit is shortened to fit. Example: client height 70
                // gives a limit of 67; fields of height 20 start at 6, 32 and 58, and the third is
                // cut to 9.
                if (bounds.y + bounds.height > clientArea.height - marginBottom - marginHeight)
                    bounds.height = clientArea.height - marginBottom - marginHeight - bounds.y;
                control.setBounds (bounds);
                bounds.y += bounds.height + spacing; 
            }
            
            // Reports the full client width together with the summed height from the measuring
            // loop.
            return new Point (clientArea.width, totalHeight);
        }
    }
}
