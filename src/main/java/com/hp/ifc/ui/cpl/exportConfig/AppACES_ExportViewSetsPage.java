package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.rep.exportConfig.AppLogLevel;
import com.hp.ifc.rep.exportConfig.AppPauseCondition;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppChooseFileField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntitySet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page that collects the view groups to export, the XML and log files, the log level and
 * the pause condition; the page is complete only when all of them are set.
 */
final class AppACES_ExportViewSetsPage extends AppACES_WizardPage {

	/**
	 * Name of the page: <code>viewSets</code>
	 */
    public static final String VIEWSETS_PAGENAME = "viewSets";

    /**
     * Captured once when the page is built, so every call to initialize produces the same default
     * file names.
     */
    private final Calendar calendar = new GregorianCalendar();

    /**
	 * Prefix string for default export file name: <code>ACES_Export_</code>
	 */
    private static final String FILEPREFIX = "ACES_Export_";

    /**
	 * UI widget displaying available view group names.
	 */
	private ListViewer availableViewGroupNames;

	/**
	 * UI widget displaying the selected view group names .
	 */
    private ListViewer selectedViewGroupNames;

    /**
	 * The currently selected log level
	 */
    private int selectedLogLevel = -1;

    /**
	 * The currently selected pause condition (i.e. the log level where the pause is executed automatically, 
	 * <code>-1</code> on initial wizard page activation.
	 */
    private int selectedPauseCondition = -1;

    /**
	 * UI widget for selecting the log file.
	 */
    private AppChooseFileField logFileField;

    /**
	 * UI widget for selecting the XML file to store the view groups.
	 */
    private AppChooseFileField expFileField;

    /**
	 * UI widget for selecting the log level.
	 */
    private AppComboBoxField cbLogLevel;

    /**
	 * UI widget for selecting the pause condition.
	 */ 
    private AppComboBoxField cbPauseCondition;

    /**
	 * Constructor, calls base class with page name {@link #VIEWSETS_PAGENAME}
	 * @param parent Wizard this page belongs to.
	 */
    public AppACES_ExportViewSetsPage(AppACES_PageMediator parent) {
    	super(VIEWSETS_PAGENAME, parent);
        setTitle(281478924141008L, new String[0]);
        setMessage(281479347831377L, new String[0]);
    }

    /**
	 * Simple class for representing label text/id tuple
	 */
    private static class ListItem {
    	/**
    	 * Text to to be displayed for the list item.
    	 */
        String text;
        /**
         * ID of the list item.
         */
        AppOID oid;
        ListItem(String text, AppOID oid) {
            this.text = text;
            this.oid = oid;
        }
    }

