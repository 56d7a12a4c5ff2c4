package com.hp.ifc.rep.views;

import com.hp.ifc.io.AppMemoryStream;
import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppFont;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import java.lang.reflect.Constructor;
import java.util.Vector;

/**
 * Base of the views: the entity of the items, the name, the fields
 * (columns), sort keys, groups, filter and automatic formats, and the
 * attribute and value a view shown for one item is filtered by. The kind
 * of view (getType) and its viewer come from the subclass: the viewer is
 * named by the nested TypeInfo class of the view class or of its nearest
 * superclass that has one.
 */
public abstract class AppAbstractViewInfo extends AppAbstractInfo implements IAppViewInfo, Cloneable
{
	private static final int VERSION = 1;

	private AppOID entityID;
	private String name;
	private AppFieldInfo[] fields = new AppFieldInfo[0];
	private AppOrderInfo[] sortKeys = new AppOrderInfo[0];
	private AppOrderInfo[] groups = new AppOrderInfo[0];
	private AppFilterInfo filterInfo;
	private AppFormatInfo[] fmtConditions = new AppFormatInfo[0];
	private AppOID filteredAttributeID;
	private Object filteredAttributeValue;
	/** The fonts of the headers and rows of a table or card view (streamed by the view). */
	private AppFont headerFont;
	private AppFont rowFont;

	/** The role the view is used with (it decides the visible fields). */
	private transient AppRoleInfo role;

	protected AppAbstractViewInfo()
	{
	}

	/**
	 * @param entityID the entity of the items
	 * @param id the id of the view
	 * @param role the role the view is used with; the view starts with an empty filter
	 *        and no sort keys, groups or formats
	 */
	protected AppAbstractViewInfo(AppOID entityID, AppOID id, AppRoleInfo role)
	{
		setID(id);
		this.entityID = entityID;
		this.role = role;
		filterInfo = new AppFilterInfo(entityID);
	}

	/**
	 * The kind of a view: its viewer class and where it may be used. A view
	 * class names its viewer in a nested subclass called TypeInfo.
	 */
	public static class TypeInfo implements IAppViewTypeInfo
	{
		public TypeInfo()
		{
		}

		public Class getViewerClass()
		{
			return null;
		}

		public boolean getEntityBound()
		{
			return true;
		}

		public boolean getNavigation()
		{
			return false;
		}

		public boolean getBase()
		{
			return false;
		}

		/**
		 * @return the class of the name, or null if it is not there.
		 */
		protected static Class viewerClass(String className)
		{
			try
			{
				return Class.forName(className);
			}
			catch (ClassNotFoundException e)
			{
				return null;
			}
		}
	}

	public abstract int getType();

