package com.hp.ifc.ui.cpl.rules.uirule;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppActionSortSupport;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.rep.rules.actions.AppDynamicFormsByRelationsInfo;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.rep.rules.actions.AppRuleActionTypeEnum;
import com.hp.ifc.rep.rules.actions.AppRuleCmdExecInfo;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleExternalUpdateInfo;
import com.hp.ifc.rep.rules.actions.AppRuleLimitRangeByRelationsInfo;
import com.hp.ifc.rep.rules.actions.AppRuleLimitedRangesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleNotificationActionInfo;
import com.hp.ifc.rep.rules.actions.AppRuleRelationPathInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRuleEventTypeEnum;
import com.hp.ifc.rep.rules.uirules.AppUIRuleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.cpl.rules.AppChooseActionDialog;
import com.hp.ifc.ui.cpl.rules.AppCmdExecDialog;
import com.hp.ifc.ui.cpl.rules.AppDataUpdateDialog;
import com.hp.ifc.ui.cpl.rules.AppDynamicFormsByRelationsDialog;
import com.hp.ifc.ui.cpl.rules.AppExternalUpdateDialog;
import com.hp.ifc.ui.cpl.rules.AppLimitFieldByRelationsValueDialog;
import com.hp.ifc.ui.cpl.rules.AppLimitFieldValueDialog;
import com.hp.ifc.ui.cpl.rules.AppRuleExpressionDialog;
import com.hp.ifc.ui.cpl.rules.AppUserNotificationMessageDialog;
import com.hp.ifc.ui.cpl.rules.rule.AbstractRuleWizard;
import com.hp.ifc.util.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;

/**
 * The main Rule Wizard class.
 * 
 */
public class AppUIRuleWizard extends AbstractRuleWizard {

	/** this Rule Information */
	private AppUIRuleInfo _uiRuleInfo;

	public static final String REVISION = "$Revision: 22 $";
	
	/**
	 * Create a new Rule Wizard.
	 */
	AppUIRuleWizard(AppUIRuleInfo ruleInfo) {
		// The rule must be non-null here, because its entity ID is read to look up the entity.
		this(ruleInfo, AppObjectModel.getEntityInfo(ruleInfo.getEntityID()));
	}
	AppUIRuleWizard(AppEntityInfo entityInfo) {
		this(null, entityInfo);
	}

	AppUIRuleWizard(AppUIRuleInfo ruleInfo, AppEntityInfo entityInfo) {
		super(281481141747904L, createIfNull(ruleInfo, entityInfo), entityInfo);
		// This typed reference to the rule held by the base wizard is the one the inner pages read
		// and update.
		_uiRuleInfo = (AppUIRuleInfo) _getRuleInfo();
	} // AppUIRuleWizard(AppUIRuleInfo ruleInfo, AppEntityInfo entityInfo)

	private static AppUIRuleInfo createIfNull(AppUIRuleInfo ruleInfo, AppEntityInfo entityInfo) {
		// A new rule starts with event type 0 and is bound to the given entity, so entityInfo must
		// be non-null when ruleInfo is null.
		if(ruleInfo==null){
			ruleInfo = new AppUIRuleInfo();
			ruleInfo.addEventType(0);
			ruleInfo.setEntityID(entityInfo.getID());
		}
		return ruleInfo;
	}

	protected RuleEventTypePage createRuleEventTypePage() {
		return new RuleEventTypePage();
	}
	protected ConditionsPage createConditionsPage() {
		return new ConditionsPage();
	}
	protected ActionsPage createActionsPage() {
		// Action type names and IDs come from the same enum and are passed as parallel arrays.
		return new ActionsPage(AppRuleActionTypeEnum.getAllUIRuleActionTypeNames(), AppRuleActionTypeEnum.getAllUIRuleActionTypes());
	}

	/**
	 * Get the shell image for this wizard.
	 * @return the shell image for this wizard.
	 */
	protected Image getShellImage() {
		return AppUIManager.getImageProvider().getImage("UIRule", 16);
	} // getShellImage()

	/**
	 * Get the wizard image for this wizard.
	 * @return the wizard image for this wizard.
	 */
	protected Image getWizardImage() {
		return AppUIManager.getImageProvider().getImage("wizard/WizardUIRule");
	} // getWizardImage()

	/**
	 * Get the rule information.
	 * @return the rule information.
	 */
	public AppUIRuleInfo getRuleInfo() {
		return _uiRuleInfo;
	} // getRuleInfo()

