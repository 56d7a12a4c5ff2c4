package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.rep.rules.AppRuleConditionInfo;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.cpl.rules.AppRuleExpressionField;
import com.hp.ifc.util.AppUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A special ExpressionField for the IFC Advanced Find. Restricts
 * compound and negated expressions for users without OR filter rights
 * and notifies listeners when the expression changes.
 */
public class AppAdvancedFindExpressionField extends AppRuleExpressionField
{
   private boolean containsNOTorOR = false;

   /**
    * Constructs an AppAdvancedFindExpressionField.
    */
   public AppAdvancedFindExpressionField(Composite oParent, int oFlags)
   {
      super(oParent, oFlags);

      // Without OR rights the compound button starts disabled. enableButtons keeps it disabled
      // afterwards.
      if (!AppUIManager.getSession().getRoleInfo().ORFilterAllowed())
         bAddCompound.setEnabled(false);
   }

   @Override
   protected void postCreate()
   {
      // The time field and the trigger option are hidden. Criteria built here always set the
      // trigger flag to false.
      this.setShowTimeField(false);
      this.setTriggerOnThisFieldVisible(false);
   }
   
   /**
    *  @see org.eclipse.swt.widgets.Composite#computeSize(int, int, boolean)
    */
   @Override
   public Point computeSize(int wHint, int hHint, boolean changed)
   {
      Point point = super.computeSize (wHint, hHint, changed); 
      // The minimum width applies only when no width hint is given. For example, with a field
      // width of 150 and a label width of 100, the minimum is 150*2 + 100*2 + 20 = 520.
      if (wHint == SWT.DEFAULT)
         point.x = Math.max(point.x, ((AppUIManager.DEFAULT_FIELD_SIZE.x  * 2) + 
                                      (AppUIManager.DEFAULT_LABEL_SIZE.x * 2) + 20));

      return point;
   }

   /**
    * Adds the listener to the collection of listeners who will be notified
    * when the user has changed the criteria combo or inserted a new criterium.
    *
    * @param oListener the listener which should be notified
    * 
    * @see #removeOnValueChanged
    *
    * @throws IllegalArgumentException if listener is null
    * @throws SWTException if dispose
    */    
   public final void addOnValueChanged(Listener oListener)
   {
      if (oListener == null)
         SWT.error(SWT.ERROR_NULL_ARGUMENT);
      // Event type 104 is a private event id. addOnValueChanged, removeOnValueChanged and
      // valueChanged must all use the same number, or listeners are never called or never removed.
      addListener (104, oListener);      
   }    

   /**
    * Removes the listener from the collection of listeners who will be notified
    * when the user has changed the criteria combo or inserted a new criterium.
    * 
    * @param oListener the listener which should be no longer notified
    *
    * @throws IllegalArgumentException if listener is null
    * @throws SWTException if dispose
    */
   public final void removeOnValueChanged(Listener oListener)
   {
      if (oListener == null)
         SWT.error(SWT.ERROR_NULL_ARGUMENT);
      removeListener (104, oListener);
   }

   /**
    * Self-called when a new value has been inserted, edited or removed
    * in the tree. Notifies all listeners.
    * 
    * @see #addOnValueChanged
    * @see #removeOnValueChanged
    */
   protected void valueChanged()
   {
      notifyListeners(104, new Event()); 
   }

   @Override
   protected void onSetExpression(AppRuleConditionCompound oInitialExpression)
   {
      // This flag is set only here, when a whole expression is loaded. Later adds, edits and
      // removals do not recompute it, so the restrictions below follow the loaded expression.
      this.containsNOTorOR = AppRuleConditionCompound.containsNOTorOR(oInitialExpression); 

      enableButtons();
   }

   @Override
   protected void enableButtons(SelectionEvent oSelEvent)
   {
      // A CHECK detail means a tree checkbox was toggled, which changes the expression, so
      // listeners are told. Other selections only change which buttons apply.
      if (oSelEvent.detail == SWT.CHECK)
      {
         enableButtons();
         valueChanged();
      }
      else
         enableButtons();
   }

