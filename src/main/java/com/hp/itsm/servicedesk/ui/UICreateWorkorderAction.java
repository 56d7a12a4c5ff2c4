/*
 * Adds a new entity to the related set of the entity shown in the calling data window and opens it
 * in a new window. The entity is created through the set's addNew with the role's default template
 * and copies values from the caller's entity; its window transfers changes only on save.
 * getRelatedEntity picks the set attribute for one of four caller entity types.
 */
package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.widgets.Composite;

public class UICreateWorkorderAction extends UIAbstractCreateAction 
{
	private IAppDataWindow dataWindowOriginal;
	
	/**
	 * Entry point from the action framework; it always creates the single fixed entity type passed
	 * on here.
	 */
	public void execute(IAppActionInfo info)
	{
		final long worklogEntryID = 556859410L;
		execute(info, worklogEntryID);
	}

	public void execute(final IAppActionInfo actionInfo, final long entityId)
	{
		if (actionInfo.getParamParentControl() instanceof IAppDataWindow)
		{
			dataWindowOriginal = (IAppDataWindow)actionInfo.getParamParentControl();
			AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(new AppOID(entityId));

			IAppDataWindow dw = AppUIManager.createDataWindow((Composite)dataWindowOriginal.getDataPane(), entityInfo);
			if (dw != null) 
			{
				AppAttributeSelection attributeSelection = dw.getAttributeSelection();
				
				AppOID defaultTemplate = null;
				defaultTemplate = AppUIManager.getSession().getRoleInfo().getDefaultTemplate(entityInfo);
				
				// Creation happens only when the caller's entity returns a set for the mapped
				// attribute.
				IAppEntitySet entities = dataWindowOriginal.getEntity().getValueAsSet(getRelatedEntity(dataWindowOriginal.getEntityInfo()));
				if (null != entities)
				{
					// Unlike the base class's execute, the entity is created through the caller's
					// set with addNew, not opened standalone through the entity home.
					IAppEntity entity = entities.addNew(defaultTemplate, attributeSelection);
					entity.copyAttributeValues(dataWindowOriginal.getEntity());
	
					// Edits in the new window are transferred only when it is saved.
					dw.setOnlyTransferChangesWhenSave(true);
					
					if (dw.openNew(entity))
					{
						dw.show();
					}
					else
					{
						dw.close();
					}
				}
			}
		}	
	}
	
	/**
	 * Gets the relation attribute between the supported event and the 
	 * related entity
	 * 
	 * @param entityInfo the entityInfo of the supported event
	 * @return the relation attribute id, or -1 if the entity is not supported
	 */
	private static long getRelatedEntity(AppEntityInfo entityInfo)
	{
		// Worked case: a caller of type 563019801 yields 695926812. Each of the other three types
		// maps to its own attribute, and any other type yields -1.
		long rc = -1l;
		
		long targetEntity = entityInfo.getID().longValue();
		
		if (targetEntity == 563019801L)
		{
			rc = 695926812L;
		}
		else if (targetEntity == 717488173L)
		{
			rc = 717488179L;
		}
		else if (targetEntity == 743309320L)
		{
			rc = 743309343L;
		}
		else if (targetEntity == 724041768L)
		{
			rc = 724041786L;
		}

		return rc;
		
	}
	
}
