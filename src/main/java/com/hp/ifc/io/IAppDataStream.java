package com.hp.ifc.io;

/**
 * Typed data stream used to persist and transfer objects. Failures of the
 * underlying stream are reported as AppStreamException.
 */
public interface IAppDataStream
{
	int readInt();

	void writeInt(int value);

	long readLong();

	void writeLong(long value);

	boolean readBoolean();

	void writeBoolean(boolean value);

	double readDouble();

	void writeDouble(double value);

	/**
	 * Reads a string written by writeString (may be null).
	 */
	String readString();

	/**
	 * Writes a string of any length, or null.
	 */
	void writeString(String value);

	/**
	 * Reads a string written by writeUTF.
	 */
	String readUTF();

	/**
	 * Writes a non-null string of at most 65535 UTF-8 bytes.
	 */
	void writeUTF(String value);

	byte[] readBytes(int length);

	void writeBytes(byte[] value);

	/**
	 * Reads a value written by writeObject (see AppStreamer.readValue).
	 */
	Object readObject();

	/**
	 * Writes a typed value (see AppStreamer.writeValue).
	 */
	void writeObject(Object value);

	/**
	 * Pushes buffered output and closes the underlying streams.
	 */
	void close();
}
