package com.hp.ifc.ui.print;

import com.hp.ifc.ui.IAppPrintable;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A printable that writes itself as XML; a report style (an XSL style sheet
 * from its style sheet folder) makes the printed page of it.
 */
public interface IAppXMLPrintable extends IAppPrintable
{
	/**
	 * @return the header, footer and style sheet of a print.
	 */
	public AppPrintInfo createPrintInfo();

	/**
	 * @return the name of the report style chosen, without extension.
	 */
	public String getCurrentStyleSheet();

	public void setCurrentStyleSheet(String styleSheet);

	/**
	 * @return the folder of the report styles of this kind of printable.
	 */
	public String getStyleSheetFolder();

	public void toXML(OutputStream stream, AppPrintInfo info) throws IOException;

	public void toXML(OutputStream stream, AppPrintInfo info, String styleSheetName) throws IOException;
}
