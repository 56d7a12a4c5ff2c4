/*
 * Builds message texts from a numeric id, an optional entity OID, optional attribute OIDs and up
 * to two parameters, and carries them inside an AppException. The static create methods fill a
 * private instance and pack its fields into a binary record in toRuntimeException; that record
 * becomes the exception's message. The package constructor reads the record back from such an
 * exception message. toString looks up the text in an AppDictionary and fills in the %e, %a, %1
 * and %2 placeholders. translate skips the exception and returns the text directly.
 */
package com.hp.ifc.rep;

import com.hp.ifc.io.AppDataStream;
import com.hp.ifc.io.AppMemoryStream;
import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppUtilities;

public final class AppMsg
{
	private long id;
	/**
	 * -1 marks an unset topic. getTopic reports it as 0, but toRuntimeException writes the raw
	 * field. No create method sets it, so records built by create always carry -1.
	 */
	private int topic = -1;
	/**
	 * Written as 0 when null. A decoded record then yields an AppOID of value 0, which toString
	 * treats as having no entity.
	 */
	private AppOID entityContext;
	private AppOID[] attributeContext;
	private Object param1;
	private Object param2;
	
	/**
	 * Neither field is part of the binary record. dict is filled on demand in toString.
	 * hardcodedMessage is set only when decoding fails, and toString then returns it unchanged.
	 */
	private transient AppDictionary dict;
	private transient String hardcodedMessage;
	
	private AppMsg() {}

	// Decodes a message written by toRuntimeException(); if the exception message is not in that format, it is kept as plain text.
	AppMsg(AppDictionary dict, RuntimeException runtimeException)
	{
		this();
		
		this.dict = dict;
		
		try
		{
			// Reverses the AppUtilities.toString call in toRuntimeException. The fields below must
			// be read in exactly the order they were written there.
			AppMemoryStream stream = new AppMemoryStream(AppUtilities.toByteArray(runtimeException.getMessage()));
    	
			// Version
			if (stream.readInt() != 0) throw new Exception();

			// Id
			this.id = ((AppDataStream) stream).readLong();
   	
			// Topic
			this.topic = stream.readInt();
   	
			// Entity-context
			this.entityContext = new AppOID(((AppDataStream) stream).readLong());
   	
			// Attribute-context
			int cAttributeContext = stream.readInt();
			// A count of zero, or a negative count, leaves attributeContext null.
			if (cAttributeContext > 0)
			{
				long[] oids = ((AppDataStream) stream).readLongs(cAttributeContext);
				
				this.attributeContext = new AppOID[cAttributeContext];
				for (int i=0; i < cAttributeContext; i++)
				{
					this.attributeContext[i] = new AppOID(oids[i]);
				}
			}
   	
			// Param1
			int type = stream.readInt();
			// Tag 0 means no parameter, 1 means an OID stored as a long, and 2 means text stored
			// as UTF. Any other tag leaves the parameter null.
			if (type == 1)
				this.param1 = new AppOID(((AppDataStream) stream).readLong());
			else if (type == 2)
				this.param1 = ((AppDataStream) stream).readUTF();
   	
			// Param2
			type = stream.readInt();
			if (type == 1)
				this.param2 = new AppOID(((AppDataStream) stream).readLong());
			else if (type == 2)
				this.param2 = ((AppDataStream) stream).readUTF();
		}
		catch (Exception e)
		{
			// Any exception while decoding lands here, including a version other than 0. The whole
			// exception text is then kept as the message.
			hardcodedMessage = runtimeException.getMessage();
		}
	}
		
	public static AppException create(long messageId)
	{
		return create(messageId, (Object) null);
	}
	
	public static AppException create(long messageId, Object param1)
	{
		return create(messageId, param1, null);
	}
	
	public static AppException create(long messageId, Object param1, Object param2)
	{
		// Each non-null parameter must be Serializable or IAppPersistable, checked through
		// AppDebug. Only OID parameters keep their type through the record. Any other object is
		// stored as its toString text, so a decoded Integer 5 comes back as the String "5".
		AppMsg msg = new AppMsg();
		msg.id = messageId;
		if (param1 != null) 
		{
			AppDebug.assertTrue(param1 instanceof java.io.Serializable || param1 instanceof IAppPersistable);
			msg.param1 = param1;
		}
		if (param2 != null) 
		{
			AppDebug.assertTrue(param2 instanceof java.io.Serializable || param2 instanceof IAppPersistable);
			msg.param2 = param2;
		}
		return msg.toRuntimeException();
	}
	
	public static AppException create(long messageId, AppOID entityOid)
	{
		AppMsg msg = new AppMsg();
		msg.id = messageId;
		msg.entityContext = entityOid;		
		return msg.toRuntimeException();
	}

