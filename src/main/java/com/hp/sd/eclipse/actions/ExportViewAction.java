/*
 * Exports the data view's current viewer to a file picked in a save dialog, and runs the export
 * inside a progress box. Both selection limits are -1, so the inherited selection tracking keeps
 * the action enabled for any number of selected items. run reads the selection and window fields
 * that init fills in.
 */
package com.hp.sd.eclipse.actions;

import com.hp.ifc.ui.AppExportFileTypeInfo;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppProgressBox;
import com.hp.ifc.ui.IAppExportable;
import com.hp.sd.eclipse.actions.support.EntitySelectionAwareActionSupport;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * File->Export: writes the items of the data view's current view to a
 * comma separated (.csv) or tab separated (.txt) file, with the column
 * captions in the first row.
 */
public class ExportViewAction extends EntitySelectionAwareActionSupport {

	private static final String[] EXTENSIONS = { "*.csv", "*.txt" }; //$NON-NLS-1$ //$NON-NLS-2$

	public ExportViewAction(IWorkbenchWindow window) {
		super(-1, -1, IAction.AS_PUSH_BUTTON);
		setId("com.hp.sd.eclipse.actions.file.export"); //$NON-NLS-1$
		setText("Export..."); //$NON-NLS-1$
		init(window);
	}

	public void run() {
		// Returns silently when there is no data view selection or its viewer cannot export. The
		// action stays enabled in that case, because neither limit is set.
		if (selection == null || !(selection.getDataViewer() instanceof IAppExportable)) {
			return;
		}
		final IAppExportable exportable = (IAppExportable) selection.getDataViewer();
		FileDialog dialog = new FileDialog(workbenchWindow.getShell(), SWT.SAVE);
		dialog.setFilterExtensions(EXTENSIONS);
		dialog.setOverwrite(true);
		String name = dialog.open();
		if (name == null) {
			return;
		}
		final AppExportFileTypeInfo info = new AppExportFileTypeInfo();
		// A name ending in .txt in any case, or the second filter (*.txt), gives tab separated
		// output. For example, report.TXT gives txt, while report under the *.csv filter gives
		// csv.
		info.extension = name.toLowerCase().endsWith(".txt") || dialog.getFilterIndex() == 1 ? "txt" : "csv"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		info.fieldDelim = info.extension.equals("csv") ? "," : "\t"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		info.rowDelim = System.getProperty("line.separator"); //$NON-NLS-1$
		info.textQualifier = "\""; //$NON-NLS-1$
		info.includeHeaders = true;
		// Searches for a dot only after the last separator, so a dot in a directory name is
		// ignored: /tmp/data gets the extension, while /tmp/data.old keeps its name.
		if (name.indexOf('.', name.lastIndexOf(File.separatorChar) + 1) < 0) {
			name += "." + info.extension; //$NON-NLS-1$
		}
		final File file = new File(name);
		final AppProgressBox progressBox = new AppProgressBox(workbenchWindow.getShell(), getText());
		try {
			progressBox.run(false, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					exportable.export(file, info, progressBox);
				}
			});
		} catch (Exception e) {
			AppMessageBox.showError(e);
		}
	}
}
