package com.hp.ifc.ui.util;

import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.util.AppLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.action.Action;

/**
 * An action that, when run, invokes a method of a target object with the
 * given arguments, e.g. the commands of a data form registered on its command
 * bar. The method may be private: it is looked up in the class of the target
 * and its super classes. An error the method throws is shown to the user.
 */
public class MethodInvocationAction extends Action {

	private Object target;

	private String methodName;

	private Class[] parameterTypes;

	private Object[] arguments;

	/**
	 * @param target
	 *            the object whose method without parameters is invoked
	 * @param methodName
	 *            the name of the method
	 */
	public MethodInvocationAction(Object target, String methodName) {
		this(target, methodName, new Class[0], new Object[0]);
	}

	/**
	 * @param target
	 *            the object whose method is invoked
	 * @param methodName
	 *            the name of the method
	 * @param parameterTypes
	 *            the parameter types of the method
	 * @param arguments
	 *            the arguments it is invoked with
	 */
	public MethodInvocationAction(Object target, String methodName, Class[] parameterTypes, Object[] arguments) {
		this.target = target;
		this.methodName = methodName;
		this.parameterTypes = parameterTypes;
		this.arguments = arguments;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		try {
			Method method = null;
			for (Class<?> c = target.getClass(); method == null; c = c.getSuperclass()) {
				try {
					method = c.getDeclaredMethod(methodName, parameterTypes);
				} catch (NoSuchMethodException e) {
					if (c.getSuperclass() == null) {
						throw e;
					}
				}
			}
			method.setAccessible(true);
			method.invoke(target, arguments);
		} catch (InvocationTargetException e) {
			AppMessageBox.showError(e.getCause());
		} catch (Exception e) {
			AppLog.log(methodName, e);
		}
	}
}
