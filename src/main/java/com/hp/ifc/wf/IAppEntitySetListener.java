package com.hp.ifc.wf;

/**
 * Listener to the changes of an entity set.
 */
public interface IAppEntitySetListener
{
	/**
	 * @param source      the set that changed
	 * @param reason      what happened: 1 entity added, 2 entity removed,
	 *                    4 entity changed, 64 the set was reloaded or its
	 *                    structure changed, 128 entity unrelated from the set
	 * @param information the id of the entity concerned, or null
	 */
	void entitySetEvent(IAppEntitySet source, int reason, Object information);
}
