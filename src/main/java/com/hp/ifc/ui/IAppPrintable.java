package com.hp.ifc.ui;

/**
 * Something the user can print or see in a print preview.
 */
public interface IAppPrintable
{
	/**
	 * Prints, after the printer dialog when asked.
	 */
	public void print(boolean showDialog);

	/**
	 * Shows the print preview.
	 */
	public void preview();

	public boolean getEnablePrintPreview();
}
