package com.hp.ifc.bus.ps;

/**
 * Calls a method of a server class by name.
 */
public interface IAppSrvDispatch
{
	/**
	 * Calls the method on the instance the server keeps of the class.
	 */
	Object invoke(String className, String methodName, Object[] args);

	/**
	 * Calls the static method of the class.
	 */
	Object invokeStatic(String className, String methodName, Object[] args);
}