   @Override
   protected void enableButtons()
   {
      super.enableButtons();

      ExpressionNode oSelectedNode = oTree.getSelectedNode();
      // This is true for any selected compound, including the top one.
      boolean isInCriteriumInCompound = (oSelectedNode != null) && oSelectedNode instanceof CompoundNode;

      if (!AppUIManager.getSession().getRoleInfo().ORFilterAllowed())
      {
         // Don't allow creation of compound expressions.
         this.bAddCriterium.setEnabled(!containsNOTorOR);
         this.bAddCompound.setEnabled(false);
   
         // Compounds and expressions with NOT or OR may not be modified or removed.
         if (isInCriteriumInCompound || containsNOTorOR) 
         {
            this.bModify.setEnabled(false);
            this.bRemove.setEnabled(false);
         }
      }
   }

   @Override
   protected void addCompound()
   {
      super.addCompound();
      valueChanged();
   }

   @Override
   protected void addCriterium()
   {
      AppAdvancedFindConditionDialog oDialog  = new AppAdvancedFindConditionDialog(getShell(), null, this.getEntityInfo(), false);

      // Result 0 is the OK result. It matches button id 0, which conditionChanged treats as the OK
      // button.
      if (oDialog.show() == 0)
      {
         AppConditionInfo   oCondInfo  = oDialog.getConditionInfo();
         if (null != oCondInfo)
         {
            // Negation, value and trigger flag are set after the conversion. The trigger stays off
            // because postCreate hides that option.
            AppRuleConditionInfo oInfo = AppRuleConditionInfo.toRuleConditionInfo(oCondInfo, null);
            oInfo.setNegator(oDialog.getNegation());
            oInfo.setValue(oCondInfo.getValueOnly());
            oInfo.setTriggerOnThisAttribute(false);
            
            ExpressionNode oParent = oTree.getSelectedNode();

            // A criterium cannot hold children, so the new one goes into the compound that
            // encloses the selected criterium, as its sibling.
            if (oParent instanceof CriteriumNode)
               oParent = (ExpressionNode)oParent.getParentNode(); 
            
            CriteriumNode oNode = new CriteriumNode(oParent, oInfo);
            
            oTree.initNode(oNode);
            oParent.getTreeItem().setExpanded(true);
            oTree.setSelectedNode(oNode);

            valueChanged();
         }
      }

      oDialog = null;
   }

   /**
    * The condition always goes into the top compound, whatever is selected. No change event is
    * fired here.
    */
   public void addMatchCondition(AppRuleConditionInfo oInfo)
   {
      ExpressionNode oParent = oTree.getTopCompoundNode();
         
      CriteriumNode oNode = new CriteriumNode(oParent, oInfo);
      
      oTree.initNode(oNode);
      oParent.getTreeItem().setExpanded(true);
      oTree.setSelectedNode(oNode);
   }        
   
   @Override
   protected void modify()
   {
      ExpressionNode oNode = oTree.getSelectedNode();

      // This repeats the restriction from enableButtons. Without OR rights, compounds and any
      // expression containing NOT or OR are never edited, whatever the button state.
      if (!AppUIManager.getSession().getRoleInfo().ORFilterAllowed() 
          && (this.containsNOTorOR || oNode instanceof CompoundNode))
         return;
      else if (oNode instanceof CriteriumNode)
         modifyPlainCriterium(oNode);
      else if (oNode instanceof CompoundNode)
      {
         CompoundNode   oCompoundNode = (CompoundNode)oNode;
         CompoundDialog oDialog       = new CompoundDialog(this.getShell(), oCompoundNode.getOperator(), oCompoundNode.isNegator());
         
         if (oDialog.show() == 0)
         {
            oCompoundNode.setOperator(oDialog.getOperator());
            oCompoundNode.setNegator(oDialog.isNegator());
            valueChanged();
         }
         oDialog = null;
      }
   }

