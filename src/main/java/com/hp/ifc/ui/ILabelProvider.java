package com.hp.ifc.ui;

/**
 * Supplies the localised texts of the console: labels, captions and
 * messages by their id.
 */
public interface ILabelProvider
{
	/**
	 * @return the text of the label
	 */
	public String getLabelText(long labelID);

	/**
	 * @return the text of the label with %1, %2 ... replaced by the parameters
	 */
	public String getLabelText(long labelID, String[] params);

	/**
	 * @return the label text as a caption: every word capitalised, with or
	 *         without the mnemonic ampersand
	 */
	public String getCaptionText(long labelID, boolean withAmpersand);

	/**
	 * @return the text of the message
	 */
	public String getMessageText(long messageID);

	/**
	 * @return the text of the message with %1, %2 ... replaced by the parameters
	 */
	public String getMessageText(long messageID, String[] params);
}
