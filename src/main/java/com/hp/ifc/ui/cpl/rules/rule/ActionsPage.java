/*
 * Builds the rule-wizard page where a rule's actions are listed, added, edited, removed, switched
 * on or off and, when sortable, reordered. A checkable list shows one ListboxEntry per action, and
 * actionList maps each entry to its action or action reference. Every edit updates both, then
 * setToRuleInfo copies the map's values into _ruleInfo and recomputes page completion. The Add
 * drop-down offers one menu item per configured action type. Creating and editing both go through
 * actionSwitch, which here hands back its input unchanged. initialize relies on the widgets from
 * createEditArea already existing and fills the list from _ruleInfo.
 */
package com.hp.ifc.ui.cpl.rules.rule;

import com.hp.ifc.rep.actions.AppAbstractActionInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppActionSortSupport;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.ui.AppButton;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.CheckableList;
import com.hp.ifc.ui.widgets.DropDownButton;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;

public class ActionsPage extends AbstractRulePage 
{
	public final static String ACTIONS_PAGENAME	= "actions";	//$NON-NLS-1$
	
	/**
	 * Parallel arrays: the menu item for actionTypeNames[i] passes actionTypeIDs[i] to
	 * actionAddClick, so the ID array must be at least as long as the name array.
	 */
	protected String[]			actionTypeNames;
	protected int[]				actionTypeIDs;
	protected CheckableList 	clbActionList;
	protected DropDownButton	bAdd;
	protected Button  			bModify;
	protected Button  			bRemove;
	
	/**
	 * Fixed at construction; when false, bUp and bDown are never created and stay null, so each
	 * use of them is guarded by this flag.
	 */
	protected final boolean sortable;
	protected Button 	bUp;
	protected Button 	bDown;
	
	/**
	 * Keys are the list entries themselves, compared by identity because ListboxEntry does not
	 * override equals or hashCode; values are the current action or reference for that row.
	 * Iteration follows insertion order, which moving rows does not change.
	 */
	protected final Map<ListboxEntry,Object> actionList = new LinkedHashMap<ListboxEntry,Object>();



	public ActionsPage(String[] actionTypeNames, int[] actionTypeIDs)
	{
		this(actionTypeNames,actionTypeIDs,false);
	}

	public ActionsPage(String[] actionTypeNames, int[] actionTypeIDs, boolean sortable)
	{
		super(ACTIONS_PAGENAME,281479176192008L);
		this.sortable = sortable;
		this.actionTypeNames = actionTypeNames;
		this.actionTypeIDs 	 = actionTypeIDs;
	}

	@Override
	public void initialize() 
	{
		super.initialize();

		// bAdd is dereferenced here, so createEditArea must already have run by this point.
		Menu dropDownMenu = createActionContextMenu(bAdd);
		bAdd.setDropDownMenu(dropDownMenu);
		
		fillActionListBox();
		
		// The page counts as complete when the rule holds at least one action or action reference;
		// an empty list leaves it incomplete.
		setPageComplete(hasRuleActions()|| hasRuleActionRefs());
	}

