package com.hp.sd.eclipse.actions.support;

import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.util.AppLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.action.Action;

/**
 * An action that, when run, invokes a method without parameters of a target
 * object, e.g. the command methods of a view. The method may be private: it is
 * looked up in the class of the target and its super classes. An error the
 * method throws is shown to the user.
 */
public class MethodInvocationAction extends Action {

	private Object target;

	private String methodName;

	/**
	 * @param target
	 *            the object whose method is invoked
	 * @param methodName
	 *            the name of the method
	 */
	public MethodInvocationAction(Object target, String methodName) {
		this.target = target;
		this.methodName = methodName;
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
					method = c.getDeclaredMethod(methodName);
				} catch (NoSuchMethodException e) {
					if (c.getSuperclass() == null) {
						throw e;
					}
				}
			}
			method.setAccessible(true);
			method.invoke(target);
		} catch (InvocationTargetException e) {
			AppMessageBox.showError(e.getCause());
		} catch (Exception e) {
			AppLog.log(methodName, e);
		}
	}
}
