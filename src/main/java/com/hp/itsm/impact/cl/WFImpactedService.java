package com.hp.itsm.impact.cl;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;

import java.util.Vector;

/**
 * A service in the tree of the services an outage impacts: the services
 * impacted directly are the roots; the children of a service are the services
 * it underpins, impacted through it.
 */
public class WFImpactedService
{
	/** Service: the entity, its name. */
	private static final long SERVICE = 281478419251378L;

	/** Underpinning service relation: its entity, the service, the underpinning service. */
	private static final long RELATION = 100169L, FROMSERVICE = 281484155814215L, TOSERVICE = 281484155814222L;

	private final AppOID serviceID;

	private final String name;

	private final WFImpactedService parent;

	private final Vector children = new Vector();

	private WFImpactedService(AppOID serviceID, String name, WFImpactedService parent)
	{
		this.serviceID = serviceID;
		this.name = name;
		this.parent = parent;
	}

	/**
	 * Builds the trees of the services impacted by an outage of the services.
	 *
	 * @param services the services impacted directly
	 * @return one tree for each service
	 */
	public static WFImpactedService[] getImpactedServices(AppSession session, AppOID[] services)
	{
		AppEntityHome serviceHome = session.getEntityHome(SERVICE);
		AppEntityHome relationHome = session.getEntityHome(RELATION);
		WFImpactedService[] roots = new WFImpactedService[services.length];
		for (int i = 0; i < services.length; i++)
		{
			roots[i] = new WFImpactedService(services[i], getName(serviceHome, services[i]), null);
			roots[i].addChildServices(serviceHome, relationHome);
		}
		return roots;
	}

	/**
	 * Adds the services this one underpins, and theirs, but none twice on a
	 * path.
	 */
	private void addChildServices(AppEntityHome serviceHome, AppEntityHome relationHome)
	{
		AppRecordset rs = relationHome.load(new AppAttributeSelection(FROMSERVICE), new AppWhere(TOSERVICE, serviceID));
		if (rs == null)
			return;
		rs.moveFirst();
		while (!rs.getEOF())
		{
			AppOID id = rs.getField(0).getValue() == null ? null : new AppOID(rs.getField(0).getLong());
			if (id != null && !isOnPath(id))
			{
				WFImpactedService child = new WFImpactedService(id, getName(serviceHome, id), this);
				children.addElement(child);
				child.addChildServices(serviceHome, relationHome);
			}
			rs.moveNext();
		}
	}

	private boolean isOnPath(AppOID id)
	{
		for (WFImpactedService service = this; service != null; service = service.parent)
		{
			if (service.serviceID.equals(id))
				return true;
		}
		return false;
	}

	private static String getName(AppEntityHome serviceHome, AppOID id)
	{
		AppOID nameID = serviceHome.getEntityInfo().getDefaultShowAttributeID();
		AppRecordset rs = serviceHome.load(new AppAttributeSelection(nameID), new AppWhere(21L, id));
		if (rs == null || rs.getRecordCount() == 0)
			return id.toString();
		rs.moveFirst();
		return rs.getField(0).getString();
	}

	/**
	 * @return the services this one underpins, impacted through it
	 */
	public Object[] getChildServices()
	{
		WFImpactedService[] result = new WFImpactedService[children.size()];
		children.copyInto(result);
		return result;
	}

	/**
	 * @return the service impacted through this one, null for a service
	 *         impacted directly
	 */
	public Object getParent()
	{
		return parent;
	}

	public AppOID getServiceID()
	{
		return serviceID;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @return whether the outage impacts the service directly
	 */
	public boolean isImpacted()
	{
		return parent == null;
	}

	/**
	 * @return the number of underpinning steps from the service impacted
	 *         directly
	 */
	public int getSteps()
	{
		return parent == null ? 0 : parent.getSteps() + 1;
	}
}
