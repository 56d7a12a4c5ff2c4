package com.hp.ifc.util.marshal.recordset;

import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppMarshal;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Vector;

/**
 * A result set with a cursor: fields (columns) and records. Navigation
 * (moveFirst, moveNext, getEOF, getRecordCount) sees the records a filter
 * lets through, in the order of the sort; the fields read and write the
 * current record.
 */
public class AppRecordset extends AppMarshal
{
	static final long serialVersionUID = 5861279943356719440L;

	private AppField[] fields = new AppField[0];
	private Vector records = new Vector();
	private Vector view = new Vector();
	private int position;
	private AppRecordsetFilter filter;
	private int[] sortFields;

	public AppRecordset()
	{
	}

	/**
	 * Sets the columns; the fields are bound to this recordset.
	 */
	public synchronized void setFields(AppField[] fields)
	{
		this.fields = fields;
		for (int i = 0; i < fields.length; i++)
		{
			// The array is kept, not copied; each field is bound to this recordset and its column.
			fields[i].recordset = this;
			fields[i].index = i;
		}
	}

	public AppField[] getFields()
	{
		return fields;
	}

	public AppField getField(int index)
	{
		return fields[index];
	}

	/**
	 * Opens the recordset without records.
	 */
	public synchronized void open()
	{
		records = new Vector();
		view = new Vector();
		position = 0;
	}

	/**
	 * Frees the records.
	 */
	public synchronized void release()
	{
		open();
	}

	/**
	 * Appends an empty record and makes it the current one.
	 */
	public synchronized void addNew()
	{
		Object[] row = new Object[fields.length];
		records.addElement(row);
		view.addElement(row);
		position = view.size() - 1;
	}

	/**
	 * Removes the current record; the next one becomes current.
	 */
	public synchronized void delete()
	{
		// Rows are arrays, and arrays compare by identity, so removeElement takes out exactly this
		// row even if another row holds the same values.
		Object[] row = currentRow();
		records.removeElement(row);
		// The next visible row moves into this position and becomes current; after deleting the
		// last row the cursor is at EOF.
		view.removeElementAt(position);
	}

	/**
	 * @return the number of records the filter lets through.
	 */
	public synchronized int getRecordCount()
	{
		return view.size();
	}

	public synchronized void moveFirst()
	{
		position = 0;
	}

	public synchronized void moveNext()
	{
		// The cursor stops at view.size(), the EOF position, and never goes past it.
		if (position < view.size())
			position++;
	}

	/**
	 * @return whether the cursor is before the first record; it cannot be
	 *         moved there, so only when there is none.
	 */
	public synchronized boolean getBOF()
	{
		return view.isEmpty();
	}

	/**
	 * @return whether the cursor is past the last record.
	 */
	public synchronized boolean getEOF()
	{
		return position >= view.size();
	}

	public Object getValue(int field)
	{
		return fields[field].getValue();
	}

	/**
	 * @return the value of the field in the current record as text
	 */
	public String getString(int field)
	{
		return fields[field].getString();
	}

	/**
	 * Shows only the records the filter accepts (all for null); the cursor
	 * goes to the first one.
	 */
	public synchronized void setFilter(AppRecordsetFilter filter)
	{
		this.filter = filter;
		rebuildView();
	}

	/**
	 * Sorts the records ascending by the given fields; the cursor goes to the
	 * first record.
	 */
	public synchronized void setSort(int[] fieldIndexes)
	{
		sortFields = fieldIndexes;
		rebuildView();
	}

	/**
	 * Sorts the records ascending by the fields named in the list, separated by commas.
	 */
	public synchronized void setSort(String fieldNames)
	{
		String[] names = fieldNames.split(","); //$NON-NLS-1$
		int[] indexes = new int[names.length];
		int count = 0;
		for (int i = 0; i < names.length; i++)
		{
			int index = indexOf(names[i].trim());
			if (index >= 0)
				indexes[count++] = index;
		}
		// Names that match no field are skipped. If none match, the sort array is empty, every row
		// compares equal and the stable sort keeps the stored order.
		int[] found = new int[count];
		System.arraycopy(indexes, 0, found, 0, count);
		setSort(found);
	}

	/**
	 * Copy with its own fields and records, positioned like this one.
	 */
	public synchronized Object clone()
	{
		AppRecordset ret = (AppRecordset) super.clone();
		AppField[] fieldCopies = new AppField[fields.length];
		for (int i = 0; i < fields.length; i++)
			fieldCopies[i] = copyField(fields[i]);
		ret.setFields(fieldCopies);
		ret.records = new Vector(records.size());
		// Maps each original row to its copy, so the copied view holds the copies in the same
		// filtered and sorted order.
		IdentityHashMap copies = new IdentityHashMap();
		for (int i = 0; i < records.size(); i++)
		{
			Object[] row = (Object[]) records.elementAt(i);
			Object[] copy = row.clone();
			copies.put(row, copy);
			ret.records.addElement(copy);
		}
		ret.view = new Vector(view.size());
		for (int i = 0; i < view.size(); i++)
			ret.view.addElement(copies.get(view.elementAt(i)));
		return ret;
	}

