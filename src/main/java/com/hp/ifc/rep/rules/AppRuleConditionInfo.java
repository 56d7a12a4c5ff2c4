package com.hp.ifc.rep.rules;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.wf.AppSession;

/**
 * A single condition of a rule. Besides the condition it may compare with
 * another attribute chain of the item instead of values, be negated or
 * blocked, and tell whether a change of its attribute triggers the rule.
 * "When" is 0 for conditions checked on every evaluation.
 */
public class AppRuleConditionInfo extends AppConditionInfo implements IRuleExpression
{
	private static final int VERSION = 1;

	private AppOID[] compareAttribute;
	private long when;
	private boolean negator;
	private boolean blocked;
	private boolean triggerOnThisAttribute;

	public AppRuleConditionInfo()
	{
	}

	public AppRuleConditionInfo(AppOID[] attribute, int operator, Object[] values, AppOID[] compareAttribute)
	{
		super(attribute, operator, values);
		this.compareAttribute = compareAttribute;
	}

	/**
	 * @return a rule condition with the attribute, operator and values of the condition;
	 *         an empty compare attribute is none
	 */
	public static AppRuleConditionInfo toRuleConditionInfo(AppConditionInfo condition, AppOID[] compareAttribute)
	{
		return new AppRuleConditionInfo(condition.getAttribute(), condition.getOperator(), condition.getValues(),
				compareAttribute == null || compareAttribute.length == 0 ? null : compareAttribute);
	}

	public AppOID[] getCompareAttribute()
	{
		return compareAttribute;
	}

	public long getWhen()
	{
		return when;
	}

	/**
	 * @param when 0 for a condition checked on every evaluation, otherwise
	 *             when the scheduled condition is checked
	 */
	public void setWhen(long when)
	{
		this.when = when;
	}

	public boolean isNegator()
	{
		return negator;
	}

	public void setNegator(boolean negator)
	{
		this.negator = negator;
	}

	public boolean isBlocked()
	{
		return blocked;
	}

	public void setBlocked(boolean blocked)
	{
		this.blocked = blocked;
	}

	public boolean isTriggerOnThisAttribute()
	{
		return triggerOnThisAttribute;
	}

	public void setTriggerOnThisAttribute(boolean trigger)
	{
		this.triggerOnThisAttribute = trigger;
	}

	public String toString(AppSession session)
	{
		String text = toString(session, compareAttribute == null);
		return negator ? "NOT " + text : text; //$NON-NLS-1$
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		compareAttribute = (AppOID[]) AppStreamer.readValue(stream);
		when = stream.readLong();
		negator = stream.readBoolean();
		blocked = stream.readBoolean();
		triggerOnThisAttribute = stream.readBoolean();
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeValue(stream, compareAttribute);
		stream.writeLong(when);
		stream.writeBoolean(negator);
		stream.writeBoolean(blocked);
		stream.writeBoolean(triggerOnThisAttribute);
	}
}
