/*
 * Builds the main window's menu bar, cool bar and status line. makeActions creates the shared
 * actions once, takes many of their labels from the application label provider by numeric id,
 * registers most of them as global actions and records them in a list. The fill methods then place
 * those same instances into menus and tool bars, so makeActions has to run before them. Some menu
 * items depend on the session's role, on console settings or on compile-time directives, checked
 * once when each menu is built. The Close All item and the Actions menu are instead recomputed
 * every time their menu opens, and dispose releases the recorded actions and the window's
 * selection control.
 */
package com.hp.sd.eclipse;

import com.hp.ifc.ui.AppConsole;
import com.hp.ifc.ui.AppDataFormManager;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppEntityProvider;
import com.hp.ifc.ui.ILabelProvider;
import com.hp.ifc.ui.cmd.ActionMenuBuilder;
import com.hp.ifc.ui.cmd.HelpAboutAction;
import com.hp.ifc.ui.cmd.HelpEcaseSupportAction;
import com.hp.ifc.ui.cmd.HelpOnTheWebAction;
import com.hp.ifc.ui.cmd.ToolsBlockUnblockSelectionAction;
import com.hp.ifc.ui.cmd.ToolsCheckReferencesAction;
import com.hp.ifc.ui.cmd.ToolsOptionsAction;
import com.hp.ifc.ui.cmd.ToolsSelectiveDeletionAction;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.sd.eclipse.actions.AdvancedFindAction;
import com.hp.sd.eclipse.actions.AppSelectionControl;
import com.hp.sd.eclipse.actions.CloseAllItemsAciton;
import com.hp.sd.eclipse.actions.ExportViewAction;
import com.hp.sd.eclipse.actions.FileAcesExportWizard;
import com.hp.sd.eclipse.actions.FileAcesImportWizard;
import com.hp.sd.eclipse.actions.FileGenerateWebAPI;
import com.hp.sd.eclipse.actions.FilePrintAction;
import com.hp.sd.eclipse.actions.FilePrintPreviewAction;
import com.hp.sd.eclipse.actions.FileReportStyleAction;
import com.hp.sd.eclipse.actions.HelpAction;
import com.hp.sd.eclipse.actions.NewEntityAction;
import com.hp.sd.eclipse.actions.OpenEntityAction;
import com.hp.sd.eclipse.actions.UpdateAction;
import com.hp.sd.eclipse.actions.ViewConnectionStatusAction;
import com.hp.sd.eclipse.actions.ViewCurrentViewAction;
import com.hp.sd.eclipse.actions.ViewShowViewAction;
import com.hp.sd.eclipse.actions.ViewTimeZoneAction;
import com.hp.sd.eclipse.internal.StatusLineContributionItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.actions.LabelRetargetAction;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * Action bar advisor for the application's workbench window. Action fields are filled by
 * makeActions and then read by the createXxxMenu, fillCoolBar and fillStatusLine methods, so a
 * null field there means makeActions was skipped.
 */
public class ApplicationWorkbenchActionBarAdvisor extends ActionBarAdvisor {

    // Actions
    private List<IAction> actions = new ArrayList<IAction>();
    /**
     * Kept in its own field as well as in the superclass. makeActions and createGlobalAction use
     * it to register actions with the window.
     */
    private IActionBarConfigurer actionBarConfigurer;

    // File
    private NewEntityAction                              fileNewAction;
    private OpenEntityAction                             fileOpenAction;
    private CloseAllItemsAciton                          fileCloseAllAction;
    private ExportViewAction                             fileExportAction;
    /**
     * The ACES import and export wizards are never passed to registerGlobalAction. They can only
     * be reached through the administrator submenu built in createFileMenu.
     */
    private IWorkbenchAction                             fileAcesImportAction;
    private IWorkbenchAction                             fileAcesExportAction;
    /**
     * Registered globally for every user, but added to the File menu only for system
     * administrators.
     */
    private IWorkbenchAction                             fileGenerateWebAPI;
    private FileReportStyleAction                        fileReportStyleAction;
    /**
     * Declared as plain Action rather than IWorkbenchAction. dispose therefore calls dispose on
     * these two only if the runtime objects happen to implement IWorkbenchAction.
     */
    private Action                                       filePrintPreviewAction;
    private Action                                       filePrintAction;
    private IWorkbenchAction                             fileExitAction;

    // Edit
    private IWorkbenchAction                             editCutAction;
    private IWorkbenchAction                             editCopyAction;
    private IWorkbenchAction                             editPasteAction;
    private IWorkbenchAction                             editSelectAllAction;
    private IWorkbenchAction                             editDeleteAction;
    /**
     * Holds a retarget action from createGlobalAction. It is added to the Edit menu only when the
     * session role allows updating all.
     */
    private IWorkbenchAction                             editUpdateMultiAction;