	public synchronized void marshal(IAppDataStream s) throws IOException
	{
		s.writeInt(fields.length);
		for (int i = 0; i < fields.length; i++)
		{
			AppField f = fields[i];
			s.writeInt(f.getType());
			s.writeString(f.getName());
			s.writeInt(f.getDefinedSize());
			s.writeInt(f.getPrecision());
			s.writeInt(f.getNumericScale());
			s.writeBoolean(f.nullable);
		}
		// Only the rows the filter lets through are written, in sort order; unmarshal reads them
		// back as plain records without filter or sort.
		s.writeInt(view.size());
		for (int r = 0; r < view.size(); r++)
		{
			Object[] row = (Object[]) view.elementAt(r);
			for (int i = 0; i < fields.length; i++)
				writeValue(s, row[i]);
		}
	}

	public synchronized void unmarshal(IAppDataStream s) throws IOException, ClassNotFoundException
	{
		int count = s.readInt();
		AppField[] newFields = new AppField[count];
		for (int i = 0; i < count; i++)
		{
			int type = s.readInt();
			String name = s.readString();
			newFields[i] = new AppField(type, name, s.readInt());
			// Precision and scale travel as int but are kept as byte, so only values from -128 to
			// 127 come back unchanged.
			newFields[i].setPrecision((byte) s.readInt());
			newFields[i].setNumericScale((byte) s.readInt());
			newFields[i].nullable = s.readBoolean();
		}
		setFields(newFields);
		// Called after setFields; it empties records and view and puts the cursor on the first
		// row.
		open();
		int rows = s.readInt();
		for (int r = 0; r < rows; r++)
		{
			Object[] row = new Object[count];
			for (int i = 0; i < count; i++)
				row[i] = readValue(s);
			records.addElement(row);
			view.addElement(row);
		}
		filter = null;
		sortFields = null;
	}

	Object[] currentRow()
	{
		if (position < 0 || position >= view.size())
			throw new AppException("No current record"); //$NON-NLS-1$
		return (Object[]) view.elementAt(position);
	}

	int indexOf(String fieldName)
	{
		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i].getName().equalsIgnoreCase(fieldName))
				return i;
		}
		return -1;
	}

	private void rebuildView()
	{
		view = new Vector(records.size());
		for (int i = 0; i < records.size(); i++)
		{
			Object[] row = (Object[]) records.elementAt(i);
			// The filter gets the row itself; the cursor of this recordset is not moved to it.
			if (filter == null || filter.accept(this, row))
				view.addElement(row);
		}
		if (sortFields != null)
			Collections.sort(view, new RowComparator());
		position = 0;
	}

	private static AppField copyField(AppField field)
	{
		AppField copy = new AppField(field.getType(), field.getName(), field.getDefinedSize());
		copy.setPrecision(field.getPrecision());
		copy.setNumericScale(field.getNumericScale());
		copy.nullable = field.nullable;
		return copy;
	}

	/**
	 * Orders rows by the sort fields; nulls first, numbers by value, other
	 * comparable values by their natural order, the rest by their text.
	 */
	private final class RowComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			Object[] row1 = (Object[]) o1;
			Object[] row2 = (Object[]) o2;
			for (int i = 0; i < sortFields.length; i++)
			{
				int c = compareValues(row1[sortFields[i]], row2[sortFields[i]]);
				if (c != 0)
					return c;
			}
			return 0;
		}
	}

	/**
	 * Orders two field values: ids by their number, null first, numbers by
	 * value, texts ignoring case, other values of one class in their natural
	 * order. The server orders and aggregates items with it too.
	 */
	public static int compareValues(Object v1, Object v2)
	{
		// Ids become longs first, so an id compares with another id or with a number by its
		// numeric value.
		if (v1 instanceof AppOID)
			v1 = ((AppOID) v1).toLong();
		if (v2 instanceof AppOID)
			v2 = ((AppOID) v2).toLong();
		if (v1 == null || v2 == null)
			return (v1 == null ? 0 : 1) - (v2 == null ? 0 : 1);
		if (v1 instanceof Number && v2 instanceof Number)
			return Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
		if (v1 instanceof String && v2 instanceof String)
			return ((String) v1).compareToIgnoreCase((String) v2);
		if (v1 instanceof Comparable && v1.getClass() == v2.getClass())
			return ((Comparable) v1).compareTo(v2);
		// Values of different classes that are neither numbers nor texts are ordered by their
		// text, case-sensitively.
		return v1.toString().compareTo(v2.toString());
	}
}