	/**
	 * The last pagefor this wizard.
	 */
	final class ActionsPage extends com.hp.ifc.ui.cpl.rules.rule.ActionsPage {
		public ActionsPage(String[] actionTypeNames, int[] actionTypeIDs) {
			super(actionTypeNames, actionTypeIDs, true);
		}
		
		
		/**
		 * Initialize the page according to the passed rule information
		 * object.  This function should fill all the page's components
		 * from the values stored in that information object.
		 */
		public void initialize(){
			super.initialize();
		}
		
		
		/**
		 * Put actions and action Id's to UIRule.
		 */
		protected void setToRuleInfo() {
			// The page is marked unvalidated before the rule's actions are rewritten.
			setValidated(false);
			getActionsArrays();

			// The page is complete only when the rule has at least one action or one action
			// reference.
			setPageComplete(hasRuleActions() || hasRuleActionRefs());

			updateDescription();
		}

		/**
		 * The page is checked first, then its actions are written into the rule, then the whole
		 * rule is checked. Any failure propagates as a throw, so true means all three passed.
		 */
		public boolean validate() throws Throwable {
			super.validate();
			setToRuleInfo();
			_uiRuleInfo.validate();
			return true;
		}

		/**
		 * fill the actions list
		 */
		protected void fillActionListBox() {
			// Both the visible list and the backing map are cleared, so refilling does not
			// duplicate entries.
			clbActionList.clear();
			actionList.clear();
			// Sort orders must be made unique before the sorted actions are read and shown.
			fixActionsSortOrder(_uiRuleInfo);
			Object[] actions = _uiRuleInfo.getSortedActions();
			for (int i = 0; i < actions.length; i++){
				addActionToList(actions[i]);
			}
			// The first action is selected only when the list is not empty.
			if (clbActionList.getItemCount() > 0) {
				clbActionList.select(0); // select the first one
			}
			checkActionButtons();
		} // fillActionListBox

		/**
		 * Fills the action identifiers arrays to a certain action type.
		 */
		private void getActionsArrays() {
			ArrayList actions = new ArrayList();
			ArrayList actionRefs = new ArrayList();
			Iterator iterator = actionList.values().iterator();
			// go through values
			while (iterator.hasNext()) {
				// Values that are neither action infos nor action references are dropped. The
				// arrays follow the iteration order of actionList.values().
				Object o = iterator.next();
				if (o instanceof AppAbstractRuleActionInfo) {
					actions.add((IAppActionInfo)o);
				} else if (o instanceof AppRuleActionRefInfo) {
					actionRefs.add((AppRuleActionRefInfo)o);
				}
			}

			IAppActionInfo [] acts = (IAppActionInfo[])actions.toArray(new IAppActionInfo[actions.size()]);
			AppRuleActionRefInfo [] actRefs = (AppRuleActionRefInfo[])actionRefs.toArray(new AppRuleActionRefInfo[actionRefs.size()]);

			// Both arrays are replaced wholesale, so actions removed from the list are removed
			// from the rule too.
			_uiRuleInfo.setActions(acts);
			_uiRuleInfo.setActionRefs(actRefs);
		} // getActionsArrays

