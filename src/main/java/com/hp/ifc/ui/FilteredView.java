package com.hp.ifc.ui;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppWhere;

import java.io.Serializable;

/**
 * A selection of the navigator or admin console that shows the items of an
 * entity with a filter: those whose attribute has a value (the views of an
 * entity, say), or those a where clause selects. The data view keeps it in
 * its memento, so it is serializable.
 */
public class FilteredView implements Serializable
{
	static final long serialVersionUID = 1L;

	private AppOID entity;

	private AppOID attribute;

	private AppOID filteredValue;

	/**
	 * Not kept in the memento (a where clause is not serializable).
	 */
	private transient AppWhere where;

	/**
	 * @param entity the entity shown
	 * @param attribute the attribute filtered on; 0 when the viewer of the
	 *        view interprets the value itself
	 * @param value the value of the attribute
	 */
	public FilteredView(long entity, long attribute, long value)
	{
		this.entity = new AppOID(entity);
		this.attribute = (attribute == 0L) ? null : new AppOID(attribute);
		this.filteredValue = new AppOID(value);
	}

	/**
	 * @param entity the entity shown
	 * @param where selects the items shown
	 */
	public FilteredView(long entity, AppWhere where)
	{
		this.entity = new AppOID(entity);
		this.where = where;
	}

	/**
	 * @return the id of the entity shown.
	 */
	public AppOID getEntityInfo()
	{
		return entity;
	}

	/**
	 * @return the attribute filtered on, or null.
	 */
	public AppOID getFilteredAttribute()
	{
		return attribute;
	}

	/**
	 * @return the value of the attribute filtered on, or null.
	 */
	public AppOID getFilteredValue()
	{
		return filteredValue;
	}

	/**
	 * @return the where clause selecting the items, or null.
	 */
	public AppWhere getWhere()
	{
		return where;
	}
}