    /**
	 * Creates the controls of the wizard page and their layout.
	 */
    protected void createPageControls(Composite parent) {

        // content provider: the input is an array of list items
        IStructuredContentProvider cp = new IStructuredContentProvider() {

            // Both viewers share this provider; their input must always be an Object[] whose
            // elements are ListItem, because the label provider casts each element.
            public Object[] getElements(Object inputElement) {
                return (Object[])inputElement;
            }

            public void dispose() {}

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
        };

        // label provider showing the text of a list item
        LabelProvider lp = new LabelProvider() {

            public String getText(Object o) {
                return ((ListItem)o).text; //$NON-NLS-1$
            }
        };

        // the UI controls
        this.availableViewGroupNames = new ListViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
        this.availableViewGroupNames.setContentProvider(cp);
        this.availableViewGroupNames.setLabelProvider(lp);
        this.availableViewGroupNames.getList().addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent e) {
                viewGroupSelectAdd();
            }
        });

        Button addBtn = new Button(parent, SWT.PUSH);
        addBtn.setText(">>"); //$NON-NLS-1$
        addBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                viewGroupSelectAdd();
            }
        });
        Button removeBtn = new Button(parent, SWT.PUSH);
        removeBtn.setText("<<"); //$NON-NLS-1$
        removeBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                viewGroupSelectRemove();
            }
        });
        this.selectedViewGroupNames = new ListViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
        this.selectedViewGroupNames.setContentProvider(cp);
        this.selectedViewGroupNames.setLabelProvider(lp);
        this.selectedViewGroupNames.getList().addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent e) {
                viewGroupSelectRemove();
            }
        });

        // the file for the xml export
        this.expFileField = new AppChooseFileField(AppUIManager.getSession(), parent, SWT.NONE);
        this.expFileField.setLabelText(281479347831380l);
        this.expFileField.setRequired(true);
        ((Text)this.expFileField.getDelegate()).setEditable(true);
        this.expFileField.setInitialFolder(super.getDefaultFolder(281479476020605L));
        this.expFileField.setFileFilter(new String[] {"*.xml"});
        this.expFileField.setFileFilterName(new String[] {"XML files"});

        this.expFileField.addChangeListener(new ChangeListener() {
                    public void valueChanged(ChangeEvent e) {
                        setCompletionState();
                    }
                });
        
        // the file for the log
        this.logFileField = new AppChooseFileField(AppUIManager.getSession(), parent, SWT.NONE);
        this.logFileField.setLabelText(281479347831326l);
        this.logFileField.setRequired(true);
        ((Text)this.logFileField.getDelegate()).setEditable(true);
        this.logFileField.setInitialFolder(super.getDefaultFolder(281479476020613L));
        this.logFileField.setFileFilter(new String[] {"*.log"});
        this.logFileField.setFileFilterName(new String[] {"Log files"});
        this.logFileField.addChangeListener(new ChangeListener() {
                    public void valueChanged(ChangeEvent e) {
                        setCompletionState();
                    }
                });

        // the log level
		cbLogLevel = new AppComboBoxField(AppUIManager.getSession(), parent, SWT.NONE);
		cbLogLevel.setLabelText(281478301679700l);
		cbLogLevel.setRequired(true);
		cbLogLevel.setSorting(false);
		cbLogLevel.setItems(AppLogLevel.getLogLevelNames());
		cbLogLevel.addChangeListener(new ChangeListener() {
		            public void valueChanged(ChangeEvent e) {
                        setCompletionState();
                    }});
		
        // the pause condition
		cbPauseCondition = new AppComboBoxField(AppUIManager.getSession(), parent, SWT.NONE);
		cbPauseCondition.setLabelText(281478301876361l);
		cbPauseCondition.setRequired(true);
		cbPauseCondition.setItems(AppPauseCondition.getPauseConditionNames());
		cbPauseCondition.addChangeListener(new ChangeListener() {
		            public void valueChanged(ChangeEvent e) {
                        setCompletionState();
                    }});
		// Preselects the first pause condition if there is one; initialize later resets both
		// combos to index 0 anyway.
		if(this.cbPauseCondition.getItemCount() > 0) {
			cbPauseCondition.select(0);
		}
		
		//
		// Define the layout
		//
		FormData d;
		
		// Layout is built bottom-up: the pause combo is anchored to the bottom, each field sits 6
		// px above the previous one, and the lists take the remaining height.
		int vspacing = 6, hspacing = 6;
		
		d = new FormData();
		d.left = new FormAttachment(0, 0);
		d.right = new FormAttachment(100, 0);
		d.bottom= new FormAttachment(100, 0);
		cbPauseCondition.setLayoutData(d);

		d = new FormData();
		d.left = new FormAttachment(0, 0);
		d.right = new FormAttachment(100, 0);
		d.bottom= new FormAttachment(cbPauseCondition, -vspacing);
		cbLogLevel.setLayoutData(d);

		d = new FormData();
		d.left = new FormAttachment(0, 0);
		d.right = new FormAttachment(100, 0);
		d.bottom= new FormAttachment(cbLogLevel, -vspacing);
		logFileField.setLayoutData(d);
		
		d = new FormData();
		d.left = new FormAttachment(0, 0);
		d.right = new FormAttachment(100, 0);
		d.bottom= new FormAttachment(logFileField, -vspacing);
		expFileField.setLayoutData(d);

		int buttonWidth = addBtn.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		
		d = new FormData();
		d.top = new FormAttachment(0, 0);
		d.left = new FormAttachment(0, 0);
		// The lists meet at the centre with a gap of button width plus spacing. For example, with
		// buttonWidth 40, the left list ends 23 px left of centre, the right list starts 23 px
		// right of it, and the 40 px button leaves 3 px on each side.
		d.right = new FormAttachment(50, - buttonWidth/2 - hspacing/2);
		d.bottom = new FormAttachment(expFileField, - vspacing);
		availableViewGroupNames.getList().setLayoutData(d);
		
		d = new FormData();
		d.top = new FormAttachment(0, 0);
		d.left = new FormAttachment(50, buttonWidth/2+hspacing/2);
		d.right = new FormAttachment(100, 0);
		d.bottom = new FormAttachment(expFileField, - vspacing);
		selectedViewGroupNames.getList().setLayoutData(d);
		
		d = new FormData();
		d.top = new FormAttachment(0, 0);
		d.left = new FormAttachment(50, - buttonWidth/2);
		d.width = buttonWidth;
		addBtn.setLayoutData(d);
		
		d = new FormData();
		d.top = new FormAttachment(addBtn, vspacing);
		d.left = new FormAttachment(50, -buttonWidth/2);
		d.width = buttonWidth;
		removeBtn.setLayoutData(d);
	}

	/**
	 * Resets the selections to their defaults and fills the view group lists.
	 */
    @Override
    public void initialize() {
        super.initialize();
        this.selectedLogLevel = 0;
        this.selectedPauseCondition = 0;
        this.cbLogLevel.setSelectedIndex(this.selectedLogLevel);
        this.cbPauseCondition.setSelectedIndex(this.selectedPauseCondition);
        this.setDefaultXmlAndLogFile();
        this.fillAvailableViewGroupNames();
        // The selected list is reset to an empty array, not null, because moveSelectedItem and
        // getSelectedViewGroupIds cast the input to an array; those calls depend on initialize
        // having run.
        this.selectedViewGroupNames.setInput(new ListItem[0]);
        // With no view groups selected yet, this always leaves the page incomplete.
        this.setCompletionState();
    }

	/**
	 * Decides, if the page is completed, based on whether a value has been selected.
	 */
    private void setCompletionState() {
   		// Also caches both indices for the getters; -1 means nothing is selected in that combo.
   		this.selectedLogLevel = cbLogLevel.getSelectedIndex();
   		this.selectedPauseCondition = cbPauseCondition.getSelectedIndex();
        Object[] selViewGroups = (Object[])this.selectedViewGroupNames.getInput();
        if(selViewGroups != null && selViewGroups.length > 0 && expFileField.getValue() != null && 
        		logFileField.getValue() != null && this.selectedLogLevel > -1 && this.selectedPauseCondition > -1) {
            super.setPageComplete(true);
        }
        else {
            super.setPageComplete(false);
        }
    }
	/**
	 * Fill the list of available view group names with the names of all views found.
	 */
    private void fillAvailableViewGroupNames() {
    	// Every id returned by the query becomes an item; the attribute requested here is the same
    	// one read back below as the display text.
    	AppEntityHome ehome = AppUIManager.getSession().getEntityHome(281478807028206L);
    	AppAttributeSelection select = new AppAttributeSelection();
    	select.putValue(281478807028211L);
    	IAppEntitySet set = ehome.find(select, new AppWhere());
    	final AppOID[] ids = set.getIdList();
        ListItem[] items = new ListItem[ids.length]; 
    	for (int i=0; i < ids.length; i++) {
    		String viewName = (String)set.getAttributeValue(ids[i], 281478807028211L);
    		items[i] = new ListItem(viewName, ids[i]);
    	}
    	availableViewGroupNames.setInput(items);
    }
    /**
     * The selected view groups to be added to the list of exported view groups.
     * The currently selected values are removed from the <i>available view groups</i> list,
     * and added to the <i>selected view groups</i> which is the current input for the widget.
     */
    private void viewGroupSelectAdd() {
    	moveSelectedItem(availableViewGroupNames, selectedViewGroupNames);
    }
    /**
     * The selected view groups to be removed from the list of exported view groups.
     * The currently selected values are removed from the <i>selected view groups</i> list,
     * and added to the <i>available view groups</i> which is the current input for the widget.
     */
    private void viewGroupSelectRemove() {
    	moveSelectedItem(selectedViewGroupNames, availableViewGroupNames);
    }
    /**
     * The selected element from the source list viewer are moved from the source to the target list viewer.
     * @param source List viewer
     * @param target List viewer
     */
    private void moveSelectedItem(ListViewer source, ListViewer target) {
    	// move the selected items from the source to the target list
    	IStructuredSelection sel = (IStructuredSelection)source.getSelection();
    	if(sel.isEmpty()) {
    		return;
    	}
    	Object[] selected = sel.toArray();
    	// Copied into ArrayList because the list from Arrays.asList is fixed-size, and remove
    	// would throw UnsupportedOperationException.
    	List sourceInput = new ArrayList(Arrays.asList((Object[])source.getInput()));
    	List targetInput = new ArrayList(Arrays.asList((Object[])target.getInput()));
    	for(int i=0; i < selected.length; i++) {
    		// ListItem does not override equals, so removal matches these exact instances; moved
    		// items are appended to the end of the target list.
    		sourceInput.remove(selected[i]);
    		targetInput.add(selected[i]);
    	}
    	// New input arrays make both viewers refresh; the elements stay ListItem, so later casts
    	// still hold.
    	source.setInput(sourceInput.toArray());
    	target.setInput(targetInput.toArray());
    	// Moving items can empty the selected list, so completeness must be rechecked.
    	setCompletionState();
    }
    /**
     * Generates the default names for the xml and log files, based on the time the page was created.
     */
    private void setDefaultXmlAndLogFile() {
        Date d = calendar.getTime();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String txt = fmt.format(d);
        expFileField.setValue(FILEPREFIX + txt + ".xml"); //$NON-NLS-1$
        logFileField.setValue(FILEPREFIX + txt + ".log"); //$NON-NLS-1$
    }
    /**
     * Obtain the IDs of the selected view groups
     * @return An array of {@link com.hp.ifc.types.AppOID} - never <code>null</code>, length is the
     * 			number of selected view groups.
     */
    public AppOID[] getSelectedViewGroupIds() {
    	Object[] input = (Object[])this.selectedViewGroupNames.getInput();
    	// Fails if initialize has not yet set the selected list's input.
    	AppOID[] result = new AppOID[input.length];
    	for (int i=0; i < input.length; i++) {
    		result[i] = ((ListItem)input[i]).oid;
    	}
    	return result;
    }
    /**
     * Obtain the log file {@link java.io.File} object; relative names are resolved against the default folder.
     * @return {@link java.io.File} - never <code>null</code>.
     */
    public File getLogFile() {
        // Reads the raw widget text so that typed-in names are used; a relative name such as
        // "ACES_Export_x.log" resolves against the same default folder the file chooser opens in.
        String s = ((Text)this.logFileField.getDelegate()).getText();
        File result = new File(s);
        if (result.isAbsolute()) {
            return result;
        }
        else {
            result = new File(super.getDefaultFolder(281479476020613L), s);
        }
        return result;
    }
    /**
     * Obtain the export file {@link java.io.File} object; relative names are resolved against the default folder.
     * @return {@link java.io.File} - never <code>null</code>.
     */
    public File getExportFile() {
        // Same resolution rule as getLogFile, but against the export file's default folder.
        String s = ((Text)this.expFileField.getDelegate()).getText();
        File result = new File(s);
        if (result.isAbsolute()) {
            return result;
        }
        else {
            result = new File(super.getDefaultFolder(281479476020605L), s);
        }
        return result;
    }
    /**
     * Obtain the selected log level
     * @return The index of the selected log level.
     */
    public int getSelectedLogLevel() {
		return selectedLogLevel;
	}
    /**
     * Obtain the selected pause condition. This value specifies the log level where the recording is paused.
     * @return An integer value identifying the selected pause condition.
     */
    public int getSelectedPauseConditon() {
    	return this.selectedPauseCondition;
    }
    /**
     * Check if the transfer should be paused at the specified condition.
     * @param pauseCondition The actual condition.
     * @return <code>true</code> when pause condition is <= current selected pause condition.
     */
    public boolean shouldPause(int pauseCondition) {
    	// Pauses for every condition value up to and including the selected one. For example, with
    	// 2 selected, conditions 0, 1 and 2 pause and 3 does not.
    	return pauseCondition <= getSelectedPauseConditon();
    }
}
