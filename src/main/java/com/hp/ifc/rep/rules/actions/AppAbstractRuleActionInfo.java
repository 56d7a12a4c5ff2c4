package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppCommand;
import com.hp.ifc.rep.actions.IAppActionSortSupport;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

/**
 * Base of the actions a rule owns (data update, e-mail, command line ...):
 * name, enabled state and place among the actions of the rule. The type is
 * the rule action type (AppRuleActionTypeEnum).
 */
public abstract class AppAbstractRuleActionInfo extends AppAbstractInfo implements IAppActionInfo, IAppActionSortSupport, Cloneable
{
	private static final int VERSION = 1;

	private String name;
	private boolean disabled;
	/**
	 * -1 until the action gets a place among the actions of its rule; the value is saved as it is.
	 */
	private int sortOrder = -1;

	/**
	 * These bind the action to one run. They are transient, so they are never saved, and clone
	 * clears them.
	 */
	private transient IAppEntity paramEntity;
	private transient Object paramParentControl;

	protected AppAbstractRuleActionInfo()
	{
		// Every new action gets its own id; clone does the same for copies.
		setNewID();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return null: a rule action belongs to its rule, not to an entity type.
	 */
	public AppOID getEntityID()
	{
		return null;
	}

	public AppEntityInfo getEntityInfo()
	{
		return null;
	}

	/**
	 * @return null: the rule managers carry out rule actions themselves.
	 */
	public IAppCommand getCommand()
	{
		return null;
	}

	public boolean isEnabled()
	{
		return !disabled;
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public String getIconName()
	{
		return null;
	}

	public IAppEntity getParamEntity()
	{
		return paramEntity;
	}

	public void setParamEntity(IAppEntity entity)
	{
		this.paramEntity = entity;
	}

	public Object getParamParentControl()
	{
		return paramParentControl;
	}

	public void setParamParentControl(Object control)
	{
		this.paramParentControl = control;
	}

	public String toString(AppSession session)
	{
		return toStringEx();
	}

	/**
	 * @return the type name and the name of the action.
	 */
	public String toStringEx()
	{
		String type = AppRuleActionTypeEnum.toString(getType());
		// A null or empty name gives only the type name; type 9 named Notify gives "Send e-mail
		// 'Notify'".
		return (name == null || name.length() == 0) ? type : type + " '" + name + "'"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the type name and the name of the action, as the rule wizards list it.
	 */
	public String toString()
	{
		return toStringEx();
	}

	/**
	 * A copy with its own id, not bound to an item.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		AppAbstractRuleActionInfo copy = (AppAbstractRuleActionInfo) super.clone();
		copy.setNewID();
		copy.paramEntity = null;
		copy.paramParentControl = null;
		// super.clone copies fields shallowly, so the copy gets its own empty deltas list instead
		// of sharing the original's.
		copy.deltas = new java.util.Vector();
		return copy;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		// A stream written by a newer version is refused.
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		// The fields are read in the same order save writes them.
		name = AppStreamer.readString(stream);
		disabled = stream.readBoolean();
		sortOrder = stream.readInt();
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeString(stream, name);
		stream.writeBoolean(disabled);
		stream.writeInt(sortOrder);
	}
}
