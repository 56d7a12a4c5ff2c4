package com.hp.ifc.util.marshal;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.util.marshal.recordset.AppTransferTypes;

import java.io.IOException;
import java.util.Vector;

/**
 * Ordered selection of the attributes to load. An element is either an
 * attribute id (AppOID) or, for a relation, a sub-selection whose parent id is
 * the relation attribute.<p>
 *
 * The recordset of a query has one field per leaf attribute, in the order of
 * the selection with the sub-selections flattened in place: a sub-selection
 * takes getTotalSize() fields.
 */
public class AppAttributeSelection extends AppVector
{
	static final long serialVersionUID = -4153357268829471723L;

	/**
	 * This is set by whichever putValue or putValueIfNotExists adds the selection under a
	 * relation; it stays null for a top selection.
	 */
	private AppOID parentId;

	public AppAttributeSelection()
	{
		super();
	}

	public AppAttributeSelection(int initialCapacity, int capacityIncrement)
	{
		super(initialCapacity, capacityIncrement);
	}

	public AppAttributeSelection(long attributeId)
	{
		this();
		putValue(attributeId);
	}

	public AppAttributeSelection(AppOID attributeId)
	{
		this();
		putValue(attributeId);
	}

	/**
	 * A selection of the relation attribute with its sub-selection.
	 */
	public AppAttributeSelection(long attributeId, AppAttributeSelection subSelection)
	{
		this();
		putValue(attributeId, subSelection);
	}

	public AppAttributeSelection(AppOID attributeId, AppAttributeSelection subSelection)
	{
		this();
		putValue(attributeId, subSelection);
	}

	/**
	 * @return the relation attribute of a sub-selection, null for a top selection.
	 */
	public AppOID getParentId()
	{
		return parentId;
	}

	public void putValue(long attributeId)
	{
		putValue(AppOIDPool.getOID(attributeId));
	}

	public void putValue(AppOID attributeId)
	{
		super.putValue(attributeId);
	}

	/**
	 * Adds the relation attribute with its sub-selection; a null sub-selection
	 * adds the plain attribute.
	 */
	public void putValue(long attributeId, AppAttributeSelection subSelection)
	{
		putValue(AppOIDPool.getOID(attributeId), subSelection);
	}

	public void putValue(AppOID attributeId, AppAttributeSelection subSelection)
	{
		if (subSelection == null)
		{
			putValue(attributeId);
			return;
		}
		// The given selection is stored, not copied, and its parentId is overwritten, so later
		// changes to it show in this selection.
		subSelection.parentId = attributeId;
		super.putValue(subSelection);
	}

	/**
	 * Adds an attribute path: the first id, with the rest as sub-selection.
	 */
	public void putValue(AppOID[] path)
	{
		// For example, path {a, b, c} adds a{b{c}}. An empty path throws
		// ArrayIndexOutOfBoundsException.
		if (path.length == 1)
			putValue(path[0]);
		else
			putValue(path[0], fromPath(path, 1));
	}

	public void putValueIfNotExists(AppOID attributeId)
	{
		// A null id is ignored. Presence is checked at this level only, by relation id for
		// sub-selections.
		if (attributeId != null && find(attributeId) < 0)
			putValue(attributeId);
	}

	/**
	 * Adds the relation with its sub-selection unless present. If the
	 * relation is selected with a sub-selection, the given one is merged
	 * into it; if it is selected as a plain attribute, the sub-selection
	 * takes its place. A null sub-selection adds the plain attribute.
	 */
	public void putValueIfNotExists(AppOID attributeId, AppAttributeSelection subSelection)
	{
		if (subSelection == null)
		{
			putValueIfNotExists(attributeId);
			return;
		}
		// There are three cases: the id is absent and is added; it is a relation and the
		// sub-selections are merged; or it is plain and the sub-selection replaces it in the same
		// slot, keeping field order.
		int i = find(attributeId);
		if (i < 0)
			putValue(attributeId, subSelection);
		else if (containsSubSelection(i))
			getSubSelection(i).merge(subSelection);
		else
		{
			subSelection.parentId = attributeId;
			setValueAt(subSelection, i);
		}
	}

	/**
	 * Adds an attribute path unless it is selected already.
	 */
	public void putValueIfNotExists(AppOID[] path)
	{
		if (path.length == 1)
			putValueIfNotExists(path[0]);
		else
			putValueIfNotExists(path[0], fromPath(path, 1));
	}

