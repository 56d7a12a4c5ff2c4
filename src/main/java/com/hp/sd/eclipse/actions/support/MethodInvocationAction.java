package com.hp.sd.eclipse.actions.support;

/**
 * An action that, when run, invokes a method without parameters of a target
 * object, e.g. the command methods of a view: the framework's action of the
 * same name, under the name the console's views use.
 */
public class MethodInvocationAction extends com.hp.ifc.ui.util.MethodInvocationAction {

	/**
	 * @param target
	 *            the object whose method is invoked
	 * @param methodName
	 *            the name of the method
	 */
	public MethodInvocationAction(Object target, String methodName) {
		super(target, methodName);
	}
}
