/*
 * Lets the user build a list of XML files to import and set the import options: the
 * update-existing flag, log file, log level and pause condition. The Add and Remove buttons edit
 * the model list, and each entry carries its File as data. After every edit the page is marked
 * complete only while the list is non-empty. initialize resets every field and empties the list,
 * so the page starts incomplete. The public getters read the choices back, and the two combo
 * getters return indices rather than item names.
 */
package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.rep.exportConfig.AppLogLevel;
import com.hp.ifc.rep.exportConfig.AppPauseCondition;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppListView.ListItem;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppChooseFileField;
import com.hp.ifc.ui.fld.AppComboBoxField;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

public class AppACES_ImportXmlFilesPage extends AppACES_WizardPage {
    public static final String XMLFIELS_PAGENAME = "xmlFiles";
    /**
     * Holds the time at which the page object was built; setDefaultLogFile formats that instant.
     */
    private final Calendar calendar = new GregorianCalendar();
    private static final String FILEPREFIX = "ACES_Import_";

    /**
     * Backing list for the file view: addImportFile appends to it, removeImportFile deletes from
     * it, and getSelectedXmlFiles reads each item's data as a File. Whether this list is empty
     * decides whether the page is complete.
     */
    private List<ListItem> model = new ArrayList<ListItem>();
    
    /**
     * Folder the next Add dialog opens in. It starts from a configured default and then follows
     * the parent folder of the last file chosen.
     */
    private String lastXmlFolder;

	private AppListView selectedXmlFiles;
	private AppBooleanField oUpdateIfExists;
	private AppChooseFileField logFileField;
	private AppComboBoxField cbLogLevel;
	private AppComboBoxField cbPauseCondition;
	
	
	public AppACES_ImportXmlFilesPage(AppACES_PageMediator mediator) {
		super(XMLFIELS_PAGENAME, mediator);

        setTitle(281479347831389L, new String[0]);
		setMessage(281479347831407L, new String[0]);
	}
	
