/*
 * An entity that marks two attributes read-only after initialization and returns referenced
 * entities when an attribute holds only an OID.
 */
package com.hp.itsm.common.cl;

import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.IAppEntity;

public class WFSubcontractRelation extends AppEntity
{
	public final static String REVISION="$Revision: 3 $";
	
	public void initialize()
   {
		super.initialize();
		setReadOnly(281484269453330L, true);
		setReadOnly(281484269453332L, true);
	}
	
	/**
	 * An OID value is resolved through the attribute's target entity type and the current
	 * selection; any result that is not an entity gives null.
	 */
	public IAppEntity getValueAsEntity(long attributeId) 
	{
  		Object value = getValue(attributeId);
  		
  		if(value instanceof AppOID)
  		{
	  		AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(attributeId);
	  		value = getRefEntity(attrInfo.getID(), ((AppAbstractInfo)attrInfo.getEntityToInfo()).getID(), value, getSelection());
  		}
  		return (value instanceof IAppEntity) ? (IAppEntity)value : null;
	}
}