    // View
    private ViewCurrentViewAction                        viewCurrentViewAction;
    private IWorkbenchAction                             viewRefreshAction;
    /**
     * Expand All and Collapse All are retarget actions, so they do nothing until the active part
     * supplies a handler for their ids.
     */
    private IWorkbenchAction                             viewExpandAllAction;
    private IWorkbenchAction                             viewCollapseAllAction;
    private IWorkbenchAction                             viewShortcutViewAction;
    private IWorkbenchAction                             viewAdministratorViewAction;
    private IWorkbenchAction                             viewNavigatorViewAction;
    private IWorkbenchAction                             viewDesignerViewAction;
    private IWorkbenchAction                             viewDataViewAction;
    private IWorkbenchAction                             viewBrowserViewAction;
    private IWorkbenchAction                             viewLogViewAction;
    /**
     * Both the Log and Compiler Directives actions appear in the View menu only when console debug
     * or the DEBUG directive is on.
     */
    private IWorkbenchAction                             viewDirectivesViewAction;

    // Tools
    private AdvancedFindAction                           toolsAdvancedFindAction;
    /**
     * One instance serves both the time zone toolbar and the status line, through its
     * getTimeZoneStatusLine item.
     */
    private ViewTimeZoneAction                           viewTimeZoneAction;

    // Window
    private IWorkbenchAction                             openNewWindowAction;
    /**
     * These three are contribution items, not IActions. They are never added to actions, so
     * dispose does not touch them.
     */
    private IContributionItem                            changeToPerspectiveMenu;
    private IContributionItem                            showViewMenu;
    private IContributionItem                            openWindowsMenu;
    private IWorkbenchAction                             savePerspectiveAction;
    private IWorkbenchAction                             resetPerspectiveAction;
    private IWorkbenchAction                             closePerspAction;
    private IWorkbenchAction                             lockToolBarAction;
    private IWorkbenchAction                             closeAllPerspsAction;
    private IWorkbenchAction                             preferencesAction;
    private HelpAction                                   helpAction;
    private IWorkbenchAction                             helpContentsAction;

    // Help
    private IWorkbenchAction                             updateAction;
    private IWorkbenchAction                             aboutAction;


    // Additional attributes
    private IWorkbenchWindow window;

