package com.hp.ifc.rep.views;

import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;

/**
 * A view of the items of an entity (table, tree, card, chart ...): its
 * id, type, entity and the attributes it shows.
 */
public interface IAppViewInfo extends IAppPersistable
{
	AppOID getID();

	int getType();

	AppEntityInfo getEntityInfo();

	/**
	 * @return the attributes the view needs.
	 */
	AppAttributeSelection toAttributeSelection();
}
