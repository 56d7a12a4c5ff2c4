package com.hp.ifc.ui;

import java.io.File;

/**
 * A view whose items the user can export to a text file.
 */
public interface IAppExportable
{
	/**
	 * Writes the items to the file in the given file type, showing the
	 * progress in the progress box.
	 */
	public void export(File file, AppExportFileTypeInfo typeInfo, AppProgressBox progressBox);
}