    /**
     * Passes the configurer to the superclass and keeps a direct reference for registering
     * actions.
     */
    public ApplicationWorkbenchActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
        actionBarConfigurer = configurer;
    }

    /**
     * Creates every shared action. Each one goes into the actions list so dispose can release it
     * later. Most are also registered as global actions so key bindings reach them. Workbench
     * factory actions get their text and tooltips replaced by label-provider text, so they show
     * application labels instead of workbench defaults.
     */
    @Override
    protected void makeActions(final IWorkbenchWindow window) {
        // Stored for later use by dispose, by the find toolbar and by the Actions menu listener,
        // none of which receive the window as a parameter.
        this.window = window;

        // File Menu
        this.fileExitAction = ActionFactory.QUIT.create(window);
        // Label ids come in pairs, one for the text and one for the tooltip. Each setText call
        // replaces whatever text the factory assigned.
        this.fileExitAction.setText(AppUIManager.getLabelProvider().getLabelText(1000220L));
        this.fileExitAction.setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000222L));
        // registerGlobalAction hooks the action into the window's key binding service. Without
        // this step the action works from menus but not from its keyboard shortcut.
        this.actionBarConfigurer.registerGlobalAction(this.fileExitAction);
        // Adding it here is what lets dispose release it. Any action left out of this list is not
        // disposed by this class.
        this.actions.add(this.fileExitAction);

        this.fileNewAction = new NewEntityAction(window);
        this.actionBarConfigurer.registerGlobalAction(this.fileNewAction);
        this.actions.add(this.fileNewAction);

        this.fileOpenAction = new OpenEntityAction(window);
        this.actionBarConfigurer.registerGlobalAction(this.fileOpenAction);
        this.actions.add(this.fileOpenAction);

        this.fileCloseAllAction = new CloseAllItemsAciton(window);
        this.actionBarConfigurer.registerGlobalAction(this.fileCloseAllAction);
        this.actions.add(this.fileCloseAllAction);

        this.fileExportAction = new ExportViewAction(window);
        this.actionBarConfigurer.registerGlobalAction(this.fileExportAction);
        this.actions.add(this.fileExportAction);

        this.fileGenerateWebAPI = new FileGenerateWebAPI(window);
        this.actionBarConfigurer.registerGlobalAction(this.fileGenerateWebAPI);
        this.actions.add(this.fileGenerateWebAPI);

        // Created and tracked for disposal, but not registered globally, unlike the other File
        // actions.
        fileAcesImportAction = new FileAcesImportWizard(window);
        this.actions.add(fileAcesImportAction);
        fileAcesExportAction = new FileAcesExportWizard(window);
        this.actions.add(fileAcesExportAction);

        this.fileReportStyleAction = new FileReportStyleAction(window);
        this.actionBarConfigurer.registerGlobalAction(this.fileReportStyleAction);
        this.actions.add(this.fileReportStyleAction);

        this.filePrintPreviewAction = new FilePrintPreviewAction(window);
        this.filePrintPreviewAction.setText(AppUIManager.getLabelProvider().getLabelText(1000319L));
        this.filePrintPreviewAction.setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000321L));
        this.actionBarConfigurer.registerGlobalAction(this.filePrintPreviewAction);
        this.actions.add(this.filePrintPreviewAction);

        this.filePrintAction = new FilePrintAction(window);
        this.filePrintAction.setText(AppUIManager.getLabelProvider().getLabelText(1000181L));
        this.filePrintAction.setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000183L));
        this.actionBarConfigurer.registerGlobalAction(this.filePrintAction);
        this.actions.add(this.filePrintAction);

        // Edit Menu
        this.editCutAction = ActionFactory.CUT.create(window);
        this.editCutAction.setText(AppUIManager.getLabelProvider().getLabelText(1000169L));
        this.editCutAction.setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000171L));
        this.actionBarConfigurer.registerGlobalAction(this.editCutAction);
        this.actions.add(this.editCutAction);

        this.editCopyAction = ActionFactory.COPY.create(window);
        this.editCopyAction.setText(AppUIManager.getLabelProvider().getLabelText(1000172L));
        this.editCopyAction.setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000174L));
        this.actionBarConfigurer.registerGlobalAction(this.editCopyAction);
        this.actions.add(this.editCopyAction);

        this.editPasteAction = ActionFactory.PASTE.create(window);
        this.editPasteAction.setText(AppUIManager.getLabelProvider().getLabelText(1000175L));
        this.editPasteAction.setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000177L));
        this.actionBarConfigurer.registerGlobalAction(this.editPasteAction);
        this.actions.add(this.editPasteAction);

        this.editSelectAllAction = ActionFactory.SELECT_ALL.create(window);
        this.editSelectAllAction.setText(AppUIManager.getLabelProvider().getLabelText(1000232L));
        this.editSelectAllAction.setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000234L));
        this.actionBarConfigurer.registerGlobalAction(this.editSelectAllAction);
        this.actions.add(this.editSelectAllAction);

        this.editDeleteAction = ActionFactory.DELETE.create(window);
        // Replaces the factory's command id with an application-specific one. Key bindings for the
        // workbench's default delete command then no longer reach this action.
        this.editDeleteAction.setActionDefinitionId("com.hp.sd.eclipse.edit.delete");
        this.editDeleteAction.setText(AppUIManager.getLabelProvider().getLabelText(1000235L));
        this.editDeleteAction.setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000237L));
        this.actionBarConfigurer.registerGlobalAction(this.editDeleteAction);
        this.actions.add(this.editDeleteAction);

        // createGlobalAction registers the action and adds it to actions itself. The following add
        // puts the same object in the list a second time, so dispose calls its dispose twice.
        this.editUpdateMultiAction = createGlobalAction("com.hp.sd.eclipse.edit.updateMultiple", 1000340L,
                1000342L, window);
        this.actions.add(this.editUpdateMultiAction);

        // View Menu
        this.viewCurrentViewAction = new ViewCurrentViewAction(window);
        // Not registered globally. It is only used to fill the View->Current View submenu through
        // attach.
        this.actions.add(this.viewCurrentViewAction);

        this.viewRefreshAction = ActionFactory.REFRESH.create(window);
        this.viewRefreshAction.setText(AppUIManager.getLabelProvider().getLabelText(1000325L));
        this.viewRefreshAction.setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000327L));
        // The icon is loaded from the plug-in through Activator. The factory's own image is
        // replaced.
        this.viewRefreshAction.setImageDescriptor(Activator.getImageDescriptor("icons/refresh.gif"));
        this.actionBarConfigurer.registerGlobalAction(this.viewRefreshAction);
        this.actions.add(this.viewRefreshAction);

        this.viewExpandAllAction = createGlobalAction("com.hp.sd.eclipse.view.expand", 1000337L,
                1000339L, window);
        this.viewExpandAllAction.setImageDescriptor(Activator.getImageDescriptor("icons/expandall.gif"));
        this.actions.add(this.viewExpandAllAction);

        this.viewCollapseAllAction = createGlobalAction("com.hp.sd.eclipse.view.collapse", 1000334L,
            1000336L, window);
        this.viewCollapseAllAction.setImageDescriptor(Activator.getImageDescriptor("icons/collapseall.gif"));
        this.actions.add(this.viewCollapseAllAction);

        // Each ViewShowViewAction gets an action id, a numeric id, a view id and a short name.
        // None of them is registered globally, so each can only be reached from the View menu.
        this.viewShortcutViewAction = new ViewShowViewAction(window, "com.hp.sd.eclipse.actions.view.shortCut", 4787208205L,
                "com.hp.sd.eclipse.views.shortcut", "shortcut");
        this.actions.add(this.viewShortcutViewAction);

        this.viewNavigatorViewAction = new ViewShowViewAction(window, "com.hp.sd.eclipse.actions.view.navigator",
                281479235502085L, "com.hp.sd.eclipse.views.navigator", "navigator");
        this.actions.add(this.viewNavigatorViewAction);

        this.viewDesignerViewAction = new ViewShowViewAction(window, "com.hp.sd.eclipse.actions.view.designer", 281478679166980L,
                "com.hp.sd.eclipse.views.designer", "developer");
        // setText replaces any text the constructor assigned, so this view's menu label is fixed
        // English rather than coming from the label provider.
        this.viewDesignerViewAction.setText("Designer");
        this.actions.add(this.viewDesignerViewAction);

        this.viewAdministratorViewAction = new ViewShowViewAction(window, "com.hp.sd.eclipse.actions.view.adminConsole",
                281478584532993L, "com.hp.sd.eclipse.views.adminConsole", "adminconsole");
        this.actions.add(this.viewAdministratorViewAction);

        this.viewDataViewAction = new ViewShowViewAction(window, "com.hp.sd.eclipse.actions.view.data", 1000008L,
                "com.hp.sd.eclipse.views.data", "data");
        this.actions.add(this.viewDataViewAction);

        this.viewBrowserViewAction = new ViewShowViewAction(window, "com.hp.sd.eclipse.actions.view.browser", 1000007L,
                "com.hp.sd.eclipse.views.browser", "browser");
        this.viewBrowserViewAction.setText("Web Browser");
        this.actions.add(this.viewBrowserViewAction);

        this.viewLogViewAction = new ViewShowViewAction(window, "com.hp.sd.eclipse.actions.view.log", 281480117026982L, "com.hp.sd.eclipse.views.log",
                "log");
        this.viewLogViewAction.setText("Log");
        this.actions.add(this.viewLogViewAction);

        this.viewDirectivesViewAction = new ViewShowViewAction(window, "com.hp.sd.eclipse.actions.view.directives", 281480117026982L,
                "com.hp.sd.eclipse.views.directives", "directives");
        this.viewDirectivesViewAction.setText("Compiler Directives");
        this.actions.add(this.viewDirectivesViewAction);

        // Tools Menu
        this.toolsAdvancedFindAction = new AdvancedFindAction(window);
        // Registered globally so its shortcut works. The find toolbar in fillCoolBar uses a
        // separate AdvancedFindAction instance.
        this.actionBarConfigurer.registerGlobalAction(this.toolsAdvancedFindAction);

        this.actions.add(this.toolsAdvancedFindAction);

        this.viewTimeZoneAction = new ViewTimeZoneAction(window);
        this.actions.add(this.viewTimeZoneAction);

        this.lockToolBarAction = ActionFactory.LOCK_TOOL_BAR.create(window);
        this.actionBarConfigurer.registerGlobalAction(this.lockToolBarAction);
        this.actions.add(this.lockToolBarAction);

        // Window Menu
        this.openNewWindowAction = ActionFactory.OPEN_NEW_WINDOW.create(window);
        this.actions.add(this.openNewWindowAction);

        // These factory items rebuild their lists of perspectives, views and open windows from the
        // workbench when shown. They only appear in the Window menu, which exists only in DEBUG
        // builds.
        this.changeToPerspectiveMenu = ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(window);
        this.showViewMenu = ContributionItemFactory.VIEWS_SHORTLIST.create(window);
        this.openWindowsMenu = ContributionItemFactory.OPEN_WINDOWS.create(window);

        this.savePerspectiveAction = ActionFactory.SAVE_PERSPECTIVE.create(window);
        this.actionBarConfigurer.registerGlobalAction(this.savePerspectiveAction);
        this.actions.add(this.savePerspectiveAction);

        this.resetPerspectiveAction = ActionFactory.RESET_PERSPECTIVE.create(window);
        this.actionBarConfigurer.registerGlobalAction(this.resetPerspectiveAction);
        this.actions.add(this.resetPerspectiveAction);

        this.closePerspAction = ActionFactory.CLOSE_PERSPECTIVE.create(window);
        this.actionBarConfigurer.registerGlobalAction(this.closePerspAction);
        this.actions.add(this.closePerspAction);

        this.closeAllPerspsAction = ActionFactory.CLOSE_ALL_PERSPECTIVES.create(window);
        this.actionBarConfigurer.registerGlobalAction(this.closeAllPerspsAction);
        this.actions.add(this.closeAllPerspsAction);

        this.preferencesAction = ActionFactory.PREFERENCES.create(window);
        this.actionBarConfigurer.registerGlobalAction(this.preferencesAction);
        this.actions.add(this.preferencesAction);

        // Help Menu
        this.helpAction = new HelpAction(window);
        this.actionBarConfigurer.registerGlobalAction(this.helpAction);
        this.actions.add(this.helpAction);

        this.helpContentsAction = ActionFactory.HELP_CONTENTS.create(window);
        this.helpContentsAction.setText(AppUIManager.getLabelProvider().getLabelText(1000265L));
        this.helpContentsAction.setImageDescriptor(Activator.getImageDescriptor("icons/contents_view.gif"));
        this.helpContentsAction.setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000267L));
        this.actionBarConfigurer.registerGlobalAction(this.helpContentsAction);
        this.actions.add(this.helpContentsAction);

        // Neither Update nor the workbench About action is registered globally. Both are tracked
        // only so they can be disposed.
        this.updateAction = new UpdateAction(window);
        this.actions.add(this.updateAction);

        this.aboutAction = ActionFactory.ABOUT.create(window);
        this.actions.add(this.aboutAction);
    }

    /**
     * Builds a LabelRetargetAction whose id is also its command id. Key bindings on that command
     * therefore reach the handler that the active part contributes under the same id. The label
     * and tooltip come from the label provider. The action is wired to the window, registered,
     * recorded in actions and returned.
     */
    private RetargetAction createGlobalAction(final String id, long labelStringID, long toolTipStringID, IWorkbenchWindow window) {
        String label = AppUIManager.getLabelProvider().getLabelText(labelStringID);
        String tooltip = AppUIManager.getLabelProvider().getLabelText(toolTipStringID);
        RetargetAction action = new LabelRetargetAction(id, label);
        action.setToolTipText(tooltip);
        action.setActionDefinitionId(id);
        // As a part listener, the action follows part activation and retargets to the newly active
        // part's handler. Without this it would stay without a handler and remain disabled.
        window.getPartService().addPartListener(action);
        this.actionBarConfigurer.registerGlobalAction(action);
        this.actions.add(action);
        return action;
    }

    /**
     * Releases what this advisor created. It relies on window having been set by makeActions.
     */
    @Override
    public void dispose() {
        // The superclass releases its registered actions first. Actions then get dispose called
        // directly from this list, and an action registered there and also listed here is disposed
        // by both.
        super.dispose();

        for (IAction action : this.actions) {
            // The list holds any IAction. Only those that also implement IWorkbenchAction have a
            // dispose method, and the rest are skipped.
            if (action instanceof IWorkbenchAction) {
                ((IWorkbenchAction) action).dispose();
            }
        }

        // Emptying the list keeps a second dispose call from disposing the same actions again.
        actions.clear();

        // The selection control for this window is looked up through its per-window accessor and
        // released last.
        AppSelectionControl.getInstance(window).dispose();
    }

    // ---------------------- ACTION BARS CONTRIBUTIONS  ----------------------

    // File Menu
    private IMenuManager createFileMenu() {
        // Builds the File menu from the fields set in makeActions. The fileStart and fileEnd group
        // markers bracket the items so other code can find the menu's ends by name.
        ILabelProvider labelProvider = AppUIManager.getLabelProvider();
        IMenuManager menu = new MenuManager(labelProvider.getLabelText(1000196L), "file");
        menu.add(new GroupMarker("fileStart"));

        // File->New sub-menu
        this.fileNewAction.attach(menu);

        // File->Open
        menu.add(this.fileOpenAction);
        menu.add(new Separator());

        // File->Close All
        menu.add(this.fileCloseAllAction);
        menu.add(new Separator());

        // Enable/disable Close all opened forms menu item
        menu.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				  // Recomputed on every opening, so Close All reflects the forms open at that
				  // moment. For example, zero opened forms disables it and three enable it.
				  fileCloseAllAction.setEnabled(AppDataFormManager.getOpenedForms().length != 0);
			}});

        // File->Export
        menu.add(this.fileExportAction);

        // The role is read once, when the menu bar is filled. A role change during the session
        // does not add or remove these items.
        if (AppUIManager.getSession().getRoleInfo().isSystemAdministrator()) {
            // The ACES import and export wizards share a submenu whose title comes from the label
            // provider.
            IMenuManager aces = new MenuManager(labelProvider.getLabelText(281479311393251L));
            aces.add(this.fileAcesImportAction);
            aces.add(this.fileAcesExportAction);
            menu.add(aces);

            // Generate WebAPI
            menu.add(this.fileGenerateWebAPI);
        }
        menu.add(new Separator());

        // File->Report Styles sub-menu
        MenuManager toolsMenu = new MenuManager(fileReportStyleAction.getText());
        // attach fills the submenu from the report style action. The submenu's title is that
        // action's own text.
        this.fileReportStyleAction.attach(toolsMenu);
        menu.add(toolsMenu);

        // File->Print Preview
        menu.add(this.filePrintPreviewAction);

        // File->Print
        menu.add(this.filePrintAction);
        menu.add(new Separator());

        // File->Exit
        menu.add(this.fileExitAction);

        // Closing group marker so other contributions can be placed at the end of the File menu.
        menu.add(new GroupMarker("fileEnd"));
        return menu;
    }

    // Edit Menu
    private IMenuManager createEditMenu() {
        // Builds the Edit menu. Its role check, like the File menu's, runs only once, when the
        // menu bar is filled.
        IMenuManager menu = new MenuManager(AppUIManager.getLabelProvider().getLabelText(1000199L), "edit");
        menu.add(new GroupMarker("editStart"));

        // Edit->Cut
        menu.add(this.editCutAction);

        // Edit->Copy
        menu.add(this.editCopyAction);

        // Edit->Paste
        menu.add(this.editPasteAction);
        menu.add(new Separator());

        // Edit->Select All
        menu.add(this.editSelectAllAction);
        menu.add(new Separator());

        // Edit->Update Multiple
        if (AppUIManager.getSession().getRoleInfo().updateAllAllowed()) {
            // The separator is added with the item, so users without the right do not see two
            // adjacent separators.
            menu.add(this.editUpdateMultiAction);
            menu.add(new Separator());
        }

        // Edit->Delete
        menu.add(this.editDeleteAction);
        menu.add(new Separator());

        // An empty named group between separators. It is a slot that contributions can be appended
        // to by name, and nothing is placed in it here.
        menu.add(new GroupMarker("editAttachmentGroup"));
        menu.add(new Separator());

        menu.add(new GroupMarker("editEnd"));
        // The "additions" separator is the conventional slot where other plug-ins add items to a
        // menu.
        menu.add(new Separator("additions"));
        return menu;
    }


    // View Menu
    private IMenuManager createViewMenu() {
        // Builds the View menu. Items are filtered by compile-time directives, console settings
        // and the session role, all read once here.
        IMenuManager menu = new MenuManager(AppUIManager.getLabelProvider().getLabelText(1000202L), "view");
        menu.add(new GroupMarker("viewStart"));

        // View->Current View sub-menu
        final MenuManager currentViewMenu = new MenuManager(this.viewCurrentViewAction.getText());
        // The Current View submenu is filled by the action itself and titled with the action's
        // text.
        this.viewCurrentViewAction.attach(currentViewMenu);
        menu.add(currentViewMenu);
        menu.add(new Separator());

        // View->Expand/Collapse sub-menu
        IMenuManager expandCollapseMenu = new MenuManager(AppUIManager.getLabelProvider().getLabelText(1000331L));
        expandCollapseMenu.add(this.viewExpandAllAction);
        expandCollapseMenu.add(this.viewCollapseAllAction);
        menu.add(expandCollapseMenu);
        menu.add(new Separator());

        // View->Shortcut
        menu.add(this.viewShortcutViewAction);

        // View->Navigator Tree
        menu.add(this.viewNavigatorViewAction);

        // View->Designer Tree
        if (AppCompilerDirectives.KERNELDESIGNER) {
            // KERNELDESIGNER is a compile-time directive, so whether the Designer item appears is
            // fixed per build.
            menu.add(this.viewDesignerViewAction);
        }

        // View->Administrator Console
        if (AppConsole.isAdministratorConsoleEnabled()) {
            // Depends on the administrator console setting at the time the menu is built.
            menu.add(this.viewAdministratorViewAction);
        }

        // View->Data
        menu.add(this.viewDataViewAction);

        // View->Internal Browser
        if (AppUIManager.getSession().getRoleInfo().internetBrowserAllowed()) {
            // Only roles allowed to use the internet browser see the Web Browser view item.
            menu.add(this.viewBrowserViewAction);
        }

        // View->Log
        if (AppConsole.getDebug() || AppCompilerDirectives.DEBUG) {
            // Either switch is enough. Console debug turned on at runtime shows both items even
            // when the DEBUG directive is off.
            menu.add(this.viewLogViewAction);
            menu.add(this.viewDirectivesViewAction);
        }
        menu.add(new Separator());

        // Refresh goes after the separator, below all view items.
        menu.add(this.viewRefreshAction);

        menu.add(new GroupMarker("viewEnd"));
        return menu;
    }

    // Tools Menu
    private IMenuManager createToolsMenu() {
        // Builds the Tools menu. Advanced Find is always shown, and everything else depends on the
        // role.
        IMenuManager menu = new MenuManager(AppUIManager.getLabelProvider().getLabelText(1000208L), "tools");
        menu.add(new GroupMarker("toolsStart"));

        // Tools->Advanced Find
        menu.add(this.toolsAdvancedFindAction);
        menu.add(new Separator());

        // Tools->Block/Unblock Selection
        // Tools->Delete Selectively
        // Tools->Check References

        boolean sysAdmin = AppUIManager.getSession().getRoleInfo().isSystemAdministrator();

        if (sysAdmin) {
            // These actions are created new on each build and are not added to actions, so dispose
            // does not release them.
            menu.add(new ToolsBlockUnblockSelectionAction());

            menu.add(new ToolsSelectiveDeletionAction());
            menu.add(new Separator());

            menu.add(new ToolsCheckReferencesAction());
            menu.add(new Separator());
        }

        // Tools->Options
        if (AppUIManager.getSession().getRoleInfo().changeOptionsAllowed()) {
            // Options is shown separately for any role allowed to change options, whether or not
            // the user is an administrator.
            menu.add(new ToolsOptionsAction());
        }

        menu.add(new GroupMarker("toolsEnd"));
        return menu;
    }

    // Actions Menu
    private IMenuManager createActionsMenu() {
    	// Builds the Actions menu. Its content depends on the entity provider of whichever part is
    	// active when the menu opens.
    	final IMenuManager actionsMenu = new MenuManager(
        		AppUIManager.getLabelProvider().getLabelText(1000211L), "actions");
        actionsMenu.add(new GroupMarker("actionsStart"));

        // A first build with no provider gives the menu items before any part has been consulted.
        ActionMenuBuilder.buildActionsMenu(actionsMenu, null);

        // With removeAllWhenShown on, every item is cleared just before each opening, including
        // this first build and both group markers. From then on the listener's rebuild alone fills
        // the menu.
        actionsMenu.setRemoveAllWhenShown(true);
        actionsMenu.addMenuListener( new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// When there is no active part, the provider is null and the rebuild behaves like
				// the initial one. Otherwise the part is asked to adapt itself to
				// IAppEntityProvider, which may also give null.
				IWorkbenchPart part = window.getActivePage().getActivePart();
				IAppEntityProvider provider = part == null ? null
						: part.getAdapter(IAppEntityProvider.class);
			    // The builder refills the same menu manager the listener was registered on, after
			    // it has just been emptied.
			    ActionMenuBuilder.buildActionsMenu(actionsMenu, provider);
			}
        	
        });

        // This marker exists only until the first opening, because removeAllWhenShown clears it.
        actionsMenu.add(new GroupMarker("actionsEnd"));
        return actionsMenu;
    }

    // Window Menu
    private IMenuManager createWindowMenu() {
        // Builds the Window menu with fixed English labels. fillMenuBar adds it only in DEBUG
        // builds.
        IMenuManager menu = new MenuManager("&Window", "window");
        menu.add(new GroupMarker("windowStart"));

        // Window->Open New Window
        menu.add(openNewWindowAction);
        menu.add(new Separator());

        MenuManager changePerspectiveMenu = new MenuManager("Open Perspective", "openPerspective");
        // Each dynamic shortlist is wrapped in its own named submenu so its entries do not merge
        // into the Window menu itself.
        changePerspectiveMenu.add(changeToPerspectiveMenu);
        menu.add(changePerspectiveMenu);

        // Main Window->Show View
        MenuManager showViewSubMenu = new MenuManager("Show View", "showView");
        showViewSubMenu.add(showViewMenu);
        menu.add(showViewSubMenu);
        menu.add(new Separator());

        // Window->Save Perspective
        menu.add(savePerspectiveAction);
        menu.add(resetPerspectiveAction);
        menu.add(closePerspAction);
        menu.add(closeAllPerspsAction);
        menu.add(new Separator());

        // Window->Preferences
        menu.add(preferencesAction);


        // Window->Open Windows
        menu.add(openWindowsMenu);

        // Ends with the same windowEnd marker and "additions" slot pattern as the other menus.
        menu.add(new GroupMarker("windowEnd"));
        menu.add(new Separator("additions"));
        return menu;
    }

    // Help Menu
    private IMenuManager createHelpMenu() {
        // Builds the Help menu. It mixes shared actions from makeActions with actions created new
        // on each build.
        IMenuManager menu = new MenuManager(AppUIManager.getLabelProvider().getLabelText(1000214L), "help");
        menu.add(new GroupMarker("helpStart"));

        // Help->Help
        menu.add(this.helpAction);
        menu.add(new Separator());

        // Help->Help Contents
        menu.add(this.helpContentsAction);
        menu.add(new Separator());

        // New instances are created here and are not in actions, so dispose does not release them.
        menu.add(new HelpOnTheWebAction());
        menu.add(new HelpEcaseSupportAction());
        menu.add(new Separator());

        // Help->Update
        menu.add(this.updateAction);
        menu.add(new Separator());

        // Help->About (workbench, debug only)
        if (AppCompilerDirectives.DEBUG) {
            // The workbench About dialog is shown only in DEBUG builds.
            menu.add(aboutAction);
        }

        // The application's own About action is added in every build, after the optional workbench
        // one.
        menu.add(new HelpAboutAction());

        menu.add(new GroupMarker("helpEnd"));
        return menu;
    }

    /**
     * Adds the top-level menus left to right. Each createXxxMenu reads fields from makeActions and
     * session state, so those must be ready when this runs.
     */
    protected void fillMenuBar(IMenuManager menuBar) {
        super.fillMenuBar(menuBar);
        menuBar.add(createFileMenu());
        menuBar.add(createEditMenu());
        menuBar.add(createViewMenu());
        menuBar.add(createToolsMenu());
        menuBar.add(createActionsMenu());
        // In non-DEBUG builds there is no Window menu, and Help directly follows Actions.
        if (AppCompilerDirectives.DEBUG) {
            menuBar.add(createWindowMenu());
        }
        menuBar.add(createHelpMenu());
    }


    // ---------------------- TOOL BARS CONTRIBUTIONS  ----------------------

    protected void fillCoolBar(ICoolBarManager coolBar) {
        // Adds five toolbars to the cool bar, each wrapped in a ToolBarContributionItem with its
        // own id. The ids give each toolbar a stable identity within the cool bar.
        super.fillCoolBar(coolBar);

        {
            // Each toolbar takes the cool bar's style with one extra style bit ORed in. All five
            // toolbars use the same expression.
            IToolBarManager items = new ToolBarManager(coolBar.getStyle() | 0x20000);
            // The contribution item is added to the cool bar before the toolbar is filled. Items
            // added to the manager afterwards still appear in it.
            coolBar.add(new ToolBarContributionItem(items, "com.hp.sd.eclipse.toolbar.file")); //$NON-NLS-1$
            items.add(this.fileNewAction);
            items.add(this.fileOpenAction);
            items.add(new Separator());
            items.add(this.filePrintPreviewAction);
            items.add(this.filePrintAction);
            items.add(new Separator());
            items.add(this.helpAction);
            // Ends the toolbar with an "additions" slot where later contributions can be inserted
            // by name.
            items.add(new Separator("additions"));
        }

        {
            // Edit Buttons
            IToolBarManager items = new ToolBarManager(coolBar.getStyle() | 0x20000);
            coolBar.add(new ToolBarContributionItem(items, "com.hp.sd.eclipse.toolbar.edit")); //$NON-NLS-1$
            items.add(this.editCutAction);
            items.add(this.editCopyAction);
            items.add(this.editPasteAction);
            items.add(new Separator());
            items.add(this.editDeleteAction);
            items.add(new Separator("additions"));
        }

        {
            // Time Zone
            IToolBarManager items = new ToolBarManager(coolBar.getStyle() | 0x20000);
            coolBar.add(new ToolBarContributionItem(items, "com.hp.sd.eclipse.toolbar.timeZone")); //$NON-NLS-1$
            // Uses the same time zone action instance that fillStatusLine later asks for its
            // status line item.
            items.add(this.viewTimeZoneAction);
        }

        {
            IToolBarManager items = new ToolBarManager(coolBar.getStyle() | 0x20000);
            // An otherwise empty toolbar that only provides an "additions" slot for contributions.
            coolBar.add(new ToolBarContributionItem(items, "com.hp.sd.eclipse.toolbar.additions")); //$NON-NLS-1$
            items.add(new Separator("additions"));
        }

        {
            IToolBarManager items = new ToolBarManager(coolBar.getStyle() | 0x20000);
            coolBar.add(new ToolBarContributionItem(items, "com.hp.sd.eclipse.toolbar.find")); //$NON-NLS-1$
            // A new AdvancedFindAction, separate from toolsAdvancedFindAction. It is not added to
            // actions, so dispose does not release it.
            ActionContributionItem item2 = new ActionContributionItem(new AdvancedFindAction(window));
            // MODE_FORCE_TEXT makes the button show its text label even when the action also has
            // an image.
            item2.setMode(ActionContributionItem.MODE_FORCE_TEXT);
            items.add(item2);
            // The selection control is created new here, while dispose releases the instance
            // returned by AppSelectionControl.getInstance(window).
            items.add(new AppSelectionControl());
            items.add(new Separator("additions"));
        }

        // Cool-bar-level "additions" slot after all five toolbars.
        coolBar.add(new Separator("additions"));
    }

    /**
     * Adds three status line items: a data view status field with an id, the time zone item from
     * viewTimeZoneAction, and a connection status item that gets the status line manager.
     * viewTimeZoneAction must already exist, so makeActions has to have run.
     */
    protected void fillStatusLine(IStatusLineManager statusLine) {
        super.fillStatusLine(statusLine);

        // Data view status
        statusLine.add(new StatusLineContributionItem("com.hp.sd.eclipse.views.data.status", 200));

        // Time Zone
        statusLine.add(this.viewTimeZoneAction.getTimeZoneStatusLine());

        // Connection Status
        statusLine.add(new ViewConnectionStatusAction(statusLine));

    }
}
