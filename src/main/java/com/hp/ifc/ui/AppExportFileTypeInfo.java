package com.hp.ifc.ui;

/**
 * How the items of a view are written to a text file when exported.
 */
public class AppExportFileTypeInfo
{
	/**
	 * Extension of the file type, without dot (e.g. "csv").
	 */
	public String extension;

	/**
	 * Separator written between the fields of a row.
	 */
	public String fieldDelim;

	/**
	 * Separator written after each row.
	 */
	public String rowDelim;

	/**
	 * Characters put around each field: one for both sides, or the opening
	 * and the closing one; null for none.
	 */
	public String textQualifier;

	/**
	 * Whether the first row holds the column captions.
	 */
	public boolean includeHeaders;
}
