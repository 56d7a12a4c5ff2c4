/*
 * Shows a modal dialog where the user picks one action for a rule, from a table of actions that
 * belong to the given entity or to any entity it inherits from. The constructor chooses an icon
 * and a view by action type, fillActionList loads the view and hooks selection changes, and
 * selectId then places the cursor on the passed ID or on the first row. Selection changes, OK and
 * selectId all copy the current row into _actionID, and getActionRefInfo turns that ID and the
 * warning checkbox into a rule action reference. fillActionList, selectId and the constructor's
 * checkbox update use oViewPane and showWarningField, so buildForm must have created them before
 * the constructor body reaches those calls.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.AppAbstractActionInfo;
import com.hp.ifc.rep.actions.AppActions;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCommandBar;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataViewPane;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.CommandBarToolsEnum;
import com.hp.ifc.ui.FilteredView;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.wf.AppSession;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class AppChooseActionDialog extends AppDataForm
{
   private AppBooleanField showWarningField;
   private AppDataViewPane oViewPane;
   private final AppEntityInfo _entityInfo;
   /**
    * Only the action type 5 branch reads this list, and it checks it for the boxed value 4 with
    * contains.
    */
   private final List _eventTypes;
   /**
    * Only the values 1, 2 and 5 pick an icon, a view and a FilteredView.
    */
   private final int _actionType;
   /**
    * Holds the ID to preselect on entry and the user's current choice afterwards;
    * selectedIdChanged, okPressed and selectId overwrite it, and getActionRefInfo reads it.
    */
   private AppOID _actionID;
   /**
    * Kept in step with the checkbox by the listener added in buildForm, so getActionRefInfo always
    * sees the latest checkbox state.
    */
   private boolean _showWarning = false;

   /**
    * Set by fillActionList and read when the New command's tooltip and icon are decorated;
    * selectedIdChanged sets it to null after using it.
    */
   private FilteredView filteredView;

   public AppChooseActionDialog(Shell shell, List eventTypes, int actionType, AppEntityInfo info, AppOID actionID, boolean showWarning)
   {
      super(shell, info, null, "Select action for rules");

      this._eventTypes = eventTypes;
      this._actionType = actionType;
      this._actionID = actionID;
      this._entityInfo = info;
      this._showWarning = showWarning;

      switch (_actionType)
      {
         case 1:
            setIcon("SmartAction");
            break;
         case 2:
            setIcon("OverviewAction");
            break;
         case 5:
            setIcon("SystemAction");
            break;
      }
      // fillActionList must run before selectId, because selectId works on the data viewer that
      // setView installs.
      fillActionList();
      selectId();
      // _showWarning gets the caller's value only in this constructor body, so the checkbox is set
      // again here to show that value rather than whatever it held when buildForm ran.
      showWarningField.setValue(new Boolean(this._showWarning));
   }

   protected boolean isShowButtonBar()
   {
      return true;
   }

   protected void initCommandBar()
   {
      commandbar.setEnabled(CommandBarToolsEnum.cbFileNew, false);
      commandbar.setEnabled(CommandBarToolsEnum.cbFileOpen, false);
      commandbar.setEnabled(CommandBarToolsEnum.cbEditCut, false);
      commandbar.setEnabled(CommandBarToolsEnum.cbEditCopy, false);
      commandbar.setEnabled(CommandBarToolsEnum.cbEditPaste, false);
      commandbar.setEnabled(CommandBarToolsEnum.cbEditUndo, false);
      commandbar.setEnabled(CommandBarToolsEnum.cbEditSelectAll, false);
      commandbar.setEnabled(CommandBarToolsEnum.cbEditClear, false);
      commandbar.setEnabled(CommandBarToolsEnum.cbViewMoveUp, false);
      commandbar.setEnabled(CommandBarToolsEnum.cbViewMoveDown, false);
      commandbar.setEnabled(CommandBarToolsEnum.cbFilePrintPreview, false);
      commandbar.setEnabled(CommandBarToolsEnum.cbFilePrint, false);

      // Refresh reloads the current table through getEntitySetControl.
      commandbar.registerActionHandler(CommandBarToolsEnum.cbToolsRefresh, new Runnable()
      {
         public void run()
         {
            getEntitySetControl().refresh();
         }
      });
   }

   protected Point getPreferedSize()
   {
      return new Point(640, 480);
   }

   protected void updateCommandBar()
   {
      // The action is fetched before enabling so its tooltip and image can be changed below.
      IAction action = ((IAction) commandbar.getAction(CommandBarToolsEnum.cbFileNew));
      commandbar.setEnabled(CommandBarToolsEnum.cbFileNew, true);

      // Only when a filtered view with a filter value exists does the New command get the entity's
      // name added to its tooltip and the entity's 16-pixel image.
      if ((filteredView != null) && (filteredView.getFilteredValue() != null))
      {
         AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(filteredView.getEntityInfo());
         action.setToolTipText(action.getToolTipText() + " - " + entityInfo.getText());
         action.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor(entityInfo, 16));
      }
   }

   protected AppCommandBar.Type getCommandBarType()
   {
      return AppCommandBar.Type.ADMIN_CONSOLE;
   }

   protected void buildForm(Composite composite)
   {
      AppSession session = AppUIManager.getSession();

      oViewPane = new AppDataViewPane(composite, AppUIManager.getDataViewManager());
      oViewPane.setLayoutData(new RowData(true));

      showWarningField = new AppBooleanField(session, composite, 0);
      showWarningField.setLabelText(AppUIManager.getLabelText(281484156469549L));
      showWarningField.setRequired(true);
      showWarningField.setValue(new Boolean(_showWarning));
      
      // The listener keeps _showWarning current so getActionRefInfo can read the field instead of
      // the widget.
      showWarningField.addChangeListener(new ChangeListener()
      {
         public void valueChanged(ChangeEvent event)
         {
            _showWarning = showWarningField.getValueAsBoolean();
         }
      });

      oViewPane.setFocus();
   }

   protected void selectedIdChanged()
   {
      // Called from the selection listener added in fillActionList, so _actionID follows every row
      // change.
      _actionID = ((IAppEntitySetControl) oViewPane.getCurrentDataViewer()).getSelectedID();

      commandbar.setEnabled(CommandBarToolsEnum.cbFileNew, true);
      commandbar.setEnabled(CommandBarToolsEnum.cbFileOpen, true);

      IAction action = ((IAction) commandbar.getAction(CommandBarToolsEnum.cbFileNew));

      if ((filteredView != null) && (filteredView.getFilteredValue() != null))
      {
         AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(filteredView.getEntityInfo());
         action.setToolTipText(action.getToolTipText() + " - " + entityInfo.getText());
         action.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor(entityInfo, 16));
         // Clearing filteredView means later selection changes skip this decoration.
         filteredView = null;
      }
   }

   private void fillActionList()
   {
      try
      {
         IAppViewInfo viewInfo = null;
         // All three cases filter the same attribute 416189L by the entity's ID; they differ only
         // in the view ID.
         switch (_actionType)
         {
            case 1:
               viewInfo = createView(2720202755L);
               filteredView = new FilteredView(2720202755L, 416189L, _entityInfo.getID().longValue());
               break;
            case 2:
               viewInfo = createView(416361L);
               filteredView = new FilteredView(416361L, 416189L, _entityInfo.getID().longValue());
               break;
            case 5:
               viewInfo = createView(2873688069L);
               filteredView = new FilteredView(2873688069L, 416189L, _entityInfo.getID().longValue());

               // For action type 5, if the event types include 4, one more condition is appended
               // to the filter that createView already built.
               if (_eventTypes.contains(new Integer(4)))
               {
                  AppConditionInfo conditionInfo = new AppConditionInfo(new AppOID[]{new AppOID(21L)}, 1, new Object[]{new AppOID(633318793085433L)});
                  viewInfo.getFilterInfo().add(conditionInfo);
               }

               break;
         }

         oViewPane.setView(viewInfo, null);
         oViewPane.setVisible(true);
         // The pane title gets the entity name appended, e.g. "<view title> - <entity name>".
         oViewPane.setText(oViewPane.getText() + " - " + _entityInfo.getText());

         ((IAppEntitySetControl) oViewPane.getCurrentDataViewer()).addSelectionChangedListener(new ISelectionChangedListener()
         {
            public void selectionChanged(SelectionChangedEvent event)
            {
               selectedIdChanged();
            }
         });

         // Runs after filteredView is set, so the New command can take the entity decoration.
         updateCommandBar();
      }
      catch (Throwable e)
      {
         // Any failure while loading the view is logged and shown to the user; the dialog stays
         // open with whatever was set up before the failure.
         AppLog.log("AppChooseActionDialog", e);
         AppMessageBox.showError(e);
      }
   }

   private IAppViewInfo createView(long viewId)
   {
      // The view shows a single field and uses the session's role info.
      IAppViewInfo view = new AppTableViewInfo(new AppOID(viewId), new AppOID(viewId), AppUIManager.getSession().getRoleInfo());
      view.setFields(new AppFieldInfo[]{(new AppFieldInfo(new AppOID(281478465519712L)))});

      AppFilterInfo filterInfo = new AppFilterInfo(_entityInfo.getID());

      // create filter condition
      List list = new ArrayList();
      AppEntityInfo inheritedFromInfo;
      // Walks up the inheritance chain: for an entity C that inherits from B, which inherits from
      // A, the list ends as [C, B, A]; the loop stops when getInheritedFromInfo returns null.
      for (AppOID id = _entityInfo.getID(); id != null; id = (inheritedFromInfo == null) ? null : inheritedFromInfo.getID())
      {
         list.add(id);
         inheritedFromInfo = AppObjectModel.getEntityInfo(id).getInheritedFromInfo();
      }

      AppOID[] oids = (AppOID[]) list.toArray(new AppOID[list.size()]);

      // The condition on attribute 416189L takes the whole chain as its values, so actions defined
      // on ancestor entities are listed too.
      AppConditionInfo conditionInfo = new AppConditionInfo(new AppOID[]{new AppOID(416189L)}, 0, oids);

      filterInfo.setConditionInfo(new AppConditionInfo[]{conditionInfo});
      view.setFilterInfo(filterInfo);
      // The view is also filtered on the same attribute with the entity's own ID.
      view.setFilter(new AppOID(416189L), _entityInfo.getID());
      return view;
   }

   /**
    * Returns null when no action is selected; otherwise it loads the action and builds the
    * reference from its name, ID and type, the warning flag, and the inverse of isEnabled as the
    * disabled flag.
    */
   public AppRuleActionRefInfo getActionRefInfo()
   {
      if (_actionID != null)
      {
         AppAbstractActionInfo action = (AppAbstractActionInfo) AppActions.getAction(_actionID);
         return new AppRuleActionRefInfo(action.getName(), action.getID(), action.getType(), _showWarning, !action.isEnabled(), -1);
      }
      return null;
   }

   protected void okPressed()
   {
      // The selection is read again here, so the row under the cursor counts even if no selection
      // event was received for it.
      _actionID = ((IAppEntitySetControl) oViewPane.getCurrentDataViewer()).getSelectedID();

      super.okPressed();
   }

   private final void selectId()
   {
      if (_actionID != null)
      {
         ((IAppEntitySetControl) oViewPane.getCurrentDataViewer()).moveToID(_actionID);
      }
      else
      {
         ((IAppEntitySetControl) oViewPane.getCurrentDataViewer()).moveFirst();
         // After moving to the first row, its ID is stored so a result exists even if the user
         // never changes the selection.
         _actionID = ((IAppEntitySetControl) oViewPane.getCurrentDataViewer()).getSelectedID();
      }
   }

   protected int getDefaultStyle()
   {
      // Adds application-modal style to the inherited style bits.
      return (super.getDefaultStyle() | SWT.APPLICATION_MODAL);
   }

   public IAppEntitySetControl getEntitySetControl()
   {
      return (IAppEntitySetControl) oViewPane.getCurrentDataViewer();
   }

}
