package com.hp.ifc.ui;

/**
 * Data viewer whose rows may be grouped: the groups can be expanded and
 * collapsed all at once.
 */
public interface IExpandableDataView
{
	/**
	 * Collapses all the groups.
	 */
	public void collapse();

	/**
	 * Expands all the groups.
	 */
	public void expand();

	/**
	 * @return true if the viewer shows its rows in groups
	 */
	public boolean hasGroups();
}
