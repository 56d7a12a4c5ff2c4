/*
 * Stands in for the dispatcher of the Service Desk application server, which is not part of
 * this source: it calls the server class methods a client names (AppBusinessManager,
 * AppServerSession, AppSrvRepository, AppQueryManager, the time zone classes).
 */
package com.hp.ifc.bus;

import com.hp.ifc.bus.ps.IAppSrvDispatch;
import com.hp.ifc.rep.AppException;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

/**
 * Calls a method by class and method name, choosing the public method whose
 * parameters take the arguments. An instance method runs on the one
 * instance this dispatcher keeps of its class.
 */
public class AppSrvDispatch implements IAppSrvDispatch
{
	private static final Hashtable instances = new Hashtable(); // Class -> instance

	public AppSrvDispatch()
	{
	}

	public Object invoke(String className, String methodName, Object[] args)
	{
		return call(className, methodName, args, false);
	}

	public Object invokeStatic(String className, String methodName, Object[] args)
	{
		return call(className, methodName, args, true);
	}

	private static Object call(String className, String methodName, Object[] args, boolean onlyStatic)
	{
		if (args == null)
			args = new Object[0];
		try
		{
			Class target = Class.forName(className);
			Method method = find(target, methodName, args, onlyStatic);
			Object instance = null;
			if (!Modifier.isStatic(method.getModifiers()))
			{
				synchronized (instances)
				{
					instance = instances.get(target);
					if (instance == null)
					{
						instance = target.getConstructor().newInstance();
						instances.put(target, instance);
					}
				}
			}
			return method.invoke(instance, args);
		}
		catch (InvocationTargetException e)
		{
			if (e.getTargetException() instanceof RuntimeException)
				throw (RuntimeException) e.getTargetException();
			if (e.getTargetException() instanceof Error)
				throw (Error) e.getTargetException();
			throw new AppException(e.getTargetException().toString());
		}
		catch (ReflectiveOperationException e)
		{
			throw new AppException("Cannot call " + className + "." + methodName + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private static Method find(Class target, String methodName, Object[] args, boolean onlyStatic) throws NoSuchMethodException
	{
		Method[] methods = target.getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			if (methods[i].getName().equals(methodName) && (!onlyStatic || Modifier.isStatic(methods[i].getModifiers()))
					&& takes(methods[i].getParameterTypes(), args))
				return methods[i];
		}
		throw new NoSuchMethodException(target.getName() + "." + methodName + " for " + args.length + " arguments"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static boolean takes(Class[] types, Object[] args)
	{
		if (types.length != args.length)
			return false;
		for (int i = 0; i < types.length; i++)
		{
			if (args[i] == null ? types[i].isPrimitive() : !boxed(types[i]).isInstance(args[i]))
				return false;
		}
		return true;
	}

	/**
	 * @return the class of the values of the type (Integer for int ...)
	 */
	private static Class boxed(Class type)
	{
		return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
	}
}
