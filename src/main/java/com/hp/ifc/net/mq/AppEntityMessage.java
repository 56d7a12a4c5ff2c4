package com.hp.ifc.net.mq;

/**
 * An item was assigned: the entity and id of the item and to whom it went,
 * "p" to the person (the user) or "w" to a workgroup of the user. The
 * console flashes its tray icon for it.
 */
public class AppEntityMessage implements IAppMessage
{
	private final long entityID;
	private final long instanceID;
	private final String information;

	public AppEntityMessage(long entityID, long instanceID, String information)
	{
		this.entityID = entityID;
		this.instanceID = instanceID;
		this.information = information;
	}

	public long getEntityID()
	{
		return entityID;
	}

	public long getInstanceID()
	{
		return instanceID;
	}

	/**
	 * @return "p" for an item assigned to the person, "w" for one assigned to a workgroup.
	 */
	public String getInformation()
	{
		return information;
	}
}
