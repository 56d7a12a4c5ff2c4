/*
 * A composite for editing a rule condition as a checkbox tree of compound nodes and criterion
 * leaves, with a read-only text pane below that shows the rendered expression. setExpression
 * builds tree nodes from an AppRuleConditionCompound, and getExpression writes the current tree
 * order back into those same compound objects. The buttons and double-click open dialogs that add,
 * modify or remove nodes. After each change the text is re-rendered and the selected node's span
 * in it is highlighted by counting criteria and newlines. ConditionTree keeps a registry from node
 * key to nodes, which resolves TreeItems and dragged IDs, maps checkboxes to the blocked flag and
 * moves subtrees by drag and drop. scheduledCondition is shared between the loaders and the
 * dialogs, and it records the criterion whose getWhen is nonzero.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.rep.rules.AppRuleConditionInfo;
import com.hp.ifc.rep.rules.IRuleExpression;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTreeNode;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Subclasses can adjust behaviour through postCreate, onSetExpression, isTreeCheckEnabled and
 * isTreeDragDropEnabled, which the constructor, setExpression and ConditionTree call at fixed
 * points.
 */
public class AppRuleExpressionField extends Composite {

    /**
     * Owns the SWT Tree and the registry of ExpressionNodes; every node shown in the tree must
     * pass through its initNode to be found again by selection or drag.
     */
    protected ConditionTree oTree;
    private Composite oButtonPanel;
    protected Button bAddCriterium;
    protected Button bAddCompound;
    protected Button bModify;
    protected Button bRemove;
    protected Text oCondition;
    /**
     * ID of the criterion whose getWhen is nonzero, or null; while set, addCriterium hides the
     * time field and modify offers it only for this criterion. When several criteria are
     * scheduled, the last one loaded or edited wins.
     */
    private AppOID scheduledCondition;
    private AppEntityInfo entityInfo;
    /**
     * Top pane holds tree and buttons, bottom pane the expression text; computeSize reads
     * getMaximizedControl to pick the minimum height.
     */
    protected SashForm sp;
    private boolean showTimeField = false;
    /**
     * Passed to every criterion dialog; when false, addCriterium also clears the
     * trigger-on-this-attribute flag of a newly created condition.
     */
    private boolean triggerOnThisFieldVisible = false;

