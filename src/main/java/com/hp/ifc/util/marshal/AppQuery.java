package com.hp.ifc.util.marshal;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.types.AppOID;

import java.io.IOException;

/**
 * A query for the entity service of the server: the entity, the action and
 * what the action needs. A select has a selection, a where and optionally
 * a group-by selection and the aggregate functions (AppMap of attribute id
 * to function); a count has a where; an insert has the values of the new
 * item; an update has the id set (id to lock sequence) of the item and its
 * changed values; a delete has the id set of the items. The locale selects
 * the language of localized attributes; the query restriction of the
 * entity (the maximum number of rows) applies when asked for.
 */
public class AppQuery extends AppMarshal
{
	static final long serialVersionUID = 4553900128L;

	public static final int SELECT = 1;
	public static final int INSERT = 2;
	public static final int UPDATE = 3;
	public static final int DELETE = 4;
	public static final int COUNT = 5;

	private AppOID entityID;
	private int action;
	private AppAttributeSelection attributeSelection;
	private AppWhere where;
	private AppAttributeSelection groupBy;
	private AppMap function;
	private AppIdSet idSet;
	private AppAttributeValues values;
	private int locale;
	private boolean useQueryRestriction;

	public AppQuery()
	{
	}

	public void setSelectQuery(AppOID entityID, AppAttributeSelection selection, AppWhere where)
	{
		this.entityID = entityID;
		this.action = SELECT;
		this.attributeSelection = selection;
		this.where = where;
	}

	public void setCountQuery(AppOID entityID, AppWhere where)
	{
		this.entityID = entityID;
		this.action = COUNT;
		this.where = where;
	}

	public AppOID getEntityID()
	{
		return entityID;
	}

	public void setEntityID(AppOID entityID)
	{
		this.entityID = entityID;
	}

	public int getAction()
	{
		return action;
	}

	public void setAction(int action)
	{
		this.action = action;
	}

	public AppAttributeSelection getAttributeSelection()
	{
		return attributeSelection;
	}

	public void setAttributeSelection(AppAttributeSelection selection)
	{
		this.attributeSelection = selection;
	}

	public AppWhere getWhere()
	{
		return where;
	}

	public void setWhere(AppWhere where)
	{
		this.where = where;
	}

	public AppAttributeSelection getGroupBy()
	{
		return groupBy;
	}

	public void setGroupBy(AppAttributeSelection groupBy)
	{
		this.groupBy = groupBy;
	}

	public AppMap getFunction()
	{
		return function;
	}

	public void setFunction(AppMap function)
	{
		this.function = function;
	}

	public AppIdSet getIdSet()
	{
		return idSet;
	}

	public void setIdSet(AppIdSet idSet)
	{
		this.idSet = idSet;
	}

	public AppAttributeValues getValues()
	{
		return values;
	}

	public void setValues(AppAttributeValues values)
	{
		this.values = values;
	}

	public void setLocale(int locale)
	{
		this.locale = locale;
	}

	public boolean getUseQueryRestriction()
	{
		return useQueryRestriction;
	}

	public void setUseQueryRestriction(boolean useQueryRestriction)
	{
		this.useQueryRestriction = useQueryRestriction;
	}

	public void marshal(IAppDataStream s) throws IOException
	{
		AppStreamer.writeOID(s, entityID);
		s.writeInt(action);
		writeValue(s, attributeSelection);
		writeValue(s, where);
		writeValue(s, groupBy);
		writeValue(s, function);
		writeValue(s, idSet);
		writeValue(s, values);
		s.writeInt(locale);
		s.writeBoolean(useQueryRestriction);
	}

	public void unmarshal(IAppDataStream s) throws IOException, ClassNotFoundException
	{
		entityID = AppStreamer.readOID(s);
		action = s.readInt();
		attributeSelection = (AppAttributeSelection) readValue(s);
		where = (AppWhere) readValue(s);
		groupBy = (AppAttributeSelection) readValue(s);
		function = (AppMap) readValue(s);
		idSet = (AppIdSet) readValue(s);
		values = (AppAttributeValues) readValue(s);
		locale = s.readInt();
		useQueryRestriction = s.readBoolean();
	}
}
