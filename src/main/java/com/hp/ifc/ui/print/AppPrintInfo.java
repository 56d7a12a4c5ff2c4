package com.hp.ifc.ui.print;

/**
 * What a print shows besides the printable's own content: the header and
 * footer texts and the style sheet that makes the page.
 */
public class AppPrintInfo
{
	private String styleSheet;

	private Line header = new Line();

	private Line footer = new Line();

	/**
	 * @return the path of the XSL style sheet, or null for none.
	 */
	public String getStyleSheet()
	{
		return styleSheet;
	}

	public void setStyleSheet(String styleSheet)
	{
		this.styleSheet = styleSheet;
	}

	public Line getHeader()
	{
		return header;
	}

	public Line getFooter()
	{
		return footer;
	}

	/**
	 * The texts of a header or footer line.
	 */
	public static class Line
	{
		private String centerText = ""; //$NON-NLS-1$

		private String rightText = ""; //$NON-NLS-1$

		public String getCenterText()
		{
			return centerText;
		}

		public void setCenterText(String text)
		{
			centerText = text == null ? "" : text; //$NON-NLS-1$
		}

		public String getRightText()
		{
			return rightText;
		}
	}
}
