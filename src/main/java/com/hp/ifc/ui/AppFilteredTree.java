package com.hp.ifc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A tree with a filter text above it. Typing in the filter text expands the
 * branches that hold items whose text contains the filter text (in any case),
 * collapses the other branches and selects the first of these items. Enter in
 * the filter text chooses the selected item, as a selection in the tree does.
 * The items stay in the tree, so the data the tree builders keep with them
 * stays valid.
 */
public class AppFilteredTree extends Composite
{
    private Text filterText;

    private Tree tree;

    /**
     * @param parent the parent composite
     * @param treeStyle the style of the tree
     */
    public AppFilteredTree(Composite parent, int treeStyle)
    {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);

        filterText = new Text(this, SWT.SINGLE | SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
        filterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        tree = new Tree(this, treeStyle);
        tree.setLayoutData(new GridData(GridData.FILL_BOTH));

        filterText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                filter(filterText.getText().trim().toLowerCase());
            }
        });
        filterText.addSelectionListener(new SelectionAdapter()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
                TreeItem[] selection = tree.getSelection();
                if (selection.length == 0)
                    return;
                tree.setFocus();
                Event event = new Event();
                event.item = selection[0];
                tree.notifyListeners(SWT.Selection, event);
            }
        });
    }

    /**
     * @return the tree below the filter text
     */
    public Tree getTree()
    {
        return tree;
    }

    private void filter(String filter)
    {
        if (filter.length() == 0)
            return;
        TreeItem[] first = new TreeItem[1];
        for (TreeItem item : tree.getItems())
            filter(item, filter, first);
        if (first[0] != null)
        {
            tree.setSelection(first[0]);
            tree.showItem(first[0]);
        }
        else tree.deselectAll();
    }

    /**
     * Expands the item when one of its descendants matches, else collapses it.
     * @return true when the item or one of its descendants matches
     */
    private boolean filter(TreeItem item, String filter, TreeItem[] first)
    {
        boolean matches = item.getText().toLowerCase().indexOf(filter) != -1;
        if (matches && (first[0] == null))
            first[0] = item;
        boolean childMatches = false;
        for (TreeItem child : item.getItems())
            childMatches |= filter(child, filter, first);
        item.setExpanded(childMatches);
        return matches || childMatches;
    }
}
