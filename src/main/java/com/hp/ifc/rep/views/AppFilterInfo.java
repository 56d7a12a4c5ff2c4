package com.hp.ifc.rep.views;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppCriteriumOperatorEnum;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;

import java.util.Vector;

/**
 * The filter of a view or an export: the entity of the items and the
 * conditions they meet.
 */
public class AppFilterInfo extends AppAbstractInfo
{
	private static final int VERSION = 2;

	/**
	 * The value of a condition of the more-choices page: the attribute of the
	 * checked item is the current person or account.
	 */
	private static final String SPECIAL_CONDITION_VALUE = "<special>"; //$NON-NLS-1$

	private AppOID entityID;
	private AppConditionInfo[] conditions = new AppConditionInfo[0];
	/** The page index (AppFilterUtil) of each condition. */
	private int[] pages = new int[0];
	private AppRuleConditionCompound conditionCompound = new AppRuleConditionCompound();
	private boolean matchCase;

	public AppFilterInfo()
	{
	}

	public AppFilterInfo(AppOID entityID)
	{
		setNewID();
		this.entityID = entityID;
	}

	/**
	 * An attribute offered as a search field of the more-choices page of a
	 * filter: the attribute chain and its text.
	 */
	public static class AttributeItem
	{
		private final AppOID[] attribute;
		private final String text;

		public AttributeItem(AppOID[] attribute, String text)
		{
			this.attribute = attribute;
			this.text = text;
		}

		public AppOID[] getAttribute()
		{
			return attribute;
		}

		public String getText()
		{
			return text;
		}

		public String toString()
		{
			return text;
		}
	}

	public AppEntityInfo getEntityInfo()
	{
		return AppObjectModel.getEntityInfo(entityID);
	}

	public AppConditionInfo[] getConditionInfo()
	{
		return conditions;
	}

	/**
	 * Replaces the conditions (all of the standard page).
	 */
	public void setConditionInfo(AppConditionInfo[] conditions)
	{
		this.conditions = (conditions == null) ? new AppConditionInfo[0] : conditions;
		pages = new int[this.conditions.length];
	}

	public static Object getSpecialConditionValue()
	{
		return SPECIAL_CONDITION_VALUE;
	}

	/**
	 * Adds a condition of the standard page.
	 */
	public void add(AppConditionInfo condition)
	{
		add(condition, AppFilterUtil.STANDARD_PAGE);
	}

	/**
	 * Adds a condition shown on the page with the index (AppFilterUtil).
	 */
	public void add(AppConditionInfo condition, int pageIndex)
	{
		AppConditionInfo[] newConditions = new AppConditionInfo[conditions.length + 1];
		int[] newPages = new int[conditions.length + 1];
		System.arraycopy(conditions, 0, newConditions, 0, conditions.length);
		System.arraycopy(pages, 0, newPages, 0, conditions.length);
		newConditions[conditions.length] = condition;
		newPages[conditions.length] = pageIndex;
		conditions = newConditions;
		pages = newPages;
	}

	public void remove(AppConditionInfo condition)
	{
		int index = indexOf(condition);
		if (index < 0)
			return;
		AppConditionInfo[] newConditions = new AppConditionInfo[conditions.length - 1];
		int[] newPages = new int[conditions.length - 1];
		System.arraycopy(conditions, 0, newConditions, 0, index);
		System.arraycopy(pages, 0, newPages, 0, index);
		System.arraycopy(conditions, index + 1, newConditions, index, newConditions.length - index);
		System.arraycopy(pages, index + 1, newPages, index, newPages.length - index);
		conditions = newConditions;
		pages = newPages;
	}

	/**
	 * @return the page index of the condition, or -1 if it is not in the filter.
	 */
	public int getPageIndex(AppConditionInfo condition)
	{
		int index = indexOf(condition);
		return (index < 0) ? -1 : pages[index];
	}

	private int indexOf(AppConditionInfo condition)
	{
		for (int i = 0; i < conditions.length; i++)
		{
			if (conditions[i] == condition)
				return i;
		}
		return -1;
	}

	/**
	 * @return the expression of the advanced page, or null.
	 */
	public AppRuleConditionCompound getConditionCompound()
	{
		return conditionCompound;
	}

	public void setConditionCompound(AppRuleConditionCompound conditionCompound)
	{
		this.conditionCompound = conditionCompound;
	}

	public boolean getMatchCase()
	{
		return matchCase;
	}

	public void setMatchCase(boolean matchCase)
	{
		this.matchCase = matchCase;
	}

	/**
	 * @return the conditions whose attribute chain or operator the repository
	 *         no longer knows.
	 */
	public AppConditionInfo[] getInvalidConditionInfo(AppSession session)
	{
		Vector invalid = new Vector();
		for (int i = 0; i < conditions.length; i++)
		{
			AppOID[] attribute = conditions[i].getAttribute();
			boolean valid = attribute != null && attribute.length > 0
					&& AppCriteriumOperatorEnum.valid(conditions[i].getOperator());
			for (int j = 0; valid && j < attribute.length; j++)
				valid = AppObjectModel.getAttributeInfo(attribute[j]) != null;
			if (!valid)
				invalid.addElement(conditions[i]);
		}
		AppConditionInfo[] result = new AppConditionInfo[invalid.size()];
		invalid.copyInto(result);
		return result;
	}

	/**
	 * @return the criteria of the filter: every condition and the expression
	 *         of the advanced page, joined by AND.
	 */
	public AppWhere getWhere(AppSession session)
	{
		AppWhere where = new AppWhere();
		for (int i = 0; i < conditions.length; i++)
		{
			AppConditionInfo condition = conditions[i];
			if (SPECIAL_CONDITION_VALUE.equals(condition.getValue()))
				where.putValue(1, AppCriterium.create(condition.getAttribute(), 10, null, null, session));
			else
				where.putValue(1, condition.toCriterium(session));
		}
		if (conditionCompound != null)
			where.merge(conditionCompound.getWhere(getEntityInfo(), session));
		return where;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		int version = stream.readInt();
		if (version > VERSION)
			throw new AppClassVersionException();
		entityID = AppStreamer.readOID(stream);
		setConditionInfo((AppConditionInfo[]) AppStreamer.readValue(stream));
		if (version >= 2)
		{
			pages = (int[]) AppStreamer.readValue(stream);
			conditionCompound = (AppRuleConditionCompound) AppStreamer.readValue(stream);
			matchCase = stream.readBoolean();
		}
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeOID(stream, entityID);
		AppStreamer.writeValue(stream, conditions);
		AppStreamer.writeValue(stream, pages);
		AppStreamer.writeValue(stream, conditionCompound);
		stream.writeBoolean(matchCase);
	}
}
