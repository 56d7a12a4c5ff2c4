/*
 * Builds, fills and saves a page of general settings. createPage makes one field for each setting
 * according to its kind, and init loads the stored values into those fields. apply writes each
 * field back with the matching save method. The settings and kinds arrays are read in parallel,
 * and the fields exist only after createPage, so init and apply depend on it having run.
 */
package com.hp.itsm.common.ui;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppPropertyPage;
import com.hp.ifc.ui.fld.AppAbstractDataField;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppNumberField;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.widgets.Composite;

/**
 * A page of general settings of the Service Desk: one field for each
 * setting, labelled by the caption of the setting.
 */
class UISettingsPage implements IAppPropertyPage
{
	/** Kinds of settings: text, yes/no, number. */
	static final int TEXT = 0, BOOLEAN = 1, NUMBER = 2;

	private final long titleID;

	private final long[] settings;

	/**
	 * Read index by index alongside settings, so it needs at least as many entries as settings.
	 */
	private final int[] kinds;

	/**
	 * Stays null until createPage runs.
	 */
	private AppAbstractDataField[] fields;

	/**
	 * @param titleID the label of the title of the page
	 * @param settings the general settings shown
	 * @param kinds the kind of each setting
	 */
	UISettingsPage(long titleID, long[] settings, int[] kinds)
	{
		this.titleID = titleID;
		this.settings = settings;
		this.kinds = kinds;
	}

	public void createPage(Composite parent)
	{
		AppSession session = AppUIManager.getSession();
		fields = new AppAbstractDataField[settings.length];
		for (int i = 0; i < settings.length; i++)
		{
			// Any kind other than BOOLEAN or NUMBER gets a text field, so TEXT works as the
			// fallback.
			if (kinds[i] == BOOLEAN)
				fields[i] = new AppBooleanField(session, parent, 0);
			else if (kinds[i] == NUMBER)
				fields[i] = new AppNumberField(session, parent, 0);
			else
				fields[i] = new AppEditField(session, parent, 0);
			fields[i].setLabelText(AppUIManager.getCaptionText(settings[i], false));
		}
		init();
	}

	public void init()
	{
		for (int i = 0; i < settings.length; i++)
		{
			// The stored value is narrowed to the type the matching field holds, for instance a
			// long setting becomes an Integer.
			if (kinds[i] == BOOLEAN)
				fields[i].setValue(Boolean.valueOf(AppGeneralSettings.getValueAsBoolean(settings[i])));
			else if (kinds[i] == NUMBER)
				fields[i].setValue(Integer.valueOf((int) AppGeneralSettings.getValueAsLong(settings[i])));
			else
				fields[i].setValue(AppGeneralSettings.getValueAsString(settings[i]));
		}
	}

	public boolean apply()
	{
		try
		{
			AppSession session = AppUIManager.getSession();
			for (int i = 0; i < settings.length; i++)
			{
				// These casts hold because createPage chose each field's class from the same kinds
				// entry.
				if (kinds[i] == BOOLEAN)
					AppGeneralSettings.saveBooleanSetting(session, settings[i], ((AppBooleanField) fields[i]).getValueAsBoolean());
				else if (kinds[i] == NUMBER)
					AppGeneralSettings.saveLongSetting(session, settings[i], ((AppNumberField) fields[i]).getValueAsInt());
				else
					AppGeneralSettings.saveStringSetting(session, settings[i], ((AppEditField) fields[i]).getValueAsString());
			}
			return true;
		}
		catch (Throwable t)
		{
			// Any failure while saving is shown to the user, and apply then returns false.
			AppMessageBox.showError(t);
		}
		return false;
	}

	public String getText()
	{
		return AppDictionary.getInstance().getLabelText(titleID);
	}
}
