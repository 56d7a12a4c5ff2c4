/*
 * Lists each public boolean field of AppCompilerDirectives in a two-column table of name and
 * value, sorted by name, and lets the user flip a value through a true/false combo box. Rows are
 * two-element String arrays built by loadData. Edits change only those arrays until save writes
 * each row back to the field of the same name by reflection. Refresh and save are offered both as
 * the view's global Refresh and Save handlers and as toolbar buttons. The table is loaded when the
 * view is created, on refresh and on this view's partOpened event.
 */
package com.hp.sd.eclipse.views;

import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppLog;
import com.hp.sd.eclipse.Activator;
import com.hp.sd.eclipse.actions.support.MethodInvocationAction;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

public class DirectivesView extends ViewPart implements IPartListener {
   public static final String ID = "com.hp.sd.eclipse.views.directives"; //$NON-NLS-1$

   private TableViewer viewer;

   private Action refreshAction;
   private Action saveAction;

   @Override
   public void createPartControl(Composite parent) {
      // SINGLE with FULL_SELECTION allows one row at a time, selectable anywhere across both
      // columns.
      viewer = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION);
      this.initTableViewer();
      this.loadData();
      getSite().getWorkbenchWindow().getPartService().addPartListener(this);
      makeActions();
      contributeToActionBars();
   }

   private void initTableViewer() {
      Table table = viewer.getTable();
      table.setHeaderVisible(true);
      table.setLinesVisible(true);

      TableLayout layout = new TableLayout();
      table.setLayout(layout);
      final String[] columnNames = new String[] {"Directive", "Values"}; //$NON-NLS-1$ //$NON-NLS-2$
      // Both columns get weight 50, so they share the table width equally.
      layout.addColumnData(new ColumnWeightData(50));
      new TableColumn(table, SWT.NONE).setText(columnNames[0]);
      layout.addColumnData(new ColumnWeightData(50));
      new TableColumn(table, SWT.NONE).setText(columnNames[1]);
      // The column names double as the cell-modifier property strings, which is why canModify and
      // modify compare against columnNames[1].
      viewer.setColumnProperties(columnNames);

      viewer.setContentProvider(new IStructuredContentProvider() {
         @Override
         public void dispose() {
         }

         @Override
         public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
         }

         @Override
         public Object[] getElements(Object inputElement) {
            // The input is the Object[] set by loadData; any other input gives an empty table.
            return (inputElement instanceof Object[])
                     ? (Object[])inputElement : new Object[0];
         }
      });

      viewer.setLabelProvider(new ITableLabelProvider() {
         @Override
         public Image getColumnImage(Object element, int columnIndex) {
            return null;
         }

         @Override
         public String getColumnText(Object element, int columnIndex) {
            if (element instanceof Object[]) {
               // A cell's text is returned only when columnIndex is within the row's length. For
               // example, a two-entry row asked for column 2 gives an empty string.
               for (int i = 0; i < ((Object[])element).length; i++) {
                  if (columnIndex == i)
                     return ((Object[])element)[columnIndex].toString();
               }
            }
            return "";  //$NON-NLS-1$
         }

         @Override
         public void dispose() {
         }

         @Override
         public boolean isLabelProperty(Object element, String property) {
            return false;
         }

         @Override
         public void addListener(ILabelProviderListener listener) {
         }

         @Override
         public void removeListener(ILabelProviderListener listener) {
         }
      });

      // Index 0 stays null, so the Directive column has no editor and only Values can be edited.
      CellEditor[] editors = new CellEditor[2];
      final String[] editorItems = new String[] {"true", "false"}; //$NON-NLS-1$ //$NON-NLS-2$
      editors[1] = new ComboBoxCellEditor(table, editorItems, SWT.READ_ONLY);
      viewer.setCellEditors(editors);

      viewer.setCellModifier(new ICellModifier() {
         @Override
         public boolean canModify(Object element, String property) {
            return property.equals(columnNames[1]);
         }

         @Override
         public Object getValue(Object element, String property) {
            String[] values = (String[])element;
            if (property.equals(columnNames[1]))
               return editorItems[0].equals(values[1]) ? 0 : 1;
            return "";  //$NON-NLS-1$
         }

         @Override
         public void modify(Object element, String property, Object value) {
            // JFace passes the table Item here rather than the row. The row array is taken from
            // the Item's data and changed in place, and those same arrays are what save later
            // reads from the input.
            if (element instanceof Item) {
               String[] values = (String[])((Item)element).getData();
               if ((property.equals(columnNames[1])) && (value instanceof Integer)) {
                  values[1] = ((Integer)value).intValue() == 0
                        ? editorItems[0] : editorItems[1];
                  // Refreshing redraws the Values cell from the updated array.
                  viewer.refresh();
               }
            }
         }
      });
   }

   private void loadData() {
      List<String[]> data = new ArrayList<>();
      // Any reflection failure ends the scan silently and keeps the rows gathered so far.
      try {
         for (Field f : AppCompilerDirectives.class.getFields()) {
            String[] values = new String[2];
            String name = f.getName();
            // Only fields of primitive type boolean are listed; Boolean wrappers and other types
            // are skipped.
            if (f.getType().getName().equals("boolean")) { //$NON-NLS-1$
               boolean value = f.getBoolean(name);
               values[0] = name;
               values[1] = String.valueOf(value);
               data.add(values);
            }
         }
      }
      catch (Exception e) {
      }

      // Rows are ordered by directive name with String.compareTo, so upper-case names sort before
      // lower-case ones.
      Collections.sort(data, new Comparator<Object>() {
         @Override
         public int compare(Object o1, Object o2) {
            String[] values1 = (String[])o1;
            String[] values2 = (String[])o2;
            return values1[0].compareTo(values2[0]);
         }});

      // Each load replaces the whole input with new arrays, which discards any unsaved edits.
      viewer.setInput(data.toArray());
   }

   private void makeActions() {
      // The strings match the private refresh and save methods below.
      refreshAction = new MethodInvocationAction(this, "refresh"); //$NON-NLS-1$
      refreshAction.setText(AppUIManager.getLabelProvider().getLabelText(1000325L));
      refreshAction.setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000327L));
      refreshAction.setImageDescriptor(Activator.getImageDescriptor("/icons/refresh.gif")); //$NON-NLS-1$

      saveAction = new MethodInvocationAction(this, "save"); //$NON-NLS-1$
      saveAction.setText(AppUIManager.getLabelProvider().getLabelText(1000166L));
      saveAction.setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000168L));
      saveAction.setImageDescriptor(Activator.getImageDescriptor("/icons/save.gif")); //$NON-NLS-1$
   }

   private void contributeToActionBars() {
      IActionBars bars = getViewSite().getActionBars();

      // As global handlers, the workbench Save and Refresh commands run these actions while this
      // view is active.
      bars.setGlobalActionHandler(ActionFactory.SAVE.getId(), saveAction);
      bars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshAction);
      fillLocalToolBar(bars.getToolBarManager());
   }

   private void fillLocalToolBar(IToolBarManager manager) {
      manager.add(refreshAction);
      manager.add(saveAction);
      // Marks the point where other contributions can add to the toolbar.
      manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
   }

   @Override
   public void setFocus() {
      viewer.getTable().setFocus();
   }

   @Override
   public void dispose() {
      // viewer is null if createPartControl never ran.
      if (viewer != null) {
         viewer.getTable().dispose();
      }
      getSite().getWorkbenchWindow().getPartService().removePartListener(this);
      super.dispose();
   }

   // Local Implementations

   private void refresh() {
      loadData();
   }

   private void save() {
      // Commit a pending cell edit before writing the values back
      viewer.getCellEditors()[1].getControl().notifyListeners(SWT.FocusOut, new Event());
      // Every row is written, whether changed or not. A field that cannot be found or set is
      // logged, and the loop moves on to the next row.
      Object[] data = (Object[])viewer.getInput();
      for (Object entry : data) {
         String[] values = (String[])entry;
         String name = values[0];
         String value = values[1];

         try {
            // Boolean.valueOf gives true only for "true", ignoring case; any other text is written
            // as false.
            AppCompilerDirectives.class.getField(name).setBoolean(name, Boolean.valueOf(value));
         }
         catch (Throwable t) {
            AppLog.log(t);
         }
      }
   }

   // IPartListener implementations

   @Override
   public void partActivated(IWorkbenchPart part) {
   }

   @Override
   public void partBroughtToTop(IWorkbenchPart part) {
   }

   @Override
   public void partClosed(IWorkbenchPart part) {
   }

   @Override
   public void partDeactivated(IWorkbenchPart part) {
   }

   @Override
   public void partOpened(IWorkbenchPart part) {
      // Only this view's own open event reloads the table.
      if (this.equals(part))
         loadData();
   }
}
