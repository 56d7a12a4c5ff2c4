package com.hp.ifc.rep;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.wf.AppSession;

import java.lang.reflect.Method;

/**
 * Attribute type definition; formatting, parsing and validation go to an IAppDataType resolved
 * lazily from className, with fallbacks when it cannot be resolved.
 */
public final class AppAttributeTypeInfo extends AppAbstractInfo implements IAppDataType {
	// ids of internal types that are not treated as simple custom field types
	private static final long[] simpleInteralTypeIds = new long[] { 16L, 27L, 30L, 31L, 41L, 8117L, 157380L,
			367269L, 281481696641174L, 281484038635522L };

	private String name; /* attribute type name */
	private String className; /* data type class name */
	private transient int columnLength;
	private long defaultUIItemID;
	private transient int iSystemType = -1;
	private transient int iPrimitiveType = -1;

	private transient IAppDataType datatype;
	private transient Method mToString;

	public static final String REVISION = "$Revision: 25 $";

	public AppAttributeTypeInfo() {

		name = "";
		className = "";
	}

	@Override
	public String toString() {
		return "[" + name + ", " + className + ", " + columnLength + "]";
	}

	/** Returns the size of the data stored in column. */
	public int getColumnLength() {
		return columnLength;
	}

	public AppAttributeTypeInfo(long anID, String name, String datatypeTableName, int iFlags, int iVersion,
			long defaultFieldId, long uiStyleId) {
		super.setID(AppOIDPool.getOID(anID));
		this.name = name;
		this.className = datatypeTableName;
		// columnLength is only set by this constructor; load leaves it 0.
		this.columnLength = iFlags;
		this.defaultUIItemID = uiStyleId;
	}

	/** Server->Client communication: load attribute definition data. */
	public void load(IAppDataStream dataStream) {
		// The stream must start with version 3, the one save writes; any other value throws
		// AppClassVersionException before any field is read.
		int version = dataStream.readInt();
		if (version != 3)
			throw new AppClassVersionException();

		super.setID(AppStreamer.readOID(dataStream));
		name = dataStream.readString();

		className = dataStream.readString();
		defaultUIItemID = dataStream.readLong();
	}

	/** Client->Server communication: save attribute definition data. */
	public void save(IAppDataStream dataStream) {
		int version = 3;
		dataStream.writeInt(version);

		// Field order must match load exactly. Transient fields, including columnLength, are not
		// streamed.
		AppStreamer.writeOID(dataStream, super.getID());
		dataStream.writeString(name);
		dataStream.writeString(className);
		dataStream.writeLong(defaultUIItemID);
	}

