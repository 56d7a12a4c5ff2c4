/*
 * Abstract wizard page that shows the live progress of a job run by a worker thread: two levels of
 * counts and info, status text, a progress bar, and error and warning totals. Subclasses supply
 * the label ids and startProgress, which the Start button calls after swapping to the log tail
 * button. The worker reports through the public monitor methods, and these run every widget update
 * on the UI thread via syncExec. Each error or warning may pause the worker and open a runtime
 * dialog that can cancel the run. finished stores the exit code with the mediator and switches the
 * page so that only Next is allowed.
 */
package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.ev.AppEvent;
import com.hp.ifc.ev.IAppEventHandler;
import com.hp.ifc.rep.exportConfig.AppAcesWorkerThread;
import com.hp.ifc.rep.exportConfig.IAppAcesMonitor;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppWizard;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppProgressField;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.wf.AppSession;

import java.io.File;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

abstract class AppACES_ProgressPage extends AppACES_WizardPage implements IAppAcesMonitor, IAppEventHandler {

	public static final String PROGRESS_PAGENAME = "progress";

	protected AppEditField topLevelTotal;
	protected AppEditField topLevelCompleted;
	protected AppEditField topLevelInfo;
	protected AppEditField subLevelTotal;
	protected AppEditField subLevelCompleted;
	protected AppEditField subLevelInfo;
	protected AppEditField statusInfo;
	protected AppProgressField progressBar;
	protected AppEditField totalErrorsField;
	protected AppEditField totalWarningsField;
	protected Button startButton;
	protected Button logTailButton;
	
	/**
	 * Shared between subclasses and the monitor callbacks. They are reset by clear and its
	 * helpers, and the increment methods update them inside UI-thread runnables.
	 */
	protected int topLevelCounter = 0;
	protected int subLevelCounter = 0;
	protected int progressBarCounter = 0;

	protected int warningCounter = 0;
	protected int errorCounter = 0;

    /**
     * Non-null only while the runtime dialog is open; showRunTimeDialog uses it to refresh the
     * open dialog instead of opening a second one.
     */
    private AppACESRunTimeDialog runTimeDialog = null;
    
    /**
     * Cleared in handleAsyncFinished. Pause, resume and cancel act on it only while the thread is
     * alive.
     */
    protected AppAcesWorkerThread workerThread = null;

	/**
	 * Set by handleEvent for any event; the event itself is not inspected.
	 */
	protected boolean cancelled = false;
	
	protected AppACES_ProgressPage(AppACES_PageMediator mediator) {
		super(PROGRESS_PAGENAME, mediator);
	}
	
