package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.AppLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Shown while an export configuration run is paused: the error and warning
 * counts of the progress page and the tail of the log file. OK cancels the
 * run, Cancel lets it go on.
 */
class AppACESRunTimeDialog extends AppDialog
{
	/** number of log file lines shown */
	private static final int TAIL_LINES = 200;

	private final AppACES_ProgressPage page;

	private final String logFileName;

	private Label counters;

	private Text logTail;

	/**
	 * @param page the progress page of the run
	 * @param logFileName path of the log file of the run
	 */
	AppACESRunTimeDialog(AppACES_ProgressPage page, String logFileName)
	{
		super(page.getShell());
		this.page = page;
		this.logFileName = logFileName;
		setText(281478301876341L);
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);
		counters = new Label(composite, SWT.NONE);
		counters.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		logTail = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 600;
		data.heightHint = 300;
		logTail.setLayoutData(data);
		refresh();
		return composite;
	}

	/**
	 * Shows the current counts and the current tail of the log file.
	 */
	public void refresh()
	{
		if (logTail == null || logTail.isDisposed())
			return;
		counters.setText(AppUIManager.getLabelText(281478301876337L) + " " + page.getErrorCounter() //$NON-NLS-1$
				+ "   " + AppUIManager.getLabelText(281478301876339L) + " " + page.getWarningCounter()); //$NON-NLS-1$ //$NON-NLS-2$
		LinkedList lines = new LinkedList();
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(logFileName));
			try
			{
				for (String line = reader.readLine(); line != null; line = reader.readLine())
				{
					lines.add(line);
					if (lines.size() > TAIL_LINES)
						lines.removeFirst();
				}
			}
			finally
			{
				reader.close();
			}
		}
		catch (IOException e)
		{
			AppLog.log(e);
		}
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.size(); i++)
			text.append(lines.get(i)).append(Text.DELIMITER);
		logTail.setText(text.toString());
		logTail.setTopIndex(logTail.getLineCount() - 1);
	}
}