   private void modifyPlainCriterium(ExpressionNode oExpressionNode)
   {
      CriteriumNode oNode = (CriteriumNode) oExpressionNode;
      AppRuleConditionInfo oOldInfo    = (AppRuleConditionInfo) oNode.getExpression();
      // The dialog does not carry the blocked flag, so it is saved here and copied onto the
      // replacement info.
      boolean              oOldBlocked = oOldInfo.isBlocked();
      AppAdvancedFindConditionDialog oDialog = 
         new AppAdvancedFindConditionDialog(getShell(), oOldInfo, this.getEntityInfo(), oOldInfo.isNegator());

      if (oDialog.show() == 0)
      {
         AppConditionInfo oCondInfo = oDialog.getConditionInfo();
         
         if (null != oCondInfo)
         {
            // The converted info gets the same value, negation and trigger settings as a newly
            // added criterium.
            AppRuleConditionInfo oNewInfo = AppRuleConditionInfo.toRuleConditionInfo(oCondInfo, new AppOID[0]);
            oNewInfo.setValue(oCondInfo.getValueOnly());
            oNewInfo.setNegator(oDialog.getNegation());
            oNewInfo.setTriggerOnThisAttribute(false);
            // A cancelled or unchanged edit keeps the old info and fires no change event.
            if (!AppUtilities.equals(oOldInfo, oNewInfo))
            {
               oNode.setExpression(oNewInfo);
               oNewInfo.setBlocked(oOldBlocked);
               valueChanged();
            }
         }
      }
      oDialog = null;
   }

   @Override
   protected void remove()
   {
      super.remove();
      valueChanged();
   }

   @Override
   protected boolean isTreeCheckEnabled()
   {
      // Checking is allowed with OR rights, or when the loaded expression has no NOT or OR.
      return AppUIManager.getSession().getRoleInfo().ORFilterAllowed() || !containsNOTorOR; 
   }

   @Override
   protected boolean isTreeDragDropEnabled()
   {
      // Drag and drop follows the same rule as tree checking.
      return AppUIManager.getSession().getRoleInfo().ORFilterAllowed() || !containsNOTorOR; 
   }

