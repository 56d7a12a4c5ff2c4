package com.hp.ifc.wf;

/**
 * Writes the line that records a change: in the history of an item or in the
 * audit trail. An auditor that finds a change is to be recorded hands it out.
 */
public abstract class HistoryLineBuilder
{
	protected HistoryLineBuilder()
	{
	}

	/**
	 * Writes the line for the change.
	 *
	 * @param action AppAudit.CREATED, MODIFIED or DELETED
	 */
	public abstract void build(long action);
}