	/**
	 * Determines if a attribute type is simple or not, by id.
	 */
	public static boolean isSimpleCustomFieldDataType(AppAttributeTypeInfo attrInfo) {

		// True only for that one system type and an id not in simpleInteralTypeIds; any listed id
		// returns false.
		if (attrInfo.getSystemType() != 372965384L)
			return false;
		for (int i = 0; i < simpleInteralTypeIds.length; i++) {

			if (attrInfo.getID().longValue() == simpleInteralTypeIds[i]) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getExtension() {
		return ".att";
	}

	/** Returns the attribute type name. */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Returns the data type class name.
	 */
	String getClassName() {
		return className;
	}

	/**
	 * Returns the maximum length of the data type.
	 */
	public int getMaxLength() {
		initTypeClass();
		return datatype == null ? -1 : datatype.getMaxLength();
	}

	/**
	 * Returns the primitive type.
	 */
	public int getPrimitiveType() {
		if (iPrimitiveType == -1) {
			initTypeClass();
			// Falls back to 5 when the type cannot be resolved, and that value is cached, so a
			// later successful resolution does not change it.
			iPrimitiveType = datatype == null ? 5 : datatype.getPrimitiveType();
		}
		return iPrimitiveType;
	}

	@Override
	public int getSystemType() {
		if (iSystemType == -1) {
			initTypeClass();
			// Unlike the primitive type, a failed lookup stores -1, which is also the "not yet
			// read" marker, so the next call tries again.
			iSystemType = datatype == null ? -1 : datatype.getSystemType();
		}
		return iSystemType;
	}

	/**
	 * Returns default display format.
	 */
	public int getDisplayFormat(AppSession session) {
		initTypeClass();
		return datatype == null ? -1 : datatype.getDisplayFormat(session);
	}

	/**
	 * Returns the display format with the given index.
	 */
	public final AppDisplayFormat getDisplayFormat(int iFormatUID) {
		AppDisplayFormat[] dispFormats = getDisplayFormats();
		if (dispFormats != null) {
			for (int i = 0; i < dispFormats.length; i++) {
				// Null entries are skipped with a warning. The result is null when no index
				// matches or no formats are available.
				if (dispFormats[i] == null) {
					AppDebug.println("WARNING: no display format for " + toString());
					continue;
				}
				if (dispFormats[i].getIndex() == iFormatUID)
					return dispFormats[i];
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Returns the default UI item.
	 */
	public final AppUIItemInfo getDefaultUIItem() {
		// Ids of 0 or below mean no default UI item.
		if (defaultUIItemID > 0) {
			return AppObjectModel.getUIItemInfo(new AppOID(defaultUIItemID));
		}
		return null;
	}

	/** Returns the internal Java type wrapper class. */
	public Class getTypeClass() {
		initTypeClass();
		return datatype == null ? null : datatype.getClass();
	}

	/** Returns the resource array of display formats. */
	public final AppDisplayFormat[] getDisplayFormats() {
		initTypeClass();
		return datatype == null ? null : datatype.getDisplayFormats();
	}

	/** Format data stored in value. */
	public final String format(AppSession session, Object value) throws RuntimeException {
		initTypeClass();
		return datatype == null ? null : datatype.format(session, value);
	}

	/**
	 * Do format.
	 */
	public final String format(AppSession session, Object value, int iFormat) throws RuntimeException {
		initTypeClass();
		return datatype == null ? null : datatype.format(session, value, iFormat);
	}

	public boolean isText64KType() {
		// False when the id is unset.
		return (this.getID() != null && this.getID().equals(AppOIDPool.getOID(376744L)));
	}

	/**
	 * Returns the visibility of the data type.
	 */
	public final boolean getVisible() {
		initTypeClass();
		return datatype == null ? false : datatype.getVisible();
	}

	/**
	 * Validates the value with the data type.
	 */
	public final void validate(AppSession session, AppAttributeInfo attr, Object value) throws RuntimeException {
		initTypeClass();
		if (datatype != null)
			datatype.validate(session, attr, value);
	}

	/** Returns the string representation of the data item set in value. */
	public final String toString(Object value) throws RuntimeException {
		initTypeClass();
		// A null value gives null even when the type is resolved.
		if (value == null)
			return null;
		return datatype == null ? value.toString() // value.toString results in a readable string when datatype fails
				: datatype.toString(value);
	}

	/** Invokes the datatypes' parse method. */
	public final Object toObject(AppSession session, Object contents) throws RuntimeException {
		initTypeClass();
		// When the type cannot be resolved, contents are returned unchanged.
		return datatype == null ? contents : datatype.toObject(session, contents);
	}

	/** Invokes the datatypes' parse method. */
	public final Object toObject(AppSession session, AppAttributeInfo attrib, Object contents) throws RuntimeException {
		initTypeClass();
		return datatype == null ? contents : datatype.toObject(session, attrib, contents);
	}

	@Override
	public Class getJavaType() {
		initTypeClass();
		return datatype == null ? null : datatype.getJavaType();
	}

	public IAppDataType getAppDataType() {
		// Does not call initTypeClass, so this is null until another accessor has resolved the
		// type.
		return datatype;
	}

	private void initTypeClass() {
		// While datatype stays null, every accessor retries the lookup and logs the failure again
		// under className.
		if (datatype != null) {
			return;
		}
		try {
			datatype = AppDataTypes.get(className);
			// datatype is already assigned here, so a failure in initMethods still leaves the type
			// usable.
			initMethods();
		}
		catch (Exception e) {
			AppDebug.error(className, e);
		}
	}

	private void initMethods() throws NoSuchMethodException {
		if (datatype != null) {
			Class c = datatype.getClass();
			mToString = c.getMethod("toString", new Class[] { objectClass == null ? objectClass = classForName(
					"java.lang.Object") : objectClass });
		}
	}

	static Class objectClass;

	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException ex) {
			// Turns the checked exception into an Error, so callers need no throws clause.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