	@Override
	protected void createPageControls(Composite parent) {
		AppSession session = AppUIManager.getSession();
		
		topLevelTotal = new AppEditField(session, parent, 0);
		topLevelTotal.setLabelText(getTopLevelHeaderText());
		topLevelTotal.setReadonly(true);

		topLevelCompleted = new AppEditField(session, parent, 0);
		topLevelCompleted.setLabelText(getTopLevelCompletedText());
		topLevelCompleted.setReadonly(true);
		
		topLevelInfo = new AppEditField(session, parent, 0);
		topLevelInfo.setLabelText(getTopLevelInfoText());
		topLevelInfo.setReadonly(true);
		
		subLevelTotal = new AppEditField(session, parent, 0);
		subLevelTotal.setLabelText(getSubLevelHeaderText());
		subLevelTotal.setReadonly(true);
		
		subLevelCompleted = new AppEditField(session, parent, 0);
		subLevelCompleted.setLabelText(getSubLevelCompletedText());
		subLevelCompleted.setReadonly(true);
		
		subLevelInfo = new AppEditField(session, parent, 0);
		subLevelInfo.setLabelText(getSubLevelInfoText());
		subLevelInfo.setReadonly(true);
		
		progressBar = new AppProgressField(session, parent, SWT.HORIZONTAL);
		progressBar.setLabelText(getProgressLabel());
		
		statusInfo = new AppEditField(session, parent, 0);
		statusInfo.setLabelText(getStatusInfoText());
		statusInfo.setReadonly(true);
		
		totalErrorsField = new AppEditField(session, parent, 0);
		totalErrorsField.setLabelText(281478301876337L);
		totalErrorsField.setReadonly(true);
		
		totalWarningsField = new AppEditField(session, parent, 0);
		totalWarningsField.setLabelText(281478301876339L);
		totalWarningsField.setReadonly(true);
		
		startButton = new Button(parent, SWT.PUSH);
		startButton.setText(AppWizard.getLabel(getStartButtonLabel(), new String[0]));
		startButton.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent e) {
		        // Disables Start and enables the log tail button before startProgress runs, so a
		        // second run cannot be started from this page.
		        setStartAndTailButton(false);
		        startProgress();
		    }
		});
		
		logTailButton = new Button(parent, SWT.PUSH);
		logTailButton.setText(AppUIManager.getLabelProvider().getLabelText(281478301876341L));
		logTailButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showTailOfLogFile();
			}
		});
		
        FormData data;
		
        // Rows stack top-down with 8-pixel gaps, and paired fields split the width at 50 percent
        // with 4 pixels on each side of the midline.
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(50, -4);
        topLevelTotal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(50, 4);
		data.right = new FormAttachment(100, 0);
		topLevelCompleted.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(topLevelTotal, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		topLevelInfo.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(topLevelInfo, 8);
		data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(50, -4);
		subLevelTotal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(topLevelInfo, 8);
		data.left = new FormAttachment(50, 4);
		data.right = new FormAttachment(100, 0);
		subLevelCompleted.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(subLevelTotal, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		subLevelInfo.setLayoutData(data);
		
		data = new FormData();
        data.top = new FormAttachment(subLevelInfo, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        statusInfo.setLayoutData(data);
        
		data = new FormData();
		data.top = new FormAttachment(statusInfo, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		progressBar.setLayoutData(data);
		
        data = new FormData();
        data.top = new FormAttachment(progressBar, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(50, -4);
        totalErrorsField.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(progressBar, 8);
        data.left = new FormAttachment(50, 4);
        data.right = new FormAttachment(100, 0);
        totalWarningsField.setLayoutData(data);

		// Start/log tail buttons
		int widthHint = SWTUtils.getMaximumWidth(new Control[] {
		        startButton,
		        logTailButton });
		
		// Both buttons share the width of the wider one and sit left-aligned under the error
		// total.
		data = new FormData();
		data.top = new FormAttachment(totalErrorsField, 8);
		data.left = new FormAttachment(0, 0);
		data.width = widthHint;
		startButton.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(totalErrorsField, 8);
		data.left = new FormAttachment(startButton, 8);
		data.width = widthHint;
		logTailButton.setLayoutData(data);
	}
	
	protected abstract long getTopLevelHeaderText();
	protected abstract long getTopLevelCompletedText();
	protected abstract long getTopLevelInfoText();
	protected abstract long getSubLevelHeaderText();
	protected abstract long getSubLevelCompletedText();
	protected abstract long getSubLevelInfoText();
	protected abstract long getProgressLabel();
	protected abstract long getStartButtonLabel();
	protected abstract long getStatusInfoText();
	
	protected abstract void startProgress();
	
	@Override
	public void initialize() {
		super.initialize();
		
		// Back is enabled and Next stays disabled until the worker reports finished.
		setBackAndNext(true, false);
		setStartAndTailButton(true);
		
		// clear calls getControl, so the page controls must already exist when initialize runs.
		clear();
	}

	protected void setBackAndNext(boolean back, boolean next) {
		// back=false freezes the page, and next becomes the page-complete flag that enables Next.
		super.setPageFrozen(!back);
		super.setPageComplete(next);
	}
	
	public void setStatusText(long textID) {
		setStatusText(textID, new String[] {});
	}

	public void setStatusText(long textID, String tail) {
		setStatusText(textID, new String[] {tail});
	}

	public void setStatusText(final long textID, final String[] tails) {
		// May be called from the worker thread: syncExec blocks the caller until the text is set
		// on the UI thread.
		getControl().getDisplay().syncExec(new Runnable() {
			public void run() {
				statusInfo.setValue(AppUIManager.getLabelText(textID, tails));
			}
		});
	}
	public void setStatusText(final String  statusText) {
        // handleAsyncFinished calls this from inside a UI-thread runnable; SWT runs syncExec at
        // once when the caller is already the UI thread, so the call does not deadlock.
        getControl().getDisplay().syncExec(new Runnable() {
            public void run() {
                statusInfo.setValue(statusText);
            }
        });
    }

	public void clear() {
		// Resets everything in one UI-thread pass: the top level first, then the sub level and
		// progress, then errors and warnings.
		getControl().getDisplay().syncExec(new Runnable() {
			public void run() {
				topLevelCounter = 0;
		        topLevelTotal.setValue("0");
		        topLevelCompleted.setValue("0");
		        topLevelInfo.setValue("");
		        
		        clearSubLevelAndProgress();
		        
		        clearErrorsAndWarnings();
			}
		});
	}

	protected void clearSubLevelAndProgress() {
		// These helpers touch widgets without syncExec, so call them only on the UI thread, for
		// example inside a runnable as clear does.
		subLevelCounter = 0;
    	subLevelTotal.setValue("0");
    	subLevelCompleted.setValue("0");
    	subLevelInfo.setValue("");
        
        clearProgress();
	}

	protected void clearProgress() {
		progressBarCounter = 0;
		progressBar.setValue(0);
        statusInfo.setValue("");
	}

	protected void clearErrorsAndWarnings() {
		errorCounter = 0;
		warningCounter = 0;
        totalErrorsField.setValue("0");
        totalWarningsField.setValue("0");
	}

	public void incrementErrorCounter() {
        getControl().getDisplay().syncExec(new Runnable() {
	        public void run() {
	        	// The pre-increment makes the field show the new total, so the third error shows
	        	// 3. Errors then check the pause condition with level 1, and warnings use level 2.
	        	totalErrorsField.setValue(new Integer(++errorCounter));
	        	checkPauseCondition(1);
	        }
        });
	}

	public void incrementWarningCounter() {
        getControl().getDisplay().syncExec(new Runnable() {
	        public void run() {
	        	totalWarningsField.setValue(new Integer(++warningCounter));
	    		checkPauseCondition(2);
	        }
        });
	}

	public int getErrorCounter() {
		return errorCounter;
	}
	
	public int getWarningCounter() {
		return warningCounter;
	}

	private void handleAsyncFinished() {
        getControl().getDisplay().syncExec(new Runnable() {
	        public void run() {
	        	// Runs once the worker reports completion: drops the worker reference, disables
	        	// both buttons, allows only Next and shows the mediator's exit message.
	        	workerThread = null;
		        logTailButton.setEnabled(false);
		        startButton.setEnabled(false);
	            setBackAndNext(false, true);
	            
	    		String msg = aMediator.getExitMessage();
	    		setStatusText(msg);
	        }
        });
	}
	
	/* (non-Javadoc)
	 * @see com.hp.ifc.ev.IAppEventHandler#handleEvent(com.hp.ifc.ev.AppEvent)
	 */
	public void handleEvent(AppEvent event) {
		cancelled = true;
	}
	
	public void finished(int exitCode) {
		// Stores the exit code with the mediator before handleAsyncFinished reads the mediator's
		// exit message.
		aMediator.setExitCode(exitCode);
		handleAsyncFinished();
	}

	public synchronized boolean cancelDispatchedToWorker() {
		// While a worker is alive, the request is shown in the runtime dialog and true is
		// returned; otherwise nothing is shown and the result is false.
		if(workerThread!=null && workerThread.isAlive()) {
			showRunTimeDialog();
			return true;
		}
		return false;
	}

	private void showTailOfLogFile() {
		showRunTimeDialog();
	}    
	
	private void checkPauseCondition(int logLevel) {
		// When the mediator says this level should pause, a live worker is paused first. Then the
		// runtime dialog is opened, or refreshed if it is already open.
		if(aMediator.shouldPause(logLevel)) {
			if(workerThread!=null && workerThread.isAlive())
				workerThread.doPause();
			showRunTimeDialog();
		}
	}
	
	private synchronized void showRunTimeDialog() {
		// Synchronized with cancelDispatchedToWorker and guarded by the null check, so repeated
		// calls refresh one dialog rather than open several. With no log file set, it returns at
		// once.
		if(runTimeDialog==null) {
			File logFile = aMediator.getLogFile();
			if(logFile==null) return;	// no log file specified
			
			runTimeDialog = new AppACESRunTimeDialog(this, logFile.getAbsolutePath());
			int res = runTimeDialog.open();

            // After the dialog closes, an OK result cancels a live worker. The worker is resumed
            // in either case, so a paused run continues or goes on to process the cancel.
            if(workerThread!=null && workerThread.isAlive()) {
            	if(res==Window.OK)
            		workerThread.cancel(this);
            	workerThread.doResume();
            }
            // Reset so that the next call opens a fresh dialog.
            runTimeDialog = null;
		} else {
			runTimeDialog.refresh();
		}
	}
	
    protected void setStartAndTailButton(boolean startAndTailMode) {
        // The two buttons are mutually exclusive: true enables only Start, and false enables only
        // the log tail button.
        startButton.setEnabled(startAndTailMode);
        logTailButton.setEnabled(!startAndTailMode);
    }
    
	@Override
	public void onNextClick() {
		// Passes the mediator's exit message to the final page before the wizard moves on; any
		// other next page gets nothing.
		IWizardPage page = getNextPage();
		if(page!=null && page instanceof AppACES_FinalPage) {
			AppACES_FinalPage finalPage = (AppACES_FinalPage)page;
			finalPage.setMessage(aMediator.getExitMessage());
		}
	}
}
