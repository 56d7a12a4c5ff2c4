package com.hp.ifc.rep.functions;

import java.util.Vector;

/**
 * Helpers for the values of rules.
 */
public final class AppExecuteValueFunction
{
	private AppExecuteValueFunction()
	{
	}

	/**
	 * @return the attribute chains (AppOID[]) the value reads, its function
	 *         arguments included, so they can be selected beforehand.
	 */
	public static Vector getAttributesFromStructure(AppValueContainer container)
	{
		Vector attributes = new Vector();
		collect(container, attributes);
		return attributes;
	}

	private static void collect(AppValueContainer container, Vector attributes)
	{
		if (container == null)
			return;
		if (container.getAttribute() != null)
			attributes.addElement(container.getAttribute());
		if (container.getFunctionInfo() != null && container.getFunctionInfo().getArguments() != null)
		{
			AppValueContainer[] arguments = container.getFunctionInfo().getArguments();
			for (int i = 0; i < arguments.length; i++)
				collect(arguments[i], attributes);
		}
	}
}