	/**
	 * @return the TypeInfo nested in the class of the view or in its nearest
	 *         superclass that has one.
	 */
	public IAppViewTypeInfo getViewTypeInfo()
	{
		for (Class viewClass = getClass(); viewClass != null; viewClass = viewClass.getSuperclass())
		{
			try
			{
				Constructor constructor = Class.forName(viewClass.getName() + "$TypeInfo").getDeclaredConstructor(); //$NON-NLS-1$
				constructor.setAccessible(true);
				return (IAppViewTypeInfo) constructor.newInstance();
			}
			catch (ClassNotFoundException e)
			{
				// look at the superclass
			}
			catch (ReflectiveOperationException e)
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * @return the kinds of views this view can be copied to (toView).
	 */
	public int[] getTargetViewTypes()
	{
		return new int[] { getType() };
	}

	/**
	 * @return a new view of the kind with the entity, name, fields, sort
	 *         keys, groups, filter and formats of this one, or null if the
	 *         kind cannot be made.
	 */
	public IAppViewInfo toView(int type, AppRoleInfo role)
	{
		IAppViewInfo view = AppViews.create(type, getEntityInfo(), role);
		if (view instanceof AppAbstractViewInfo)
		{
			AppAbstractViewInfo copy = (AppAbstractViewInfo) view;
			AppAbstractViewInfo source = copy();
			copy.name = source.name;
			copy.fields = source.fields;
			copy.sortKeys = source.sortKeys;
			copy.groups = source.groups;
			copy.filterInfo = source.filterInfo;
			copy.fmtConditions = source.fmtConditions;
		}
		return view;
	}

	public AppEntityInfo getEntityInfo()
	{
		return AppObjectModel.getEntityInfo(entityID);
	}

	protected void setEntityID(AppOID entityID)
	{
		this.entityID = entityID;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setRole(AppRoleInfo role)
	{
		this.role = role;
	}

	public AppFieldInfo[] getFields()
	{
		return fields;
	}

	public void setFields(AppFieldInfo[] fields)
	{
		this.fields = (fields == null) ? new AppFieldInfo[0] : fields;
	}

	/**
	 * @return whether the fields of the view can be chosen.
	 */
	public boolean getFieldsEnabled()
	{
		return true;
	}

	/**
	 * @return the fields a view of the entity can show for the role: each
	 *         attribute the role may see (a reference as the shown attribute
	 *         of the item it refers to), not the item sets.
	 */
	public AppFieldInfo[] getAvailableFields(AppRoleInfo role)
	{
		Vector result = new Vector();
		AppEntityInfo entity = getEntityInfo();
		AppAttributeInfo[] attributes = (entity == null) ? null : entity.getAttributes();
		for (int i = 0; attributes != null && i < attributes.length; i++)
		{
			AppAttributeInfo attribute = attributes[i];
			if (attribute.getSystemType() == 372965378L || (role != null && !role.viewAllowed(entity, attribute)))
				continue;
			AppOID shown = (attribute.getSystemType() == 372965377L && attribute.getEntityToInfo() != null) ? attribute.getEntityToInfo().getDefaultShowAttributeID() : null;
			result.addElement(new AppFieldInfo(shown == null ? new AppOID[] { attribute.getID() } : new AppOID[] { attribute.getID(), shown }));
		}
		AppFieldInfo[] available = new AppFieldInfo[result.size()];
		result.copyInto(available);
		return available;
	}

	/**
	 * @return the index of the field showing the attribute chain, or -1.
	 */
	public int getColumnIndexForAttribute(AppOID[] attribute)
	{
		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i] != null && fields[i].equalAttribute(attribute))
				return i;
		}
		return -1;
	}

	public AppOrderInfo[] getSortKeys()
	{
		return sortKeys;
	}

	public void setSortKeys(AppOrderInfo[] sortKeys)
	{
		this.sortKeys = sortKeys;
	}

	public AppOrderInfo[] getGroups()
	{
		return groups;
	}

	public void setGroups(AppOrderInfo[] groups)
	{
		this.groups = groups;
	}

	public AppFilterInfo getFilterInfo()
	{
		return filterInfo;
	}

	public void setFilterInfo(AppFilterInfo filterInfo)
	{
		this.filterInfo = filterInfo;
	}

	public AppFormatInfo[] getFmtConditions()
	{
		return fmtConditions;
	}

	public void setFmtConditions(AppFormatInfo[] fmtConditions)
	{
		this.fmtConditions = fmtConditions;
	}

	/**
	 * @return the font of the column or card headers, null for the default font.
	 */
	public AppFont getHeaderFont()
	{
		return headerFont;
	}

	public void setHeaderFont(AppFont headerFont)
	{
		this.headerFont = headerFont;
	}

	/**
	 * @return the font of the rows, null for the default font.
	 */
	public AppFont getRowFont()
	{
		return rowFont;
	}

	public void setRowFont(AppFont rowFont)
	{
		this.rowFont = rowFont;
	}

	/**
	 * Shows only the items whose attribute has the value (the items of one
	 * parent item).
	 */
	public void setFilter(AppOID attributeID, Object value)
	{
		filteredAttributeID = attributeID;
		filteredAttributeValue = value;
	}

	public AppOID getFilteredAttributeID()
	{
		return filteredAttributeID;
	}

	public Object getFilteredAttributeValue()
	{
		return filteredAttributeValue;
	}

