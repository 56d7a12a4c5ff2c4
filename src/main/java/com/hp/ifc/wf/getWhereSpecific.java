package com.hp.ifc.wf;

/**
 * A SpecificGetWhere with its optional SpecificMessageHandler, as AppEntity
 * keeps them per attribute. Two pairs are equal when they hold the same
 * objects.
 */
final class getWhereSpecific
{
	private final SpecificGetWhere method;
	private final SpecificMessageHandler message;

	getWhereSpecific(SpecificGetWhere method, SpecificMessageHandler message)
	{
		this.method = method;
		this.message = message;
	}

	SpecificGetWhere getMethod()
	{
		return method;
	}

	SpecificMessageHandler getMessage()
	{
		return message;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof getWhereSpecific))
			return false;
		getWhereSpecific other = (getWhereSpecific) obj;
		return other.method == method && other.message == message;
	}

	public int hashCode()
	{
		return System.identityHashCode(method) ^ System.identityHashCode(message);
	}
}
