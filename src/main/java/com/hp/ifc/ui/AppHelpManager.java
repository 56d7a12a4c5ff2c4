package com.hp.ifc.ui;

import java.util.Hashtable;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the online help. Forms and fields carry numeric help ids: the help
 * context id of a form (F1) comes from its help topic (getContextID, for
 * instance "IDH_FRM_" + entity name); the what's-this id of a field
 * (Shift+F1) is the help id of its attribute. The key pressed is told first
 * (processHelpKey), then the help is shown for the form or control.
 */
public final class AppHelpManager
{
	/** True to show the help id instead of the help (start option /SHOWHELPID). */
	public static boolean showDebugInfo = false;

	/** Help topic (String) by help context id (Integer), and back. */
	private static final Hashtable topics = new Hashtable();
	private static final Hashtable ids = new Hashtable();

	private static int helpKey = SWT.F1;

	private AppHelpManager()
	{
	}

	/**
	 * Tells the help key pressed: SWT.F1 for the help of the form,
	 * SWT.SHIFT | SWT.F1 for the help of the control (what's this).
	 */
	public static void processHelpKey(int key)
	{
		helpKey = key;
	}

	/**
	 * @return the help context id of the help topic
	 */
	public static synchronized int getContextID(String topic)
	{
		Integer id = (Integer) ids.get(topic);
		if (id == null)
		{
			id = Integer.valueOf(ids.size() + 1);
			ids.put(topic, id);
			topics.put(id, topic);
		}
		return id.intValue();
	}

	/**
	 * Shows the help of the help context id.
	 *
	 * @param owner the object that asks for help
	 */
	public static void showContextHelp(Object owner, int contextID)
	{
		String topic = (String) topics.get(Integer.valueOf(contextID));
		display(topic != null ? topic : String.valueOf(contextID));
	}

	/**
	 * Shows the help of the form: after Shift+F1 the help of its focus
	 * control (what's this), else the help of its help context id.
	 */
	public static void showHelp(AppAbstractForm form)
	{
		Control focus = form.getShell() == null ? null : form.getShell().getDisplay().getFocusControl();
		if (helpKey == (SWT.SHIFT | SWT.F1) && focus != null && form.getWhatsThisHelpID(focus) >= 0)
			display(String.valueOf(form.getWhatsThisHelpID(focus)));
		else
			showContextHelp(form, form.getHelpContextID());
	}

	/**
	 * Shows the help of the control: after Shift+F1 its what's-this help
	 * as set on its form, else the help of its form.
	 */
	public static void showHelp(Control control)
	{
		AppAbstractForm form = (AppAbstractForm) control.getShell().getData(AppAbstractForm.FORM_CURRENT);
		if (form == null)
			display(null);
		else if (helpKey == (SWT.SHIFT | SWT.F1) && form.getWhatsThisHelpID(control) >= 0)
			display(String.valueOf(form.getWhatsThisHelpID(control)));
		else
			showContextHelp(form, form.getHelpContextID());
	}

	/**
	 * Opens the help on the topic (the help contents for null), or shows
	 * the topic when showDebugInfo is set.
	 */
	private static void display(String topic)
	{
		if (showDebugInfo)
		{
			MessageDialog.openInformation(null, "Help", "Help ID: " + topic); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		if (!PlatformUI.isWorkbenchRunning())
			return;
		if (topic == null)
			PlatformUI.getWorkbench().getHelpSystem().displayHelp();
		else
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(topic);
	}
}
