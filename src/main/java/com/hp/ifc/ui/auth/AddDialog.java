package com.hp.ifc.ui.auth;

import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.widgets.CheckableList;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.IAppComparator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * This class prompt dialog to select objects from an array of items.
 */

class AddDialog extends AppDialog {

  /**
   * Created in createDialogArea, so it stays null until create() has run; open(items) must be
   * called only after that.
   */
  private CheckableList clBox;
  /**
   * Rebuilt from the checked rows on every selection event, and returned by open(items) when the
   * dialog closes with OK.
   */
  private List<AppComboBoxField.ListItem> selectedItems;
  
  // +--------------------------------------------------------+
  // |                                                        |
  // |               P U B L I C   M E T H O D S              |
  // |                                                        |
  // +--------------------------------------------------------+

  /**
   * Public constructor of the dialog.
   * @param shell Parent shell for the dialog.
   */
  public AddDialog(Shell shell) {
    super(shell);
    selectedItems=new ArrayList<>();
    setResizable();
  }

  /**
   * Create the dialog area.
   */
  protected Control createDialogArea(Composite parent) {
    setHelpAvailable(false);
    clBox=new CheckableList(parent,SWT.BORDER);
    clBox.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
    clBox.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) { checkSelected(e); }});
    clBox.setCheckOnClick(false);
    return parent;
  }

  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);
    // button 0 is the OK button
    getButton(0).setEnabled(false);
  }

  /**
   * Reads the whole checked set each time rather than tracking single changes, so unchecking a row
   * drops it from the result.
   */
  private void checkSelected(SelectionEvent event) {
    selectedItems.clear();
    int checked[]=clBox.getCheckedIndices();
    for (int i=0; i<checked.length; ++i)
      selectedItems.add(new AppComboBoxField.ListItem(clBox.getItem(checked[i]),clBox.getItemData(checked[i])));
    // OK stays disabled while the list is enabled and nothing is checked, so an OK result normally
    // holds at least one item.
    getButton(0).setEnabled(!clBox.getEnabled() || clBox.getCheckedIndices().length>0);
  }
  
  /**
   * Opens a dialog and asks the user to select items.
   * @param items Array of items to select from.
   * @return Array of selected items.
   */
  public AppComboBoxField.ListItem[] open(AppComboBoxField.ListItem[] items) {
    // Sorting is skipped for fewer than two items.
    if (items!=null && items.length>1)
      AppArrays.sort(items,new IAppComparator() {
        public int compare(Object o1,Object o2) {
          if (o1 instanceof AppComboBoxField.ListItem && o2 instanceof AppComboBoxField.ListItem) {
            String s1=((AppComboBoxField.ListItem)o1).getText();
            // Compares case-insensitively and treats a null text as "", so items without text sort
            // first.
            if (s1==null)
              s1="";
            else
              s1=s1.toUpperCase();
            String s2=((AppComboBoxField.ListItem)o2).getText();
            if (s2==null)
              s2="";
            else
              s2=s2.toUpperCase();
            return s1.compareTo(s2);
          }
          // Non-ListItem pairs compare as equal and keep their relative order only if the sort is
          // stable.
          return 0;
        }
      });
    clBox.removeAll();
    for (int i=0;i<items.length;i++)
        clBox.add(items[i].getText(), items[i].getValue(),false);
    // Cancel or close returns null, not an empty array.
    if (open()==Window.OK) {
      AppComboBoxField.ListItem[] result=new AppComboBoxField.ListItem[selectedItems.size()];
      selectedItems.toArray(result);
      return result;
    } else
      return null;
  }

  /**
   * Returns prefered size of the dialog.
   * @return Size of the dialog.
   */
  protected Point getPreferedSize() {
    return new Point(300,200);
  }
}