		/**
		 * Fix actions Sort Order.
		 * Due to the single editing mode of sort order it can happen that
		 * some of the actions have the same sort order.
		 * This method fixes this problem.
		 */
		private void fixActionsSortOrder(AppUIRuleInfo rule) {
			Object[] actions = rule.getSortedActions();
			// A null or empty action list is left untouched. A single action has nothing to
			// compare, so the outer loop never runs.
			if(actions != null && actions.length > 0){
				for(int i=0;i<actions.length-1;i++){
					// Every element of getSortedActions must implement IAppActionSortSupport, or
					// this cast throws ClassCastException.
					int currSortOrder = ((IAppActionSortSupport)actions[i]).getSortOrder();
					for(int j=i+1;j<actions.length;j++){
						if(currSortOrder == ((IAppActionSortSupport)actions[j]).getSortOrder()){
							// A duplicate at j pushes that action and every later one up by one,
							// so the sorted order is kept and the clash goes away. Example: orders
							// 1,1,2 become 1,2,3, and 1,1,1 becomes 1,2,2 on the first pass and
							// 1,2,3 on the next.
							for(int k=j;k<actions.length;k++){
								int sortOrder = ((IAppActionSortSupport)actions[k]).getSortOrder();
								((IAppActionSortSupport)actions[k]).setSortOrder(sortOrder+1);	
							}
						}		
					}
				}
			}				
		}
		/**
		 * open a dialog that suits to the action selected.
		 */
		protected Object actionSwitch(int Type, Object val) {
			// The ObjectedID object is only returned for actions
			// chosen from already existing ones.
			int type = Type; 

			IAppActionInfo infoObj = null;
			AppRuleActionRefInfo objectedID = null;

			// check what kind of action edit should open
			if (type == -1) {
				if (val instanceof AppAbstractRuleActionInfo) {
					type  = ((AppAbstractRuleActionInfo)val).getType();
				} else if (val instanceof AppRuleActionRefInfo) {
					type  = ((AppRuleActionRefInfo)val).getType();
				}
			}

			switch (type) {
				// these action types are chosen from already existing actions
				case 1 :
				case 2 :
				case 5 :
					// These types expect val to be an AppRuleActionRefInfo or null. Null opens the
					// choose dialog with no preselected action and no warning.
					objectedID = consoleActionOpen(val==null ? null : ((AppRuleActionRefInfo)val).getActionID(), type, val==null ? false : ((AppRuleActionRefInfo)val).showWarning());
					break;

				case 3 :
					infoObj = externalUpdateActionEdit((AppRuleExternalUpdateInfo)val);
					break;

				case 10 :
					infoObj = notificationMessageActionEdit((AppRuleNotificationActionInfo)val);
					break;					
					
				case 7 :
					infoObj = updateDataActionEdit((AppRuleDataUpdatesInfo)val);
					break;

				case 8 :
					infoObj = limitFieldValueEdit((AppRuleLimitedRangesInfo)val);
					break;

				case 6 :
					infoObj = cmdActionEdit((AppRuleCmdExecInfo)val);
					break;
				case 11 :
					infoObj = limitByRelationsFieldValueEdit((AppRuleLimitRangeByRelationsInfo)val);
					break;
				case 12 :
					// A dynamic forms action is only offered once the rule has a condition.
					// Without one the user gets a critical message and null is returned, so
					// nothing is added.
					boolean hasCondition = _uiRuleInfo.checkConditionIsAnything();
					if (!hasCondition) {
						AppDictionary dictionary = AppDictionary.getInstance();
						String warningText = dictionary.getLabelText(281478295519309L);
						String replaceText = dictionary.getLabelText(281478358302970L);
						String message = dictionary.getMessageText(281476954783827L, new String[]{warningText, replaceText});
						// This is the same label ID the wizard passes to its super constructor.
						String title = dictionary.getLabelText(281481141747904L);
						AppMessageBox.showMessage(title, message, AppMessageBox.Type.OK , AppMessageBox.Severity.CRITICAL);
					} else {
						infoObj = dynamicFormsByRelationsValueEdit((AppDynamicFormsByRelationsInfo)val);
					}
					break;
			} // switch

			// a chosen existing action takes precedence
			if (objectedID != null) {
				return objectedID;
			}

			return infoObj;
		} // actionSwitch(int type, Object val)

		/**
		 * Create, fill and open the Command Execution Action Dialog and if 
		 * OK is pressed return a new or edited Run Command Execution action
		 * Reference information else return null.
		 * @return a new Run Command Execution Reference information else return null.
		 */
		public IAppActionInfo cmdActionEdit(AppRuleCmdExecInfo actionConfInfo) {

			AppRuleCmdExecInfo returnedInfo = null;

			// clone the info
			AppRuleCmdExecInfo ruleCmdExecInfo = null;
			// A null actionConfInfo raises NullPointerException here and leaves ruleCmdExecInfo
			// null, which makes the dialog create a new action. If cloning fails, the dialog also
			// gets null and starts from scratch rather than editing the original.
			try{
				ruleCmdExecInfo=(AppRuleCmdExecInfo)actionConfInfo.clone();
			}catch (NullPointerException ex) {
				// no info to clone, a new action is created
			}
			catch (CloneNotSupportedException ex) {
				AppLog.log("AppUIRuleWizard", ex);
			}

			// open dialog
			AppCmdExecDialog dialog = new AppCmdExecDialog(this.getShell(), ruleCmdExecInfo, _entityInfo, true, false);
			if (dialog.open() == Window.OK){
				returnedInfo=dialog.getRuleCmdExecInfo();
			}
			return returnedInfo;
		} // cmdActionEdit(AppRuleCmdExecInfo AppConfInfo)
		
		
		/**
		 * Create, fill and open the External Update Action Dialog and if 
		 * OK is pressed return a new or edited External Update action
		 * Reference information else return null.
		 * @return a new External Update Reference information else return null.
		 */
		public IAppActionInfo externalUpdateActionEdit(AppRuleExternalUpdateInfo actionFilterInfo) {

			AppRuleExternalUpdateInfo refInfo = null;

			// clone the info
			AppRuleExternalUpdateInfo updateInfo=null;
            
			try{
				updateInfo=(AppRuleExternalUpdateInfo)actionFilterInfo.clone();
			}catch (NullPointerException ex) {
				// no info to clone, a new action is created
			}
			catch (CloneNotSupportedException ex) {
				AppLog.log("AppUIRuleWizard", ex);
			}

			// create dialog
			AppExternalUpdateDialog dialog = new AppExternalUpdateDialog(this.getShell(),updateInfo, _entityInfo);
			if (dialog.open() == Window.OK){
				refInfo = dialog.getActionInfo();
			}
			return refInfo;
		} // externalUpdateActionEdit(AppRuleExternalUpdateInfo actionFilterInfo)
		
