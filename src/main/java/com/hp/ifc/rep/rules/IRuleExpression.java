package com.hp.ifc.rep.rules;

import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.wf.AppSession;

/**
 * A part of the condition of a rule: a single condition or a compound of
 * them. It may be negated and blocked (left out of the evaluation).
 */
public interface IRuleExpression extends IAppPersistable
{
	boolean isNegator();

	void setNegator(boolean negator);

	boolean isBlocked();

	void setBlocked(boolean blocked);

	String toString(AppSession session);
}
