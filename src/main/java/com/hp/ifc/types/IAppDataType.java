package com.hp.ifc.types;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.wf.AppSession;

/**
 * A data type of attribute values: its kind (primitive type 0 number,
 * 1 date, 2 text, 3 boolean, 4 id; and the system type), its display
 * formats, and the conversion, formatting and validation of values.
 */
public interface IAppDataType
{
	String getName();

	int getMaxLength();

	int getPrimitiveType();

	int getSystemType();

	Class getJavaType();

	/**
	 * @return whether values of the type are shown to the user.
	 */
	boolean getVisible();

	/**
	 * @return the index of the display format used for the session's account.
	 */
	int getDisplayFormat(AppSession session);

	AppDisplayFormat getDisplayFormat(int index);

	AppDisplayFormat[] getDisplayFormats();

	String format(AppSession session, Object value);

	String format(AppSession session, Object value, int displayFormat);

	/**
	 * @return the value as stored text.
	 */
	String toString(Object value);

	/**
	 * @return the value (entered text, a date ...) converted to the value class of the type.
	 */
	Object toObject(AppSession session, Object value);

	Object toObject(AppSession session, AppAttributeInfo attribute, Object value);

	/**
	 * Throws an AppException if the value is not valid for the attribute.
	 */
	void validate(AppSession session, AppAttributeInfo attribute, Object value);
}
