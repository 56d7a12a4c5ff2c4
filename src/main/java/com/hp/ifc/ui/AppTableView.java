/*
 * Shows an entity set's records in a grid that is either a flat table or a grouped tree, driven by
 * a table view info listing fields, sort keys, groups, fonts, colours and conditional formats.
 * Giving a view info to setViewInfo runs preLoadAutoFormat, which picks the table or the tree
 * control by whether groups exist, builds the columns, applies grouping and sort keys, and
 * installs a TableViewFormatProvider. After data loads, buildGridRecordSet stamps each row with
 * the colour and font of its first matching format condition, and postLoadAutoFormat expands or
 * collapses groups and arranges columns. User actions such as column resizing, header sorting or
 * the customizer dialogs write back into the shared view info and call viewChanged. Keys typed in
 * the flat table are collected into a search string that a delayed UI job uses to move to a
 * matching row, and TableViewDialog edits a view's fonts, row colours, grid lines and auto-resize
 * against a small preview grid.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppFormatInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppProjectViewInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.AbstractColumn;
import com.hp.ifc.ui.widgets.grid.AbstractFormatProvider;
import com.hp.ifc.ui.widgets.grid.GridTableViewer;
import com.hp.ifc.ui.widgets.grid.GridTreeViewer;
import com.hp.ifc.ui.widgets.grid.IGridViewer;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.WorkbenchJob;

/** This class is used to display data in a table format container**/
public class AppTableView extends AppGridView implements IAppDataViewer,
                                                         IAppChooserViewer,
                                                         IExpandableDataView {
  /**
   * Built fresh by preLoadAutoFormat from the current table view info; while it is still null,
   * buildGridRecordSet returns rows exactly as the base built them.
   */
  private TableViewFormatProvider formatProvider;
  /**
   * UI-thread job that passes the collected search key to moveToString and then empties it; each
   * key press reschedules it, so it fires only after typing pauses.
   */
  private Job lazyJob;
  /**
   * Characters typed in the flat table since the lazy job last ran; an empty string means no
   * search is pending.
   */
  private String searchKey = "";

  /** Constructor **/
  public AppTableView(Composite parent) {
    // Defaults to multi-selection.
    this(parent, true);
  }
  
  public AppTableView(Composite parent,int style) {
    // Multi-selection is on only when the SWT.MULTI bit is set in style, e.g. SWT.MULTI |
    // SWT.BORDER gives true and SWT.SINGLE gives false.
    this(parent, (style & SWT.MULTI) != 0);
  }
  
  public AppTableView(Composite parent, boolean multi) {
    super(parent, multi);
    // Created before the key listener below, which cancels and reschedules it on every key.
    lazyJob = new WorkbenchJob("lazy job") {
        public IStatus runInUIThread(IProgressMonitor monitor) {
          moveToString(searchKey);
          searchKey = "";
          return Status.OK_STATUS;
        }
      };
    this.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent event) {
          if (gCtrl instanceof GridTableViewer) {
            // Cancelling and then scheduling 250 ms ahead on each key means quickly typed keys are
            // searched once, after the last one; e.g. typing a then b within 250 ms searches for
            // "ab".
            lazyJob.cancel();
            lazyJob.schedule(250);
            // Carriage return, the delete character 0x7f and events with no character, such as
            // arrow or modifier keys, are not added to the key, but they still restart the delay.
            if ((event.character != SWT.CR) && (event.character != 0x7f) && (event.character != 0)) {
              char chars[] = {event.character};
              String s = new String(chars);
              searchKey = searchKey + s;
            }
          } else {
            // In tree mode typing does not search, so any collected key is discarded.
            if (!searchKey.equalsIgnoreCase("")) {
              searchKey = "";
            }
          }
        }
      });
    
  }
  
  /**
   * Opens the view customizer only when the data view manager allows customizing this view; on OK
   * the edited info replaces the current one and the data reloads. setViewInfo(null) comes first
   * because setViewInfo returns at once when Utils.equals reports the new info equal to the
   * current one, which would skip the rebuild. Redraw is suspended during the rebuild, and it is
   * restored together with the wait cursor in the finally block even if reload throws.
   */
  public final void customize() {
    if (AppUIManager.getDataViewManager().customizeViewAllowed(getViewInfo())) {
      AppDataViewCustomizer custView = new AppDataViewCustomizer(getShell());
      custView.setModifyFilterAllowed(!this.getIgnoreFilter());
      custView.setViewInfo(getViewInfo());
      // Only OK counts as an update; on cancel the view is left as it is.
      boolean updated = custView.show() == Window.OK;
      if (updated) {
        try {
          AppCursor.openWaitCursor(this);
          IAppViewInfo viewInfo = custView.getViewInfo();
          if (null != this.gCtrl) {
            this.gCtrl.getControl().setRedraw(false);
          }
          // Captured before the reset so the same filter attribute and value can be applied to the
          // new info after it is set.
          AppOID fid = super.getFilteredAttributeID();
          Object fv = super.getFilteredAttributeValue();
          setViewInfo(null);
          setViewInfo(viewInfo);
          if (fid != null) {
            setFilter(fid, fv);
          }
          reload();
        }
        finally {
          if (null != this.gCtrl) {
            this.gCtrl.getControl().setRedraw(true);
          }
          AppCursor.closeWaitCursor(this);
        }
      }
      // Runs whenever customizing was allowed, whether the dialog was confirmed or cancelled.
      viewChanged();
    }
  }

  /**
   * The same customize flow for another data viewer hosted by a card view: the dialog and wait
   * cursor use the card view's shell and its filter flag, and the viewer's info is reset to null
   * before the edited one so setViewInfo does not skip it. Unlike the instance method it does not
   * check customizeViewAllowed, keep the filter, suspend redraw or call viewChanged.
   */
  static final void customize(IAppDataViewer glist, AppCardView av) {
    AppDataViewCustomizer custView = new AppDataViewCustomizer(av.getShell());
    custView.setModifyFilterAllowed(!av.getIgnoreFilter());
    custView.setViewInfo(glist.getViewInfo());
    boolean updated = custView.show() == Window.OK;
    if (updated) {
      try {
        AppCursor.openWaitCursor(av.getShell());
        IAppViewInfo viewInfo = custView.getViewInfo();
        glist.setViewInfo(null);
        glist.setViewInfo(viewInfo);
        glist.reload();
      }
      finally {
        AppCursor.closeWaitCursor(av.getShell());
      }
    }
  }

  /** Indicate that the view information is changed.
  **/
  private void viewChanged() {
    // Listeners are notified first, then the current info is handed to the data view manager to
    // register as a user view.
    fireViewChange();

    AppUIManager.getDataViewManager().registerUserView(info);
  }

  /**
   * respond to column resize
   * @param e Event
   */
  protected void onColResize(Event e) {
    // Finds the user column whose column item is the resized one carried in e.data, compared by
    // identity, and stores the new width in its field info as the grid width times 14, e.g. a
    // column 100 wide is stored as 1400. Only resizable, visible GridViewColumn columns are
    // checked. Any exception during the scan is swallowed, and then viewChanged is not reached.
    if (getViewInfo() == null || getGridViewer() == null)
      return;
    try {
      IGridViewer gc = getGridViewer();
      Object colItem = e.data;
      for (IColumn col : gc.getUserColumns()) { 
        if (col.isResizable() && col.isVisible() && col instanceof GridViewColumn) {
          Object item = gc.getColumnItem(col);
	  if (item != null && colItem == item) {
            AppFieldInfo fi = ((GridViewColumn)col).getColumnDataType().getFieldInfo();
            if (fi != null)
              fi.setWidth(gc.getColumnWidth(col) * 14);
          }
        }
      }
      viewChanged();
    }
    catch (Exception ex) {;}
  }
  
  /**
   * Replaces all of the view's sort keys with one key on the clicked column's field, using the
   * column's current order value. Nothing happens when no view is set, when the event data is not
   * a GridViewColumn or when the column has no field info.
   */
  protected void columnHeaderSelection(Event e) {
    if (getViewInfo() == null)
      return;
    Object colItem = e.data;
    if (colItem instanceof GridViewColumn) {
      AppFieldInfo fi = ((GridViewColumn)colItem).getColumnDataType().
          getFieldInfo();
      if (fi != null) {
        getViewInfo().setSortKeys(new AppOrderInfo[] {new AppOrderInfo(fi,
            ( (GridViewColumn) colItem).getOrder().getValue(),
            0)
        });
        viewChanged();
      }
    }
  }
  
  /**
   * With no view info, a pending pre-format and an entity set, the base formatting runs. With a
   * view info and a pending pre-format, the grid is rebuilt from the info in this order: choose
   * the control, raise it in the stack layout, set auto-resize and grid lines, add columns, clear
   * the flag, set up tree groups, then sort keys and format conditions. Synchronized on this view,
   * so concurrent calls run one at a time.
   */
  protected synchronized void preLoadAutoFormat() {
    try {
      // Redraw is suspended while columns are rebuilt and restored in the finally block, as is the
      // wait cursor.
      if (gCtrl != null) {
        gCtrl.getControl().setRedraw(false);
      }
      AppCursor.openWaitCursor(this);
      if (info == null && getPreAutoFormat() && getEntitySet() != null)
          super.preLoadAutoFormat();
      
      else if (info != null && getPreAutoFormat()) {
        clearPreLoadAutoFormat();
  
        // Must run before the layout and column calls below, since all of them act on the control
        // it selects.
        setCurrentControl();
        ((StackLayout)getLayout()).topControl = gCtrl.getControl();
        layout();
  
        // A non-zero grid-line value turns lines on; the dialog stores -1 for lines and 0 for
        // none. setViewInfo only ever stores AppTableViewInfo instances, so the casts here hold
        // for any stored info.
        if (info instanceof AppTableViewInfo)
          ( (IGridViewer) gCtrl).setColumnAutoResize( ( (AppTableViewInfo) info).
              getColumnAutoResize());
        ( (IGridViewer) gCtrl).setGridLine( ( (AppTableViewInfo) info).
                                           getGridLines() != 0);
        // The columns must exist before the group columns and sort keys below refer to them by
        // index.
        setFields(info);
        // Cleared so later calls do not rebuild again until setViewInfo raises the flag.
        setPreAutoFormat(false);
        //create group column if needed
        if (gCtrl instanceof GridTreeViewer) {
          // Each group's attribute is mapped to a tree column index and its sort-order name to an
          // IColumn.Order; only indexes from 0 up to the tree's column count are used, and a
          // failed lookup is logged instead of stopping the loop.
          AppOrderInfo[] gis = info.getGroups();
          ((GridTreeViewer)gCtrl).clearCategoryColumns();
          int[] glist = new int[gis.length];
          IColumn.Order[] orderValues = new IColumn.Order[gis.length];
          int ccount = ((GridTreeViewer)gCtrl).getTree().getColumnCount();
          for (int i=0; i<gis.length; i++){
            short col = getIColumnIndexForAttribute(gis[i].getFieldInfo().getAttribute());
            if (col != -1 && col <= ccount ) { // column::-1 means not visible
              try {
                glist[i] = col;
                orderValues[i] = IColumn.Order.valueOf(gis[i].getSortOrder());
              } catch (Throwable ex) {
                AppLog.log(ex);
              }
            }
          }
          ((GridTreeViewer)gCtrl).setCategoryColumns(glist, orderValues);
        }
  
        // A new format provider is created for each rebuild and passed to
        // ViewUtils.setFmtConditions along with the view info.
        ViewUtils.setSortKeys(this, this.info);
        formatProvider = new TableViewFormatProvider((AppTableViewInfo)info);
        ((IGridViewer)gCtrl).setFormatProvider(formatProvider);
        ViewUtils.setFmtConditions(this, this.info, formatProvider);
      }
    }
    finally {
      AppCursor.closeWaitCursor(this);
      if (gCtrl != null) {
        gCtrl.getControl().setRedraw(true);
      }
    }
  }
  /**
   * Uses the flat table when the view has no groups (a null or empty array) and the tree
   * otherwise; info must not be null here.
   */
  protected void setCurrentControl(){
    AppOrderInfo[] gis = info.getGroups();
    if ( (gis == null || gis.length <= 0)) {
      gCtrl = gtableViewer;
    }
    else {
      gCtrl = gtreeViewer;
    }
  }
  
  /**
   * After the base has built one GridRecordSet per row, each row's colour and font come from the
   * first format condition it matches: a match sets the condition's colour and the view's row font
   * with the condition's bold, italic, underline and strike-through flags, fetched through the
   * shared font provider; no match clears the colour and uses the plain row font. Without a format
   * provider the rows are returned unchanged.
   */
  protected java.util.List<GridRecordSet> buildGridRecordSet(AppRecordset rset){
    java.util.List<GridRecordSet> list =  super.buildGridRecordSet(rset);
    if (formatProvider != null){
      int count = list.size();
      GridRecordSet grs;
      AppFormatInfo fi;
      for (int i=0;i<count;i++){
        grs = list.get(i);
        fi = formatProvider.evaluateCondition(grs);
        if (fi != null){
          grs.setForeColor(SWTUtils.toSWTColor(fi.getColor()));
          FontData fd = SWTUtils.newFontData(
              formatProvider.tinfo.getRowFont(),
              fi.getFontBold(),
              fi.getFontItalic(),
              fi.getFontUnderline(),
              fi.getFontStrikeThru());
          grs.setFont(AppUIManager.getFontProvider().getFont(fd));
        }
        else {
          grs.setForeColor(null);
          grs.setFont(formatProvider.rowFont);
        }
      }
    }
    return list;
  }

  /**
   * postLoadAutoFormat
   */
  protected void postLoadAutoFormat() {
    // The base post-formatting runs when there is no view info, post-formatting is pending and an
    // entity set exists; in every other case the view info's settings are applied. Default group
    // mode 0 expands all tree groups and any other value collapses them.
    if (info == null && getPostAutoFormat() && getEntitySet() != null) {
        super.postLoadAutoFormat();
    } else {
      setDefaultGroupMode(((AppTableViewInfo)info).getDefaultGroupMode());
      if (this.gCtrl instanceof GridTreeViewer) {
        if (getDefaultGroupMode() == 0) {
          ((GridTreeViewer)this.gCtrl).expandAll();
        } else {
          ((GridTreeViewer)this.gCtrl).collapseAll();
        }
      }
      IColumn[] cols = gCtrl.getUserColumns();
      for (int i = 0; i < cols.length; i++) {
        // The column's position i in the user-column array is the index passed to
        // setColumnAutoFit.
        if (((GridViewColumn) cols[i]).isAutoFit() && cols[i].isVisible()) {
          getGridViewer().setColumnAutoFit(i);
        }
      }
      // Arrange the columns with column resize handling switched off
      getGridViewer().setInColumnResize(false);
      getGridViewer().arrange();
      getGridViewer().setInColumnResize(true);
    }
  }

  /**
   * set the fields from the view info object
   * @param info IAppViewInfo
   */
  private void setFields(IAppViewInfo info) {
    // Builds one column per translated label of the view's attribute selection. Label positions
    // past the end of the field list get a new hidden field info for that attribute, which needs
    // an attribute entry for each such index. Visible columns are added first in order and hidden
    // ones after them, e.g. fields A (hidden), B and C give the column order B, C, A.
    AppAttributeSelection attribs = info.toAttributeSelection();
    AppOID[][] attributes = attribs.getAttribsSet();
    AppFieldInfo[] fields = info.getFields();
    String[] colLables = AppDictionary.getInstance().translateAttributeSelection(
        attribs);
    List<IColumn> hiddenFieldList = new ArrayList<IColumn>();
    for (int i = 0; i < colLables.length; i++) {
      AppFieldInfo fi;
      if (i < fields.length) {
        fi = fields[i];
      } else {
        fi = new AppFieldInfo(attributes[i]);
        fi.setVisible(false);
      }
      // A null field entry, or one lacking attributes or attribute info, produces no column.
      AppOID[] fieldAttributes = (null == fi) ? null : fi.getAttribute();
      AppAttributeInfo fieldAttributeInfo = (null == fi) ? null :fi.getAttributeInfo();  
      if (fieldAttributes != null && fieldAttributeInfo !=null) {
        IColumn col = formatColumn(colLables[i], info.getEntityInfo(), fi, attribs);
        if (col.isVisible())
          gCtrl.addColumns(col);
        else
          hiddenFieldList.add(col);
      } 
      
    }
    for(IColumn c:hiddenFieldList)
       gCtrl.addColumns(c);
  }
  
  /** Get the name of this view.
  * @return the name of this view
  **/
  public String getText() {
    // Null when no view is set; otherwise the entity's text, or the info's own toString when it
    // has no entity info.
    if (info == null)
      return null;
    AppEntityInfo eif = info.getEntityInfo();
    return eif == null ? info.toString() : eif.getText();
  }

  public IAppViewInfo getViewInfo() {
    return info;
  }

  public void setViewInfo(IAppViewInfo v) {
    setViewInfo(v, true);
  }

  /**
   * Returns at once when Utils.equals reports the new info equal to the current one. A filter
   * stored in the info is applied and forces single selection. With lazyLoad the columns are
   * rebuilt at once through preLoadAutoFormat; onBeforeRefresh passes false, so only the info and
   * filter change there. Null clears the info without touching the grid, and any other info type
   * throws.
   */
  public void setViewInfo(IAppViewInfo v, boolean lazyLoad) {
    if (Utils.equals(info, v))
      return;
    if (v instanceof AppTableViewInfo) {
      info = v;
      if (info.getFilteredAttributeID() != null) {
        setFilter(info.getFilteredAttributeID(),
                  info.getFilteredAttributeValue());
        setMultiSelect(false);
      }

      if (lazyLoad) {
        setPreAutoFormat(true);
        preLoadAutoFormat();
      }

    }
    else {
      if (v != null) {
        throw new RuntimeException("ViewInfo type not supported by this viewer");
      }
      info = null;
    }
  }
  
  /**
   * Only drops the view info; the columns and data already shown stay in place.
   */
  public final void clearAll() {
    info = null;
  }


  /**
   * format the fields for this view
   */
  protected void formatFields() {
    // The local info hides the field, which changes only through setViewInfo. The customizer for
    // type 7 is opened in non-system mode, and nothing happens if none exists. On OK the edited
    // info is applied with the same null-then-set reset used by customize, so it is not skipped as
    // equal, and the data reloads with redraw suspended; no wait cursor or viewChanged is used
    // here.
    IAppViewInfo info = getViewInfo();
    IAppViewCustomizer custViewFld = ViewUtils.getCustomizer(info,
        7, getShell());
    if (null == custViewFld)
      return;

    custViewFld.setViewInfo(info);
    custViewFld.setSysMode(false);
    boolean updated = custViewFld.showDialog() == Window.OK;
    if (updated) {
      info = custViewFld.getViewInfo();
      try {
        if (null != this.gCtrl) {
          this.gCtrl.getControl().setRedraw(false);
        }
        setViewInfo(null);
        setViewInfo(info);
        reload();
      }
      finally {
        if (null != this.gCtrl) {
          this.gCtrl.getControl().setRedraw(true);
        }
      }

    }

  }

  /**
   * Create the context menu.
   */
  protected MenuManager createContextMenu() {
    // Adds a format-fields action and a customize-view action to the base menu, each after its own
    // separator. Menu listeners recompute their enablement each time the menu is about to show:
    // formatting is off with no view or a project view, and customizing is off with no view or
    // when the data view manager disallows it.
    MenuManager contextMenu = super.createContextMenu();
    Separator sep = new Separator();
    contextMenu.add(sep);
    final IAction formatViewAction = DataViewerActionFactory.createFormatFieldsAction(this);
    contextMenu.add(formatViewAction);
    contextMenu.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager manager) {
        IAppViewInfo info = getViewInfo();
        formatViewAction.setEnabled(info != null &&
                                    ! (info instanceof AppProjectViewInfo));
      }
    });
    Separator sep1 = new Separator();
    contextMenu.add(sep1);
    final IAction custViewAction = DataViewerActionFactory.createCustomizeViewAction(this);
    contextMenu.add(custViewAction);
    contextMenu.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager manager) {
        IAppViewInfo info = getViewInfo();
        custViewAction.setEnabled(info != null &&
                                  AppUIManager.getDataViewManager().
                                  customizeViewAllowed(info));
      }
    });

    return contextMenu;
  }
  
  /**
   * Turns off opening items by double click and by Enter, for use as a search result list.
   */
  public void setSearchView() {
    setDoubleClick(false);
    setOpenOnKeyEnter(false);
  }

  // ---------------- IAppChooserViewer implementation ----------------
  public void addItemSelectionListener(ISelectionChangedListener listener) {
    this.addSelectionChangedListener(listener);
  }

  public void clear() {

  }

  /**
   * Number of entities in the assigned set, or 0 when no set is assigned.
   */
  public int getItemCount() {
    if (getEntitySet() != null) {
      return getEntitySet().getEntityCount();
    }
    return 0;
  }

  /** Set the search results
   * @param ss entity set to show
   * @param view view info to be used
   */
  public void setEntitySet(IAppEntitySet ss, IAppViewInfo view) {
    // The view info is set first so the grid is built from it before the entity set is assigned.
    setViewInfo(view);
    setEntitySet(ss);
  }

  /**
   * Runs the query on the calling thread through home.find with the view's attribute selection and
   * this viewer's where clause, then queues setting the view and entity set on the display thread
   * and returns the recordset's row count right away. It returns 0 when find yields null. Both
   * controls are disabled here and are not re-enabled by this method.
   */
  public int findAsync(Object obj, Control control0, Control control1,
                       IAppViewInfo view, AppEntityHome home) {
    final IAppEntitySet rsData = home.find(view.toAttributeSelection(),
                                           getWhere());
    if (rsData == null || !Thread.currentThread().isAlive()) {
      return 0;
    }
    final IAppViewInfo vi = view;
    // Holding obj's monitor serialises this block with other code that locks the same object.
    synchronized (obj) {
      control0.setEnabled(false);
      control1.setEnabled(false);
      Thread t = new Thread(new Runnable() {
        public void run() {
          setViewInfo(vi);
          setEntitySet(rsData);
        }
      });
      getDisplay().asyncExec(t);
      return rsData.getRecordset().getRecordCount();
    }
  }

  public void removeItemSelectionListener(ISelectionChangedListener listener) {
    ( (IGridViewer) gCtrl).removeSelectionChangedListener(listener);
  }

  /**
   * Before a refresh, the view definition is fetched again by ID from the data view manager, and
   * the current one is kept when the manager has none. info is nulled first so the equality check
   * in setViewInfo cannot skip it, and lazyLoad false leaves the columns as they are.
   */
  protected void onBeforeRefresh() {
    super.onBeforeRefresh();
    if (null != getViewInfo()) {
      IAppViewInfo viewInfo = AppUIManager.getDataViewManager().getView(
          getViewInfo().getID());
      viewInfo = (null == viewInfo) ? getViewInfo() : viewInfo;
      info = null;
      setViewInfo(viewInfo, false);
    }
  }

  /**
   * Has no effect in flat-table mode; the same holds for expand.
   */
  public void collapse() {
    if (gCtrl instanceof GridTreeViewer) {
      ( (GridTreeViewer) gCtrl).collapseAll();
    }

  }

  public void expand() {
    if (gCtrl instanceof GridTreeViewer) {
      ( (GridTreeViewer) gCtrl).expandAll();
    }
  }
  
  /**
   * Groups exist exactly when the tree control is current, which setCurrentControl selects only
   * for views with groups.
   */
  public boolean hasGroups() {
    if (gCtrl instanceof GridTreeViewer) 
      return true;
    return false;
  }

  
  /**
   * Maps customizer type 6 to TableViewDialog and leaves every other type to the base mapping.
   */
  public static class  CustomizerInfo extends IAppViewCustomizer.CustomizerInfo{
  public Class getCustomizer(int type){
    switch(type){
      case 6:
        return TableViewDialog.class;
    }
    return super.getCustomizer(type);
    }
  }
  
  
  /**
   * Edits a table view info in place: each widget handler writes straight into oViewInfo as the
   * user changes it, not on OK, and refreshes the preview, so setViewInfo must be called before
   * the dialog opens.
   */
  static public class TableViewDialog extends AppDialog implements IAppViewCustomizer {

    private AppFontCustomizer fcHeaderFont;
    private AppFontCustomizer fcRowFont;
    private AppColorCustomizer ccOddColor;
    private AppColorCustomizer ccEvenColor;
    private AppTableViewInfo oViewInfo;
    private AppPropertyGroup cbUseOddEvenColors;

    private Combo cbGridLines;
    private boolean sysMode;
    private GridTreeViewer preview;
    /**
     * Four rows of two strings shown in the preview; each row is a String[] that SampleColumn
     * reads by index.
     */
    private String[][] sampleData;
    private Button cbColAutoResize;

    /**
     *
     * @param parent Shell
     */
    public TableViewDialog(Shell parent) {
      super(parent);
      setHelpContextID(31);
      String title = AppUIManager.getCaptionText(1000077L, false);
      setText(title);
      setResizable();
    }

    public void dispose() {
      //nothing to do
    }
    
    public IAppViewInfo getViewInfo() {
      return oViewInfo;
    }

    public void setSysMode(boolean mode) {
      sysMode = mode;
    }

    public void setViewInfo(IAppViewInfo vi) {
      this.oViewInfo = (AppTableViewInfo) vi;
    }

    public int showDialog() {
      return super.open();
    }

    /**
     * createDialogArea
     *
     * @param panelParent Composite
     * @return Control
     */
    protected Control createDialogArea(Composite panelParent) {
      // Lays the widgets out with FormLayout in two columns: on the left the separators, font
      // customizers, odd/even colour group and grid-line combo, each stopping 5 pixels short of
      // the preview tree; on the right the preview and the auto-resize checkbox. init runs last
      // because it fills the widgets from oViewInfo.
      Composite panel = (Composite) super.createDialogArea(panelParent);

      // main pane layout
      FormLayout panelLayout = new FormLayout();
      panelLayout.marginHeight = 10;
      panelLayout.marginWidth = 10;

      panel.setLayout(panelLayout);

      AppSeparator sp = new AppSeparator(AppUIManager.getSession(), panel, 16388);
      sp.setLabelText(1000013L);
      fcHeaderFont = new AppFontCustomizer(panel,SWT.NONE);
      fcHeaderFont.addOnFontChanged(new ChangeListener() {
        public void valueChanged(javax.swing.event.ChangeEvent ce) {
          headerFontChanged();
        }

      });

      AppSeparator sp1 = new AppSeparator(AppUIManager.getSession(), panel, 16388);
      sp1.setLabelText(1000014L);
      fcRowFont = new AppFontCustomizer(panel,SWT.NONE);
      fcRowFont.addOnFontChanged(new ChangeListener() {
        public void valueChanged(javax.swing.event.ChangeEvent ce) {
          rowFontChanged();
        }

      });
      cbUseOddEvenColors = new AppPropertyGroup(panel, SWT.CHECK,
                                                     AppUIManager.
                                                     getLabelText(1000017L),
                                                     null);

      cbUseOddEvenColors.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent se) {
          useOddEvenColorsCheckedChanged();
        }

      });
      // The same FormLayout object also lays out the colour group's inner panel, so that panel
      // gets the same 10-pixel margins.
      cbUseOddEvenColors.getControlPanel().setLayout(panelLayout);
      Label lblUseOddEvenColors = new Label( cbUseOddEvenColors.getControlPanel(), SWT.LEFT);
      lblUseOddEvenColors.setText(AppUIManager.getLabelText(1000015L) + ":");
      ccOddColor = new AppColorCustomizer( cbUseOddEvenColors.getControlPanel());
      ccOddColor.addOnColorChanged(new ChangeListener() {
        public void valueChanged(javax.swing.event.ChangeEvent ce) {
          oddColorChanged();
        }

      });
      Label lblUseEvenColors = new Label( cbUseOddEvenColors.getControlPanel(), SWT.LEFT);
      lblUseEvenColors.setText(AppUIManager.getLabelText(1000016L) + ":");
      ccEvenColor = new AppColorCustomizer( cbUseOddEvenColors.getControlPanel());
      ccEvenColor.addOnColorChanged(new ChangeListener() {
        public void valueChanged(javax.swing.event.ChangeEvent ce) {
          evenColorChanged();
        }

      });

      AppSeparator sp2 = new AppSeparator(AppUIManager.getSession(), panel, 16388);
      sp2.setLabelText(476381255L);
      Label lblGridLineStyle = new Label(panel, SWT.LEFT);
      lblGridLineStyle.setText(AppUIManager.getLabelText(281479002324993L) + ":");
      cbGridLines = new Combo(panel, SWT.READ_ONLY);
      cbGridLines.add(AppUtilities.toCaptionWithoutAmpersand(
          AppUIManager.getLabelText(2806120538L)));
      cbGridLines.add(AppUtilities.toCaptionWithoutAmpersand(
          AppUIManager.getLabelText(281479002324999L)));
      cbGridLines.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent se) {
          gridLineStyleSelectedIndexChanged();
        }

      });

      AppSeparator sp3 = new AppSeparator(AppUIManager.getSession(), panel, 16388);
      sp3.setLabelText(1000090L);

      // preview table
      SampleColumn col1 = new SampleColumn(AppUIManager.getLabelText(
          1000043L),0);
      SampleColumn col2 = new SampleColumn(AppUIManager.getLabelText(
          1000045L),1);
      preview = new GridTreeViewer(panel);
      preview.addColumns(col1,col2);
      
      AppSeparator sp4 = new AppSeparator(AppUIManager.getSession(), panel, 16388);
      sp4.setLabelText(1000077L);

      cbColAutoResize = new Button(panel, SWT.CHECK);
      cbColAutoResize.setText(AppUIManager.getLabelText(281478707740679L));
      cbColAutoResize.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent se) {
          colAutoResizeCheckedChanged();
        }

      });

      FormData fd0 = new FormData();
      fd0.top = new FormAttachment(0, 0);
      fd0.left = new FormAttachment(0, 0);
      fd0.width = 0;
      fd0.height = 0;
      sp.setLayoutData(fd0);

      FormData fd = new FormData();
      fd.top = new FormAttachment(sp, 3);
      fd.left = new FormAttachment(0, 0);
      fd.width = 0;
      fd.height = 0;

      fcHeaderFont.setLayoutData(fd);

      FormData fd2 = new FormData();
      fd2.top = new FormAttachment(fcHeaderFont, 5);
      fd2.left = new FormAttachment(0, 0);
      fd2.right = new FormAttachment(preview.getTree(), -5);

      sp1.setLayoutData(fd2);

      FormData fd3 = new FormData();
      fd3.top = new FormAttachment(sp1, 3);
      fd3.left = new FormAttachment(0, 0);
      fd3.right = new FormAttachment(preview.getTree(), -5);

      fcRowFont.setLayoutData(fd3);

      FormData fd4 = new FormData();
      fd4.top = new FormAttachment(fcRowFont, 5);
      fd4.left = new FormAttachment(0, 0);
      fd4.right = new FormAttachment(preview.getTree(), -5);

      cbUseOddEvenColors.setLayoutData(fd4);

      // The offsets shift the label and the colour picker vertically so their text lines up: index
      // 0 applies to the label and index 1 to the picker.
      int[] align = SWTUtils.getVerticalAlignmentOffsets(lblUseOddEvenColors,
          ccOddColor);
      FormData fd5 = new FormData();
      fd5.top = new FormAttachment(0, align[0]);
      fd5.left = new FormAttachment(0, 0);
      fd5.width = 80;
      lblUseOddEvenColors.setLayoutData(fd5);

      FormData fd6 = new FormData();
      fd6.top = new FormAttachment(0, align[1]);
      fd6.left = new FormAttachment(lblUseOddEvenColors, 3);
      fd6.right = new FormAttachment(100, 0);
      ccOddColor.setLayoutData(fd6);

      int[] align2 = SWTUtils.getVerticalAlignmentOffsets(lblUseEvenColors,
          ccEvenColor);
      // A 5-pixel gap below the odd-colour row plus the alignment offset; e.g. offsets {3, 0}
      // place the label 8 pixels and the picker 5 pixels below it.
      int t = 5 + align2[0];
      FormData fd7 = new FormData();
      fd7.top = new FormAttachment(ccOddColor, t);
      fd7.left = new FormAttachment(0, 0);
      fd7.width = 80;
      lblUseEvenColors.setLayoutData(fd7);

      FormData fd8 = new FormData();
      t = 5 + align2[1];
      fd8.top = new FormAttachment(ccOddColor, t);
      fd8.left = new FormAttachment(lblUseEvenColors, 3);
      fd8.right = new FormAttachment(100, 0);
      ccEvenColor.setLayoutData(fd8);

      FormData fd9 = new FormData();
      fd9.top = new FormAttachment(cbUseOddEvenColors, 5);
      fd9.left = new FormAttachment(0, 0);
      fd9.right = new FormAttachment(preview.getTree(), -5);
      sp2.setLayoutData(fd9);

      int[] align3 = SWTUtils.getVerticalAlignmentOffsets(lblGridLineStyle,
          cbGridLines);
      FormData fd10 = new FormData();
      t = 5 + align3[0];
      fd10.top = new FormAttachment(sp2, t);
      fd10.left = new FormAttachment(0, 0);
      lblGridLineStyle.setLayoutData(fd10);

      FormData fd11 = new FormData();
      t = 5 + align3[1];
      fd11.top = new FormAttachment(sp2, t);
      fd11.left = new FormAttachment(lblGridLineStyle, 5);
      cbGridLines.setLayoutData(fd11);

      FormData fd12 = new FormData();
      fd12.top = new FormAttachment(0, 0);
      fd12.left = new FormAttachment(sp1, 5);
      fd12.right = new FormAttachment(100, 0);
      sp3.setLayoutData(fd12);

      FormData fd13 = new FormData();
      fd13.top = new FormAttachment(cbUseOddEvenColors, 5);
      fd13.left = new FormAttachment(sp2, 5);
      fd13.right = new FormAttachment(100, 0);
      sp4.setLayoutData(fd13);

      FormData fd14 = new FormData();
      fd14.top = new FormAttachment(sp4, 5);
      fd14.left = new FormAttachment(sp2, 5);
      fd14.right = new FormAttachment(100, 0);
      cbColAutoResize.setLayoutData(fd14);

      FormData fd15 = new FormData();
      fd15.top = new FormAttachment(sp3, 0);
      fd15.right = new FormAttachment(100, 0);
      fd15.bottom = new FormAttachment(sp4, -5);
      preview.getTree().setLayoutData(fd15);
      init();
      return panel;
    }

    /**
     * Writes the flag to both the info and the preview at once.
     */
    private void colAutoResizeCheckedChanged() {
      oViewInfo.setColumnAutoResize(cbColAutoResize.getSelection());
      this.preview.setColumnAutoResize(cbColAutoResize.getSelection());
    }

    /**
     * Init
     */
    protected void init() {
      // Loads the sample rows and copies the info's fonts, colours, grid lines and auto-resize
      // flag into the widgets, enabling the colour pickers only when odd/even colouring is on.
      // gridLineStyleSelectedIndexChanged is called directly because a programmatic SWT select
      // sends no selection event, and it writes the normalised value back into the info, e.g. a
      // stored 1 becomes -1.
      String[] colName = {"R1C1", "R1C2"};
      sampleData = new String[][] {
          colName,
          {"R2C1", "R2C2"},
          {"R3C1", "R3C2"},
          {"R4C1", "R4C2"}
      };
      this.preview.setModel(sampleData);

      boolean active = oViewInfo.getUseOddEvenColor();
      ccOddColor.setEnabled(active);
      ccEvenColor.setEnabled(active);

      fcHeaderFont.setFont(SWTUtils.toSWTFont(oViewInfo.getHeaderFont()));
      fcRowFont.setFont(SWTUtils.toSWTFont(oViewInfo.getRowFont()));
      ccOddColor.setColor(SWTUtils.toSWTColor(oViewInfo.getOddRowColor()));
      ccEvenColor.setColor(SWTUtils.toSWTColor(oViewInfo.getEvenRowColor()));
      cbUseOddEvenColors.setChecked(oViewInfo.getUseOddEvenColor());

      cbGridLines.select(oViewInfo.getGridLines() != 0 ? 1 : 0);
      cbColAutoResize.setSelection(oViewInfo.getColumnAutoResize());
      gridLineStyleSelectedIndexChanged();

      preview.setFormatProvider(new AbstractFormatProvider(){

        // Rows are counted from 1 for colouring, so index 0 gets the odd colour and index 1 the
        // even one; both colours are read from the pickers each time, not from the info.
        public Color getBackground(Object record, int rowIndex) {
          return ((rowIndex + 1) % 2 == 0) ? ccEvenColor.getColor() : ccOddColor.getColor();
        }

        public Font getFont(Object record, int rowIndex) {
          return fcRowFont.getFont();
        }
        
      });
    }

    private void headerFontChanged() {
      oViewInfo.setHeaderFont(SWTUtils.fromSWTFont(fcHeaderFont.getFont()));
      preview.setColumnHeaderFont(fcHeaderFont.getFont()); 
      updateSample();
    }

    private void rowFontChanged() {
      oViewInfo.setRowFont(SWTUtils.fromSWTFont(fcRowFont.getFont()));
      updateSample();
    }

    private void useOddEvenColorsCheckedChanged() {
      oViewInfo.setUseOddEvenColor(cbUseOddEvenColors.getChecked() );
    }

    private void oddColorChanged() {
      oViewInfo.setOddRowColor(SWTUtils.fromSWTColor(ccOddColor.getColor()));
      updateSample();
    }

    private void evenColorChanged() {
      oViewInfo.setEvenRowColor(SWTUtils.fromSWTColor(ccEvenColor.getColor()));
      updateSample();
    }

    private void gridLineStyleSelectedIndexChanged() {
      // Index 1 stores lines in both directions (-1) and index 0 stores none (0), which the view
      // and init read back with a non-zero test.
      oViewInfo.setGridLines(cbGridLines.getSelectionIndex() == 1 ? GridLinesConstants.GLBoth : GridLinesConstants.GLNone);
      preview.setGridLine(cbGridLines.getSelectionIndex() == 1);
      updateSample();
    }

    /**
     * Refresh the preview table.
     */
    private void updateSample() {
      preview.refresh();
    }

    private static class GridLinesConstants {
      public static final short GLBoth = -1;
      public static final short GLNone = 0;
    }

    /**
     * Reads cell colIdx of a String[] row from the preview's sample data.
     */
    private static class SampleColumn extends AbstractColumn{
      private int colIdx;

      public SampleColumn(String captionName,int colIdx){
        this.colIdx = colIdx;
        super.setColumnHeaderText(captionName);         
      }
      
      public Object getValue(Object row) {
        return ((String[])row)[colIdx];
      }
    }

  }

  /**
   * Format provider for one table view info: row index -1 yields the defaults (the view's row font
   * and no colours); any other index alternates the background by index and takes font and
   * foreground from the GridRecordSet that buildGridRecordSet already formatted. It also holds the
   * conditional formats added through addFormat and, as an inner class, resolves their columns
   * through the enclosing view.
   */
  class TableViewFormatProvider extends AbstractFormatProvider implements IAppFormatProvider{
    final private AppTableViewInfo tinfo;
    final private List<FormatConditionEvaluator> fmc = new ArrayList<FormatConditionEvaluator>();
    final private Font rowFont; 
    private Color evenColor;
    private Color oddColor;
    public TableViewFormatProvider(AppTableViewInfo info){
      this.tinfo = info;
      this.rowFont = SWTUtils.toSWTFont(info.getRowFont());
      // Colours are converted only when alternation is on; otherwise they stay null, and
      // getBackground returns null before it uses them.
      if (tinfo.getUseOddEvenColor()){
        evenColor = SWTUtils.toSWTColor(tinfo.getEvenRowColor());
        oddColor = SWTUtils.toSWTColor(tinfo.getOddRowColor());
      }
    }
    
    public Color getBackground(Object record, int rowIndex) {
      if (rowIndex == -1 || !tinfo.getUseOddEvenColor()) 
          return null;
      // Index 0, the first row, counts as odd, index 1 as even, and so on.
      return (rowIndex % 2 == 1) ? evenColor : oddColor; 
    }

    public Font getFont(Object record, int rowIndex) {
      if (rowIndex == -1)
        return rowFont;
      return ((GridRecordSet)record).getFont();
    }

    public Color getForeground(Object record, int rowIndex) {
      if (rowIndex == -1) 
        return null;
      return ((GridRecordSet)record).getForeColor();
    }
    
    /**
     * E.g. an empty label with 3 children gives "(none) - 3 " followed by the lower-cased label
     * text, and a null label gives an empty string.
     */
    public String formatGroupLabel(String label, int childCount){
      if (label == null)
        return "";
      if (label.length() == 0)
        label = "(none)";
      StringBuilder buf = new StringBuilder(label);
      
      buf.append(" - ");
      buf.append(childCount);
      buf.append(" ");
      buf.append(AppUIManager.getLabelProvider().getLabelText(350522L).toLowerCase());
      return buf.toString();
    }
    
    /**
     * Returns the format of the first condition, in the order added, whose cell value matches. A
     * condition's column index is looked up while it is still -1 and kept once found; a condition
     * whose index is out of range or whose cell is null is skipped. Code values are compared by
     * their id rather than by the wrapper.
     */
    private AppFormatInfo evaluateCondition(GridRecordSet rec){
      for (FormatConditionEvaluator fi : this.fmc){
        if (fi.colIndex == -1)
          fi.colIndex = getIColumnIndexForAttribute(fi.ai);
        if (fi.colIndex >=rec.fields.length || fi.colIndex <0 || rec.fields[fi.colIndex] == null)
          continue;
        Object obj = rec.fields[fi.colIndex].data;
        if (obj instanceof GridRecordSet.CodeValue)
          obj = ((GridRecordSet.CodeValue)obj).id;
        if (fi.evaluate(obj)){
          return fi.fi;
        }
      }
      return null;
    }
    /**
     * Appends to the list, so earlier-added conditions win when several match the same row.
     */
    public void addFormat(AppFormatInfo fi,AppOID[] attrs, int operator,Object compare,Object compareto){
      fmc.add(new FormatConditionEvaluator(fi,attrs,operator,compare,compareto));
    }
  }
}
