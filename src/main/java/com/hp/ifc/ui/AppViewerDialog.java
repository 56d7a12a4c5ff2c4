package com.hp.ifc.ui;

import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Implements a dialog that hosts a viewer within a viewpane.
 */
public final class AppViewerDialog extends AppDialog 
{
	private AppDataViewPane dataPane;
	private IAppDataViewer dataViewer;
	private AppSimpleStatusBar statusBar;
	private Listener statusTextListener;
	
	/**
	 * Current title (equals the text)
	 */
	private String title = "";
	/**
	 * Current additional title (e.g. filter text) displayed in text only.
	 */
	private String additionalTitle = "";
	/**
	 * Revision number
	 */
	public static final String REVISION="$Revision: 9 $"; 

    /**
     * AppViewerDialog Constructor
     * @param parentShell Parent Shell
     * @param framed <code>boolean</code> Determines wheter or not to use a dialog frame on the AppViewerDialog
     */    
	public AppViewerDialog(Shell parentShell, boolean framed) 
	{
		super(parentShell);
		setResizable();
		if (!framed) {
			setShellStyle(SWT.MAX | SWT.MIN | SWT.RESIZE);
		}
		// Kept in a field so the same listener can be removed from the previous viewer in
		// setViewInfo.
		statusTextListener = new Listener() {
			public void handleEvent(Event event) 
			{
				statusTextViewerChanged(event);
			}
		};

		// Builds the controls in the constructor. dataPane and statusBar therefore exist right
		// after construction, and setStatusText and setText rely on them.
		create();
		
		addKeyListener(new Listener() {
			public void handleEvent(Event e) 
			{
				// if the refresh key (F5) is pressed, refresh the viewer.
				if (e.keyCode == SWT.F5 && dataViewer != null)
				{
					dataViewer.refresh();
				}
			}		
		});
		
	}
	/**
	 * Getting the prefered size for the dialog.
	 * @return The <code>Point</code> to the prefered size.
	 */
	protected Point getPreferedSize()
	{
		return new Point(640, 400);
	}
	/**
	 * Overriding to avoid the creation of a buttonbar for this dialog.
	 * @param parent The <code>Composite</code> that acts a parent object.
	 * @return <code>null</code> to override the creation of a buttonbar for the dialog. 
	 */
	protected Control createButtonBar(Composite parent) 
	{
		return null;
	}
	/**
	 * Creating the dialogarea for the viewerdialog. 
	 * Within the dialog a {@link AppDataViewPane} and a {@link AppSimpleStatusBar} is created
	 * @param parent The {@link Composite} that act as a parent object.
	 * @return The composite containing the dialog control.
	 */
	protected Control createDialogArea(Composite parent) 
	{
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		dialogArea.setLayout(layout);
		dataPane = new AppDataViewPane(dialogArea);
		// The same general setting also decides in setText whether the additional title is shown.
		dataPane.setTitleBarVisible(AppGeneralSettings.getValueAsBoolean(633318783779316L));
		statusBar = new AppSimpleStatusBar(dialogArea);
		dataPane.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		statusBar.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		return dialogArea;
	}
	
	public void setViewInfo(IAppViewInfo viewInfo, AppWhere deliveredWhere) 
	{
		if (viewInfo != null) {
			setText(viewInfo.toString());
			setIcon(viewInfo.getEntityInfo().getIconName());
		}
		
		if (dataViewer != null) {
			// Detaches from the previous viewer before it is replaced, so its status changes no
			// longer reach this dialog.
			dataViewer.removeOnStatusTextChanged(statusTextListener);
		}
		
		if (null != dataPane) 
		{
			AppWhere where = null;

			if (viewInfo != null) 
			{
				try 
				{
					where = new AppWhere(viewInfo.getEntityInfo().getPrimaryKeyID().longValue(),new Long(0));
				} 
				catch (Exception e) 
				{
					/* can't create 'where' expression; the delivered one is used instead */
				}
			}
			
			if (where == null)
			{
				where = deliveredWhere;
			}

			dataViewer = dataPane.setView(viewInfo, where, null, false);
			if (dataViewer != null) {
				dataViewer.addOnStatusTextChanged(statusTextListener);
				// The delivered where is always applied before loading, whichever where the view
				// was opened with.
				dataViewer.setWhere(deliveredWhere);
				dataViewer.load();
			}
		}
	}
	
	public int getHelpContextID() 
	{
		return -1;
	}

	public void setStatusText(String text) 
	{
		statusBar.setText(text);
	}
	private void statusTextViewerChanged(Event e)
	{
		// Any event data that is not a String clears the status bar.
		if (e.data instanceof String) {
			setStatusText((String)e.data);
		} else {
			clearStatusText();
		}
	}
	public IAppEntitySet getEntitySet()
	{
		if (dataPane != null && null != dataPane.getCurrentDataViewer()) 
		{
			return dataPane.getCurrentDataViewer().getEntitySet();
		}
		return null;
	}

	public void setReadOnly(boolean readOnly) 
	{
		if (dataPane != null && null != dataPane.getCurrentDataViewer()) 
		{
			
			dataPane.getCurrentDataViewer().setReadOnly(readOnly);
			if(readOnly && dataPane.getCurrentDataViewer() instanceof AppGridView){
			}
		}
	}

	public void setText(String title,String additionalTitle) {
		this.title=title;
		this.additionalTitle=additionalTitle;
		dataPane.setTitleBarVisible(AppGeneralSettings.getValueAsBoolean(633318783779316L));
		// The additional title is appended only when it is non-null and the setting is on. For
		// example, "Calls" and " (open)" show "Calls (open)" with the setting on and "Calls" with
		// it off.
		setText(AppUtilities.toCaptionWithoutAmpersand(title+((null!=additionalTitle && AppGeneralSettings.getValueAsBoolean(633318783779316L))?additionalTitle:"")));
	}
	
}