		/**
		 * Create, fill and open the Notification Message Action Dialog and if 
		 * OK is pressed return a new or edited Notification Message action
		 * Reference information else return null.
		 * @return a new Notification Message Action Reference information else return null.
		 */
		public IAppActionInfo notificationMessageActionEdit(AppRuleNotificationActionInfo notificationMsgInfo) {

			AppRuleNotificationActionInfo refInfo = null;

			// clone the info
			AppRuleNotificationActionInfo messageInfo=null;
            
			try{
				messageInfo=(AppRuleNotificationActionInfo)notificationMsgInfo.clone();
			}catch (NullPointerException ex) {
				// no info to clone, a new action is created
			}
			catch (CloneNotSupportedException ex) {
				AppLog.log("AppUIRuleWizard", ex);
			}

			// create dialog
			AppUserNotificationMessageDialog notificationMsgDialog = new AppUserNotificationMessageDialog(this.getShell(),messageInfo, _entityInfo);
			if (notificationMsgDialog.open() == Window.OK){
				refInfo = notificationMsgDialog.getActionInfo();
			}
			return refInfo;
		} // notificationMessageActionEdit(AppRuleNotificationActionInfo notificationMsgInfo)

		
		/**
		 * Create, fill and open the Update Data Action Dialog and if 
		 * OK is pressed return a new or edited Update data action
		 * Reference information else return null.
		 * @return a new or edited Update data action Reference information else return null.
		 */
		public IAppActionInfo updateDataActionEdit(AppRuleDataUpdatesInfo updDataInfo) {

			AppRuleDataUpdatesInfo refInfo = null;

			// clone the info
			AppRuleDataUpdatesInfo updateInfo=null;
            
			try{
				updateInfo=(AppRuleDataUpdatesInfo)updDataInfo.clone();
			}catch (NullPointerException ex) {
				// no info to clone, a new action is created
			}catch (CloneNotSupportedException ex) {
				AppLog.log(ex);
			}

			// create dialog
			AppDataUpdateDialog dialog = new AppDataUpdateDialog(this.getShell(),updateInfo, _entityInfo);
			if (dialog.open() == Window.OK){
				refInfo = dialog.getDataUpdateInfo();
			}
			return refInfo;
		} // updateDataActionEdit(AppRuleDataUpdatesInfo updDataInfo)

		/**
		 * Create, fill and open the Limit Field Value Action Dialog and if 
		 * OK is pressed return a new or edited Limit Field Value action
		 * Reference information else return null.
		 * @return a new or edited Limit Field Value action Reference information else return null.
		 */
		public IAppActionInfo limitFieldValueEdit(AppRuleLimitedRangesInfo limitValueInfo) {

			AppRuleLimitedRangesInfo refInfo = null;

			// clone the info
			AppRuleLimitedRangesInfo limitationInfo=null;

			try{
				limitationInfo=(AppRuleLimitedRangesInfo)limitValueInfo.clone();
			}catch (NullPointerException ex) {
				// no info to clone, a new action is created
			}catch (CloneNotSupportedException ex) {
				AppLog.log("AppUIRuleWizard", ex);
			}
            
			// open up the dialog
			AppLimitFieldValueDialog dialog = new AppLimitFieldValueDialog(this.getShell(), limitationInfo, _entityInfo);
			// This dialog reports OK through show() returning 0, not through Window.OK.
			if (dialog.show() == 0){
				refInfo = dialog.getLimitedRangeInfo();
			}
			return refInfo;
		} // limitFieldValueEdit(AppRuleLimitedRangesInfo limitValueInfo)
			
