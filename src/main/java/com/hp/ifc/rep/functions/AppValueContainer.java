package com.hp.ifc.rep.functions;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

/**
 * Where a value of a rule comes from: a fixed value, the value of an
 * attribute chain of the item, or a value function. With "use related item
 * values" the value is taken from each related item instead of the item.
 */
public class AppValueContainer implements IAppPersistable
{
	/** The value function that empties the target. */
	public static final int FUNCTION_CLEAR = 21;

	private static final int VERSION = 1;

	private Object value;
	private AppOID[] attribute;
	private FunctionInfo functionInfo;
	private boolean useRelatedItemValues;

	public AppValueContainer()
	{
	}

	public AppValueContainer(Object value, AppOID[] attribute, FunctionInfo functionInfo, boolean useRelatedItemValues)
	{
		this.value = value;
		this.attribute = attribute;
		this.functionInfo = functionInfo;
		this.useRelatedItemValues = useRelatedItemValues;
	}

	/**
	 * @return the attribute chain the value is read from, or null.
	 */
	public AppOID[] getAttribute()
	{
		return attribute;
	}

	/**
	 * @return the value function, or null.
	 */
	public FunctionInfo getFunctionInfo()
	{
		return functionInfo;
	}

	public boolean getUseRelatedItemValues()
	{
		return useRelatedItemValues;
	}

	public Object getRealValue(IAppEntity entity)
	{
		return getRealValue(entity, entity.getSession());
	}

	/**
	 * @return the value for the item: the function's result, the value of
	 *         the attribute chain, or the fixed value.
	 */
	public Object getRealValue(IAppEntity entity, AppSession session)
	{
		if (functionInfo != null)
		{
			if (functionInfo.getFunction().iValue == FUNCTION_CLEAR)
				return null;
			throw new AppException("Unknown value function " + functionInfo.getFunction().iValue); //$NON-NLS-1$
		}
		if (attribute != null)
			return entity.getValue(attribute);
		return value;
	}

	/**
	 * @return the value as the user reads it.
	 */
	public String toString(AppSession session)
	{
		if (functionInfo != null)
			return "function " + functionInfo.getFunction().iValue; //$NON-NLS-1$
		if (attribute != null)
		{
			StringBuffer text = new StringBuffer();
			for (int i = 0; i < attribute.length; i++)
			{
				AppAttributeInfo info = AppObjectModel.getAttributeInfo(attribute[i]);
				if (i > 0)
					text.append('.');
				text.append(info == null ? attribute[i].toString() : info.getText());
			}
			return text.toString();
		}
		return AppUtilities.toString(value);
	}

	public void load(IAppDataStream stream)
	{
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		value = AppStreamer.readValue(stream);
		attribute = (AppOID[]) AppStreamer.readValue(stream);
		functionInfo = (FunctionInfo) AppStreamer.readValue(stream);
		useRelatedItemValues = stream.readBoolean();
	}

	public void save(IAppDataStream stream)
	{
		stream.writeInt(VERSION);
		AppStreamer.writeValue(stream, value);
		AppStreamer.writeValue(stream, attribute);
		AppStreamer.writeValue(stream, functionInfo);
		stream.writeBoolean(useRelatedItemValues);
	}

	/**
	 * A value function by its number, with its arguments.
	 */
	public static class FunctionInfo implements IAppPersistable
	{
		private Function function;
		private AppValueContainer[] arguments;

		public FunctionInfo()
		{
		}

		public FunctionInfo(int function, AppValueContainer[] arguments)
		{
			this.function = new Function(function);
			this.arguments = arguments;
		}

		public Function getFunction()
		{
			return function;
		}

		public AppValueContainer[] getArguments()
		{
			return arguments;
		}

		public void load(IAppDataStream stream)
		{
			function = new Function(stream.readInt());
			arguments = (AppValueContainer[]) AppStreamer.readValue(stream);
		}

		public void save(IAppDataStream stream)
		{
			stream.writeInt(function.iValue);
			AppStreamer.writeValue(stream, arguments);
		}
	}

	/**
	 * The number of a value function.
	 */
	public static class Function
	{
		public final int iValue;

		public Function(int value)
		{
			this.iValue = value;
		}
	}
}