	public static AppException create(long messageId, AppOID entityOid, Object param1)
	{
		AppMsg msg = new AppMsg();
		msg.id = messageId;
		msg.entityContext = entityOid;
		if (param1 != null) 
		{
			AppDebug.assertTrue(param1 instanceof java.io.Serializable || param1 instanceof IAppPersistable);
			msg.param1 = param1;
		}
		return msg.toRuntimeException();
	}

	public static AppException create(long messageId, AppOID entityOid, Object param1, Object param2)
	{
		AppMsg msg = new AppMsg();
		msg.id = messageId;
		msg.entityContext = entityOid;
		if (param1 != null) 
		{
			AppDebug.assertTrue(param1 instanceof java.io.Serializable || param1 instanceof IAppPersistable);
			msg.param1 = param1;
		}
		if (param2 != null) 
		{
			AppDebug.assertTrue(param2 instanceof java.io.Serializable || param2 instanceof IAppPersistable);
			msg.param2 = param2;
		}
		return msg.toRuntimeException();
	}

	/**
	 * Every element of propertyOids must be non-null, because toRuntimeException calls longValue
	 * on each one.
	 */
	public static AppException create(long messageId, AppOID entityOid, AppOID[] propertyOids)
	{
		AppDebug.println("message: " + messageId + " entityContext: " + entityOid + " attributeContext: " + propertyOids);
		AppDebug.assertTrue(propertyOids != null);
		AppMsg msg = new AppMsg();
		msg.id = messageId;
		msg.entityContext = entityOid;
		msg.attributeContext = propertyOids;
		return msg.toRuntimeException();
	}
	
	public static AppException create(long messageId, AppOID entityOid, AppOID[] propertyOids, Object param1)
	{
		AppDebug.assertTrue(propertyOids != null);
		AppMsg msg = new AppMsg();
		msg.id = messageId;
		msg.entityContext = entityOid;
		msg.attributeContext = propertyOids;
		if (param1 != null) 
		{
			AppDebug.assertTrue(param1 instanceof java.io.Serializable || param1 instanceof IAppPersistable);
			msg.param1 = param1;
		}
		return msg.toRuntimeException();
	}

	public static AppException create(long messageId, AppOID entityOid, AppOID[] propertyOids, Object param1, Object param2)
	{
		AppDebug.assertTrue(propertyOids != null);
		AppMsg msg = new AppMsg();
		msg.id = messageId;
		msg.entityContext = entityOid;
		msg.attributeContext = propertyOids;
		if (param1 != null) 
		{
			AppDebug.assertTrue(param1 instanceof java.io.Serializable|| param1 instanceof IAppPersistable);
			msg.param1 = param1;
		}
		if (param2 != null) 
		{
			AppDebug.assertTrue(param2 instanceof java.io.Serializable || param2 instanceof IAppPersistable);
			msg.param2 = param2;
		}
		return msg.toRuntimeException();
	}
	
	/**
	 * No exception round trip happens here, so parameters keep their own types. propertyOids may
	 * be null, since no assertion is made on it.
	 */
	public static String translate(long messageId, AppOID entityOid, AppOID[] propertyOids, Object param1)
	{
		AppMsg msg = new AppMsg();
		msg.id = messageId;
		msg.entityContext = entityOid;
		msg.attributeContext = propertyOids;
		if (param1 != null) 
		{
			AppDebug.assertTrue(param1 instanceof java.io.Serializable || param1 instanceof IAppPersistable);
			msg.param1 = param1;
		}
		return msg.toString();
	}

	public static String translate(long messageId, AppOID entityOid, AppOID[] propertyOids, Object param1, Object param2)
	{
		AppMsg msg = new AppMsg();
		msg.id = messageId;
		msg.entityContext = entityOid;
		msg.attributeContext = propertyOids;
		if (param1 != null) 
		{
			AppDebug.assertTrue(param1 instanceof java.io.Serializable || param1 instanceof IAppPersistable);
			msg.param1 = param1;
		}
		if (param2 != null) 
		{
			AppDebug.assertTrue(param2 instanceof java.io.Serializable || param2 instanceof IAppPersistable);
			msg.param2 = param2;
		}
		return msg.toString();
	}
	
	public long getId()
	{
		return this.id;
	}
	
	/**
	 * The first call turns an unset topic of -1 into a stored 0.
	 */
	public int getTopic()
	{
		if (this.topic == -1)
			this.topic = 0;
		return this.topic;
	}
	
	public AppOID getEntityContext()
	{
		return this.entityContext;
	}
	
	public AppOID[] getAttributeContext()
	{
		return this.attributeContext;
	}
	
	public Object getParam1()
	{
		return this.param1;
	}

	public Object getParam2()
	{
		return this.param2;
	}
	
