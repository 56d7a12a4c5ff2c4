package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

/**
 * Action that shows the services impacted by the outage of the service of a
 * service call (UIImpactedServices).
 */
public class UIServiceCallImpactedServicesActionInfo extends UIImpactedServicesActionInfo
{
	/** The service of a service call. */
	private static final long SERVICE = 281478535249927L;

	public UIServiceCallImpactedServicesActionInfo()
	{
		super(281484573081618L, 563019801L, "Impacted services"); //$NON-NLS-1$
	}

	/**
	 * @return the service of the service call, none if it has none
	 */
	protected AppOID[] getServices(IAppEntity serviceCall)
	{
		// a call opened without its service (from a view) is read with it
		if (!serviceCall.isNew() && !serviceCall.getSelection().contains(new AppOID(SERVICE)))
			serviceCall = serviceCall.getHome().open(serviceCall.getID(), new AppAttributeSelection(SERVICE));
		Object service = serviceCall.getValue(SERVICE);
		if (service instanceof IAppEntity)
			service = ((IAppEntity) service).getID();
		return service instanceof AppOID ? new AppOID[] { (AppOID) service } : new AppOID[0];
	}
}