    public AppRuleExpressionField(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        // Vertical split: the tree composite is created first, so it is the upper child and takes
        // the first weight.
        sp = new SashForm(this, SWT.VERTICAL);
        // Composite for the upper part of the sash
        Composite topComp = new Composite(sp, SWT.NONE);
        topComp.setLayout(new RowLayout());
        // setup the tree
        oTree = new ConditionTree(topComp, SWT.CHECK | SWT.SINGLE | SWT.BORDER);
        RowData treeLayout = new RowData(true);
        oTree.getTree().setLayoutData(treeLayout);
        // Double-clicking edits the node under the current selection, exactly as the Modify button
        // does.
        oTree.getTree().addMouseListener(new MouseAdapter() {

            public void mouseDoubleClick(MouseEvent evt) {
                modify();
            }
        });
        // Plain selections refresh button states and the highlighted span; checkbox clicks are
        // also handled inside ConditionTree.
        oTree.getTree().addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent evt) {
                enableButtons(evt);
            }
        });
        // panel containing the buttons for adding criteria and compound
        // expressions
        oButtonPanel = new Composite(topComp, SWT.NONE);
        // Four columns place the four buttons in one row.
        oButtonPanel.setLayout(new GridLayout(4, false));
        bAddCriterium = new Button(oButtonPanel, SWT.PUSH);
        bAddCriterium.setText(AppUIManager.getCaptionText(281478350831699L, true) + "...");
        bAddCriterium.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent evt) {
                addCriterium();
            }
        });
        bAddCompound = new Button(oButtonPanel, SWT.PUSH);
        bAddCompound.setText(AppUIManager.getCaptionText(281478350831697L, true) + "...");
        bAddCompound.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent evt) {
                addCompound();
            }
        });
        bModify = new Button(oButtonPanel, SWT.PUSH);
        bModify.setText(AppUIManager.getCaptionText(2245L, true));
        bModify.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent evt) {
                modify();
            }
        });
        bRemove = new Button(oButtonPanel, SWT.PUSH);
        bRemove.setText(AppUIManager.getCaptionText(1000037L, true));
        bRemove.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent evt) {
                remove();
            }
        });
        // Measured after all captions are set, so that the four buttons get the same width, that
        // of the widest one.
        int maxWidth = SWTUtils.getMaximumWidth(new Control[] { bAddCriterium, bAddCompound, bModify, bRemove });
        bAddCriterium.setLayoutData(new GridData(maxWidth, -1));
        bAddCompound.setLayoutData(new GridData(maxWidth, -1));
        bModify.setLayoutData(new GridData(maxWidth, -1));
        bRemove.setLayoutData(new GridData(maxWidth, -1));
        // The tree composite is maximized until postCreate runs; a subclass that overrides
        // postCreate without clearing it keeps the text pane hidden.
        sp.setMaximizedControl(topComp);
        // text field for the later display of the expression
        oCondition = new Text(sp, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.LEFT);
        oCondition.setEditable(false);
        GridData displayLayout = new GridData(SWT.FILL, SWT.FILL, true, true);
        oCondition.setLayoutData(displayLayout);
        // Set the sash form weights
        sp.setWeights(new int[] { 65, 35 });
        // Runs before enableButtons so that the sash state is final when the first highlight is
        // computed.
        postCreate();
        enableButtons();
    }

    /**
     * Hook for subclasses; the default restores the split view so that the expression text becomes
     * visible.
     */
    protected void postCreate() {
        sp.setMaximizedControl(null);
    }

    public void setEntityInfo(AppEntityInfo oEntityInfo) {
        entityInfo = oEntityInfo;
    }

    public AppEntityInfo getEntityInfo() {
        return entityInfo;
    }

    public void setShowTimeField(boolean visible) {
        showTimeField = visible;
    }

    public final void setTriggerOnThisFieldVisible(boolean triggerOnThisFieldVisible) {
        this.triggerOnThisFieldVisible = triggerOnThisFieldVisible;
    }

    /**
     * Replaces the whole tree with nodes built from oCompound, then renders the text and selects
     * the root's first child, or the root itself when it is empty. The passed compound itself
     * becomes the root node's data, so later edits and getExpression act on it directly.
     */
    public void setExpression(AppRuleConditionCompound oCompound) {
        // build a new tree with the given expressions
        oTree.getTree().removeAll();
        // The registry is cleared together with the items; otherwise getNode could still return
        // nodes of the previous expression.
        oTree.htNodes.clear();
        CompoundNode oRootNode = new CompoundNode(oTree.getTree(), oCompound);
        oTree.initNode(oRootNode);
        oRootNode.setChecked(true);
        // Reset so that addExpressionNodes recomputes it from the new criteria alone.
        scheduledCondition = null;
        addExpressionNodes(oRootNode);
        // setSelection
        updateConditionText();
        // updateConditionText runs first and, through getExpression, removes empty sub-compounds
        // from the model; the tree items for them remain.
        TreeItem item = oTree.getTopCompoundNode().getTreeItem();
        if (item.getItemCount() > 0) item = item.getItem(0);
        oTree.getTree().setSelection(item);
        onSetExpression(oCompound);
    }

    protected void onSetExpression(AppRuleConditionCompound oCompound) {
    }

    /**
     * Has side effects: setExpressions rewrites every compound's expression array from the tree
     * before the root compound object itself is returned. It is called on every text refresh as
     * well.
     */
    public AppRuleConditionCompound getExpression() {
        CompoundNode oRootNode = oTree.getTopCompoundNode();
        setExpressions(oRootNode);
        AppRuleConditionCompound oCompound = oRootNode.getCompound();
        return oCompound;
    }

    /**
     * Depth-first: each child compound's own array is rebuilt before it is added to this one.
     * Unchecked (blocked) children stay in the model; only compounds whose tree item has no
     * children are dropped. Example: root children [criterion A, empty compound C, compound D
     * holding criterion B] leave root with [A, D] and D with [B].
     */
    private void setExpressions(CompoundNode oNode) {
        List expressions = new ArrayList();
        AppTreeNode[] oNodes = oNode.getNodes();
        for (int i = 0; i < oNodes.length; i++) {
            // The cast requires every child of a compound node to be an ExpressionNode.
            IRuleExpression oExpression = ((ExpressionNode) oNodes[i]).getExpression();
            if (oNodes[i] instanceof CompoundNode) {
                setExpressions((CompoundNode) oNodes[i]);
                // compound nodes without children are left out
                if (oNodes[i].getTreeItem().getItemCount() > 0) expressions.add(oExpression);
            } else expressions.add(oExpression);
        }
        // Typed array sized to the collected count, so toArray fills and returns it.
        IRuleExpression[] oArray = new IRuleExpression[expressions.size()];
        oArray = (IRuleExpression[]) expressions.toArray(oArray);
        AppRuleConditionCompound oCompound = oNode.getCompound();
        oCompound.setExpressions(oArray);
    }

    /**
     * Mirrors the nesting of the compound recursively; expressions that are neither a compound nor
     * an AppRuleConditionInfo get no node.
     */
    private void addExpressionNodes(CompoundNode oCompoundNode) {
        AppRuleConditionCompound oCompound = oCompoundNode.getCompound();
        IRuleExpression[] oExpressions = oCompound.getExpressions();
        // A null expression array means a compound with no children, and it yields no child nodes.
        if (oExpressions == null) return;
        for (int i = 0; i < oExpressions.length; i++) {
            if (oExpressions[i] instanceof AppRuleConditionCompound) {
                AppRuleConditionCompound oCompound2 = (AppRuleConditionCompound) oExpressions[i];
                CompoundNode oSubNode = new CompoundNode(oCompoundNode, oCompound2);
                oTree.initNode(oSubNode);
                addExpressionNodes(oSubNode);
            } else if (oExpressions[i] instanceof AppRuleConditionInfo) {
                AppRuleConditionInfo oCondition = (AppRuleConditionInfo) oExpressions[i];
                // Each criterion with a nonzero getWhen overwrites the field, so the last one in
                // depth-first order is kept.
                if (oCondition.getWhen() != 0) {
                    scheduledCondition = oCondition.getID();
                }
                CriteriumNode oCriteriumNode = new CriteriumNode(oCompoundNode, oCondition);
                oTree.initNode(oCriteriumNode);
            }
        }
    }

    protected void enableButtons(SelectionEvent evt) {
        enableButtons();
    }

    /**
     * All add and modify actions need a selected node as the insertion point; Remove is also
     * disabled for the root compound, so the tree always keeps its item 0.
     */
    protected void enableButtons() {
        ExpressionNode oNode = oTree.getSelectedNode();
        bAddCriterium.setEnabled(oNode != null);
        bAddCompound.setEnabled(oNode != null);
        bModify.setEnabled(oNode != null);
        // Compares against the root node that getTopCompoundNode finds through item 0.
        boolean bTop = oNode != null && oNode.equals(oTree.getTopCompoundNode());
        bRemove.setEnabled(oNode != null && !bTop);
        selectNodesInConditionView();
    }

    /**
     * Highlights the selected node's span in the text pane; unchecked nodes leave the current
     * selection as it is, and if either bound is -1 the selection collapses to offset 0.
     */
    private void selectNodesInConditionView() {
        ExpressionNode oNode = oTree.getSelectedNode();
        // Position counting walks only checked nodes, so an unchecked one has no span to find.
        if (oNode != null && oNode.getTreeItem().getChecked()) {
            int iStart = getStartSelectPosition(oNode);
            int iEnd = getEndSelectPosition(oNode);
            if (iStart > -1 && iEnd > -1) {
                oCondition.setSelection(iStart, iEnd);
            } else {
                oCondition.setSelection(0, 0);
            }
        }
    }

    private int getStartSelectPosition(ExpressionNode oNode) {
        int index = getPositionOfNode(oNode);
        int posPlus = -1;
        if (oNode instanceof CompoundNode) posPlus = 0;
        String transText = oCondition.getText();
        // A negative line count, as from a node not reached by getPositionOfNode, returns offset
        // 0.
        int startPos = getPositionOfNewline(transText, index + posPlus);
        if (oNode instanceof CriteriumNode) {
            // Moves the start to the criterion's own text within or after that line; if the text
            // is not found, the line start is kept.
            int criterumStart = transText.indexOf(oNode.getTreeItem().getText(), startPos);
            if (criterumStart > -1) startPos = criterumStart;
        } else if (oNode instanceof CompoundNode && oNode.getNodesExclusiveBlocked().length > 0) {
            if (oNode.getNodesExclusiveBlocked()[0] instanceof CriteriumNode) startPos = transText.indexOf(oNode.getNodesExclusiveBlocked()[0].getTreeItem().getText(), startPos);
            else if (oNode.getNodes()[0] instanceof CompoundNode) {
                startPos = getStartSelectPosition((ExpressionNode) oNode.getNodesExclusiveBlocked()[0]);
            }
            // The branch on 272 checks getNodes()[0] while the recursion uses the first checked
            // child.
            if (oNode.getNodesExclusiveBlocked().length > 1) startPos -= 9;
            if (oNode.isNegator()) startPos -= 4;
        }
        return startPos;
    }

    private int getEndSelectPosition(ExpressionNode oNode) {
        int index = getPositionOfNode(oNode);
        int countCriteria = getCriteriumCound(oNode);
        int posPlus = -1;
        if (oNode instanceof CompoundNode) posPlus = 0;
        String transText = oCondition.getText();
        // Through getPositionOfNewline, this is the offset just past the line break that ends the
        // node's last line, or the text length after the last line.
        int endPos = getPositionOfNewline(transText, index + countCriteria + posPlus);
        return endPos;
    }

    /**
     * Appends descendants in preorder and skips unchecked children together with their whole
     * subtrees.
     */
    private void getAllNodes(Vector vectNodes, ExpressionNode oNode) {
        AppTreeNode[] nodes = oNode.getNodesExclusiveBlocked();
        for (int n = 0; n < nodes.length; n++) {
            vectNodes.addElement(nodes[n]);
            if (nodes[n] instanceof CompoundNode) {
                getAllNodes(vectNodes, (CompoundNode) nodes[n]);
            }
        }
    }

    /**
     * Returns the number of criteria met in preorder up to and including oNode, with the root
     * counted first. This is the criterion count for a criterion node and the count of preceding
     * criteria for a compound. It returns -1 when oNode is not reached, for example under an
     * unchecked parent.
     */
    private int getPositionOfNode(ExpressionNode oNode) {
        Vector vectNodes = new Vector();
        vectNodes.addElement(oTree.getTopCompoundNode());
        getAllNodes(vectNodes, oTree.getTopCompoundNode());
        int iNo = 0;
        for (int i = 0; i < vectNodes.size(); i++) {
            if (vectNodes.elementAt(i) instanceof CriteriumNode) {
                iNo++;
            }
            if (vectNodes.elementAt(i) == oNode) {
                return iNo;
            }
        }
        return -1;
    }

    /**
     * Counts checked criteria under the node recursively; a node with no checked children counts
     * 1, whether it is a criterion or an empty compound, so every node spans at least one line.
     */
    private int getCriteriumCound(ExpressionNode oNode) {
        AppTreeNode[] nodes = oNode.getNodesExclusiveBlocked();
        // For an empty compound, this keeps end and start on different lines.
        if (nodes.length == 0) return 1;
        int iSum = 0;
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] instanceof CriteriumNode) iSum += 1; else if (nodes[i] instanceof CompoundNode) {
                iSum += getCriteriumCound((CompoundNode) nodes[i]);
            }
        }
        return iSum;
    }

    /**
     * Returns the start offset of line iIndex (0-based) of the original text. The text is padded
     * with a newline on each side, so the k-th newline in the padded string sits at the offset
     * where line k begins. Example: for "ab\ncd", iIndex 0 gives 0, 1 gives 3, 2 gives 5 (the text
     * length) and 3 gives -1.
     */
    private int getPositionOfNewline(String sText, int iIndex) {
        String newLineSearchString = "\n";
        sText = newLineSearchString + sText + newLineSearchString;
        String sSearchString = newLineSearchString;
        int pos = sText.indexOf(sSearchString);
        int i = 0;
        while (pos > -1 && i < iIndex) {
            pos = sText.indexOf(sSearchString, pos + 1);
            i++;
        }
        return pos;
    }

    /**
     * Re-renders the whole expression on every change; because getExpression is used, this also
     * synchronises the model with the tree before rendering.
     */
    private void updateConditionText() {
        if (oCondition != null) {
            // The two-argument toString is the multi-line form that the position arithmetic above
            // counts lines in; tree items use the one-argument form.
            oCondition.setText(getExpression().toString(AppUIManager.getSession(), true));
        }
        selectNodesInConditionView();
    }

    /**
     * Opens the dialog with operator 1 and no negation; the new compound starts without children,
     * so setExpressions leaves it out of the model until it gets a child.
     */
    protected void addCompound() {
        CompoundDialog oCompoundDialog = new CompoundDialog(getShell(), 1, false);
        if (oCompoundDialog.show() == Dialog.OK) {
            ExpressionNode oNode = oTree.getSelectedNode();
            // A criterion selected as target means insertion next to it under its parent, so that
            // compounds only ever contain the new node as a child.
            if (oNode instanceof CriteriumNode) {
                oNode = (ExpressionNode) oNode.getParentNode();
            }
            // The compound's remaining constructor argument is false, matching the root created by
            // ConditionTree.
            CompoundNode compoundNode = new CompoundNode(oNode, new AppRuleConditionCompound(oCompoundDialog.getOperator(), oCompoundDialog.isNegator(), false));
            oTree.initNode(compoundNode);
            oNode.getTreeItem().setExpanded(true);
            oTree.setSelectedNode(compoundNode);
            updateConditionText();
        }
        oCompoundDialog = null;
    }

    /**
     * Adds a new criterion under the selected compound, or next to a selected criterion;
     * cancelling the dialog changes nothing.
     */
    protected void addCriterium() {
        // The time field is offered only while no scheduled criterion is recorded.
        boolean bShowTime = showTimeField && (scheduledCondition == null);
        AppRuleConditionDialog oDlg = new AppRuleConditionDialog(getShell(), bShowTime);
        oDlg.setEntityInfo(entityInfo);
        // A null condition asks the dialog for a fresh one, read back through getRuleConditionInfo
        // after OK.
        oDlg.setRuleConditionInfo(null, false);
        oDlg.setTriggerOnThisFieldVisible(triggerOnThisFieldVisible);
        if (oDlg.show() == Dialog.OK) {
            AppRuleConditionInfo oCondition = oDlg.getRuleConditionInfo();
            // This check runs only for new criteria; modify does not reset the flag.
            if (!triggerOnThisFieldVisible) oCondition.setTriggerOnThisAttribute(false);
            if (oCondition.getWhen() != 0) {
                scheduledCondition = oCondition.getID();
            }
            ExpressionNode oParent = oTree.getSelectedNode();
            if (oParent instanceof CriteriumNode) {
                oParent = (ExpressionNode) oParent.getParentNode();
            }
            CriteriumNode oNode = new CriteriumNode(oParent, oCondition);
            oTree.initNode(oNode);
            oParent.getTreeItem().setExpanded(true);
            oTree.setSelectedNode(oNode);
            updateConditionText();
        }
        oDlg = null;
    }

    /**
     * Edits the selected criterion or compound in a dialog; the text is re-rendered afterwards in
     * every case, including cancel or no selection.
     */
    protected void modify() {
        ExpressionNode oNode = oTree.getSelectedNode();
        if (oNode instanceof CriteriumNode) {
            CriteriumNode oCriteriumNode = (CriteriumNode) oNode;
            AppRuleConditionInfo oCondition = (AppRuleConditionInfo) oCriteriumNode.getExpression();
            // The time field is shown when no criterion is scheduled or when this criterion is the
            // scheduled one, so the schedule can be edited or removed.
            boolean bShowTime = showTimeField && (scheduledCondition == null || scheduledCondition.equals(oCondition.getID()));
            AppRuleConditionDialog oDlg = new AppRuleConditionDialog(getShell(), bShowTime);
            oDlg.setEntityInfo(entityInfo);
            oDlg.setRuleConditionInfo(oCondition, false);
            oDlg.setTriggerOnThisFieldVisible(triggerOnThisFieldVisible);
            if (oDlg.show() == Dialog.OK) {
                AppRuleConditionInfo oNewCondition = oDlg.getRuleConditionInfo();
                // A nonzero getWhen makes this criterion the scheduled one; dropping the time from
                // the scheduled one clears the record, so that other criteria can offer the time
                // field again.
                if (oNewCondition.getWhen() != 0) {
                    scheduledCondition = oNewCondition.getID();
                } else if (scheduledCondition != null && scheduledCondition.equals(oCondition.getID())) {
                    scheduledCondition = null;
                }
                oCriteriumNode.setExpression(oNewCondition);
            }
            oCondition = null;
            oCriteriumNode = null;
            oDlg = null;
        } else if (oNode instanceof CompoundNode) {
            CompoundNode oCompoundNode = (CompoundNode) oNode;
            // The dialog opens with the compound's current operator and negation; after OK the
            // node setters write both into the compound and refresh the item text.
            CompoundDialog oCompoundDialog = new CompoundDialog(getShell(), oCompoundNode.getOperator(), oCompoundNode.isNegator());
            if (oCompoundDialog.show() == Dialog.OK) {
                oCompoundNode.setOperator(oCompoundDialog.getOperator());
                oCompoundNode.setNegator(oCompoundDialog.isNegator());
            }
            oCompoundDialog = null;
            oCompoundNode = null;
        }
        // Runs even when nothing changed.
        updateConditionText();
    }

    /**
     * After the user confirms, deletes the selected node together with its subtree from the tree
     * and the registry.
     */
    protected void remove() {
        ExpressionNode oNode = oTree.getSelectedNode();
        String sMsg = (oNode instanceof CompoundNode) ? AppUIManager.getLabelText(281478350897233L) : AppUIManager.getLabelText(281478350831703L);
        // The node is removed only when showConfirm returns 3; any other result leaves the tree
        // unchanged.
        if (AppMessageBox.showConfirm(1000037L, 17L, new Object[] { sMsg }) == 3) {
            oTree.removeNode(oNode);
            updateConditionText();
            enableButtons();
        }
    }

    /**
     * Hook: returning false makes every checkbox click on a non-root node revert at once, so that
     * the blocked flags cannot change.
     */
    protected boolean isTreeCheckEnabled() {
        return true;
    }

    /**
     * Hook: returning false makes drops a no-op once they reach onTreeDragDrop.
     */
    protected boolean isTreeDragDropEnabled() {
        return true;
    }

    /**
     * Sets a minimum size of 400 wide and 300 high with the split view, or 200 high with one pane
     * maximized; the minimums apply only when the respective hint is SWT.DEFAULT.
     */
    public Point computeSize(int wHint, int hHint, boolean changed) {
        Point ptSize = super.computeSize(wHint, hHint, changed);
        if (wHint == SWT.DEFAULT) {
            ptSize.x = Math.max(ptSize.x, 400);
        }
        if (hHint == SWT.DEFAULT) {
            ptSize.y = Math.max(ptSize.y, (sp.getMaximizedControl() != null) ? 200 : 300);
        }
        return ptSize;
    }

    /**
     * Wraps the SWT Tree and keeps the registry that maps tree items and IDs back to
     * ExpressionNodes. It also handles checkbox toggles and moves nodes by drag and drop.
     */
    public class ConditionTree {

        /**
         * Keyed by node key; a list per key allows several nodes with equal keys. Lookups scan all
         * lists, so they grow linearly with the tree.
         */
        private Map<Object, List<ExpressionNode>> htNodes = new HashMap<Object, List<ExpressionNode>>();

        public ConditionTree(Composite parent, int style) {
            tree = new Tree(parent, style);
            // A default root compound (operator 1, not negated) exists from the start, so
            // getTopCompoundNode always finds item 0.
            ExpressionNode oRoot = new CompoundNode(tree, new AppRuleConditionCompound(1, false, false));
            initNode(oRoot);
            oRoot.setChecked(true);
            tree.setSelection(oRoot.getTreeItem());
            tree.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent evt) {
                    // Only checkbox toggles are handled here; SWT reports them as selection events
                    // with detail CHECK.
                    if (evt.detail == SWT.CHECK) {
                        TreeItem item = (TreeItem) evt.item;
                        ExpressionNode oNode = getNode(item);
                        if (oNode != null) {
                            fieldAfterCheck(oNode);
                        }
                    }
                }
            });
            setDragDrop();
        }

        private Tree tree;

        public Tree getTree() {
            return tree;
        }

        private void setDragDrop() {
            // The one-element array carries the dragged node from dragStart to the later
            // callbacks, since anonymous classes can only capture final locals.
            final ExpressionNode[] dragSourceItem = new ExpressionNode[1];
            Transfer[] transfers = new Transfer[] { TextTransfer.getInstance() };
            int operations = DND.DROP_MOVE;
            DragSource dnd = new DragSource(tree, operations);
            dnd.setTransfer(transfers);
            dnd.addDragListener(new DragSourceListener() {

                public void dragStart(DragSourceEvent event) {
                    ExpressionNode oNode = getSelectedNode();
                    if (oNode != null) {
                        event.doit = true;
                        dragSourceItem[0] = oNode;
                        oNode = null;
                    } else event.doit = false;
                }

                public void dragSetData(DragSourceEvent event) {
                    // The payload is the node's ID as text; checkForDrag parses it back into a
                    // number on drop.
                    event.data = dragSourceItem[0].getID().toString();
                }

                public void dragFinished(DragSourceEvent event) {
                    dragSourceItem[0] = null;
                }
            });
            DropTarget drop = new DropTarget(tree, operations);
            drop.setTransfer(transfers);
            drop.addDropListener(new DropTargetAdapter() {

                public void dragOver(DropTargetEvent event) {
                    onTreeDragOver(event);
                }

                public void drop(DropTargetEvent event) {
                    onTreeDragDrop(event);
                }
            });
        }

        /**
         * With SINGLE style at most one item is selected; null when nothing is selected or the
         * item has no registered node.
         */
        public ExpressionNode getSelectedNode() {
            ExpressionNode oNode = null;
            TreeItem[] items = tree.getSelection();
            if (items != null && items.length > 0) {
                oNode = getNode(items[0]);
            }
            return oNode;
        }

        private AppOID getSelectedID() {
            ExpressionNode oNode = getSelectedNode();
            return (oNode != null) ? oNode.getID() : null;
        }

        /**
         * The root compound is always the tree's first top-level item; setExpression and the
         * constructor both create it that way.
         */
        public CompoundNode getTopCompoundNode() {
            TreeItem item = tree.getItem(0);
            ExpressionNode oNode = getNode(item);
            return (CompoundNode) oNode;
        }

        /**
         * Finds the registered node equal to the item's data by scanning every registry list; null
         * for a null item or an unregistered one.
         */
        private ExpressionNode getNode(TreeItem item) {
            if (item == null) return null;
            Iterator it = htNodes.values().iterator();
            while (it.hasNext()) {
                Iterator nodes = ((List) it.next()).iterator();
                while (nodes.hasNext()) {
                    ExpressionNode oNode = (ExpressionNode) nodes.next();
                    if (oNode.equals(item.getData())) return oNode;
                }
            }
            return null;
        }

        /**
         * Matches a node by the long value of its AppOID key; IDs of zero or below return null at
         * once.
         */
        private ExpressionNode getNode(long id) {
            if (id <= 0) return null;
            Iterator it = htNodes.values().iterator();
            while (it.hasNext()) {
                Iterator nodes = ((List) it.next()).iterator();
                while (nodes.hasNext()) {
                    ExpressionNode oNode = (ExpressionNode) nodes.next();
                    if (((AppOID) oNode.getKey()).longValue() == id) return oNode;
                }
            }
            return null;
        }

        /**
         * Required for every new node: syncs the checkbox with the blocked flag, refreshes the
         * item text and adds the node to the registry list for its key, creating the list on first
         * use.
         */
        public void initNode(ExpressionNode oNode) {
            oNode.setChecked(!oNode.isBlocked());
            oNode.updateText();
            List vect = (List) htNodes.get(oNode.getKey());
            if (vect == null) vect = new Vector();
            vect.add(oNode);
            htNodes.put(oNode.getKey(), vect);
            vect = null;
        }

        /**
         * Maps a checkbox click onto the node's blocked flag, subject to the rules below.
         */
        private void fieldAfterCheck(AppTreeNode oNode) {
            // The root's click is undone, so the root always stays checked and the expression can
            // never be blocked as a whole.
            if (oNode.getParentNode() == null) {
                oNode.setChecked(!oNode.getChecked());
            } else {
                if (!isTreeCheckEnabled()) {
                    oNode.setChecked(!oNode.getChecked());
                    return;
                }
                // A child under an unchecked parent is forced back to unchecked, so no enabled
                // node sits below a blocked one; otherwise blocked becomes the opposite of the new
                // check state and the text is re-rendered.
                if (oNode.getParentNode().getChecked() == false) oNode.setChecked(false); else {
                    ((ExpressionNode) oNode).setBlocked(!oNode.getChecked());
                    updateConditionText();
                }
            }
        }

        /**
         * Descendants are unregistered before the tree items are removed, so no stale entry can
         * later be returned by getNode.
         */
        public void removeNode(ExpressionNode oNode) {
            unregisterNodes(oNode.getNodes());
            oNode.removeAll();
            List vect = (List) htNodes.get(oNode.getKey());
            if (vect != null) vect.remove(oNode);
        }

        private void unregisterNodes(AppTreeNode[] oNodes) {
            for (int i = 0; i < oNodes.length; i++) {
                unregisterNodes(oNodes[i].getNodes());
                List vect = (List) htNodes.get(oNodes[i].getKey());
                if (vect != null) vect.remove(oNodes[i]);
            }
        }

        public void setSelectedNode(ExpressionNode oNode) {
            getTree().setSelection(oNode.getTreeItem());
        }

        /**
         * Turns the dropped text into a node ID: null data cancels the drop, and text that is not
         * a number yields -1. Example: dropping the text "abc" gives -1, which onTreeDragDrop
         * ignores because it is at most 0.
         */
        protected long checkForDrag(DropTargetEvent event) {
            long lID = -1;
            if (event.data == null) {
                event.detail = DND.DROP_NONE;
                return lID;
            }
            String sID = (String) event.data;
            try {
                Long value = new Long(sID);
                lID = value.longValue();
            } catch (NumberFormatException e) {
                // not a node id, -1 is returned
            }
            return lID;
        }

        /**
         * Only compound nodes are valid drop targets; hovering over one also selects it.
         */
        protected void onTreeDragOver(DropTargetEvent event) {
            event.feedback = DND.FEEDBACK_EXPAND | DND.FEEDBACK_SCROLL;
            if (event.item != null) {
                ExpressionNode oNode = getNode((TreeItem) event.item);
                // The selection set here is how onTreeDragDrop learns the target, because it reads
                // the selected ID rather than the event item.
                if (oNode instanceof CompoundNode) {
                    setSelectedNode(oNode);
                    event.feedback |= DND.FEEDBACK_SELECT;
                    event.detail = DND.DROP_MOVE;
                    return;
                }
            }
            event.detail = DND.DROP_NONE;
        }

        /**
         * Moves the dragged node's subtree under the selected compound by copying it there and
         * then removing the original.
         */
        protected void onTreeDragDrop(DropTargetEvent event) {
            if (event.data == null) {
                event.detail = DND.DROP_NONE;
                return;
            }
            if (!isTreeDragDropEnabled()) return;
            // The target is the compound selected during dragOver.
            AppOID oSelID = getSelectedID();
            if (oSelID == null) return;
            long lID = checkForDrag(event);
            // Non-numeric payloads and drops onto the dragged node itself are ignored.
            if (lID <= 0 || lID == oSelID.longValue()) return;
            try {
                ExpressionNode oRemove = getNode(lID);
                ExpressionNode oParent = getNode(oSelID.longValue());
                // isChildOf walks up from the target; it is true when the dragged node is the
                // target or one of its ancestors, so a node can never be moved into its own
                // subtree. Such drops show an error message instead.
                if (oRemove == null || oParent == null || isChildOf(oParent, lID)) throw AppMsg.create(281479198146561L);
                // Nothing moves when the node already sits directly under the target.
                if (oRemove.getParentNode().getID() != oSelID) {
                    AppCursor.openWaitCursor(tree);
                    // The copy must be made before removeNode, which detaches the source's
                    // children.
                    ExpressionNode oNewNode = copyTreeNode(oRemove, oParent);
                    removeNode(oRemove);
                    if (oNewNode != null) {
                        updateCheckboxRecursive(oNewNode);
                        oParent.getTreeItem().setExpanded(true);
                        oNewNode.getTreeItem().setExpanded(true);
                        updateConditionText();
                    }
                }
            } catch (Throwable e) {
                AppMessageBox.showError(e);
            } finally {
                AppCursor.closeWaitCursor(tree);
            }
        }

        /**
         * Recreates the source node and its descendants under oTargetParent in the same order,
         * registering each node through initNode. The new nodes wrap the same expression objects,
         * so blocked and negated flags carry over.
         */
        private ExpressionNode copyTreeNode(ExpressionNode oSource, ExpressionNode oTargetParent) {
            if (oSource == null) return null;
            ExpressionNode oTarget = null;
            // Compound copies get a fresh ID from the CompoundNode constructor; criterion copies
            // keep the condition's ID.
            IRuleExpression oCopy = oSource.getExpression();
            if (oCopy instanceof AppRuleConditionCompound) oTarget = new CompoundNode(oTargetParent, (AppRuleConditionCompound) oCopy); else if (oCopy instanceof AppRuleConditionInfo) oTarget = new CriteriumNode(oTargetParent, (AppRuleConditionInfo) oCopy);
            if (oTarget != null) {
                initNode(oTarget);
                AppTreeNode[] oChildren = oSource.getNodes();
                for (int i = 0; i < oChildren.length; i++) {
                    if (oChildren[i] instanceof ExpressionNode) copyTreeNode((ExpressionNode) oChildren[i], oTarget);
                }
            }
            return oTarget;
        }

        /**
         * Checks oParent and then each ancestor in turn for an ID equal to lCompareID.
         */
        private boolean isChildOf(ExpressionNode oParent, long lCompareID) {
            if (oParent.getID().longValue() == lCompareID) return true;
            AppTreeNode oNode = oParent.getParentNode();
            if (oNode instanceof ExpressionNode) return isChildOf((ExpressionNode) oNode, lCompareID);
            return false;
        }

        /**
         * Re-applies each moved node's blocked flag to its checkbox across the whole moved
         * subtree.
         */
        private void updateCheckboxRecursive(ExpressionNode oParent) {
            oParent.setChecked(!oParent.isBlocked());
            if (oParent instanceof CompoundNode) {
                AppTreeNode[] children = oParent.getNodes();
                for (int i = 0; i < children.length; i++) {
                    updateCheckboxRecursive((ExpressionNode) children[i]);
                }
            }
        }
    }

    /**
     * Tree node for an AppRuleConditionCompound; each construction draws a new ID from
     * AppOIDFactory, so the key of a compound changes whenever its node is rebuilt or copied.
     */
    public static class CompoundNode extends ExpressionNode {

        public CompoundNode(Tree tree, AppRuleConditionCompound oExpression) {
            super(tree, AppOIDFactory.create(), "Relation", oExpression);
            updateText();
        }

        public CompoundNode(ExpressionNode parent, AppRuleConditionCompound oExpression) {
            super(parent, AppOIDFactory.create(), "Relation", oExpression);
            updateText();
        }

        public void setOperator(int iOperator) {
            getCompound().setOperator(iOperator);
            updateText();
        }

        /**
         * Blocking or unblocking cascades through all descendants, so a compound's subtree follows
         * its checkbox.
         */
        public void setBlocked(boolean bBlocked) {
            super.setBlocked(bBlocked);
            AppTreeNode[] oNodes = getNodes();
            for (int i = 0; i < oNodes.length; i++) {
                // This check state is overwritten by setBlocked on the next line, which leaves the
                // child checked exactly when it is not blocked.
                oNodes[i].getTreeItem().setChecked(bBlocked);
                ((ExpressionNode) oNodes[i]).setBlocked(bBlocked);
            }
        }

        public AppRuleConditionCompound getCompound() {
            return (AppRuleConditionCompound) getData();
        }

        public int getOperator() {
            return getCompound().getOperator();
        }
    }

    /**
     * Tree node for a single condition; its key is the condition's own ID, which
     * scheduledCondition and drag payloads refer to.
     */
    public static class CriteriumNode extends ExpressionNode {

        public CriteriumNode(Tree tree, AppRuleConditionInfo oExpression) {
            super(tree, oExpression.getID(), "Stop", oExpression);
        }

        public CriteriumNode(ExpressionNode parent, AppRuleConditionInfo oExpression) {
            super(parent, oExpression.getID(), "Stop", oExpression);
        }
    }

    /**
     * Edits a compound's operator and negation; the results are read through the getters after
     * show returns OK.
     */
    public static class CompoundDialog extends AppDialog {

        private int operator;
        private boolean negator;
        private Button rbAnd;
        private Button rbOr;
        private Button negatorField;

        /**
	 * The constructor.
	 * 
	 * @param oParent
	 *           the parent.
	 * @param iOperator
	 *           the operator.
	 * @param bNegator
	 *           the negation flag.
	 */
        public CompoundDialog(Shell oParent, int iOperator, boolean bNegator) {
            super(oParent);
            operator = iOperator;
            negator = bNegator;
            setHelpContextID(21);
            setText(281478350897233L);
        }

        /**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite
	 *      parent)
	 */
        protected Control createDialogArea(Composite parent) {
            Composite oComp = (Composite) super.createDialogArea(parent);
            FormLayout oLayout = new FormLayout();
            oLayout.marginLeft = 10;
            oLayout.marginBottom = 10;
            oLayout.marginRight = 10;
            oLayout.marginTop = 10;
            oLayout.spacing = 5;
            oComp.setLayout(oLayout);
            // operator
            Composite oInternalComp = new Composite(oComp, SWT.NONE);
            oInternalComp.setLayout(new GridLayout(2, true));
            rbAnd = new Button(oInternalComp, SWT.RADIO);
            rbAnd.setText(AppUIManager.getLabelText(281479615610882L).toUpperCase());
            // Operator 1 selects rbAnd and operator 2 selects rbOr; any other value leaves both
            // radio buttons unselected.
            rbAnd.setSelection(operator == 1);
            rbOr = new Button(oInternalComp, SWT.RADIO);
            rbOr.setText(AppUIManager.getLabelText(281478306988136L).toUpperCase());
            rbOr.setSelection(operator == 2);
            // negator
            negatorField = new Button(oComp, SWT.CHECK);
            negatorField.setText(AppUIManager.getLabelProvider().getLabelText(281478350831701L));
            negatorField.setSelection(negator);
            // set the layout
            FormData oOData = new FormData();
            oOData.left = new FormAttachment(0, 0);
            oOData.right = new FormAttachment(100, 0);
            oOData.top = new FormAttachment(0, 0);
            oInternalComp.setLayoutData(oOData);
            oOData = new FormData();
            oOData.left = new FormAttachment(0, 5);
            oOData.top = new FormAttachment(oInternalComp, 10);
            negatorField.setLayoutData(oOData);
            oOData = null;
            return oComp;
        }

        /**
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
        protected void okPressed() {
            // Read before super.okPressed closes the dialog; rbAnd gives 1, anything else 2, so OK
            // with neither button selected yields 2.
            operator = (rbAnd.getSelection()) ? 1 : 2;
            negator = negatorField.getSelection();
            super.okPressed();
        }

        /**
	 * @return the operator
	 */
        public int getOperator() {
            return operator;
        }

        /**
	 * @return <code>true</code>, if the negation is on...
	 */
        public boolean isNegator() {
            return negator;
        }
    }

    /**
     * Base for tree nodes whose data is an IRuleExpression; blocked and negated state live in the
     * expression, and the node keeps its checkbox and text in step with it.
     */
    public static abstract class ExpressionNode extends AppTreeNode {

        public ExpressionNode(Tree tree, AppOID oID, String sImageKey, IRuleExpression oExpression) {
            super(tree, oID, null, AppUIManager.getImageProvider().getImage(sImageKey), oExpression);
        }

        public ExpressionNode(ExpressionNode parent, AppOID oID, String sImageKey, IRuleExpression oExpression) {
            super(parent, oID, null, AppUIManager.getImageProvider().getImage(sImageKey), oExpression);
        }

        public void setExpression(IRuleExpression oExpression) {
            setData(oExpression);
            updateText();
        }

        public IRuleExpression getExpression() {
            return (IRuleExpression) getData();
        }

        /**
         * Writes the flag into the expression and sets the checkbox to its opposite, so checked
         * means active.
         */
        public void setBlocked(boolean bBlocked) {
            getExpression().setBlocked(bBlocked);
            this.setChecked(!bBlocked);
        }

        public boolean isBlocked() {
            return getExpression().isBlocked();
        }

        public void setNegator(boolean bNegator) {
            getExpression().setNegator(bNegator);
            updateText();
        }

        /**
         * Children whose checkbox is checked, in order; it goes by the checkbox state, not by
         * isBlocked.
         */
        public AppTreeNode[] getNodesExclusiveBlocked() {
            Vector vNodes = new Vector();
            AppTreeNode[] nodes = getNodes();
            for (int n = 0; n < nodes.length; n++) {
                if (nodes[n].getTreeItem().getChecked() == true) vNodes.add(nodes[n]);
            }
            AppTreeNode[] aNodes = new AppTreeNode[vNodes.size()];
            vNodes.copyInto(aNodes);
            return aNodes;
        }

        public boolean isNegator() {
            return getExpression().isNegator();
        }

        /**
         * Uses the one-argument toString for the item caption, unlike the two-argument form
         * rendered in the text pane.
         */
        public void updateText() {
            getTreeItem().setText(getExpression().toString(AppUIManager.getSession()));
        }
    }
}
