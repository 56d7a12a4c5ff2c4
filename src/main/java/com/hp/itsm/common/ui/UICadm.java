package com.hp.itsm.common.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.AppVersionInfo;
import com.hp.ifc.ui.AppAbstractCartridge;
import com.hp.ifc.ui.AppExtenderInfo;
import com.hp.ifc.ui.IAppExtendable;

/**
 * Cartridge of the Service Editor without any extensions.
 */
public final class UICadm extends AppAbstractCartridge
{
	/**
	 * <code>UICadm</code> constructor.
	 */
	public UICadm()
	{
		super(new AppVersionInfo(1, 0, 0, "Service Editor",
			AppSystem.getVersionInfo().getCompanyName(),
			"The Service Desk of " + AppSystem.getVersionInfo().getProductName(),
			AppSystem.getVersionInfo().getCopyright()));
	}


	/**
	 * Called by the system if the data object of a view, dataform or report is changed during runtime to see if another entity should
	 * accept the data object (a virtual class implementation can show the same editor)
	 * @param	dataObject	a class derived from AppDataFormObject or AppDefine.DataSource object
	 * @param	context		an optional context
	 */
	public void acceptDataObject(Object dataObject, Object context)
	{
	}


	/**
	 * Called by the system to add extension to the views, dataforms, reports or property sheets
	 * of the following entities/property sheets of this plug-in: <none><br>
	 * of all remaining entities. The view can be identified by view ID.
	 * The form can be identified by form entity ID. The property sheet can be identified by its class name.
	 * @param	extendable		the object to extend
	 */
	public void addExtensions(IAppExtendable extendable)
	{
	}

	/**
	 * Tests if the passed attribute or attribute in the path is an inbound or outbound e-mail address
	 * @param	attributeInfo	attribute info object
	 * @return	<code>true</code> if the passed attribute is part of an e-mail address
	 */
	public boolean isOrHasEmailAttribute(AppAttributeInfo attributeInfo)
	{
		// Always false, so this cartridge never reports any attribute as an e-mail address.
		return false;
	}


	/**
	 * Called by the system to supply additional search fields in the Search tab of an AppFilterSearchPage if all passed data rows
	 * shows the same entity. These additional fields are in context of the passed data rows and will be added to the search property
	 * sheet of the Search tab of an search dialog.<br>
	 * Used e.g. by the common function module to supply additional search fields for email addresses.
	 * The caller will only call this method once per entity and list control.<br>
	 * <br>
	 * <b>Note</b>: This method is called during an running refresh operation on the UI thread.
	 *
	 * @param	entityInfo		info of the entity in the same context as the actual data rows
	 * @return	null (if no fields must be added) or an array of attribute items for adding as search fields to the Search tab.
	 *			Only attibute fileds of the passed entity and related entities or attributes without entities are allowd.<br>
	 * @see com.hp.ifc.ui.cpl.AppResourceSearchPage#getSearchFields(AppEntityInfo)
	 */
	public AppFilterInfo.AttributeItem[] getSpecialSearchFields(AppEntityInfo entityInfo)
	{
		// Returning null means no extra search fields are added for any entity.
		return null;
	}


	/**
	 * Returns the list of AppExtenderInfo objects associated with this object
	 * @return	the list of <code>AppExtender</code> objects
	 * @see com.hp.ifc.ui.IAppDataWindow#getExtensions
	 */
	public AppExtenderInfo[] getExtensions()
	{
		// Returning null means this cartridge contributes no extender infos, unlike UICommon,
		// which returns three.
		return null;
	}


	/**
	 * Called by the system to see if this cartridge supports a certain data object data source that can be used in views or forms.<br>
	 * For entities, this method is called during install/update time of the entity to query supported entities.
	 * Use the method <I>setSupportsDataObject</I> to add more data objects than the calling OIDs here.
	 * @param	dataObject	a class derived from AppDataFormObject or AppDefine.DataSource object
	 * @param	context		an optional context
	 * @return	=0	if the data object is not supported<br>
	 *			>0	if the data object is supported, higher numbers will leading to more specifc calls here.
	 * @see com.hp.ifc.ui.AppAbstractCartridge#setSupportsDataObject
	 */
	public int supportsDataObject(Object dataObject, Object context)
	{
		// Returning 0 declares every data object unsupported, so the system never picks this
		// cartridge as the editor for any entity or data source.
		return 0;
	}


	/**
	 * Called by the system to remove extension of the  views, dataforms, reports or property sheets
	 * of the following entities/property sheets of this plug-in: <none><br>
	 * of all remaining entities. The view can be identified by view ID.
	 * The form can be identified by form ID. or in the form object the owner entity type is available.
	 * The property sheet can be identified by its class name.
	 * @param	extendable		the object to extend
	 */
	public void removeExtensions(IAppExtendable extendable)
	{
	}
}