	/**
	 * The view shows the results of a search: the search alone decides the
	 * items, the view's own filter is dropped.
	 */
	public void setSearchView()
	{
		filterInfo = null;
		filteredAttributeID = null;
		filteredAttributeValue = null;
	}

	/**
	 * @return whether users may customize the view.
	 */
	public boolean isCustomizable()
	{
		return true;
	}

	/**
	 * @return whether the view is complete: its entity is known and it has
	 *         fields.
	 */
	public boolean validate()
	{
		return getEntityInfo() != null && fields.length > 0;
	}

	/**
	 * @return the attributes of the fields, sort keys and groups, and the
	 *         primary key, which tells the items of the rows.
	 */
	public AppAttributeSelection toAttributeSelection()
	{
		AppAttributeSelection selection = AppFieldInfo.toAttributeSelection(fields);
		addOrders(selection, sortKeys);
		addOrders(selection, groups);
		if (getEntityInfo() != null)
			selection.putValueIfNotExists(getEntityInfo().getPrimaryKeyID());
		return selection;
	}

	private static void addOrders(AppAttributeSelection selection, AppOrderInfo[] orders)
	{
		for (int i = 0; orders != null && i < orders.length; i++)
		{
			if (orders[i] != null && orders[i].getFieldInfo() != null && orders[i].getFieldInfo().getAttribute() != null)
				selection.putValueIfNotExists(orders[i].getFieldInfo().getAttribute());
		}
	}

	/**
	 * @return the name of the view, or the caption of its entity.
	 */
	public String toString()
	{
		if (name != null)
			return name;
		AppEntityInfo entity = getEntityInfo();
		return (entity == null) ? super.toString() : entity.getText();
	}

	/**
	 * @return the name and the kind of the view.
	 */
	public String toStringEx()
	{
		return toString() + " (" + AppViewTypeEnum.toString(getType()) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return a copy of the view whose fields, sort keys, groups, filter and
	 *         formats can be changed without changing this one.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return copy();
	}

	private AppAbstractViewInfo copy()
	{
		try
		{
			AppAbstractViewInfo copy = (AppAbstractViewInfo) super.clone();
			copy.deltas = new Vector();
			copy.fields = (AppFieldInfo[]) copyValue(fields);
			copy.sortKeys = (AppOrderInfo[]) copyValue(sortKeys);
			copy.groups = (AppOrderInfo[]) copyValue(groups);
			copy.filterInfo = (AppFilterInfo) copyValue(filterInfo);
			copy.fmtConditions = (AppFormatInfo[]) copyValue(fmtConditions);
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}

	/**
	 * @return a copy of the value made by writing and reading it.
	 */
	protected static Object copyValue(Object value)
	{
		if (value == null)
			return null;
		AppMemoryStream stream = new AppMemoryStream();
		AppStreamer.writeValue(stream, value);
		return AppStreamer.readValue(new AppMemoryStream(stream.toByteArray()));
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		entityID = AppStreamer.readOID(stream);
		name = AppStreamer.readString(stream);
		setFields((AppFieldInfo[]) AppStreamer.readValue(stream));
		sortKeys = (AppOrderInfo[]) AppStreamer.readValue(stream);
		groups = (AppOrderInfo[]) AppStreamer.readValue(stream);
		filterInfo = (AppFilterInfo) AppStreamer.readValue(stream);
		fmtConditions = (AppFormatInfo[]) AppStreamer.readValue(stream);
		filteredAttributeID = AppStreamer.readOID(stream);
		filteredAttributeValue = AppStreamer.readValue(stream);
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeOID(stream, entityID);
		AppStreamer.writeString(stream, name);
		AppStreamer.writeValue(stream, fields);
		AppStreamer.writeValue(stream, sortKeys);
		AppStreamer.writeValue(stream, groups);
		AppStreamer.writeValue(stream, filterInfo);
		AppStreamer.writeValue(stream, fmtConditions);
		AppStreamer.writeOID(stream, filteredAttributeID);
		AppStreamer.writeValue(stream, filteredAttributeValue);
	}
}