	@Override
	public void activate() 
	{
		super.activate();
	}
	
	
	protected void setToRuleInfo()
	{
		// Any change invalidates earlier validation before the new action array is stored.
		setValidated(false);		
		
		IAppActionInfo[] actions = getActions();
		
		_ruleInfo.setActions(actions);
		setPageComplete(hasRuleActions()|| hasRuleActionRefs());
		updateDescription();
	}
	
	
	protected boolean hasRuleActions()
	{
		// A null array and a zero-length array are both treated as having no actions.
		return _ruleInfo.getActions() != null && _ruleInfo.getActions().length != 0;
	}

	
    protected boolean hasRuleActionRefs()
    {
        return _ruleInfo.getActionRefs() != null && _ruleInfo.getActionRefs().length != 0;
    }

    
	protected void createEditArea(Composite body) 
	{
		body.setLayout(new FormLayout());
		
		bAdd = new DropDownButton(body,SWT.NONE);
		bAdd.setText(AppUIManager.getLabelProvider().getLabelText(1000036)+"...");
		bAdd.setEnabled(true);
		
		bModify = AppButton.createButton(body,2245L,true);
		bModify.setEnabled(false);
		bModify.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				actionOpenClick();
			}
		});
		
		bRemove = AppButton.createButton(body,1000037);
		bRemove.setEnabled(false);
		bRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				actionRemoveClick();
			}
		});
		
		if ( sortable ) 
		{
			bUp = AppButton.createButton(body, 1000032);
			bUp.setEnabled(false);
			bUp.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					moveItem(-1);
					checkActionButtons();
				}			
			});
			
			bDown = AppButton.createButton(body, 1000033);
			bDown.setEnabled(false);
			bDown.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					moveItem(1);
					checkActionButtons();
				}			
			});
		}
  		
		// buttons
		int maxWidth = SWTUtils.getMaximumWidth(new Control[]{ 
				bAdd.getDelegate(),bModify,bRemove
		});
		
		// Each bottom button is pinned to the bottom edge and chained left to right with 5-pixel
		// gaps. All three get the widest of their natural widths plus 10, so they match in size.
		FormData bData = new FormData();
		bData.left		= new FormAttachment(0,0);
		bData.width 	= maxWidth+10;
		bData.bottom	= new FormAttachment(100,0);
		bAdd.setLayoutData(bData);
		
		bData = new FormData();
		bData.left		= new FormAttachment(bAdd,5);
		bData.width 	= maxWidth+10;
		bData.bottom	= new FormAttachment(100,0);
		bModify.setLayoutData(bData);
		
		bData = new FormData();
		bData.left		= new FormAttachment(bModify,5);
		bData.width 	= maxWidth+10;
		bData.bottom	= new FormAttachment(100,0);
		bRemove.setLayoutData(bData);
		
		clbActionList = new CheckableList(body,SWT.BORDER | SWT.V_SCROLL);
		clbActionList.setCheckOnClick(false);				
		bData = new FormData();
		bData.left		= new FormAttachment(0,0);
		// The list fills the space above the button row and, when sortable, stops 4 pixels left of
		// the up button; bUp gets its own layout data further down, which FormLayout resolves at
		// layout time.
		bData.right 	= sortable ? new FormAttachment(bUp,-4) : new FormAttachment(100,0);
		bData.top 		= new FormAttachment(0,0);
		bData.bottom	= new FormAttachment(bAdd,-5);
		clbActionList.setLayoutData(bData);
		clbActionList.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Every selection event, not only a check change, writes the row's current check
				// state back into its action and pushes all actions to the rule via
				// actionListItemCheck.
				final TreeItem	ti = (TreeItem)e.item;
				checkActionButtons();
				actionListItemCheck((ListboxEntry)ti.getData(),ti.getChecked());
			}
		});
		clbActionList.addMouseListener( new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
				// A double click with nothing selected does nothing.
				if (clbActionList.getSelectionIndex() != -1)
				  actionOpenClick();
			}
		});
		
		if ( sortable ) {
			// up & down buttons
			int xmw = SWTUtils.getMaximumWidth(new Control[]{bAdd.getDelegate(),bUp,bDown});
			// The up and down buttons are stacked at the top right, 5 pixels apart, sized to the
			// widest of the add, up and down buttons.
			bData = new FormData();
			bData.right 	= new FormAttachment(100,0);
			bData.width 	= xmw;
			bData.top = new FormAttachment( 0, 0 );
			bUp.setLayoutData(bData);
			
			bData = new FormData();
			bData.right 	= new FormAttachment(100,0);
			bData.width 	= xmw;
			bData.top = new FormAttachment( bUp, 5 );
			bDown.setLayoutData(bData);
		}
	}
	
    
	/**
	 * This method creates the context menu for adding a new action
	 */
	protected Menu createActionContextMenu(Control parent) 
	{	
		Menu dropDownMenu = new Menu(parent);

		for (int i=0; actionTypeNames != null && i< actionTypeNames.length; i++) 
		{
			// The loop index is copied into a final local so each menu item's listener keeps its
			// own type position; a null actionTypeNames yields an empty menu.
			final int index = i;
            MenuItem contextMenuNewItem = new MenuItem(dropDownMenu, SWT.PUSH);
            contextMenuNewItem.setText(actionTypeNames[i]);
            contextMenuNewItem.addSelectionListener(new SelectionAdapter() {
                @Override
				public void widgetSelected(SelectionEvent e)
                {
                    actionAddClick(actionTypeIDs[index]);
    				setPageComplete(hasRuleActions()|| hasRuleActionRefs());					
                }
            });			
        }
		
		return dropDownMenu;
	}

	protected void addActionToList(Object action)
	{
		// Full actions are shown checked when enabled; references, handled below, are shown
		// checked when not blocked. Any other object is ignored.
		if (action instanceof IAppActionInfo)
		{
			IAppActionInfo actionInfo = (IAppActionInfo)action;
			
			// The sort order is set before the entry is built, so an entry whose action supports
			// IAppActionSortSupport copies it in its constructor; loading three actions into an
			// empty list gives them 0, 1 and 2.
			if (actionInfo instanceof AppAbstractActionInfo) 
			{
				((AppAbstractActionInfo)actionInfo).setSortOrder(getNextSortOrder());
			}	
			else if (actionInfo instanceof AppAbstractRuleActionInfo)
			{
				((AppAbstractRuleActionInfo)actionInfo).setSortOrder(getNextSortOrder());
			}	

			// The entry constructor throws IllegalArgumentException unless the object is an
			// AppAbstractRuleActionInfo or an AppRuleActionRefInfo.
			final ListboxEntry lbe = new ListboxEntry(actionInfo,false);
			final boolean checked = actionInfo.isEnabled();
			clbActionList.add(lbe.toString(), lbe, checked);
			actionList.put(lbe, actionInfo);
			setValidated(false);
		}
		else if (action instanceof AppRuleActionRefInfo)
		{
			AppRuleActionRefInfo actionRefInfo = (AppRuleActionRefInfo)action;
			
			// a new action is sorted into last place
			actionRefInfo.setSortOrder(getNextSortOrder());
			
			final ListboxEntry lbe = new ListboxEntry(actionRefInfo,false);
			final boolean checked = !actionRefInfo.getBlocked();
			clbActionList.add(lbe.toString(), lbe, checked);
			actionList.put(lbe, actionRefInfo);
			setValidated(false);
		}
	}

    private int getNextSortOrder()
    {
    	// One past the last row's order, or 0 for an empty list; if the last row holds 4 this
    	// returns 5. A last entry whose action lacks sort support keeps -1, giving 0.
    	final int size = clbActionList.getItemCount();
		if ( size == 0 ) return 0;
		return ((ListboxEntry)clbActionList.getItemData(size-1)).getSortOrder()+1;
    }
    
	protected void checkActionButtons()
	{
		// Modify and remove need exactly one selected row; add needs a non-null _entityInfo. With
		// three rows, selecting row 0 enables only down, row 2 only up, and row 1 both.
		final boolean onesel = (clbActionList.getSelectionCount() == 1); 
		bAdd.setEnabled( _entityInfo != null );
		bModify.setEnabled( onesel );
		bRemove.setEnabled( onesel );
        if ( sortable ) {
			int idx   = clbActionList.getSelectionIndex();
			int count = clbActionList.getItemCount();
			
			bUp.setEnabled( 	idx != -1 && idx > 0 );
			bDown.setEnabled( 	idx != -1 && idx < (count-1) );
        }
		setPageComplete(hasRuleActions()|| hasRuleActionRefs());					
	}
	
	private void actionListItemCheck( final ListboxEntry le, final boolean isChecked ) 
	{
        final Object action = le.getActionInfo();
		// The first matching type wins, so an object that is both kinds of rule action is handled
		// as AppAbstractRuleActionInfo; for references an unchecked box means blocked rather than
		// disabled.
		if (action instanceof AppAbstractRuleActionInfo)
		{
			((AppAbstractRuleActionInfo)action).setDisabled(!isChecked);
		}
        else if (action instanceof AppAbstractActionInfo)
        {
            ((AppAbstractActionInfo)action).setDisabled(!isChecked);
        }
		else if (action instanceof AppRuleActionRefInfo)
		{
			((AppRuleActionRefInfo)action).setBlocked(!isChecked);
		}
		// The entry is flagged as changed and the whole action set is pushed to the rule on each
		// call.
		le.setChanged(true);
		setToRuleInfo();
	}
	
	private IAppActionInfo[] getActions()
	{
		// The array follows actionList's insertion order, not the on-screen row order; reordering
		// is carried only by the sort order values.
		return actionList.values().toArray( new IAppActionInfo[actionList.values().size()] );
	}

	protected void fillActionListBox()
	{
		// Both the widget rows and the map are cleared, so rebuilding from _ruleInfo never leaves
		// stale rows behind. The first row is then selected so the buttons start in a matching
		// state.
		clbActionList.clear();
	    actionList.clear();
	    
	    IAppActionInfo[] actions = _ruleInfo.getActions();
	    if ( actions != null ) 
	    {
	    	for (int i = 0; i < actions.length; i++) 
	    	{
	    		addActionToList( actions[i] );
			}
	    	
	    	if ( clbActionList.getItemCount() > 0 ) 
	    		clbActionList.select(0);
	    }		
	    checkActionButtons();
	}
	
    private void moveItem( final int offset )
    {
		final int idx = clbActionList.getSelectionIndex();
		final ListboxEntry le = (ListboxEntry)clbActionList.getItemData(idx);
		final boolean checked = clbActionList.isChecked(idx);
		
		// Moving up requires idx > 0; moving down requires a selection, and the down button is
		// enabled only when a row exists below it.
		if ( (idx > 0 && offset == -1) || idx >= 0 && offset == 1 ) 
		{
			ListboxEntry tle = (ListboxEntry)clbActionList.getItemData(idx+offset);
			final boolean tchecked = clbActionList.isChecked(idx+offset);
			
			// Swap the two entries' sort orders, which also writes them into actions that support
			// sorting. Moving row 1 (order 1) up over row 0 (order 0) leaves the moved entry with
			// 0 and the other with 1.
			int tmpOrder = tle.getSortOrder();
			tle.setSortOrder(le.getSortOrder());
			le.setSortOrder(tmpOrder);
			
			// The selection follows the moved entry and both rows are rewritten with swapped
			// entries. The check states are then reapplied so each stays with its own entry.
			clbActionList.select(idx+offset);
			clbActionList.setItem(idx+offset,le.toString(),le);
			clbActionList.setItem(idx,tle.toString(),tle);
			clbActionList.check(idx,tchecked);
			clbActionList.check(idx+offset,checked);
    		
			setToRuleInfo();
		}
    }
	
	
	// -------------------------------------------------------- //
	// Handlers                                                 //
	// -------------------------------------------------------- //
	
	
    
	public void actionAddClick(int type)
	{
		// With no existing action, actionSwitch as defined here returns null, so nothing is added
		// unless a subclass overrides it to create one.
		Object retInfo = actionSwitch(type ,null);
		if (retInfo!=null)
		{
			addActionToList( retInfo);
			setToRuleInfo();
		}
	}
    
    
	public void actionOpenClick()
	{
		int idx = clbActionList.getSelectionIndex();
	
		if (idx == -1)
			return;
		
		ListboxEntry le = (ListboxEntry)clbActionList.getItemData(idx);
	    
		if (le == null)
	    	return;
	  
	    // The editor gets the row's type and current object; a null result leaves the row
	    // untouched.
	    Object retInfo = actionSwitch(le.getActionType(),le._actionInfo );  
		if (retInfo!=null) 
		{
			// The entry is updated in place, including its cached display text, and put back under
			// the same key, so its position in actionList is kept.
			le._actionInfo = retInfo;
			le._asString  = retInfo.toString();
			clbActionList.setItem(idx,retInfo.toString(),le);
			// The check box is set from the returned object: enabled for full actions, not blocked
			// for references.
			if(retInfo instanceof IAppActionInfo)
				clbActionList.check(idx, ((IAppActionInfo)retInfo).isEnabled());
			else
				clbActionList.check(idx, !((AppRuleActionRefInfo)retInfo).getBlocked());
			actionList.put(le,retInfo);
			setToRuleInfo();
		}
    }
			

	public void actionRemoveClick()
	{
		// Without a selection nothing is removed, but the rule is still refreshed and the buttons
		// rechecked; after a removal this turns modify and remove off.
		int idx= clbActionList.getSelectionIndex();
		
		if (idx>-1)
		{
			final ListboxEntry le = (ListboxEntry)clbActionList.getItemData(idx);
			clbActionList.remove(idx);	
			actionList.remove(le);
		}
		setToRuleInfo();
		checkActionButtons();
	}
		

	/**
	 * Hook for creating (actionInfo null) or editing an action of the given type ID; this version
	 * returns the passed object unchanged.
	 */
	protected Object actionSwitch(int type, Object actionInfo) 
	{
		return actionInfo;
	}


	// ------------------------------------------------------------- //
    // Nested Classes                                                //
    // ------------------------------------------------------------- //
    
    private class ListboxEntry {
    	/**
    	 * One list row: the action or reference, its type, the display text cached at
    	 * construction, a changed flag and a sort order that starts at -1 unless the action
    	 * supplies one.
    	 */
    	private int 	_actionType;
    	private Object 	_actionInfo;    // either ref or real action
    	private String	_asString;
    	private boolean _isChanged = false;
    	private int     _sortOrder = -1;
    	
    	public ListboxEntry( Object actionInfo, boolean isChanged ) 
    	{
    		_actionInfo = actionInfo;
    		_asString = _actionInfo.toString();
    		_isChanged = isChanged;
    		
    		if ( actionInfo instanceof AppAbstractRuleActionInfo ) {
    			_actionType = ((AppAbstractRuleActionInfo)actionInfo).getType();
    		} 
    		else if ( actionInfo instanceof AppRuleActionRefInfo ) {
    			_actionType = ((AppRuleActionRefInfo)actionInfo).getType();
    		} 
    		else {
    			throw new IllegalArgumentException( actionInfo.toString() );
    		}
    		
    		updateOrderFromAction();
    	}
    	
    	/**
    	 * Replaces the object and re-reads its sort order, but keeps the display text cached at
    	 * construction.
    	 */
    	public void setActionInfo( Object actionInfo ) 
    	{
    		_actionInfo = actionInfo;
    		updateOrderFromAction();
    		_isChanged = true;
    	}

    	public Object getActionInfo() 
    	{
    		return _actionInfo;
    	}
    	
    	public int getActionType() 
    	{
    		return _actionType;
    	}
    	
    	@Override
    	public String toString() 
    	{
    		return _asString;
    	}
    	
        public void setSortOrder( int sortOrder ) 
        {
        	// Writes through to the action when it supports sorting, so the entry's order and the
        	// stored order stay equal; any call marks the entry changed.
        	if ( _actionInfo instanceof IAppActionSortSupport )
        		((IAppActionSortSupport)_actionInfo).setSortOrder( sortOrder );
        	
        	this._sortOrder = sortOrder;
        	this._isChanged = true;
        }
        
        public int getSortOrder() 
        {
        	return _sortOrder;
        }

    	public boolean isChanged() 
    	{
    		return _isChanged;
    	}
    	
    	public void setChanged( boolean changed ) 
    	{
    		_isChanged = changed;
    	}
    	
    	private void updateOrderFromAction()
    	{
    		// Actions without sort support leave the current value, which is -1 for a fresh entry.
    		if ( _actionInfo instanceof IAppActionSortSupport )
    			_sortOrder = ((IAppActionSortSupport)_actionInfo).getSortOrder();
    	}
    }

}
