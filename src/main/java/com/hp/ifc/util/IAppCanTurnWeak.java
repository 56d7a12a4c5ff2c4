package com.hp.ifc.util;

/**
 * Told by AppWeakReferences when it drops an entry that was not used for its delay time.
 */
public interface IAppCanTurnWeak
{
	void turnWeak();
}
