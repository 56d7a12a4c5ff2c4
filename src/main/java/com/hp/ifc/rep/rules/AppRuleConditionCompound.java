/*
 * Holds a tree of rule conditions: each compound joins its expressions (nested compounds or
 * AppRuleConditionInfo leaves) under one operator, and may be negated or blocked. The same tree is
 * walked recursively to build query criteria, to collect the attribute chains that trigger the
 * rule or must be read, to render text, and to test for negation or OR. getWhere skips blocked
 * expressions, and toString skips them by default, but the trigger and attribute-selection walks
 * include them. load reads the fields in the order save writes them.
 */
package com.hp.ifc.rep.rules;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;

import java.util.Vector;

/**
 * The condition of a rule: expressions joined by AND (1) or OR (2), which
 * may be negated or blocked. An empty compound is true.
 */
public class AppRuleConditionCompound implements IRuleExpression
{
	private static final int VERSION = 1;

	/**
	 * Defaults to AND; only the value 2 counts as OR in toString and containsNOTorOR, so any other
	 * value renders as AND.
	 */
	private int operator = 1;
	private boolean negator;
	private boolean blocked;
	/**
	 * Never null, because setExpressions and load replace null with an empty array; elements may
	 * still be null and are checked where used.
	 */
	private IRuleExpression[] expressions = new IRuleExpression[0];

	public AppRuleConditionCompound()
	{
	}

	public AppRuleConditionCompound(int operator, boolean negator, boolean blocked)
	{
		this.operator = operator;
		this.negator = negator;
		this.blocked = blocked;
	}

	public int getOperator()
	{
		return operator;
	}

	public void setOperator(int operator)
	{
		this.operator = operator;
	}

	/**
	 * @return whether the compound, or one nested in it, is negated or joins by OR
	 */
	public static boolean containsNOTorOR(AppRuleConditionCompound compound)
	{
		if (compound == null)
			return false;
		if (compound.negator || compound.operator == 2)
			return true;
		for (int i = 0; i < compound.expressions.length; i++)
		{
			IRuleExpression expression = compound.expressions[i];
			// A nested compound is searched recursively; a leaf counts only if it is negated
			// itself. Blocked expressions are examined too, and null elements are skipped.
			if (expression instanceof AppRuleConditionCompound ? containsNOTorOR((AppRuleConditionCompound) expression)
					: expression != null && expression.isNegator())
				return true;
		}
		return false;
	}

	/**
	 * @return the criteria of the expressions that are not blocked, for a query
	 *         of the entity, or null if there are none; conditions comparing
	 *         with another attribute are left out.
	 */
	public AppWhere getWhere(AppEntityInfo entity, AppSession session)
	{
		AppWhere where = new AppWhere();
		// Each criterium is added under this compound's operator, so AND or OR carries over into
		// the AppWhere.
		IRuleExpression[] active = getExpressionsExlusiveBlocked();
		for (int i = 0; i < active.length; i++)
		{
			AppCriterium criterium = null;
			if (active[i] instanceof AppRuleConditionCompound)
			{
				AppWhere sub = ((AppRuleConditionCompound) active[i]).getWhere(entity, session);
				// A nested compound without criteria returns null and is dropped, not added as an
				// empty group.
				if (sub != null)
					criterium = new AppCriterium(sub);
			}
			else if (active[i] instanceof AppRuleConditionInfo)
			{
				AppRuleConditionInfo condition = (AppRuleConditionInfo) active[i];
				// A compare attribute that is null and one that is an empty array both count as
				// none.
				if (condition.getCompareAttribute() == null || condition.getCompareAttribute().length == 0)
				{
					criterium = condition.toCriterium(session);
					// The condition's negation flips whatever flag toCriterium returned, so false
					// becomes true and true becomes false.
					if (condition.isNegator())
						criterium.setNegator(!criterium.getNegator());
				}
			}
			if (criterium != null)
				where.putValue(operator, criterium);
		}
		// A negated compound wraps all its criteria into one negated criterium under operator 1;
		// for example, NOT over a OR b becomes a single criterium holding a OR b. An empty where
		// is not wrapped and gives null.
		if (negator && where.getSize() > 0)
		{
			AppCriterium all = new AppCriterium(where);
			all.setNegator(true);
			where = new AppWhere();
			where.putValue(1, all);
		}
		return where.getSize() > 0 ? where : null;
	}

