package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.rep.actions.AppActions;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppActionSortSupport;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;

/**
 * A reference of a rule to a console action (by id): its name and type,
 * whether it is blocked, whether the user is warned before it runs, and
 * its place among the actions of the rule.
 */
public class AppRuleActionRefInfo implements IAppPersistable, IAppActionSortSupport
{
	private static final int VERSION = 1;

	private String name;
	private AppOID actionID;
	private int type;
	private boolean showWarning;
	private boolean blocked;
	private int sortOrder;

	public AppRuleActionRefInfo()
	{
	}

	public AppRuleActionRefInfo(String name, AppOID actionID, int type, boolean showWarning, boolean enabled, int sortOrder)
	{
		this.name = name;
		this.actionID = actionID;
		this.type = type;
		this.showWarning = showWarning;
		this.blocked = !enabled;
		this.sortOrder = sortOrder;
	}

	public String getName()
	{
		return name;
	}

	public AppOID getActionID()
	{
		return actionID;
	}

	/**
	 * @return the action the reference names, or null.
	 */
	public IAppActionInfo getActionInfo()
	{
		return AppActions.getAction(actionID);
	}

	public int getType()
	{
		return type;
	}

	public boolean showWarning()
	{
		return showWarning;
	}

	public boolean getBlocked()
	{
		return blocked;
	}

	public void setBlocked(boolean blocked)
	{
		this.blocked = blocked;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	/**
	 * @return the type name and the name of the referenced action.
	 */
	public String toStringEx()
	{
		return AppRuleActionTypeEnum.toString(type) + " '" + name + "'"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the type name and the name of the referenced action, as the rule wizards list it.
	 */
	public String toString()
	{
		return toStringEx();
	}

	public void load(IAppDataStream stream)
	{
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		name = AppStreamer.readString(stream);
		actionID = AppStreamer.readOID(stream);
		type = stream.readInt();
		showWarning = stream.readBoolean();
		blocked = stream.readBoolean();
		sortOrder = stream.readInt();
	}

	public void save(IAppDataStream stream)
	{
		stream.writeInt(VERSION);
		AppStreamer.writeString(stream, name);
		AppStreamer.writeOID(stream, actionID);
		stream.writeInt(type);
		stream.writeBoolean(showWarning);
		stream.writeBoolean(blocked);
		stream.writeInt(sortOrder);
	}
}