	/**
	 * @return the attribute at the index; for a sub-selection its relation attribute.
	 */
	public AppOID getAttributeId(int index)
	{
		Object o = getValue(index);
		if (o instanceof AppAttributeSelection)
			return ((AppAttributeSelection) o).parentId;
		return (AppOID) o;
	}

	public boolean containsSubSelection(int index)
	{
		return getValue(index) instanceof AppAttributeSelection;
	}

	/**
	 * @return the sub-selection at the index, or null for a plain attribute.
	 */
	public AppAttributeSelection getSubSelection(int index)
	{
		Object o = getValue(index);
		return (o instanceof AppAttributeSelection) ? (AppAttributeSelection) o : null;
	}

	/**
	 * @return whether the attribute is selected (plain or as relation) at this level.
	 */
	public boolean contains(AppOID attributeId)
	{
		return find(attributeId) >= 0;
	}

	/**
	 * @return the index of the attribute at this level, or -1.
	 */
	public int indexOf(AppOID attributeId)
	{
		return find(attributeId);
	}

	/**
	 * @return the recordset field index of the attribute of this level, or -1.
	 */
	public int getPlace(AppOID attributeId)
	{
		// Only a plain attribute of this level has a place; a relation id gives -1, since
		// relations have no field of their own.
		return columnOf(new AppOID[] { attributeId }, 0);
	}

	/**
	 * @return the recordset field index of the leaf attribute the path
	 *         names, or -1 if the path is not selected.
	 */
	public int indexOf(AppOID[] path)
	{
		return columnOf(path, 0);
	}

	/**
	 * @return the number of leaf attributes: the fields a recordset of this
	 *         selection has. Item set attributes have no fields in a recordset
	 *         of their item (the entity home leaves them out of the query), so
	 *         neither has the sub-selection of one.
	 */
	public int getTotalSize()
	{
		// A sub-selection under an item set contributes 0 fields, whatever it holds. For example,
		// {a, r{b, c}, s} with s an item set gives 3.
		if (isSet(parentId))
			return 0;
		int total = 0;
		int size = getSize();
		for (int i = 0; i < size; i++)
		{
			if (containsSubSelection(i))
				total += getSubSelection(i).getTotalSize();
			else if (!isSet(getAttributeId(i)))
				total++;
		}
		return total;
	}

	/**
	 * @return the number of fields, as getTotalSize.
	 */
	public int getTotalSizeExcludingSetRefs()
	{
		return getTotalSize();
	}

	private static boolean isSet(AppOID attributeId)
	{
		// An attribute unknown to the object model counts as not a set, so it takes a field.
		AppAttributeInfo info = attributeId == null ? null : AppObjectModel.getAttributeInfo(attributeId);
		return info != null && info.getSystemType() == 372965378L;
	}

	/**
	 * @return the paths of all leaf attributes that have a field, in field
	 *         order (item set attributes have none).
	 */
	public AppOID[][] getAttribsSet()
	{
		Vector paths = new Vector();
		collectPaths(new AppOID[0], paths);
		AppOID[][] ret = new AppOID[paths.size()][];
		paths.copyInto(ret);
		return ret;
	}

	/**
	 * @return for each field (see getAttribsSet) the attribute of this
	 *         selection it comes from.
	 */
	public AppOID[] getAttributesArray()
	{
		AppOID[][] paths = getAttribsSet();
		AppOID[] ret = new AppOID[paths.length];
		for (int i = 0; i < paths.length; i++)
			ret[i] = paths[i][0];
		return ret;
	}

	/**
	 * @return a copy of the selection without the item set attributes.
	 */
	public AppAttributeSelection getAppAttributeSelectionExcludingEntitySet()
	{
		AppAttributeSelection ret = (AppAttributeSelection) clone();
		// The loop runs backwards so a deletion does not shift indices still to be visited. Only
		// this level is filtered; sets inside sub-selections stay.
		for (int i = ret.getSize() - 1; i >= 0; i--)
		{
			if (isSet(ret.getAttributeId(i)))
				ret.delete(i);
		}
		return ret;
	}

	/**
	 * Removes the attribute at the index.
	 */
	public void delete(int index)
	{
		removeValueAt(index);
	}