		public IAppActionInfo limitByRelationsFieldValueEdit(AppRuleLimitRangeByRelationsInfo info) {

			AppRuleRelationPathInfo refInfo = null;

			// clone the info
			AppRuleLimitRangeByRelationsInfo limitationInfo=null;

			// check if clone needed
			try{
				// Unlike the other editors, null input is checked explicitly here instead of being
				// caught as NullPointerException.
				if(info != null){
					limitationInfo=(AppRuleLimitRangeByRelationsInfo)info.clone();
				}				
			}catch (CloneNotSupportedException ex) {
				AppLog.log("AppUIRuleWizard", ex);
			}
            
			// open up the dialog
			AppLimitFieldByRelationsValueDialog dialog = new AppLimitFieldByRelationsValueDialog(this.getShell(), 633318789283920L, _entityInfo, limitationInfo);
			if (dialog.show() == 0){
				refInfo = dialog.getInfo();
			}
			return refInfo;
		} // limitByRelationsFieldValueEdit(AppRuleLimitRangeByRelationsInfo info)
		
		public IAppActionInfo dynamicFormsByRelationsValueEdit(AppDynamicFormsByRelationsInfo info) {

			AppRuleRelationPathInfo refInfo = null;

			// clone the info
			AppDynamicFormsByRelationsInfo actionInfo=null;

			// check if clone needed
			try{
				if(info != null){
					actionInfo=(AppDynamicFormsByRelationsInfo)info.clone();
				}				
			}catch (CloneNotSupportedException ex) {
				AppLog.log("AppUIRuleWizard", ex);
			}
            
			// open up the dialog
			AppDynamicFormsByRelationsDialog dialog = new AppDynamicFormsByRelationsDialog(this.getShell(), actionInfo, _entityInfo, 281478295519309L);
			if (dialog.show() == 0){
				refInfo = dialog.getInfo();
			}
			return refInfo;
		} // dynamicFormsByRelationsValueEdit(AppDynamicFormsByRelationsInfo info)

			
		/**
		 * Create, fill and open the Console Action Dialog and if 
		 * OK is pressed return a new or edited Console action
		 * Reference information else return null.
		 * @param ObjectedID Action ID previous chosen action id
		 * @param actionToOpen Action ID	the type of action to open in the dialog
		 * @return a new or edited Console action Reference information else return null.
		 */
		public AppRuleActionRefInfo consoleActionOpen(AppOID ObjectedID,int actionToOpen, boolean showWarning){

			AppRuleActionRefInfo objectedID = null;

			// the event types of the rule
			Vector eventTypes =_uiRuleInfo.getEventTypes();

			// Open the dialog to choose an existing action.
			AppChooseActionDialog dialog = new AppChooseActionDialog(this.getShell(), eventTypes, actionToOpen, _entityInfo, ObjectedID, showWarning);
			// Null is returned when the dialog is cancelled.
			if (dialog.show() == 0){
				objectedID = dialog.getActionRefInfo();
			}
			return objectedID;
		} //consoleActionOpen(AppOID ObjectedID,int actionToOpen, boolean showWarning) 
	} // class ActionsPage

	/**
	 * The first pagefor this wizard.
	 */
	final class RuleEventTypePage extends com.hp.ifc.ui.cpl.rules.rule.RuleEventTypePage {

		/**
		 * RuleEventTypePage
		 */
		public RuleEventTypePage(){
			super();
		} // RuleEventTypePage()

		/**
		 * Initialize the page
		 */
		public void initialize() {
			super.initialize();

			// Event type names depend on the entity, while the IDs do not. Both are set before
			// fillRuleEventTypes reads them.
			actionEventTypeNames = AppUIRuleEventTypeEnum.getEventTypeNames(_entityInfo.getID());
			actionEventTypeIDs = AppUIRuleEventTypeEnum.getEventTypes();
			
			fillRuleEventTypes();

		} // initialize()
		

	} // class RuleEventTypePage

	/**
	 * The second pagefor this wizard.
	 */
	final class ConditionsPage extends com.hp.ifc.ui.cpl.rules.rule.ConditionsPage {

		public boolean validate() throws Throwable {
			
			super.validate();

			// A rule with event type 0 must name at least one trigger attribute. A null array and
			// an empty array both fail.
			if (_uiRuleInfo.hasEventType(0)) {
				if (_uiRuleInfo.getTriggerAttributes() == null
						|| _uiRuleInfo.getTriggerAttributes().length == 0) {
					throw AppMsg.create(281478358237303L);
				}
			}
			return true;
		}
		
		
		protected void preOpenExpressionDialog(AppRuleExpressionDialog dialog){
			// hide the time field in the expression
			dialog.setShowTimeField(false);
			// show "trigger on this field" only if event type 0 is set
			boolean enableTriggerOnThisField = _uiRuleInfo.hasEventType(0);
			dialog.setTriggerOnThisFieldVisible(enableTriggerOnThisField);
			}
	}

} // class AppUIRuleWizard