   private static final class AppAdvancedFindConditionDialog extends
         AppDialog
   {

      private AppConditionPane   oConditionPane;
      private AppEntityInfo      oEntityInfo;
      private AppConditionInfo   oCondition;
      private boolean            oNegation;
      private Combo              cbWhereOperator;

      /**
       * Constructs an AppAdvancedFindConditionDialog with the provided shell,
       * initial condition and entity information object.
       * 
       * @param oShell the shell for the dialog. Should not be null.
       * @param oCondition an initial condition. May be null, if 
       * this is a new created condition.
       * @param oEntityInfo an Entity from which the user's condition
       * should base its attribute.
       * @param oNegation the initial negation choice
       */
      public AppAdvancedFindConditionDialog(Shell oShell,
                                            AppConditionInfo oCondition,
                                            AppEntityInfo oEntityInfo, 
                                            boolean oNegation)
      {
         super(oShell);
         
         this.oEntityInfo = oEntityInfo;
         this.oCondition  = oCondition;
         this.oNegation   = oNegation;

         this.setResizable();
         this.setText(AppUIManager.getCaptionText(281478350831703L, false));
      }

      @Override
      protected void afterShow()
      {
         // The OK button exists only once the dialog is shown, so its enabled state is first
         // computed here.
         conditionChanged();
      }

      /**
       * Sets a new entity information object to this dialog.
       * 
       * @param oEntityInfo an entity information object as new entity base
       * from which the user now should choose a field.
       */
      public void setEntityInfo(AppEntityInfo oEntityInfo)
      {
         this.oEntityInfo = oEntityInfo;
         oConditionPane.setEntityInfo(oEntityInfo);
      }
      
      /**
       *  @see com.hp.ifc.ui.AppDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
       */
      @Override
      protected Control createDialogArea(Composite oParent)
      {
         Composite oBox = (Composite) super.createDialogArea(oParent);

         GridLayout oLayout = new GridLayout(2, false);
         oLayout.marginBottom = 5;
         oLayout.marginLeft = 5;
         oLayout.marginRight = 5;
         oLayout.marginTop = 5;
         oLayout.horizontalSpacing = 10;

         oBox.setLayout(oLayout);
         
         // The user can optionally select a negation operator in this combo.
         // It is added first so it is shown left of the condition pane.
         GridData oWhereDataCombo = new GridData(SWT.FILL, SWT.END, false, false);
         cbWhereOperator = new Combo(oBox, SWT.READ_ONLY);
         cbWhereOperator.setLayoutData(oWhereDataCombo);

         oConditionPane = new AppConditionPane(oBox, false);
         GridData oDataPane = new GridData(SWT.FILL, SWT.END, true, false);
         oConditionPane.setLayoutData(oDataPane);
         oConditionPane.setComputedFieldsAllowed(false);
         oConditionPane.setEntityInfo(oEntityInfo);
         oConditionPane.addOnConditionChanged(
            new Listener()
            {
               public void handleEvent(Event oEvent)
               {
                  conditionChanged();
               }
            }
         );

         // Turn on 64k version options if the 64k option is turned on the GeneralSettings and 
         // if the user is allowed
         if (AppUIManager.getSession().getApplAccount().isAllow64kFind() 
               && AppGeneralSettings.getValueAsBoolean(281476954390605L))
         {
            // Small hack here to pass the option to show the large field button
            Control[] oChildrenList = oConditionPane.getChildren();
            // Only the first arrow button found among the pane's direct children gets the option.
            for (int i = 0; i < oChildrenList.length; i++)
            {     
              if (AppFieldArrowButton.class.isInstance(oChildrenList[i]))
              {
                 ((AppFieldArrowButton)oChildrenList[i]).setShow64KField(true);
                 break;
              }
            }
         }
         
         oConditionPane.setConditionInfo(this.oCondition);

         // add the 'not' operator to the combo
         cbWhereOperator.setItems(new String [] {"", AppUIManager.getLabelText(3047555177L).toUpperCase()});
         cbWhereOperator.select (oNegation ? 1 : 0);
         // Without OR rights the combo is disabled, so the initial negation choice is kept
         // unchanged.
         cbWhereOperator.setEnabled(AppUIManager.getSession().getRoleInfo().ORFilterAllowed());

         return oBox;
      }

      /**
       * Gets the condition information of this dialog.
       * 
       * @return the condition entered by the user, or the initial condition
       * if the dialog was not confirmed.
       */
      public AppConditionInfo getConditionInfo()
      {
         // This is the initial condition until OK is pressed, so callers check the show result
         // before using it.
         return oCondition;
      }

      /**
       * Returns the negator choice for the field
       * @return true if this is a negation condition
       */
      public boolean getNegation()
      {
         return oNegation;
      }

      /**
       *  @see com.hp.ifc.ui.AppDialog#okPressed()
       */
      @Override
      protected void okPressed()
      {
         oCondition = oConditionPane.getConditionInfo();
         // Any selection other than index 1 counts as no negation.
         oNegation  = cbWhereOperator.getSelectionIndex() == 1 ? true : false;
         
         super.okPressed();
      }
      
      private void conditionChanged()
      {
         Button oOKButton = getButton( 0 );
  
         // getButton can return null before the button bar is created, for example when the pane
         // reports a change during createDialogArea.
         if( oOKButton != null)
         {
            oOKButton.setEnabled(oConditionPane.getCompleted());
         }
      }      
   } 
}
