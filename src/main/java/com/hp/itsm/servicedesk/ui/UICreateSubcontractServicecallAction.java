/*
 * Creates a new service call from a service call or incident and ties it to that source. execute
 * opens a new-entity window of the service call type and records the new entity's id and the
 * source entity from the action info. It then links the new call's parent value back to the
 * source, copies the source's values into the call, and defaults its person and organization to
 * the current user. The instance also registers itself as an entity listener on the new call, and
 * entityEvent refreshes the source's service-call set on events with reason 2. The source field is
 * shared between execute and those later events, so the listener works on the source from the
 * latest execute.
 */
package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppActionsCommand;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntityListener;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.itsm.common.cl.ITSMUtilities;
import com.hp.itsm.servicedesk.cl.WFIncident;
import com.hp.itsm.servicedesk.cl.WFServiceCall;
import com.hp.itsm.servicedesk.cl.WFSupportedEvents;

import org.eclipse.swt.widgets.Composite;

/**
 * This command implements creating a subcontract Service call from a Service call or Incident object.<p>
 */

public class UICreateSubcontractServicecallAction extends AppActionsCommand implements IAppEntityListener
{
    /**
     * Source entity taken from the action info; it is read by entityEvent after execute has
     * returned.
     */
    private WFSupportedEvents sourceEntity = null;
	private AppOID subcontractCallId = null;
	public static final String REVISION = "$Revision: 7 $";
    
    /**
     * Executes this command.
     * 
     * @param info action information
     */
    public void execute(IAppActionInfo info)
    {
        Object obj = info.getParamParentControl();
        Composite composite;
        
		// From a data window the new window goes into its data pane; otherwise the parent control
		// itself is taken to be a composite.
		if (obj instanceof IAppDataWindow)
		{
			composite = (Composite)((IAppDataWindow)obj).getDataPane();
		}
		else
		{
			composite = (Composite)obj; 
		}

		IAppDataWindow dW = AppUIManager.createDataWindow(
				composite, AppObjectModel.getEntityInfo(new AppOID(563019801L)));

		if (dW != null)
		{
			try 
			{
				// Errors while opening are shown in a message box, and execute carries on with
				// whatever entity the window holds.
				if (dW.openNew())
				{
					dW.show();
				}
				else
				{
					dW.close();
				}
			}
			catch (Throwable t) 
			{
				AppMessageBox.showError(t);
			}
		}

		// The remaining linking steps need the window's entity; with no window or no entity, only
		// the source is recorded.
		IAppEntity serviceCallRelatedEntity = dW != null ? dW.getEntity() : null;
		if (serviceCallRelatedEntity != null)
		{
			subcontractCallId = serviceCallRelatedEntity.getID();
		}
		
        if (info != null)
        {
            sourceEntity = (WFSupportedEvents) info.getParamEntity();
        }

		// Only a service-call entity gets linked to the source and defaulted.
		if (serviceCallRelatedEntity != null && serviceCallRelatedEntity instanceof WFServiceCall)
		{
			WFServiceCall subcontractCall = (WFServiceCall) serviceCallRelatedEntity;

			//link the parent entity to the source entity
			Object parentEntity = serviceCallRelatedEntity.getValue(281484269453314L);
			// If the parent value is an entity, the source is stored in the attribute matching its
			// kind, service call or incident. In both cases the source's parent is then cleared
			// and the parent is transferred without validation.
			if (parentEntity != null && parentEntity instanceof IAppEntity)
			{
				AppEntity appParentEntity = (AppEntity) parentEntity;

				if ((Object) sourceEntity instanceof WFServiceCall)
				{
					appParentEntity.setValue(281484269453330L, (WFServiceCall) (Object) sourceEntity, false);
				}
				else if ((Object) sourceEntity instanceof WFIncident)
				{
					appParentEntity.setValue(281484269453332L, (WFIncident) (Object) sourceEntity, false);
				}

				sourceEntity.setParent(null);
				
				appParentEntity.transferWithoutValidation();
			}

			subcontractCall.addEntityListener(this);
			subcontractCall.copyAttributeValues(sourceEntity);

			// Default the person and organization to the current user's
			AppOID person = ITSMUtilities.getCurrentPerson(serviceCallRelatedEntity.getSession());
			// Runs only when a current person is known. The organization is set through
			// standardSetValue and is set to null when the user has none, and then the person is
			// set.
			if (person != null)
			{
				AppOID organization = ITSMUtilities.getCurrentOrganization(serviceCallRelatedEntity.getSession());			
				if (organization == null)
				{
					subcontractCall.standardSetValue(new AppOID(70378L), null, true);
				}
				else
				{
					subcontractCall.standardSetValue(new AppOID(70378L), organization, true);
				}
				subcontractCall.setValue(70376L, person);
			}
		}
    }
    
    /**
     * This is the implementation of the entity listener.
     * 
     * @param event the entity event that was fired.
     */
    public void entityEvent(IAppEntity sender, AppEntityEvent event)
    {
        // Reason 2 is the only event acted on. A service-call source refreshes one set attribute
        // and any other source refreshes another. The refresh is skipped while the source's entity
        // state is 2.
        if (event.reason == 2)
        {
            IAppEntitySet serviceCalls = null;
            if ((Object) sourceEntity instanceof WFServiceCall) 
            {
                serviceCalls = sourceEntity.getValueAsSet(281484269453322L);
            }
            else 
            {
                serviceCalls = sourceEntity.getValueAsSet(281484468748297L);
            }
            
            if (serviceCalls != null && sourceEntity.getEntityState() != 2)
            {
                serviceCalls.refresh();
            }
        }
    }
}