	@Override
	protected void createPageControls(Composite parent) {
        // Selected XML files list box
	    selectedXmlFiles = new AppListView(parent);
	    // A single column with a hidden header, so the list shows entries without a column title.
	    selectedXmlFiles.addColumn();
	    selectedXmlFiles.getDelegate().getTable().setHeaderVisible(false);
	    
	    // Add button
		Button addButton = new Button(parent, SWT.PUSH);
		addButton.setText(AppUIManager.getLabelProvider().getLabelText(1000036L));
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addImportFile();
			}
		});
		
		// Remove button
		Button removeButton = new Button(parent, SWT.PUSH);
		removeButton.setText(AppUIManager.getLabelProvider().getLabelText(1000037L));
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeImportFile();
			}
		});

		// Update entity if already exist checkbox
		oUpdateIfExists = new AppBooleanField(AppUIManager.getSession(), parent, 0);
		oUpdateIfExists.setLabelText(281479548108957L);
		
		// Log file field
		logFileField = new AppChooseFileField(AppUIManager.getSession(), parent, 0);
		logFileField.setLabelText(281479347831326L);
		logFileField.setRequired(true);
		logFileField.setFileFilter(new String[] {"*.log"});
		logFileField.setFileFilterName(new String[] {"Log files"});

	    // Log level field
	    cbLogLevel = new AppComboBoxField(AppUIManager.getSession(), parent, 0);
	    cbLogLevel.setLabelText(281478301679700L);
	    cbLogLevel.setRequired(true);
	    cbLogLevel.setSorting(false);
	    cbLogLevel.setItems(AppLogLevel.getLogLevelNames());
		
		// Pause on condition field
		cbPauseCondition = new AppComboBoxField(AppUIManager.getSession(), parent, 0);
		cbPauseCondition.setLabelText(281478301876361L);
		cbPauseCondition.setRequired(true);
		cbPauseCondition.setItems(AppPauseCondition.getPauseConditionNames());

		// Pause on condition combo box
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		cbPauseCondition.setLayoutData(data);
	    
		// Log level combo box
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(cbPauseCondition, -6);
		cbLogLevel.setLayoutData(data);
	    
		// Log file field
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(cbLogLevel, -6);
		logFileField.setLayoutData(data);
	    
		// Update entity if already exist checkbox
	    data = new FormData();
	    data.left = new FormAttachment(0, 0);
	    data.right = new FormAttachment(100, 0);
	    data.bottom = new FormAttachment(logFileField, -6);
	    oUpdateIfExists.setLayoutData(data);
	    
		// Remove/Add button
		Point p1 = addButton.computeSize(-1, -1);
		Point p2 = removeButton.computeSize(-1, -1);
		int width = p1.x > p2.x ? p1.x : p2.x + 10;
		// Both buttons get the same width so they stack as a right-hand column.
		data = new FormData();
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		data.width = width;
		addButton.setLayoutData(data);
		data = new FormData();
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(addButton, 6);
		data.width = width;
		removeButton.setLayoutData(data);

		// Selected XML files list box
		data = new FormData();
		// The list fills the area to the left of the buttons and above the checkbox, so it grows
		// when the page is resized.
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(addButton, -6);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(oUpdateIfExists, -6);
		selectedXmlFiles.getDelegate().getTable().setLayoutData(data);
	}

	@Override
	public void initialize() {
		super.initialize();
		
		setDefaultLogFile();
		
	    oUpdateIfExists.setValue(Boolean.FALSE);
	    
	    // Two separate default-folder ids are used: one for the XML dialog and one for the log
	    // file chooser.
	    lastXmlFolder = getDefaultFolder(281479476020609L);
		logFileField.setInitialFolder(getDefaultFolder(281479476020617L));

		cbLogLevel.setSelectedIndex(0);
		cbPauseCondition.setSelectedIndex(0);
	    
		// Clearing the list and re-binding it drops any files chosen on an earlier pass through
		// the wizard.
		model.clear();
		selectedXmlFiles.getDelegate().setModel(model);
		
		setPageComplete(false);
	}

	private void setDefaultLogFile() {
	    Date currentDate = calendar.getTime();
	    // The name is the prefix, an eight-digit date, an underscore and six digits of time, then
	    // .log; for 09:05:07 the time part is 090507.
	    String dateString = new SimpleDateFormat("yyyyMMdd_HHmmss").format(currentDate);
	    String defaultLogFile = FILEPREFIX+dateString+".log";
	    logFileField.setValue(defaultLogFile);
	}

	private void addImportFile() {
		FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
		fd.setFilterExtensions(new String[] {"*.xml"});
		fd.setFilterNames(new String[] {"XML Files"});
		fd.setFilterPath(lastXmlFolder);
		// open returns null when the dialog is cancelled, and the model is then left unchanged.
		String filePath = fd.open();
		if(filePath!=null) {
			lastXmlFolder = new File(filePath).getParent();
		
			ListItem item;
			// The dialog is opened without SWT.MULTI, so this array normally holds one name. Each
			// name is resolved against the dialog's filter path, which is the folder the user
			// browsed to.
			String[] files = fd.getFileNames();
			for(String fileName : files) {
				File selectedFile = new File(fd.getFilterPath(), fileName);
		        Image fileImage = AppUIManager.getImageProvider().getImageByExtension(".xml", 16);
				// The file name is shown with its absolute path and a 16-pixel XML icon. The File
				// itself is stored as item data because getSelectedXmlFiles casts it back.
				item = new AppListView.ListItem(fileName, selectedFile.getAbsolutePath(), fileImage, fileImage);
				item.setData(selectedFile);
				model.add(item);
			}
			
		    selectedXmlFiles.getDelegate().setModel(model);
		}
	    
		// Also runs after a cancelled dialog, so completeness always matches the current model.
		setPageComplete(!model.isEmpty());
	}

	private void removeImportFile() {
		ListItem[] selectedItems = selectedXmlFiles.getSelectedItems();
		// With nothing selected, the only effect is recomputing completeness.
		if(selectedItems!=null) {
			for(int i=0; i<selectedItems.length; i++) {
			    model.remove(selectedItems[i]);
			    selectedXmlFiles.getDelegate().setModel(model);
			}
		}
		
		setPageComplete(!model.isEmpty());
	}

    /**
     * List of the selected XML files
     */
	public File[] getSelectedXmlFiles() {
	    // Keeps the order in which files were added, and gives an empty array when no file is
	    // chosen.
	    File[] files = new File[model.size()];
	    for(int i=0; i<model.size(); i++) {
	        ListItem item = model.get(i);
	        files[i] = (File)item.getData();
	    }
		return files;
	}

	public File getLogFile() {
		return logFileField.getValueAsFile();
	}
    
	/**
	 * Returns true if the already existing entities should be updated or won't be changed.
	 */
	public boolean updateEntityIfAlreadyExists() {
		return oUpdateIfExists.getValueAsBoolean();
	}

	public int getSelectedLogLevel() {
	    // The index follows the order of AppLogLevel.getLogLevelNames, because sorting is turned
	    // off for this combo.
	    return cbLogLevel.getSelectedIndex();
	}

	public int getSelectedPauseConditon() {
		return cbPauseCondition.getSelectedIndex();
	}
	
	public boolean shouldPause(int pauseValue) {
		// True when pauseValue is at most the chosen index. With index 0, values 1 and 2 do not
		// pause; with index 2, both 1 and 2 pause and 3 does not.
		return pauseValue <= getSelectedPauseConditon();
	}
}