	/**
	 * Adds the attributes of the selection that are not selected yet
	 * (sub-selections are merged level by level).
	 *
	 * @return this selection.
	 */
	public AppAttributeSelection merge(AppAttributeSelection selection)
	{
		if (selection == null)
			return this;
		int size = selection.getSize();
		for (int i = 0; i < size; i++)
		{
			if (selection.containsSubSelection(i))
				putValueIfNotExists(selection.getAttributeId(i), (AppAttributeSelection) selection.getSubSelection(i).clone());
			else
				putValueIfNotExists(selection.getAttributeId(i));
		}
		return this;
	}

	/**
	 * @return a copy in which every attribute occurs once per level.
	 */
	public AppAttributeSelection condense()
	{
		AppAttributeSelection ret = new AppAttributeSelection();
		ret.parentId = parentId;
		int size = getSize();
		for (int i = 0; i < size; i++)
		{
			if (containsSubSelection(i))
				ret.putValueIfNotExists(getAttributeId(i), getSubSelection(i).condense());
			else
				ret.putValueIfNotExists(getAttributeId(i));
		}
		return ret;
	}

	/**
	 * @return whether every attribute of the selection is selected here too,
	 *         relations with at least the attributes of their sub-selections.
	 */
	public boolean hasSubSet(AppAttributeSelection selection)
	{
		int size = selection.getSize();
		for (int i = 0; i < size; i++)
		{
			// A plain attribute in the argument is matched by either a plain or a relation entry
			// here. A relation in the argument needs a relation here.
			int own = find(selection.getAttributeId(i));
			if (own < 0)
				return false;
			if (selection.containsSubSelection(i))
			{
				if (!containsSubSelection(own) || !getSubSelection(own).hasSubSet(selection.getSubSelection(i)))
					return false;
			}
		}
		return true;
	}

	/**
	 * @return the first attribute selected more than once at this level, or null.
	 */
	public AppOID doubleAttributes()
	{
		int size = getSize();
		for (int i = 0; i < size; i++)
		{
			AppOID id = getAttributeId(i);
			for (int j = i + 1; j < size; j++)
			{
				// This compares by getAttributeId, so a plain attribute and a relation with the
				// same id count as double.
				if (id.equals(getAttributeId(j)))
					return id;
			}
		}
		return null;
	}

	/**
	 * Gives the recordset one field per leaf attribute, named by its path and
	 * typed as a query result types it (viewers show the rows of both alike),
	 * and opens it empty.
	 */
	public void constructRecordset(AppRecordset recordset)
	{
		AppOID[][] paths = getAttribsSet();
		AppField[] fields = new AppField[paths.length];
		for (int i = 0; i < paths.length; i++)
		{
			StringBuffer name = new StringBuffer();
			for (int j = 0; j < paths[i].length; j++)
			{
				if (j > 0)
					name.append('.');
				// The field name is the path's ids joined by dots; for example, path {12, 34}
				// gives "12.34".
				name.append(paths[i][j].longValue());
			}
			// The field is typed by the last attribute of the path, the one whose value it holds.
			fields[i] = AppFieldFactory.getInstance().createField(transferType(AppObjectModel.getAttributeInfo(paths[i][paths[i].length - 1])), name.toString(), 0);
			fields[i].setNullable(true);
		}
		recordset.setFields(fields);
		recordset.open();
	}

	/**
	 * @return the transfer type of a recordset field of the attribute's values
	 */
	public static int transferType(AppAttributeInfo info)
	{
		// An attribute unknown to the object model passes -1 and so gets VARIANT.
		return transferType(info == null ? -1 : info.getPrimitiveType());
	}

	/**
	 * @return the transfer type of a recordset field of values of the
	 *         primitive type (AppAttributeInfo.getPrimitiveType)
	 */
	public static int transferType(int primitiveType)
	{
		switch (primitiveType)
		{
			case 0:
				return AppTransferTypes.LONG;
			case 1:
				return AppTransferTypes.DATE;
			case 2:
				return AppTransferTypes.STRING;
			case 3:
				return AppTransferTypes.BOOLEAN;
			case 4:
				return AppTransferTypes.DOUBLE;
			default:
				return AppTransferTypes.VARIANT;
		}
	}