	public IRuleExpression[] getExpressions()
	{
		return expressions;
	}

	public void setExpressions(IRuleExpression[] expressions)
	{
		this.expressions = (expressions == null) ? new IRuleExpression[0] : expressions;
	}

	/**
	 * @return the expressions that are not blocked.
	 */
	public IRuleExpression[] getExpressionsExlusiveBlocked()
	{
		Vector active = new Vector();
		for (int i = 0; i < expressions.length; i++)
		{
			// Null elements are dropped along with blocked ones, so callers get an array without
			// gaps.
			if (expressions[i] != null && !expressions[i].isBlocked())
				active.addElement(expressions[i]);
		}
		IRuleExpression[] result = new IRuleExpression[active.size()];
		active.copyInto(result);
		return result;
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

	/**
	 * Adds the attribute chains (AppOID[]) of the conditions that trigger the rule.
	 */
	public void getTriggerAttributes(Vector triggers)
	{
		for (int i = 0; i < expressions.length; i++)
		{
			// Blocked expressions are not filtered out here, and chains are appended with no check
			// for duplicates.
			if (expressions[i] instanceof AppRuleConditionCompound)
				((AppRuleConditionCompound) expressions[i]).getTriggerAttributes(triggers);
			else if (expressions[i] instanceof AppRuleConditionInfo && ((AppRuleConditionInfo) expressions[i]).isTriggerOnThisAttribute())
				triggers.addElement(((AppRuleConditionInfo) expressions[i]).getAttribute());
		}
	}

	/**
	 * @return the attribute chains the conditions read.
	 */
	public AppAttributeSelection getAttributeSelection()
	{
		AppAttributeSelection selection = new AppAttributeSelection();
		for (int i = 0; i < expressions.length; i++)
		{
			if (expressions[i] instanceof AppRuleConditionCompound)
				selection.merge(((AppRuleConditionCompound) expressions[i]).getAttributeSelection());
			else if (expressions[i] instanceof AppRuleConditionInfo)
			{
				AppRuleConditionInfo condition = (AppRuleConditionInfo) expressions[i];
				// Both the tested chain and any compare chain are added, since the condition reads
				// both.
				if (condition.getAttribute() != null)
					selection.putValueIfNotExists(condition.getAttribute());
				if (condition.getCompareAttribute() != null)
					selection.putValueIfNotExists(condition.getCompareAttribute());
			}
		}
		return selection;
	}

	public String toString(AppSession session)
	{
		return toString(session, true);
	}

	/**
	 * @param skipBlocked whether blocked expressions are left out
	 * @return the expressions joined by AND or OR, compounds in brackets.
	 */
	public String toString(AppSession session, boolean skipBlocked)
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < expressions.length; i++)
		{
			// Null expressions are never printed; blocked ones are printed only when skipBlocked
			// is false, and the one-argument toString passes true.
			if (expressions[i] == null || (skipBlocked && expressions[i].isBlocked()))
				continue;
			// The separator goes before every shown expression but the first; for example, a and b
			// under operator 2 give a OR b.
			if (text.length() > 0)
				text.append(operator == 2 ? " OR " : " AND "); //$NON-NLS-1$ //$NON-NLS-2$
			if (expressions[i] instanceof AppRuleConditionCompound)
				text.append('(').append(((AppRuleConditionCompound) expressions[i]).toString(session, skipBlocked)).append(')');
			else
				text.append(expressions[i].toString(session));
		}
		// Negation wraps the whole text, as in NOT (a AND (b OR c)); an empty compound gives an
		// empty string, or NOT () when negated.
		return negator ? "NOT (" + text + ")" : text.toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void load(IAppDataStream stream)
	{
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		operator = stream.readInt();
		negator = stream.readBoolean();
		blocked = stream.readBoolean();
		// setExpressions turns a null array read from the stream into an empty one.
		setExpressions((IRuleExpression[]) AppStreamer.readValue(stream));
	}

	public void save(IAppDataStream stream)
	{
		stream.writeInt(VERSION);
		stream.writeInt(operator);
		stream.writeBoolean(negator);
		stream.writeBoolean(blocked);
		AppStreamer.writeValue(stream, expressions);
	}
}
