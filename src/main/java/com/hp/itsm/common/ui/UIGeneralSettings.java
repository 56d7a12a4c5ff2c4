package com.hp.itsm.common.ui;

/**
 * The Service Desk page of the general settings: whether the search codes of
 * the configuration items are unique (the Generate CI wizard and the CIs
 * check it).
 */
public class UIGeneralSettings extends UISettingsPage
{
	public UIGeneralSettings()
	{
		super(281480808759297L, new long[] { 281480808759306L }, new int[] { BOOLEAN });
	}
}
