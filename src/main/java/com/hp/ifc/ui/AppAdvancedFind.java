/*
 * Implements the Advanced Find dialog. The user picks an entity in the look-for combo and a view
 * in the view combo, then builds conditions in the filter pane; Find Now runs the query on a
 * background thread. The UI thread and the search thread share the helperQ command queue and the
 * viewInfo, results and where fields. Whenever a newer command is queued, the search thread
 * abandons its current work. The thread builds the where on the UI thread through syncExec, runs
 * the query, and posts the outcome back with asyncExec. Results are shown or hidden by toggling
 * the splitter's maximized control. Searches are saved to .afq files, with a most-recently-used
 * list kept in user resources. The static lastAdvancedFind instance carries the window metrics
 * across instances.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppExplorerViewInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.AppTreeViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.AppVersionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppRectangle;
import com.hp.ifc.ui.cpl.ald.AppViewListField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.util.MethodInvocationAction;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppIntList;
import com.hp.ifc.util.AppQueue;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Runs Advanced Find
 */
public final class AppAdvancedFind extends AppDialog implements
      IAppPrintable, IAppChooser, IAppEntityInfoProvider
{
   // dialog minimum size
   private static final int MINIMUM_PANEL_HEIGHT = 265;
   /**
    * Floors for currentResultHeight when the results area is opened in setResultsVisible. The MR
    * value applies when the filter pane has find-matching-records enabled, because that pane is
    * taller.
    */
   private static final int MINIMUM_MR_PANEL_HEIGHT = 315;
   /**
    * Preferred dialog size returned by getPreferedSize when find-matching-records is off. The MR
    * variant below is used when it is on and adds 80 pixels of height.
    */
   private static final Point MINIMUM_TRACK_SIZE = new Point(635, 500);

   private static final Point MINIMUM_MR_TRACK_SIZE = new Point(635, 580);

   /**
    * Short.MAX_VALUE (32767) in both directions serves as an effectively unbounded size.
    */
   private static final Point UNLIMITED_SIZE = new Point(Short.MAX_VALUE,
         Short.MAX_VALUE);
   /**
    * Track size whose width is unbounded and whose height is capped at 500.
    */
   private static final Point MAXIMUM_TRACK_SIZE = new Point(UNLIMITED_SIZE.x,
         500);

   /**
    * Upper bound on the MRU list written by setMRUSearchFile. The entries live under keys
    * MRUFileProperty plus 0 through 8, so a tenth distinct file pushes the oldest off the end.
    */
   private static final int MAX_MRU_FILES = 9;

   public static final String REVISION = "$Revision: 137 $";

   /**
    * Suffix appended to the caption by setTitle, but only when it is non-null and the general
    * setting checked there is true.
    */
   private String additionalTitle;

   // last instance with current metrics
   private static AppAdvancedFind lastAdvancedFind = null;

   /**
    * Dialog width, results-area height and location. Each new instance seeds these from
    * lastAdvancedFind, or from saved user resources for the first instance. saveMetrics writes
    * them back when the shared instance closes.
    */
   private int currentWidth = MINIMUM_TRACK_SIZE.x;;

   /**
    * Height given to the results pane in the splitter. setResultsVisible raises it to the minimum
    * panel height before showing results.
    */
   private int currentResultHeight = 120;

   private Point currentLocation = new Point(150, 75);

   /**
    * Shell bounds recorded right after setFilterInfo packs the shell. When results are hidden, its
    * height becomes the collapsed shell height; while it is null, the height is derived from the
    * results panel instead.
    */
   private Rectangle minShellSize;

   private AppCommandBar commandbar;

   /**
    * Holds the entity and conditions being searched; its filter info is the source of the where
    * built in beforeFind.
    */
   private AppFilterPane oFilterPane;

   private AppComboBoxField cbLookFor;

   /**
    * Lists only the views of the entity chosen in cbLookFor, read-only, and restricted to the view
    * type codes set in createDialogArea.
    */
   private AppViewListField viewCombobox;

   private Composite cMain;

   private Button bFindNow;

   private Button bStop;

   private Button bNewSearch;

   private Button bOk;

   private Button bCancel;

   private Animation animation;

   /**
    * Contains cMain above resultsPanel. The results count as visible exactly when no control is
    * maximized (see getResultsVisible).
    */
   private SashForm resultSplitter;

   private Composite resultsPanel;

   /**
    * Current data viewer, created by viewSelected from the chosen view. It stays null until a view
    * has been selected, which is why most methods test it before use. It is replaced only when the
    * new view's type differs from the old one.
    */
   private IAppChooserViewer results;

   /**
    * Lock around the check-then-stop of a running search in close and newSearchPressed.
    */
   private final Object sync = new Object();

   /**
    * User resource store holding the MRU entries; each key is MRUFileProperty followed by the
    * entry's index.
    */
   private final AppResourceManager userResource;

   private final String MRUFileProperty;

   /**
    * Path of the last saved or opened search. save offers it as the default file name, and
    * clearCurrentSearch resets it to null.
    */
   private String currentSearchFile;

   /**
    * In stand-alone mode the OK and Cancel buttons are hidden, and openSelectedItems opens items
    * instead of closing the dialog.
    */
   private boolean isStandAlone = false;

   /**
    * Kept here so the setting can be applied to a viewer created later; setResultsVisible
    * reapplies it every time results are shown.
    */
   private boolean bMultiSelect = false;

   /**
    * Forwards status text reported by the viewer to the dialog's status bar.
    */
   private final Listener ehStatusTextChanged = new Listener()
   {
      public void handleEvent(Event e)
      {
         statusTextChanged(e);
      }
   };

   /**
    * Double-clicking a result opens the selection just as the OK button does.
    */
   private final IDoubleClickListener ehOpenSelectedItems = new IDoubleClickListener()
   {
      public void doubleClick(DoubleClickEvent arg0)
      {
         openSelectedItems();
      }
   };

   /**
    * Enter in the viewer opens the selection, but only while results are visible, so a key press
    * on a hidden viewer has no effect.
    */
   private final KeyListener ehEnterKey = new KeyAdapter()
   {
      public void keyPressed(KeyEvent arg0)
      {
         if ('\r' == arg0.character)
         {
            if (getResultsVisible()) openSelectedItems();
         }
      }
   };

   /**
    * Extra restriction supplied by the caller. beforeFind merges it into the where built from the
    * filter pane, and setWhere hides stale results when it changes.
    */
   private AppWhere where;

   /**
    * Filled from the viewer by openSelectedItems just before the dialog closes, so callers can
    * read the selection afterwards through getSelectedID or getSelectedItems.
    */
   private AppOID[] selectedIDs;

   /**
    * Working clone of the selected view. beforeFind re-clones it from the data view manager before
    * each search and may strip its filter there.
    */
   private IAppViewInfo viewInfo;

   /**
    * View-filter conditions that the last refresh loaded into the filter pane. The next refresh
    * uses them to drop those same conditions rather than carry them over to a different view.
    */
   private AppConditionInfo[] previousViewConditions;

   private AdvancedFindThread advFindThread = null;

   /**
    * Command queue between the UI thread and the search threads. Find is 1 and Cancel is 0; each
    * method is synchronized on the queue object. The search code polls isEmpty to detect that a
    * newer command has arrived.
    */
   class helperQueue
   {
      public final long Find = 1;

      public final long Cancel = 0;

      private AppQueue myQueue = null;

      public helperQueue()
      {
         myQueue = new AppQueue();
      }

      public synchronized void putFind()
      {
         // Each Find press enqueues one boxed command, which a search thread consumes in run.
         myQueue.put(new Long(Find));
      }

      public synchronized void putCancel()
      {
         myQueue.put(new Long(Cancel));
      }

      public synchronized long get()
      {
         Object temp = myQueue.get();
         // An entry that is not a Long yields -1, which equals neither Find nor Cancel, so run
         // ignores it.
         if (temp instanceof Long)
         {
            return ((Long) temp).longValue();
         }
         // invalid value
         return -1;
      }

      public synchronized boolean isEmpty()
      {
         return myQueue.isEmpty();
      }
   }

   /**
    * A single queue is shared by every AdvancedFindThread that findPressed starts.
    */
   private helperQueue helperQ = new helperQueue();

   /**
    * Display names for the file dialogs in open and save, paired in order with the "*.afq" and
    * "*.*" extension filters.
    */
   private String savedQueriesFilter = AppUIManager.getLabelText(281480478720002L);

   private String allFilesFilter = AppUIManager.getLabelText(4811718657L);

   /**
    * Passed to AppFilterPane at creation. getInstance compares the pane's flag with the requested
    * one to decide whether the shared instance can be reused.
    */
   private boolean enableFindMatchingRecords = false;

   // conditions found in both the filter pane and the view filter
   private Vector doubleConditions = new Vector();

   /**
    * Create the dialog
    * 
    * @param parent The parent shell of the dialog
    */
   public AppAdvancedFind(Shell parent)
   {
      // Plain searches get no find-matching-records support and an application-modal shell.
      this(parent, false, true);
      setIcon("Search");
   }

   /**
    * Create the dialog
    * 
    * @param parent The parent shell of the dialog
    */
   public AppAdvancedFind(Shell parent, String title)
   {
      this(parent, false, true);
      setIcon("Search");
      additionalTitle = title;
      // Called again after additionalTitle is set, so the caption includes the suffix when the
      // general setting allows.
      setTitle();
   }

   /**
    * Create the dialog
    * 
    * @param parent The parent shell of the dialog
    */
   public AppAdvancedFind(Shell parent, boolean enableFindMatchingRecords,
         boolean bExtraStyle)
   {
      super(parent);
      this.enableFindMatchingRecords = enableFindMatchingRecords;
      int style = SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE
            | SWT.MIN | SWT.MAX | getDefaultOrientation();

      // The extra style makes the dialog block input to the rest of the application while it is
      // open.
      if (bExtraStyle) style = style | SWT.APPLICATION_MODAL;
      setShellStyle(style);
      setShowStatusBar(true);
      // Only the first instance reads metrics from user resources. Later instances copy the
      // previous instance's values; currentLocation is shared by reference.
      if (lastAdvancedFind == null)
      {
         loadMetrics();
      }
      else
      {
         currentWidth = lastAdvancedFind.currentWidth;
         currentResultHeight = lastAdvancedFind.currentResultHeight;
         currentLocation = lastAdvancedFind.currentLocation;
      }
      setText(AppUIManager.getCaptionText(1000004L, false));
      setHelpContextID(1);
      setIcon("Search");
      setHelpAvailable(false);

      userResource = AppUIManager.getUserResources();
      // For example, the third MRU entry is stored under "AdvancedFind.MRUFile$2".
      MRUFileProperty = "AdvancedFind.MRUFile$";

      // Builds the dialog at construction time, so getInstance, setStandAlone and the other
      // setters can reach widget fields such as bOk and oFilterPane right after construction.
      create();
   }

   /**
    * Do the dialog layout: the command bar on top, below it the search panel with the results panel
    * beneath it in a vertical splitter, and the button panel on the right.
    * 
    * @param parent the parent composite
    * @return org.eclipse.swt.widgets.Control
    */
   protected Control createDialogArea(Composite parent)
   {
      Composite panel = (Composite) super.createDialogArea(parent);
      panel.setLayout(new RowLayout());

      // The adapter lets command-bar actions reach this dialog as either AppAdvancedFind or
      // IAppEntityInfoProvider; any other type yields null.
      commandbar = new AppCommandBar(panel, AppCommandBar.Type.ADVANCED_FIND,
            new IAdaptable()
            {
               public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter)
               {
                  if (AppAdvancedFind.class.equals(adapter))
                  {
                     return AppAdvancedFind.this;
                  }
                  if (IAppEntityInfoProvider.class.equals(adapter))
                  {
                     return AppAdvancedFind.this;
                  }
                  return null;
               }
            });
      initCommandBar();

      Composite topPanel = new Composite(panel, SWT.NONE);

      // Two columns hold the splitter with the search and results panes on the left, and the
      // button panel on the right.
      GridLayout layout = new GridLayout(2, false);
      topPanel.setLayout(layout);
      topPanel.setLayoutData(new RowData(true));

      resultSplitter = new SashForm(topPanel, SWT.VERTICAL);
      resultSplitter.setLayoutData(new GridData(GridData.FILL_BOTH
            | GridData.GRAB_HORIZONTAL));

      Composite p = createButtonPanel(topPanel);
      p.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

      cMain = new Composite(resultSplitter, SWT.NONE);
      resultsPanel = new Composite(resultSplitter, SWT.NONE);

      // The dialog starts with cMain maximized and weights 100/0, so results are hidden until
      // setResultsVisible(true) clears the maximized control.
      resultSplitter.setMaximizedControl(cMain);
      resultSplitter.setWeights(new int[] { 100, 0 });

      RowLayout rowLayout = new RowLayout();
      rowLayout.spacing = 5;
      rowLayout.marginLeft = 10;
      rowLayout.marginRight = 10;
      rowLayout.marginTop = 10;
      cMain.setLayout(rowLayout);
      // Both composites share the same RowLayout object, so a change to its margins or spacing
      // affects both.
      resultsPanel.setLayout(rowLayout);

      // entity combo
      cbLookFor = new AppComboBoxField(AppUIManager.getSession(), cMain, SWT.NONE);
      cbLookFor.setLabelText(AppUIManager.getLabelText(1000022L));
      cbLookFor.setRequired(true);
      // Selection is observed on the underlying Combo so that every user change runs
      // lookForSelectedIndexChanged.
      final Combo delegate = (Combo) cbLookFor.getDelegate();
      delegate.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            lookForSelectedIndexChanged();
         }
      });
      fillLookFor(delegate);

      // view combo

      viewCombobox = new AppViewListField(AppUIManager.getSession(), cMain, SWT.NONE);
      viewCombobox.setLabelText(2244L);
      viewCombobox.setSysMode(false);
      viewCombobox.setViewsReadonly(true);
      // Restricts the offered views to the listed type codes; specificFind only produces results
      // for table, tree and explorer view infos.
      viewCombobox.setViewTypes(new AppIntList(new int[] { 1, 4, 6 }));
      ((Combo) viewCombobox.getDelegate()).addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            viewSelected();
         }
      });

      // filter
      oFilterPane = new AppFilterPane(cMain, enableFindMatchingRecords);
      // The pane spans the full row width.
      oFilterPane.setLayoutData(new RowData(true));

      return panel;
   }

   protected void initCommandBar()
   {
      // Handlers are bound to method names of this class, including private ones such as save,
      // openFile(), refresh, copy and paste. Renaming or re-signaturing one of those methods
      // breaks its command.
      commandbar.registerActionHandler(CommandBarToolsEnum.cbFileSaveSearch,
            new MethodInvocationAction(this, "save"));
      commandbar.registerActionHandler(CommandBarToolsEnum.cbFileOpenSearch,
            new MethodInvocationAction(this, "openFile"));
      commandbar.registerActionHandler(CommandBarToolsEnum.cbFileClose,
            new MethodInvocationAction(this, "close"));
      commandbar.registerActionHandler(CommandBarToolsEnum.cbFilePrintPreview,
            new MethodInvocationAction(this, "preview"));
      commandbar.registerActionHandler(CommandBarToolsEnum.cbFilePrint,
            new MethodInvocationAction(this, "print", new Class[] { boolean.class },
                  new Object[] { Boolean.TRUE }));
      commandbar.registerActionHandler(CommandBarToolsEnum.cbEditSelectAll,
            new MethodInvocationAction(this, "selectAll"));
      commandbar.registerActionHandler(CommandBarToolsEnum.cbToolsRefresh,
            new MethodInvocationAction(this, "refresh"));
      commandbar.registerActionHandler(CommandBarToolsEnum.cbHelpHelp,
            new MethodInvocationAction(this, "help"));
      commandbar.registerActionHandler(CommandBarToolsEnum.cbEditCopy,
            new MethodInvocationAction(this, "copy"));
      commandbar.registerActionHandler(CommandBarToolsEnum.cbEditPaste,
            new MethodInvocationAction(this, "paste"));
   }

   /**
    * The default OK/Cancel bar is replaced with the button panel created by createButtonPanel.
    * 
    * @param parent the parent composite
    * @return null, no button bar is created
    */
   protected Control createButtonBar(final Composite parent)
   {
      // do nothing with nothing
      return null;
   }

   /**
    * Creates and returns the contents of this dialog's button bar.
    * 
    * @param parent The composite to parent this button bar
    */
   protected Composite createButtonPanel(final Composite parent)
   {
      Composite composite = new Composite(parent, 0);

      GridLayout layout = new GridLayout();
      layout.numColumns = 1;
      layout.makeColumnsEqualWidth = true;
      layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
      layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
      layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
      layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
      composite.setLayout(layout);

      // Custom button ids 10, 6 and 8 are dispatched by buttonPressed to findPressed, stopPressed
      // and newSearchPressed.
      bFindNow = createButton(composite, 10, AppUIManager.getCaptionText(1000009L,
            true), false);
      bStop = createButton(composite, 6, AppUIManager.getCaptionText(1000010L, true),
            false);
      // Stop stays disabled until findPressed starts a search; its enabled state is also how close
      // and newSearchPressed detect a running search.
      bStop.setEnabled(false);
      bNewSearch = createButton(composite, 8, AppUIManager.getCaptionText(1000011L,
            true), false);
      bOk = createButton(composite, IDialogConstants.OK_ID, AppUIManager.getCaptionText(
            1000058L, true), false);
      bCancel = createButton(composite, IDialogConstants.CANCEL_ID,
            AppUIManager.getCaptionText(1000059L, true), false);
      // The animation runs from findPressed until afterSearch or stopPressed stops and hides it.
      animation = new Animation(composite, "Viewer", 0);
      GridData gridData = new GridData(SWT.CENTER, SWT.LEFT, false, false);
      animation.setLayoutData(gridData);
      layout.numColumns = 1;

      return composite;
   }

   /**
    * Sets the layout data of a button of the button panel.
    * 
    * @param button The button
    */
   protected void setButtonLayoutData(Button button)
   {
      // Each button is at least BUTTON_WIDTH dialog units wide, and wider when its text needs more
      // room.
      GridData data = new GridData(GridData.CENTER, GridData.BEGINNING, true, false);
      int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
      data.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT,
            SWT.DEFAULT, true).x);
      button.setLayoutData(data);
   }

   public static AppAdvancedFind getInstance(Shell parent)
   {
      return getInstance(parent, false);
   }

   public static AppAdvancedFind getInstance(Shell parent, boolean showFindMatching)
   {
      // The shared instance is replaced only when none exists or its find-matching-records mode
      // differs from the one requested; otherwise the same dialog and its state are reused.
      if ((lastAdvancedFind == null)
            || (showFindMatching != lastAdvancedFind.oFilterPane
                  .getFindMatchingRecordsEnabled()))
      {
         lastAdvancedFind = new AppAdvancedFind(parent, showFindMatching, true);
      }
      // Every call resets the extra where to an empty AppWhere. Per setWhere, visible results are
      // hidden when the new where's hash differs from the old one.
      lastAdvancedFind.setWhere(new AppWhere());
      return lastAdvancedFind;
   }

   private void viewSelected()
   {
      AppCursor.openWaitCursor(getShell());
      try
      {
         AppOID arg = viewCombobox.getValueAsOID();
         // Nothing happens when no view is chosen or the same view id is selected again.
         if (arg != null && (null == viewInfo || !viewInfo.getID().equals(arg)))
         {
            IAppDataViewManager dataViewManager = AppUIManager.getDataViewManager();
            dataViewManager.setFindViewAdvancedFind(getEntityInfo(), arg);
            // Works on a clone of the manager's view so that later edits in beforeFind are made to
            // the dialog's own copy.
            viewInfo = (IAppViewInfo) dataViewManager.getView(arg).clone();
            setResultsVisible(false);
            // The existing viewer is reused when the new view has the same type. Otherwise a new
            // viewer is created and the old one is unhooked and disposed.
            if (results == null
                  || results.getViewInfo() == null
                  || results.getViewInfo().getType() != viewInfo.getType())
            {
               IAppDataViewer dataViewer = dataViewManager.getDataViewer(viewInfo,
                     resultsPanel);
               if (dataViewer instanceof IAppChooserViewer)
               {
                  if (results != null)
                  {
                     results.removeOnStatusTextChanged(ehStatusTextChanged);
                     ((Control) results).removeKeyListener(ehEnterKey);
                     ((Control) results).setVisible(false);
                     ((Control) results).dispose();
                     // Cleared before reassignment so that results is null if the new viewer is
                     // not an IAppChooserViewer.
                     results = null;
                  }

                  results = (IAppChooserViewer) dataViewer;
                  ((Control) results).setLayoutData(new RowData(true));
                  results.addOnStatusTextChanged(ehStatusTextChanged);
                  // The key listener is removed before it is added, so it is never registered
                  // twice on the same control.
                  results.addDoubleClick(ehOpenSelectedItems);
                  ((Control) results).removeKeyListener(ehEnterKey);
                  ((Control) results).addKeyListener(ehEnterKey);
               }
            }
            // Reloads the filter pane with the view's conditions and points the viewer at the new
            // view.
            refresh();
         }
      }
      catch (Throwable t)
      {
         AppMessageBox.showError(t);
      }
      finally
      {
         AppCursor.closeWaitCursor(getShell());
      }
   }

   private void afterCustomize()
   {

   }

   private void clearCurrentSearch()
   {
      oFilterPane.clearAll();
      // OK stays disabled until afterSearch reports at least one result.
      if (bOk != null) bOk.setEnabled(false);
      if (results != null) results.clear();
      currentSearchFile = null;
      updateCommandBar();
      setResultsVisible(false);
   }

   private void customize()
   {

   }

   public boolean close()
   {
      synchronized (sync)
      {
         // A running search is stopped before closing; stopPressed queues a Cancel so the
         // background thread drops its results.
         if (bStop.isEnabled())
         {
            stopPressed();
         }
      }
      // save last instance's metrics
      if (this == lastAdvancedFind) saveMetrics();
      // Only the shared instance persists its metrics, just before this line.
      if (advFindThread != null) advFindThread.stopRunning();
      return super.close();
   }

   private void fillLookFor(Combo delegate)
   {
      delegate.removeAll();
      List list = new ArrayList();
      AppEntityInfo[] infos = AppObjectModel.getAllEntities();
      for (int x = 0; x < infos.length; x++)
      {
         AppEntityInfo info = infos[x];
         // Sorts each entity's attribute array while building the list.
         AppArrays.sort(info.getAttributes());
         // Only entities that the session's role allows in Advanced Find are offered.
         if (AppUIManager.getSession().getRoleInfo().isShowInAdvancedFind(info))
         {
            list
                  .add(new AppComboBoxField.ListItem(info.getText(), info));
         }
      }
      AppComboBoxField.ListItem lfArray[] = new AppComboBoxField.ListItem[list.size()];
      for (int z = 0; z < lfArray.length; z++)
      {
         lfArray[z] = (AppComboBoxField.ListItem) list.get(z);
      }
      cbLookFor.setItems(lfArray);

   }

   protected void buttonPressed(int buttonId)
   {
      switch (buttonId)
      {
      case IDialogConstants.OK_ID:
         super.buttonPressed(buttonId);
         break;
      case IDialogConstants.CANCEL_ID:
         super.buttonPressed(buttonId);
         break;
      // Custom ids match those given to createButton in createButtonPanel.
      case 6:
         stopPressed();
         break;
      case 8:
         newSearchPressed();
         break;
      case 10:
         findPressed();
         break;
      default:
         super.buttonPressed(buttonId);
      }
   }

   private void findPressed()
   {
      // Nothing can be searched until viewSelected has produced a viewer.
      if (results == null) return;
      // removing focus from possible pending values
      if (!bFindNow.isFocusControl())
      {
         // Moving focus to Find Now first makes any field still being edited commit its value
         // before the conditions are read.
         bFindNow.setFocus();
      }

      bFindNow.setFocus();
      // if pending condition ask what to do
      if (oFilterPane.isConditionPending())
      {
         // A confirm result of 3 completes the pending condition with validation and aborts if
         // validation fails. A result of 4 completes it without validation. Any other result
         // cancels the search.
         switch (AppMessageBox.showConfirm(getText(), 75141L))
         {
         case 3:
            if (!oFilterPane.completeFilter(true)) return;
            break;
         case 4:
            oFilterPane.completeFilter(false);
            break;
         default:
            // cancel selected
            return;
         }
      }
      // These buttons stay disabled until afterSearch or stopPressed re-enables them.
      bFindNow.setEnabled(false);
      bNewSearch.setEnabled(false);
      if (bOk != null) bOk.setEnabled(false);
      setStatusText(AppUIManager.getLabelText(70824L) + "...");
      animation.setVisible(true);
      animation.start();
      results.clear();
      setResultsVisible(true);
      bStop.setEnabled(true);
      // The Find command is queued before the thread starts, because run exits as soon as it finds
      // the queue empty. Each press starts a new thread, and any older thread sees the non-empty
      // queue and abandons its work.
      helperQ.putFind();

      AdvancedFindThread adv = new AdvancedFindThread(helperQ);
      // Runs one priority step below the UI thread.
      adv.setPriority(Thread.currentThread().getPriority() - 1);
      adv.start();
   }

   /**
    * @return boolean
    */
   private boolean getCurrentSearchIsClearable()
   {
      boolean result;
      try
      {
         // Clearing needs confirmation only when results with at least one item are visible or the
         // filter pane holds an entered condition.
         boolean currentSearchIsClearable = ((results != null)
               && getResultsVisible() && (results.getItemCount() > 0));
         currentSearchIsClearable = currentSearchIsClearable
               || oFilterPane.isConditionEntered();
         if (currentSearchIsClearable)
         {
            AppResourceManager resMgr = AppUIManager.getUserResources();
            // The warning can be switched off by the user through the checkbox in the message box,
            // which writes false to this property.
            boolean bShowClearWarning = resMgr.getProperty(
                  "Query.ShowMessageClearCriteria", true);
            if (bShowClearWarning)
            {
               AppMessageBox.Parameter doneParam = new AppMessageBox.Parameter(
                     AppUIManager.getLabelText(281478311575629L), false);
               int res = AppMessageBox.showConfirm(getText(), 70817L,
                     new Object[] { AppMessageBox.Type.YESNO, doneParam });
               // Only a result of 3 allows the clear to proceed.
               result = res == 3;
               if (doneParam.isSelected())
               {
                  resMgr.setProperty("Query.ShowMessageClearCriteria", Boolean.FALSE);
               }
            }
            else
            {
               result = true;
            }
         }
         else
         {
            result = true;
         }
      }
      catch (Exception e)
      {
         // Any failure while checking counts as clearable, so the caller goes ahead and clears.
         result = true;
      }
      return result;
   }

   protected Point getPreferedSize()
   {
      if (oFilterPane.getFindMatchingRecordsEnabled())
         return MINIMUM_MR_TRACK_SIZE;
      else
         return MINIMUM_TRACK_SIZE;
   }

   String[] getMRUSearchFiles()
   {
      return getMRUSearchFiles(false);
   }

   private String[] getMRUSearchFiles(boolean bShowAll)
   {
      // Reads consecutive keys from index 0 and stops at the first missing key or at the user's
      // display limit (default 4), unless bShowAll is set. For example, with keys $0 through $5
      // present this returns four names, or six with bShowAll; a gap at $2 stops it at two.
      int nrofMRUFilesShown = userResource.getProperty(
            "AdvancedFind.NrOfMRUFilesShown", 4);
      List mruList = new ArrayList();
      int nrofMFUFiles = 0;
      String mruFile = (String) userResource.getProperty(MRUFileProperty
            .concat(String.valueOf(nrofMFUFiles)));

      while (mruFile != null && (nrofMFUFiles < nrofMRUFilesShown || bShowAll))
      {
         mruList.add(mruFile);
         nrofMFUFiles++;
         mruFile = (String) userResource.getProperty(MRUFileProperty.concat(String
               .valueOf(nrofMFUFiles)));
      }
      String[] mruFiles = new String[nrofMFUFiles];
      int index = 0;
      for (Iterator it = mruList.iterator(); it.hasNext();)
      {
         mruFiles[index++] = (String) it.next();
      }
      return mruFiles;
   }

   /**
    * Allows the selected items to be set. This is useful for setting up the ui function behaviour when a
    * selection is made
    * 
    * @param id The item
    */
   public void setSelectedID(AppOID id)
   {
      // Replaces any previous selection with a one-element array.
      selectedIDs = new AppOID[] { id };
   }

   /**
    * Allows the selected items to be got. This is useful for the caller to know what items were selected
    * since the dialog box was closed
    */
   public AppOID getSelectedID()
   {
      if (selectedIDs != null && selectedIDs.length > 0)
         return selectedIDs[0];
      else
         return null;
   }

   public AppOID[] getSelectedItems()
   {
      // Returns the array itself, or null when nothing was selected.
      return selectedIDs;
   }

   public void setSelectedItems(AppOID[] selection)
   {
      // Only forwards the selection to the viewer; selectedIDs changes later, when
      // openSelectedItems reads the viewer's selection.
      if (results != null)
      {
         results.setSelectedItems(selection);
      }
   }

   private void lookForSelectedIndexChanged()
   {
      AppEntityInfo newEntityInfo = oFilterPane.getEntityInfo();
      // Reacts only when the combo's entity differs from the one the filter pane currently holds.
      if (!AppUtilities.equals(newEntityInfo, cbLookFor.getSelectedDataValue()))
      {
         // If the user declines to discard the current search, the else branch puts the combo back
         // to the pane's entity.
         if (getCurrentSearchIsClearable())
         {
            clearCurrentSearch();
            AppEntityInfo entityInfo = (AppEntityInfo) cbLookFor.getSelectedDataValue();
            oFilterPane.setEntityInfo(entityInfo);
            IAppDataViewManager dataViewManager = AppUIManager.getDataViewManager();
            dataViewManager.getDefaultView(entityInfo);
            dataViewManager.getFindViewAdvancedFind(entityInfo);
            viewCombobox.setEntityInfo(entityInfo);
            IAppViewInfo findView = dataViewManager
                  .getFindViewAdvancedFind(entityInfo);
            // Without a find view for the entity, the previous viewer stays in place.
            if (findView != null)
            {
               viewCombobox.setValue(findView.getID());
               viewSelected();
            }
         }
         else
         {
            cbLookFor.setValue(oFilterPane.getEntityInfo());
         }
      }
   }

   public static void main(String[] args)
   {
      System.out.println(AppSystem.getBanner());
      String fileToOpen = null;
      for (int i = 0; i < args.length; i++)
      {
         // Upper-casing only matters for the "/?" check; file arguments are tested as given, and
         // the last existing file wins.
         String temp = args[i].toUpperCase();
         if (temp.equals("/?"))
         {
            System.out.println("\nUsage: (W)JVIEW com.hp.ifc.ui.AppAdvancedFind [<filename>]");
            System.exit(0);
         }
         else if (new File(args[i]).exists())
         {
            fileToOpen = new File(args[i]).getAbsolutePath();
         }
      }
      AppSystem.runAsClient(args);
      Display parent = Display.getDefault();
      AppSystem.startSystem();
      AppSession session = AppUIManager.getSession(parent.getActiveShell(), true, null);
      // Exits with status 1 when no session could be obtained.
      if (session == null)
         System.exit(1);
      // The data view manager must be set before the dialog is built, since viewSelected and
      // lookForSelectedIndexChanged depend on it.
      AppUIManager.setDataViewManager(new AppDataViewManagerImpl(session));
      AppAdvancedFind find = new AppAdvancedFind(parent.getActiveShell(), "");
      // Stand-alone mode hides OK and Cancel and makes opening a result open its item instead of
      // closing.
      find.setStandAlone(true);
      if (fileToOpen != null)
      {
         find.openFile(fileToOpen);
      }
      find.show();
      AppSystem.shutdown();
      System.exit(0);
   }

   private void newSearchPressed()
   {
      synchronized (sync)
      {
         // A running search is stopped first, so its results cannot be posted into the cleared
         // dialog.
         if (bStop.getEnabled())
         {
            stopPressed();
         }
      }

      if (getCurrentSearchIsClearable())
      {
         clearCurrentSearch();
      }
   }

   protected void okPressed()
   {
      // OK opens the selected results instead of simply closing the dialog.
      openSelectedItems();
   }

   protected void afterShow()
   {
      super.afterShow();
      // default to cancel until items are opened
      setReturnCode(1);

      // When nothing is selected yet, the item whose data is stored on the combo under key "0" is
      // chosen, and the change handler runs to load its entity and find view.
      if (cbLookFor.getSelectedIndex() == -1)
      {
         Combo com = ((Combo) cbLookFor.getDelegate());
         Object data = com.getData(String.valueOf(0));
         cbLookFor.setValue(data);
         lookForSelectedIndexChanged();
      }
      cbLookFor.setFocus();
      updateCommandBar();
   }

   public final AppFilterInfo open(String fileName, boolean bCheckEntity)
   {
      AppFilterInfo savedFilter = null;
      // The file chooser is used when no name is given or the named file is missing; for a missing
      // file the user is asked first, and an answer of 2 skips both the dialog and the load.
      boolean callCommonDialog = (fileName == null || !new File(fileName).exists());
      if (fileName != null && !new File(fileName).exists())
      {
         int res = AppMessageBox.showQuestion(AppVersionInfo.getApplicationVersion()
               .getProductName(), 281478473252969L, new String[] { fileName });
         if (2 == res)
         {
            callCommonDialog = false;
            fileName = null;
         }
      }
      if (callCommonDialog)
      {
         FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
         dlg.setFilterPath(AppUIManager.getOutputFolder());
         dlg.setText(AppUtilities.toCaptionWithoutAmpersand(AppUIManager
               .getCaptionText(281478883246084L, true)));
         dlg.setFilterExtensions(new String[] { "*.afq", "*.*" });
         dlg.setFilterNames(new String[] { savedQueriesFilter, allFilesFilter });
         fileName = dlg.open();
      }
      // A cancelled chooser (null) or a blank name skips loading and returns null.
      if (fileName != null && !fileName.trim().equals(""))
      {
         try
         {
            savedFilter = (AppFilterInfo) AppUtilities.loadObject(fileName);

            // When bCheckEntity is set, a saved search for a different entity is rejected with a
            // message and null is returned.
            if (bCheckEntity
                  && savedFilter != null
                  && !Utils.equals(oFilterPane.getEntityInfo(), savedFilter
                        .getEntityInfo()))
            {
               AppMessageBox.showInformation(AppVersionInfo.getApplicationVersion()
                     .getProductName(), 281478251610115L, new String[] { fileName });
               savedFilter = null;
            }
            // remove invalid conditions and offer to save the cleaned filter
            if (savedFilter != null)
            {
               // Conditions no longer valid for the session are removed from the loaded filter,
               // listed one per line in the message, and an answer of 3 writes the cleaned filter
               // back to the same file.
               AppConditionInfo[] conditions = savedFilter.getInvalidConditionInfo(AppUIManager
                     .getSession());
               if ((conditions != null) && (conditions.length > 0))
               {
                  String details = new String();
                  String lineSeparator = System.getProperty("line.separator");
                  for (int i = 0; i < conditions.length; i++)
                  {
                     savedFilter.remove(conditions[i]);
                     details = details.concat(lineSeparator).concat(
                           conditions[i].toString(AppUIManager.getSession(), true));
                  }

                  details = details.concat(lineSeparator);
                  if (3 == AppMessageBox.showConfirm(AppVersionInfo
                        .getApplicationVersion().getProductName(), 281478298730500L,
                        new Object[] { savedFilter.getEntityInfo().getText(), details }))
                  {
                     try
                     {
                        AppUtilities.saveObject(savedFilter, fileName);
                     }
                     catch (Exception e)
                     {
                        AppMessageBox.showError(fileName, e);
                     }
                  }
               }
            }
         }
         catch (Exception e)
         {
            // Any load failure shows a warning and skips the entity and validity checks.
            AppMessageBox.showWarning(AppVersionInfo.getApplicationVersion()
                  .getProductName(), 281478251610113L,
                  new String[] { AppVersionInfo.getApplicationVersion().getProductName() });
         }
      }
      // The MRU list and currentSearchFile change only when a filter was actually returned.
      if (savedFilter != null) setMRUSearchFile(fileName);
      return savedFilter;
   }

   private void openFile()
   {
      openFile(null);
   }

   public void openFile(String fileName)
   {
      if (getCurrentSearchIsClearable())
      {
         // The entity check applies when the look-for combo is disabled, that is, when the caller
         // has fixed the entity.
         AppFilterInfo filter = open(fileName, !cbLookFor.getDelegate().getEnabled());
         if (filter != null)
         {
            AppCursor.openWaitCursor(getShell());
            // open has just set currentSearchFile to the chosen file through setMRUSearchFile.
            // clearCurrentSearch resets it to null, so the value is saved here and restored
            // afterwards.
            String fileFound = currentSearchFile;
            clearCurrentSearch();
            // Keeps the combo's current enabled state while switching to the saved filter's
            // entity.
            setEntityInfo(filter.getEntityInfo(),
                  cbLookFor.getDelegate().getEnabled());
            setFilterInfo(filter);
            currentSearchFile = fileFound;
            AppCursor.closeWaitCursor(getShell());
         }
      }
   }

   private void openSelectedItems()
   {
      // Opening items inside the dialog is possible only when the look-for combo is enabled and
      // editable.
      boolean bSelectTabProperties = cbLookFor.getEnabled()
            && !cbLookFor.getReadonly();
      selectedIDs = results.getSelectedItems();
      AppOID id = null;

      if (selectedIDs != null && selectedIDs.length > 0) id = selectedIDs[0];

      // The dialog closes with return code 0 when there is no selection, or when it is used as a
      // chooser (the combo is fixed) outside stand-alone mode. Otherwise the items are opened in
      // mode 2 and the viewer moves to the first selected id.
      if (!bSelectTabProperties && !isStandAlone || id == null)
      {
         setReturnCode(0);
         close();
      }
      else
      {
         try
         {
            int mode = 2;
            results.openItems(mode);
            results.moveToID(id);
         }
         catch (Throwable t)
         {
            AppMessageBox.showError(getText(), t);
         }
      }
   }

   public void preview()
   {
      // Printing and preview act only while results are visible; otherwise they do nothing.
      if (getResultsVisible())
      {
         results.preview();
      }
   }

   public void print(boolean bPrint)
   {
      if (getResultsVisible())
      {
         results.print(bPrint);
      }
   }

   public boolean getEnablePrintPreview()
   {
      if (getResultsVisible())
      {
         return results.getEnablePrintPreview();
      }
      return false;
   }

   private void selectAll()
   {
      IAppChooserViewer viewer = getResultsViewer();
      // Only viewers that also implement IAppEntitySetControl support select-all.
      if (viewer instanceof IAppEntitySetControl)
      {
         IAppEntitySetControl entitySetControl = (IAppEntitySetControl) viewer;
         entitySetControl.selectAll();
      }
   }

   private void copy()
   {
      // The target follows the focus: a Text, an editable Combo, or an editable AppAbstractView
      // whose copy goes through the results viewer.
      Control focusControl = Display.getCurrent().getFocusControl();
      if (focusControl instanceof Text)
      {
         ((Text) focusControl).copy();
      }
      else if (focusControl instanceof Combo
            && ((focusControl.getStyle() & SWT.READ_ONLY) == 0))
      {
         ((Combo) focusControl).copy();
      }
      else if ((focusControl.getParent() instanceof AppAbstractView)
            && !((AppAbstractView) focusControl.getParent()).getReadOnly())
      {
         IAppChooserViewer viewer = getResultsViewer();
         if (viewer instanceof IAppEntitySetControl)
         {
            IAppEntitySetControl entitySetControl = (IAppEntitySetControl) viewer;
            entitySetControl.editCopy();
         }
      }
   }

   private void paste()
   {
      // Mirrors copy: the target is a Text, an editable Combo, or the results viewer when focus is
      // in an editable AppAbstractView.
      Control focusControl = Display.getCurrent().getFocusControl();
      if (focusControl instanceof Text)
      {
         ((Text) focusControl).paste();
      }
      else if (focusControl instanceof Combo
            && ((focusControl.getStyle() & SWT.READ_ONLY) == 0))
      {
         ((Combo) focusControl).paste();
      }
      else if ((focusControl.getParent() instanceof AppAbstractView)
            && !((AppAbstractView) focusControl.getParent()).getReadOnly())
      {
         IAppChooserViewer viewer = getResultsViewer();
         if (viewer instanceof IAppEntitySetControl)
         {
            IAppEntitySetControl entitySetControl = (IAppEntitySetControl) viewer;
            entitySetControl.editPaste();
         }
      }
   }

   public final void save()
   {
      FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
      dlg.setFilterPath(AppUIManager.getOutputFolder());
      dlg.setText(AppUtilities.toCaptionWithoutAmpersand(AppUIManager
            .getCaptionText(281478883246086L, true)));
      // The chooser is pre-filled with the current search file, or with the entity's display text
      // plus ".afq".
      if (currentSearchFile != null)
      {
         dlg.setFileName(currentSearchFile);
      }
      else
      {
         dlg.setFileName(oFilterPane.getEntityInfo().getText().concat(".afq"));
      }
      dlg.setFilterExtensions(new String[] { "*.afq", "*.*" });
      dlg.setFilterNames(new String[] { savedQueriesFilter, allFilesFilter });
      String selectedPath = dlg.open();
      if (selectedPath != null)
      {
         if (new File(selectedPath).exists())
         {
            // An existing file is overwritten only on a confirm result of 3.
            if (3 != AppMessageBox.showConfirm(281479655129090L, 3053846532L,
                  new Object[] { selectedPath }))
               return;
         }
         // Saves the filter pane's current filter info.
         AppFilterInfo filter = oFilterPane.getFilterInfo();
         try
         {
            AppUtilities.saveObject(filter, selectedPath);
            // A successful save also becomes currentSearchFile and moves to the top of the MRU
            // list.
            setMRUSearchFile(selectedPath);
         }
         catch (Exception e)
         {
            AppMessageBox.showError(dlg.getFileName(), e);
         }
      }
   }

   private void saveMetrics()
   {
      // Packs location, width and results height into one rectangle stored under
      // "AdvancedFind.Metrics". Its height holds the results height, not the shell height, and
      // loadMetrics unpacks it the same way.
      AppRectangle aRectangle = new AppRectangle(currentLocation.x, currentLocation.y,
            currentWidth, currentResultHeight);
      AppUIManager.getUserResources().setProperty("AdvancedFind.Metrics", aRectangle);
   }

   private void loadMetrics()
   {
      AppRectangle aRectangle = (AppRectangle) AppUIManager.getUserResources()
            .getProperty("AdvancedFind.Metrics");
      if (aRectangle != null)
      {
         currentWidth = aRectangle.width;
         currentResultHeight = aRectangle.height;
         currentLocation = new Point(aRectangle.x, aRectangle.y);
      }
   }

   public void setEntityInfo(AppEntityInfo entityInfo)
   {
      // Callers that pass only an entity get a disabled look-for combo, so the entity is fixed.
      setEntityInfo(entityInfo, false);
   }

   public void setEntityInfo(AppEntityInfo entityInfo, boolean lookForEnabled)
   {
      cbLookFor.setEnabled(lookForEnabled);
      // Nothing changes when the entity is already selected.
      if (!Utils.equals(entityInfo, cbLookFor.getValue()))
      {
         clearCurrentSearch();
         Combo delegate = (Combo) cbLookFor.getDelegate();
         // An entity the role does not show in Advanced Find becomes the combo's only item. A
         // later allowed entity refills the list if it has been emptied.
         if (!AppUIManager.getSession().getRoleInfo().isShowInAdvancedFind(entityInfo))
         {
            delegate.removeAll();
            cbLookFor.addItem(new AppComboBoxField.ListItem(entityInfo.getText(),
                  entityInfo), entityInfo);
         }
         else if (delegate.getItems().length == 0)
         {
            fillLookFor(delegate);
         }
         cbLookFor.setValue(entityInfo);
         // The combo now differs from the filter pane's entity, so lookForSelectedIndexChanged
         // switches the pane, the view list and the find view.
         newSearchPressed();
         lookForSelectedIndexChanged();
      }
   }

   public AppEntityInfo getEntityInfo()
   {
      return (AppEntityInfo) cbLookFor.getValue();
   }

   public IAppEntitySet getResultSet()
   {
      // Returns the viewer's entity set even when the results pane is hidden, and null when no
      // viewer exists.
      IAppEntitySet result = null;
      if (results != null)
      {
         result = results.getEntitySet();
      }
      return result;
   }

   private void setMRUSearchFile(String aFileName)
   {
      if (aFileName != null)
      {
         currentSearchFile = aFileName;
         String mruFiles[] = getMRUSearchFiles(true);
         List newList = new ArrayList();
         // Rebuilds the list with the new file first and its earlier occurrence removed, then
         // writes keys from 0 upward. For example, [A,B,C] plus B gives [B,A,C]; nine files f0..f8
         // plus a new D gives [D,f0..f7], dropping f8.
         int nrofMRUFiles = (mruFiles != null) ? mruFiles.length : 0;
         String swap = aFileName;
         for (int index = 0; index < nrofMRUFiles; index++)
         {
            if (!mruFiles[index].equals(aFileName))
            {
               newList.add(swap);
               swap = mruFiles[index];
            }
         }
         // The last carried entry is kept only while fewer than MAX_MRU_FILES entries have been
         // collected.
         if (newList.size() < MAX_MRU_FILES) newList.add(swap);

         for (int index = 0; index < newList.size(); index++)
         {
            userResource.setProperty(MRUFileProperty.concat(String.valueOf(index)),
                  newList.get(index));
         }
         // reload menu bar
         commandbar.reloadMenuBar();
      }
   }

   /**
    * Public method call for multiselect in Advanced Find.
    * <p>
    * The multiselect capability of the selected viewer will be set accordingly.
    * </p>
    * 
    * @param bEnable true to activate multiselect.
    */
   public void setMultiSelect(boolean bEnable)
   {
      bMultiSelect = bEnable;
      // Applied at once to an existing viewer; a later viewer receives it in setResultsVisible.
      if (results != null) results.setMultiSelect(bEnable);
   }

   /**
    * Get method which indicates if multiselect has been set.
    * 
    * @return true if multiselect is set, false otherwise.
    */
   public boolean getMultiSelect()
   {
      return bMultiSelect;
   }

   private void setResultsVisible(boolean bVisible)
   {
      // Acts only when a viewer exists and the requested visibility differs from the current one.
      if ((results != null) && (getResultsVisible() != bVisible))
      {
         // depending on if the extended dialog is used, set different min
         // sizes
         int minExtendedHeight = (oFilterPane.getFindMatchingRecordsEnabled()) ? MINIMUM_MR_PANEL_HEIGHT
               : MINIMUM_PANEL_HEIGHT;

         Rectangle shellRect = getShell().getBounds();
         Point cSize = cMain.computeSize(SWT.DEFAULT, SWT.DEFAULT);
         int newHeight;
         if (bVisible)
         {
            // For example, with find-matching-records off, a remembered height of 120 is raised to
            // 265; a 400-pixel shell then grows to 400 + 265 + 20 = 685.
            if (currentResultHeight < minExtendedHeight)
            {
               currentResultHeight = minExtendedHeight;
            }
            results.setMultiSelect(bMultiSelect);
            // The search panel keeps its preferred height and the results pane gets
            // currentResultHeight.
            resultSplitter.setWeights(new int[] { cSize.y, currentResultHeight });
            resultSplitter.setMaximizedControl(null);
            newHeight = shellRect.height + currentResultHeight + 20;
         }
         else
         {
            clearStatusText();
            // Collapses to the height recorded after the last setFilterInfo pack, or subtracts the
            // results panel's height when no pack has happened yet.
            if (minShellSize != null)
            {
               newHeight = minShellSize.height;
            }
            else
            {
               newHeight = shellRect.height - resultsPanel.getBounds().height;
            }
            resultSplitter.setMaximizedControl(cMain);
            resultSplitter.setWeights(new int[] { 100, 0 });
            getShell().setBounds(shellRect.x, shellRect.y, shellRect.width,
                  newHeight);
         }
         // When showing, the shell grows only if it is not maximized. The hide branch above has
         // already resized the shell regardless of that.
         if (!getShell().getMaximized())
            getShell().setBounds(shellRect.x, shellRect.y, shellRect.width, newHeight);
      }
   }

   private boolean getResultsVisible()
   {
      boolean result = false;
      if (results != null)
      {
         // A null maximized control means the results pane is showing.
         result = (resultSplitter.getMaximizedControl() == null);
      }
      return result;
   }

   public IAppChooserViewer getResultsViewer()
   {
      // Returns null while results are hidden, so selectAll, copy and paste then do nothing.
      if (getResultsVisible())
      {
         return results;
      }
      else
      {
         return null;
      }
   }

   public void setMatchingCondition(AppAttributeInfo attrInfo, Object aCondition)
   {
      // Conditions the filter pane cannot match for this attribute are silently ignored.
      if (oFilterPane.canMatchCondition(attrInfo))
      {
         oFilterPane.setMatchingCondition(attrInfo, aCondition);
      }
   }

   public void setStandAlone(boolean isStandAlone)
   {
      // Needs the buttons created by the constructor; nothing happens if the mode is unchanged.
      if (this.isStandAlone != isStandAlone)
      {
         this.isStandAlone = isStandAlone;
         bOk.setVisible(!isStandAlone);
         bCancel.setVisible(!isStandAlone);
      }
   }

   /**
    * This method will hide the results pane if the where string has changed
    * 
    * @param w the new where string
    */
   public void setWhere(AppWhere w)
   {
      if (getResultsVisible())
      {
         // Wheres are compared by hash code, with null counting as 0. For example, replacing a
         // where with a new one of a different hash hides visible results, while an equal hash
         // keeps them.
         int currentHash = 0;
         int newHash = 0;
         if (where != null) currentHash = where.hashCode();
         if (w != null) newHash = w.hashCode();

         if (currentHash != newHash)
         {
            setResultsVisible(false);
         }
      }
      where = w;
   }

   private void stopPressed()
   {
      // The queued Cancel makes a running thread's isEmpty checks fail, so it drops its results
      // instead of posting them. The UI is reset here at once, whether stopPressed is called from
      // the dialog or from the search thread through syncExec.
      bStop.setEnabled(false);
      helperQ.putCancel();
      // Status shows a count of zero followed by the results label.
      setStatusText("0 " + AppUIManager.getLabelText(350522L));
      animation.stop();
      animation.setVisible(false);
      bFindNow.setEnabled(true);
      bNewSearch.setEnabled(true);
      updateCommandBar();
      AppCursor.closeWaitCursor(getShell());
   }

   private final void updateCommandBar()
   {
      if (commandbar != null)
      {
         // Redraw is suspended so that both tool updates appear together.
         commandbar.setRedraw(false);
         boolean bVisible = getResultsVisible();
         // Print follows results visibility; preview also needs the viewer to report that preview
         // is possible.
         commandbar.setEnabled(CommandBarToolsEnum.cbFilePrint, bVisible);
         commandbar.setEnabled(CommandBarToolsEnum.cbFilePrintPreview, bVisible
               && getEnablePrintPreview());
         commandbar.setRedraw(true);
      }
   }

   /**
    * Event received from the chooser when the status text of the viewer has changed. Inherited classes
    * should implement this to react appropriately.
    */
   private void statusTextChanged(Event e)
   {
      // Only String payloads are shown; any other event data is ignored.
      if (e.data instanceof String)
      {
         setStatusText((String) e.data);
      }
   }

   /**
    * Sets the view info and loads the results into the current viewer.
    * 
    * @param viewinfo The view info for the viewer
    * @param results2 The entity set found, used by the table view
    */
   private synchronized void setEntitySet(IAppViewInfo viewinfo, IAppEntitySet results2)
   {
      // set view info to viewer.
      results.setViewInfo(viewinfo);
      // special treatment for table view
      if (results instanceof AppTableView)
      {
         // load data into view
         ((AppTableView) results).setEntitySet(results2);
      }
      // special treatment for explorer view
      else if (results instanceof AppExplorerView)
      {
         // load data into view
         ((AppExplorerView) results).load();
      }
      // special treatment for tree view
      else if (results instanceof AppTreeView)
      {
         // load data into view
         ((AppTreeView) results).load();
      }
   }

   private synchronized void setUpdateCommandBar()
   {
      // Synchronized entry used by afterSearch to refresh the print tools once a search finishes.
      updateCommandBar();
   }

   private void refresh()
   {
      setTitle();
      // Gathers the pane's conditions plus those held back in doubleConditions by the previous
      // refresh, then empties doubleConditions so this pass rebuilds it.
      AppConditionInfo[] currentCondits = null == oFilterPane.getFilterInfo() ? null
            : oFilterPane.getFilterInfo().getConditionInfo();
      int opCount = null == currentCondits ? 0 : currentCondits.length;
      int dCount = null == doubleConditions ? 0 : doubleConditions.size();
      AppConditionInfo allConds[] = new AppConditionInfo[opCount + +dCount];

      int i;
      for (i = 0; i < opCount; i++)
      {
         allConds[i] = currentCondits[i];
      }
      for (i = 0; i < dCount; i++)
      {
         allConds[i + opCount] = (AppConditionInfo) doubleConditions.elementAt(i);
      }
      doubleConditions.removeAllElements();
      int conditCount = opCount + dCount;

      AppFilterInfo filtercombine = new AppFilterInfo(oFilterPane.getEntityInfo()
            .getID());
      // View filter conditions take part only when the general setting checked here is true and
      // the view has a filter.
      AppConditionInfo[] viewFilterCondits = AppGeneralSettings
            .getValueAsBoolean(633318783779316L)
            && null != viewInfo && null != viewInfo.getFilterInfo() ? viewInfo
            .getFilterInfo().getConditionInfo() : null;
      int opVCount = null == viewFilterCondits ? 0 : viewFilterCondits.length;
      int opPVCount = null == previousViewConditions ? 0 : previousViewConditions.length;

      // Conditions are compared by toString. One that matches a condition loaded from the previous
      // view is dropped. One that matches the current view's filter goes to doubleConditions. The
      // rest go into filtercombine. For example, with previous view filter P, pane [P,U] and new
      // view filter [P,V], P is dropped and U goes to filtercombine.
      for (int fC = 0; fC < conditCount; fC++)
      {
         boolean found = false;
         for (int pVfC = 0; pVfC < opPVCount && !found; pVfC++)
         {
            // conditions are compared by their toStrings
            found = null != previousViewConditions[pVfC]
                  && (previousViewConditions[pVfC].toString()
                        .equals(allConds[fC].toString()));
            if (found)
            {
               // The matched slot is nulled so that each previous view condition can remove at
               // most one pane condition.
               previousViewConditions[pVfC] = null;
            }
         }
         found = found | false;
         for (int vfC = 0; vfC < opVCount && !found; vfC++)
         {
            // conditions are compared by their toStrings
            found = viewFilterCondits[vfC].toString().equals(allConds[fC].toString());
            if (found)
            {
               doubleConditions.addElement(allConds[fC]);
            }
         }
         if (!found) filtercombine.add(allConds[fC]);
      }
      // The pane is cleared, then loaded with the view's filter, which is remembered for the next
      // refresh, and then with the remaining user conditions if there are any.
      oFilterPane.clearAll();
      previousViewConditions = null;
      // if the viewinfo filter info conditions are selected
      if (AppGeneralSettings.getValueAsBoolean(633318783779316L)
            && null != viewInfo && null != viewInfo.getFilterInfo())
      {
         setFilterInfo(viewInfo.getFilterInfo());
         previousViewConditions = viewFilterCondits;
      }
      if (null != filtercombine.getConditionInfo()
            && 0 < filtercombine.getConditionInfo().length) setFilterInfo(filtercombine);

      // Puts the viewer into search mode and hands it the current view info; the data itself is
      // loaded only by a later find.
      results.setSearchView();
      results.setViewInfo(viewInfo);
   }

   private void setFilterInfo(AppFilterInfo filterinfo)
   {
      oFilterPane.setFilterInfo(filterinfo);
      // Packing resizes the shell to fit the new conditions, and the resulting bounds become the
      // collapsed size used when results are hidden.
      getShell().pack();
      minShellSize = getShell().getBounds();
   }

   private void setTitle()
   {
      setText(AppUtilities.toCaptionWithoutAmpersand(AppUIManager
            .getCaptionText(1000004L, false)
            + (null != additionalTitle && AppGeneralSettings
                  .getValueAsBoolean(633318783779316L) ? " - "
                  + additionalTitle
                  : "")));
   }

   private void help()
   {
      // if we are in a shell, we explicitly request the preference key to be detected
      AppHelpManager.processHelpKey(SWT.F1);
      // Shows help for this dialog after the F1 key has been processed.
      AppHelpManager.showHelp(this);
   }

   public IAppEntitySetControl getEntitySetControl()
   {
      return null;
   }

   private Display getDisplay()
   {
      // Reached from the search thread in order to post work with syncExec and asyncExec.
      return getShell().getDisplay();
   }

   /**
    * Background worker that drains helperQ. It runs each Find through advFind and hands all widget
    * work to the UI thread; the loop ends when the queue is empty or stopRunning clears
    * keepRunning.
    */
   class AdvancedFindThread extends Thread
   {
      private helperQueue myQueue;

      private boolean keepRunning = false;

      /**
       * Set on the UI thread by beforeFind and read by the search thread after syncExec returns.
       */
      private boolean shouldFind = false;

      /**
       * Captured in beforeFind: info supplies the query restriction in afterSearch, and home runs
       * the query in specificFind.
       */
      private AppEntityInfo info = null;

      private AppEntityHome home = null;

      public AdvancedFindThread(helperQueue queue)
      {
         super();
         this.setName("Advanced Find Thread");
         myQueue = queue;
      }

      public boolean isRunning()
      {
         return keepRunning;
      }

      public void stopRunning()
      {
         keepRunning = false;
      }

      public void run()
      {
         keepRunning = true;
         while (keepRunning == true)
         {
            try
            {
               if (!myQueue.isEmpty())
               {
                  long commandID = myQueue.get();
                  // Cancel needs no work here because stopPressed has already reset the UI when it
                  // queued the command.
                  if (commandID == myQueue.Cancel)

                  {
                     // the cancel request was processed at time of queueing
                     // by the AdvancedFind
                  }

                  else if (commandID == myQueue.Find)

                     advFind(); // blocking function
               }
               else
                  break;
            }
            catch (Exception e)
            {
               // A failure is printed and the loop continues with the next command.
               e.printStackTrace();
            }
         }
      }

      /**
       * Runs on the UI thread through syncExec. It refreshes the view clone, strips its filter
       * when the general setting is off, and builds the where from the filter pane merged with the
       * dialog's where. shouldFind becomes true only if no newer command has been queued
       * meanwhile.
       */
      private void beforeFind()
      {
         shouldFind = false;
         info = (AppEntityInfo) cbLookFor.getSelectedDataValue();
         home = AppUIManager.getSession().getEntityHome(info.getID());
         try
         {
            if (home != null && viewInfo != null)
            {
               viewInfo = (IAppViewInfo) AppUIManager.getDataViewManager().getView(
                     viewInfo.getID()).clone();
               if (!AppGeneralSettings
                     .getValueAsBoolean(633318783779316L))
               {
                  viewInfo.setFilterInfo(null);
               }
               results.setViewInfo(null);
               AppWhere mywhere = oFilterPane.getFilterInfo().getWhere(
                     AppUIManager.getSession());
               if (where != null) mywhere.merge(where);
               AppDebug.println(mywhere);
               results.setWhere(mywhere);
               if (myQueue.isEmpty())
               {
                  shouldFind = true;
               }
            }
         }
         catch (Throwable t)
         {
            AppDebug.printStackTrace(t);
            // Any failure stops the search and leaves shouldFind false.
            stopPressed();
         }
      }

      private void afterSearch(int nrOfSearchResults)
      {
         // A newer Find or a Cancel is pending, so this search's status must not overwrite the UI.
         if (!myQueue.isEmpty()) return;

         String temp = nrOfSearchResults
               + " "
               + AppUIManager.getSession().getDictionary().getLabelText(350522L);
         int maxCount = info.getQueryRestriction();
         // A restriction above -1 counts as exceeded when reached. For example, a restriction of
         // 100 with 100 rows adds the exceeded marker; -1 never does.
         boolean exceeded = nrOfSearchResults >= maxCount && maxCount > -1;
         if (exceeded)
         {
            temp += " (" + AppUIManager.getLabelText(350521L) + ")";
         }
         bStop.setEnabled(false);
         setStatusText(temp);
         if (nrOfSearchResults != 0)
         {
            // enable OK button only if some result is found!
            if (bOk != null) bOk.setEnabled(true);
         }
         animation.stop();
         animation.setVisible(false);
         // The informational dialog appears only when the user property
         // "QueryRestriction.ShowDialogWhenExceeded" is true, which it is by default.
         if (exceeded
               && userResource.getProperty(
                     "QueryRestriction.ShowDialogWhenExceeded", true))
         {
            AppMessageBox.showInformation(AppUIManager.getLabelText(350521L),
                  281478669336584L, new String[] { String.valueOf(maxCount) });
         }
         bFindNow.setEnabled(true);
         bNewSearch.setEnabled(true);
         setUpdateCommandBar();
      }

      private void advFind()
      {
         int nrOfSearchResults = 0;
         // Passed through to specificFind; only the explorer branch forwards it, and
         // AppExplorerView then loads its own data.
         final IAppEntitySet frsData = null;

         // Returns at once if a newer command arrived while this one was waiting in the queue.
         if (!myQueue.isEmpty()) return;

         try
         {
            final Runnable r1 = new Runnable()
            {
               public void run()
               {
                  beforeFind();
               }
            };
            // syncExec waits until beforeFind has set shouldFind, home and the viewer's where on
            // the UI thread.
            getDisplay().syncExec(r1);

            if (shouldFind)
               nrOfSearchResults = specificFind(home, frsData);

         }
         catch (AppException cfe)
         {
            // Errors from the application layer are shown to the user; any other failure is only
            // logged. Either way the search is stopped on the UI thread.
            final AppException cfeCopy = cfe;
            final Runnable r = new Runnable()
            {
               public void run()
               {
                  AppMessageBox.showError(getText(), cfeCopy);
                  stopPressed();
               }
            };
            getDisplay().syncExec(r);
         }
         catch (Throwable t)
         {
            AppDebug.printStackTrace(t);
            final Runnable r = new Runnable()
            {
               public void run()
               {
                  stopPressed();
               }
            };
            getDisplay().syncExec(r);
         }
         finally
         {
            // afterSearch is posted in every case, including after an error, but it returns early
            // if the queue is no longer empty.
            final int nrOfSearchResultsFinal = nrOfSearchResults;
            final Runnable r = new Runnable()
            {
               public void run()
               {
                  afterSearch(nrOfSearchResultsFinal);
               }
            };
            getDisplay().asyncExec(r);
         }
      }

      private int specificFind(final AppEntityHome home2,
            final IAppEntitySet frsData)
      {
         int nrOfSearchResults = 0;
         if (!myQueue.isEmpty()) return nrOfSearchResults;

         // Table and tree views run the query here on the background thread. The count comes from
         // the recordset, and the entity set is handed to the viewer asynchronously.
         if (viewInfo instanceof AppTableViewInfo
               || viewInfo instanceof AppTreeViewInfo)
         {
            IAppEntitySet tempSet = home2.find(viewInfo.toAttributeSelection(),
                  results.getWhere());

            // A command queued during the query discards its result and returns 0.
            if (!myQueue.isEmpty()) return nrOfSearchResults;

            nrOfSearchResults = tempSet == null ? 0 : tempSet.getRecordset()
                  .getRecordCount();

            final IAppEntitySet tableRS = tempSet;
            final Runnable r1 = new Runnable()
            {
               public void run()
               {
                  // viewInfo is read when the runnable runs on the UI thread, not when it is
                  // posted.
                  setEntitySet(viewInfo, tableRS);
               }
            };
            getDisplay().asyncExec(r1);
         }
         else if (viewInfo instanceof AppExplorerViewInfo)
         {
            // the explorer view loads its data itself
            final int[] itemCount = new int[1];
            // The explorer view loads itself on the UI thread. A one-element array carries the
            // item count out of the runnable, and syncExec guarantees it is filled before it is
            // read.
            final Runnable r1 = new Runnable()
            {
               public void run()
               {
                  // set current viewInfo and entity set to the explorer
                  setEntitySet(viewInfo, frsData);
                  // generate nrOfSearchResults
                  itemCount[0] = ((AppExplorerView) results).getItemCount();
               }
            };
            getDisplay().syncExec(r1);
            nrOfSearchResults = itemCount[0];
         }
         // View types other than table, tree and explorer yield 0.
         return nrOfSearchResults;
      }
   }

   /**
    * @return Returns the entity.
    */
   public IAppEntity getEntity()
   {
      return null;
   }

}