	public AppRecordset constructRecordset()
	{
		AppRecordset recordset = new AppRecordset();
		constructRecordset(recordset);
		return recordset;
	}

	/**
	 * Deep copy: the sub-selections are copied too.
	 */
	public synchronized Object clone()
	{
		// Each sub-selection is replaced by its own clone, so the copy can change at any depth
		// without touching this selection.
		AppAttributeSelection ret = (AppAttributeSelection) super.clone();
		int size = ret.getSize();
		for (int i = 0; i < size; i++)
		{
			if (ret.containsSubSelection(i))
				ret.setValueAt(ret.getSubSelection(i).clone(), i);
		}
		return ret;
	}

	public synchronized String toString()
	{
		StringBuffer sb = new StringBuffer();
		if (parentId != null)
			sb.append(parentId);
		sb.append('{');
		int size = getSize();
		for (int i = 0; i < size; i++)
		{
			if (i > 0)
				sb.append(", "); //$NON-NLS-1$
			sb.append(getValue(i));
		}
		return sb.append('}').toString();
	}

	/**
	 * @return the selection with one attribute id per line, sub-selections indented.
	 */
	public String toStringEx()
	{
		StringBuffer sb = new StringBuffer();
		appendTo(sb, ""); //$NON-NLS-1$
		return sb.toString();
	}

	public void marshal(IAppDataStream s) throws IOException
	{
		// parentId is written before the elements, and unmarshal must read them in the same order.
		AppStreamer.writeOID(s, parentId);
		super.marshal(s);
	}

	public void unmarshal(IAppDataStream s) throws IOException, ClassNotFoundException
	{
		parentId = AppStreamer.readOID(s);
		super.unmarshal(s);
	}

	private int find(AppOID attributeId)
	{
		int size = getSize();
		for (int i = 0; i < size; i++)
		{
			if (getAttributeId(i).equals(attributeId))
				return i;
		}
		return -1;
	}

	/**
	 * This returns the count of fields before the path's leaf. For example, in {a, r{b, c}, d},
	 * path {r, c} gives 1 + 1 = 2 and path {d} gives 3.
	 */
	private int columnOf(AppOID[] path, int start)
	{
		int column = 0;
		int size = getSize();
		for (int i = 0; i < size; i++)
		{
			if (containsSubSelection(i))
			{
				AppAttributeSelection sub = getSubSelection(i);
				// The search descends only while more than one path element remains and the
				// relation is not a set. If the leaf is not found inside, the sub-selection's
				// fields are skipped over.
				if (path.length - start > 1 && sub.parentId.equals(path[start]) && !isSet(sub.parentId))
				{
					int inner = sub.columnOf(path, start + 1);
					if (inner >= 0)
						return column + inner;
				}
				column += sub.getTotalSize();
			}
			else if (!isSet(getAttributeId(i)))
			{
				if (path.length - start == 1 && getValue(i).equals(path[start]))
					return column;
				column++;
			}
		}
		return -1;
	}

	private void collectPaths(AppOID[] prefix, Vector paths)
	{
		int size = getSize();
		for (int i = 0; i < size; i++)
		{
			AppOID[] path = new AppOID[prefix.length + 1];
			System.arraycopy(prefix, 0, path, 0, prefix.length);
			path[prefix.length] = getAttributeId(i);
			// Set attributes are skipped whether plain or relation, so the paths line up with the
			// fields counted by getTotalSize and columnOf.
			if (isSet(getAttributeId(i)))
				continue;
			if (containsSubSelection(i))
				getSubSelection(i).collectPaths(path, paths);
			else
				paths.addElement(path);
		}
	}

	private void appendTo(StringBuffer sb, String indent)
	{
		int size = getSize();
		for (int i = 0; i < size; i++)
		{
			sb.append(indent).append(getAttributeId(i)).append('\n');
			if (containsSubSelection(i))
				getSubSelection(i).appendTo(sb, indent + "\t"); //$NON-NLS-1$
		}
	}

	private static AppAttributeSelection fromPath(AppOID[] path, int start)
	{
		AppAttributeSelection ret = new AppAttributeSelection();
		// start must be less than path.length; the last element becomes a plain attribute.
		if (start == path.length - 1)
			ret.putValue(path[start]);
		else
			ret.putValue(path[start], fromPath(path, start + 1));
		return ret;
	}
}
