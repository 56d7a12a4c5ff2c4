package com.hp.ifc.ui;

import com.hp.ifc.rep.views.AppViewInfoCategoryEnum;
import com.hp.ifc.rep.views.IAppViewInfo;

/**
 * A dialog that customizes one part (category) of a view: its fields, sort
 * order, grouping, filter, formatting or other settings.
 */
public interface IAppViewCustomizer {

	/**
	 * Tells which customizer dialog a kind of viewer uses for each category.
	 * A viewer class declares a nested class named CustomizerInfo extending
	 * this one.
	 */
	class CustomizerInfo {
		/**
		 * @param category
		 *            the view info category
		 * @return the customizer class, constructed with the parent shell, or
		 *         null when the viewer has none for the category: by default
		 *         the dialogs of the fields, sort keys, groups, filter,
		 *         automatic formats and field formats, none for the other
		 *         settings
		 */
		public Class getCustomizer(int category) {
			switch (category) {
			case AppViewInfoCategoryEnum.FIELDS:
				return AppFieldsCustomizer.class;
			case AppViewInfoCategoryEnum.SORT:
				return AppDataViewCustomizer.SortByDialog.class;
			case AppViewInfoCategoryEnum.GROUP:
				return AppDataViewCustomizer.GroupByDialog.class;
			case AppViewInfoCategoryEnum.FILTER:
				return AppDataViewCustomizer.FilterDialog.class;
			case AppViewInfoCategoryEnum.AUTOFORMAT:
				return AppDataViewCustomizer.AutoFormatDialog.class;
			case AppViewInfoCategoryEnum.FIELD_FORMAT:
				return AppFieldFormatCustomizer.class;
			default:
				return null;
			}
		}
	}

	IAppViewInfo getViewInfo();

	void setViewInfo(IAppViewInfo viewInfo);

	/**
	 * Sets whether the system settings of the view are customized.
	 */
	void setSysMode(boolean sysMode);

	/**
	 * Opens the dialog.
	 * 
	 * @return the id of the button that closed it
	 */
	int showDialog();
}
