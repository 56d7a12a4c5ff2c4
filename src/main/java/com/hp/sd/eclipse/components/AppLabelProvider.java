package com.hp.sd.eclipse.components;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.ui.ILabelProvider;
import com.hp.ifc.util.AppUtilities;

/**
 * The console's label provider: the labels and messages of the dictionary
 * of the session's language.
 */
public class AppLabelProvider implements ILabelProvider {

	private AppDictionary dictionary;

	/**
	 * @param dictionary
	 *            the dictionary the texts come from
	 */
	public AppLabelProvider(AppDictionary dictionary) {
		this.dictionary = dictionary;
	}

	public String getLabelText(long labelID) {
		return dictionary.getLabelText(labelID);
	}

	public String getLabelText(long labelID, String[] params) {
		return dictionary.getLabelText(labelID, params);
	}

	public String getCaptionText(long labelID, boolean withAmpersand) {
		String text = dictionary.getLabelText(labelID);
		return withAmpersand ? text : AppUtilities.toCaptionWithoutAmpersand(text);
	}

	public String getMessageText(long messageID) {
		return dictionary.getMessageText(messageID);
	}

	public String getMessageText(long messageID, String[] params) {
		return dictionary.getMessageText(messageID, params);
	}
}
