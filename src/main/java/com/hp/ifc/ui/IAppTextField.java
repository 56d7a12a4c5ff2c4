package com.hp.ifc.ui;

/**
 * A data field editing text.
 */
public interface IAppTextField extends IAppDataField {

	/**
	 * @return the maximum number of characters
	 */
	int getMaxLength();

	void setMaxLength(int maxLength);
}