	public String toString()
	{
		if (this.hardcodedMessage != null)
			return hardcodedMessage;
		
		// Messages made by create or translate have no dictionary, so the shared instance is used.
		// A decoded message uses the dictionary passed to its constructor.
		if (dict == null) 
			dict = AppDictionary.getInstance();
		
		String messageText = dict.getMessageText(this.id);
		// In DEBUG builds an unknown id prints a hint and falls back to placeholder text.
		if (AppCompilerDirectives.DEBUG && messageText == null)
		{
			System.out.println("\nYou have to add a message with id " + this.id + " in the language with LCID " + dict.getLocale() + "\n");
			messageText = "Unknown message id : " + this.id;
		}

		// An OID of 0 counts as no entity. The entity text is lowercased before it replaces %e,
		// and the result is capitalized.
		if (this.entityContext != null && this.entityContext.longValue() != 0L)
			messageText = AppUtilities.capitalize(AppUtilities.replace(messageText, "%e", dict.getEntityText(this.entityContext).toLowerCase(), true));

		if (this.attributeContext != null)
		{
			String propertyText = "";
			// Captions are joined with single spaces and null entries are skipped. For example,
			// captions "Name" and "Size" give "Name Size" in place of %a.
			for (int i=0; i < this.attributeContext.length; i++) 
				if (this.attributeContext[i] != null)
					propertyText += AppUtilities.toCaptionWithoutAmpersand(dict.getAttributeText(this.attributeContext[i])) + " ";
			messageText = AppUtilities.replace(messageText, "%a", propertyText.trim(), true);
		}
		
		if (this.param1 != null)
		{
			// OID parameters are resolved to text through the dictionary; other parameters use
			// their toString.
			if (this.param1 instanceof AppOID)
				messageText = AppUtilities.replace(messageText, "%1", dict.getText((AppOID) this.param1), false);
			else
				messageText = AppUtilities.replace(messageText, "%1", this.param1.toString(), false);
		}
		if (this.param2 != null)
		{
			if (this.param2 instanceof AppOID)
				messageText = AppUtilities.replace(messageText, "%2", dict.getText((AppOID) this.param2), false);
			else
				messageText = AppUtilities.replace(messageText, "%2", this.param2.toString(), false);
		}
		
		// In DEBUG builds, a placeholder still left in the text means the caller supplied too few
		// values, and a warning is printed.
		if (AppCompilerDirectives.DEBUG && (messageText.indexOf("%e") != -1 || messageText.indexOf("%a") != -1 || messageText.indexOf("%1") != -1 || messageText.indexOf("%2") != -1))
		{
			System.out.println("\nNot enough parameters were provided to create a correct message.\n" + 
					           "  Message id   : " + this.id + "\n" + 
					           "  Message text : " + messageText + "\n" +
					           "Please correct this.\n");
		}
		
		return AppUtilities.capitalize(messageText);
	}

	/**
	 * Writes the record in this order: int version 0, long id, int topic, long entity OID, int
	 * attribute count followed by that many longs, then a tag and payload for each parameter. The
	 * constructor that takes a RuntimeException reads the same order.
	 */
	private AppException toRuntimeException()
	{
		AppMemoryStream stream = new AppMemoryStream();
	    	
		// Version
		stream.writeInt(0);

		// Id
		((AppDataStream) stream).writeLong(this.id);
	    	
		// Topic
		stream.writeInt(this.topic);
	    	
		// Entity-context
		((AppDataStream) stream).writeLong((this.entityContext == null) ? 0 : this.entityContext.longValue());
	    	
		// Attribute-context
		if (this.attributeContext != null)
		{
			stream.writeInt(this.attributeContext.length);
			long[] oids = new long[this.attributeContext.length];
			// A null element here throws before any exception object is built.
			for (int i=0; i < this.attributeContext.length; i++) oids[i] = this.attributeContext[i].longValue();
			((AppDataStream) stream).writeLongs(oids);
		}
		else
			stream.writeInt(0);
	    	
		// Param1
		if (this.param1 == null)
			stream.writeInt(0);
		else if (this.param1 instanceof AppOID)
		{
			stream.writeInt(1);
			((AppDataStream) stream).writeLong(((AppOID) this.param1).longValue());
		}
		else
		{
			stream.writeInt(2);
			((AppDataStream) stream).writeUTF(this.param1.toString());
		}

		// Param2
		if (this.param2 == null)
			stream.writeInt(0);
		else if (this.param2 instanceof AppOID)
		{
			stream.writeInt(1);
			((AppDataStream) stream).writeLong(((AppOID) this.param2).longValue());
		}
		else
		{
			stream.writeInt(2);
			((AppDataStream) stream).writeUTF(this.param2.toString());
		}
		
		// The record bytes become the exception message. The constructor turns them back into
		// bytes with AppUtilities.toByteArray.
		return new AppException(AppUtilities.toString(stream.toByteArray()));
	}
}
