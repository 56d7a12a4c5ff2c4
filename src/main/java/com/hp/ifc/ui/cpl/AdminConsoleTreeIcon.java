package com.hp.ifc.ui.cpl;

import com.hp.ifc.ui.AppUIManager;

import java.util.Hashtable;

import org.eclipse.swt.graphics.Image;

/**
 * The icons of the labels of the administration trees: the branch nodes
 * (a label without an entity) take the icon of their label.
 */
public class AdminConsoleTreeIcon
{
	/**
	 * Label id (Long) to icon name.
	 */
	private static final Hashtable ICONS = new Hashtable();

	static
	{
		put(281482637017105L, "ConfigurationItem"); //$NON-NLS-1$
		put(281478631063553L, "ConsoleConfiguration"); //$NON-NLS-1$
		put(2671706115L, "Data"); //$NON-NLS-1$
		put(2720268301L, "Data"); //$NON-NLS-1$
		put(2720071686L, "OpenView"); //$NON-NLS-1$
		put(2874540038L, "Form"); //$NON-NLS-1$
		put(4025024521L, "Rule"); //$NON-NLS-1$
		put(281481308405948L, "UIRule"); //$NON-NLS-1$
		put(281478832259074L, "ClientSettings"); //$NON-NLS-1$
		put(281479426868606L, "Account"); //$NON-NLS-1$
		put(281480777629712L, "Data"); //$NON-NLS-1$
		put(1083310084L, "Data"); //$NON-NLS-1$
		put(281484053250781L, "Data"); //$NON-NLS-1$
		put(633318814646814L, "Code"); //$NON-NLS-1$
		put(1000073L, "Code"); //$NON-NLS-1$
		put(244514824L, "Code"); //$NON-NLS-1$
		put(281478485114974L, "Code"); //$NON-NLS-1$
		put(281483904942814L, "Checklist"); //$NON-NLS-1$
		put(4490985475L, "Data"); //$NON-NLS-1$
		put(81705L, "Form"); //$NON-NLS-1$
		put(281478832259073L, "Data"); //$NON-NLS-1$
		put(281478465716318L, "General"); //$NON-NLS-1$
		put(102160L, "Data"); //$NON-NLS-1$
		put(1000052L, "OpenView"); //$NON-NLS-1$
		put(281479176585217L, "Data"); //$NON-NLS-1$
		put(281479176585220L, "Search"); //$NON-NLS-1$
		put(281479174160385L, "AnalyzedData"); //$NON-NLS-1$
		put(639827970L, "ClientSettings"); //$NON-NLS-1$
		put(596181004L, "AnalyzedData"); //$NON-NLS-1$
		put(3983933465L, "AnalyzedData"); //$NON-NLS-1$
		put(281479174160387L, "RequiredField"); //$NON-NLS-1$
		put(555679767L, "RequiredField"); //$NON-NLS-1$
		put(633318749110350L, "AnalyzedData"); //$NON-NLS-1$
		put(633318749110353L, "AnalyzedData"); //$NON-NLS-1$
		put(281478832259075L, "General"); //$NON-NLS-1$
		put(281481384558595L, "Form"); //$NON-NLS-1$
		put(281481370468353L, "OpenView"); //$NON-NLS-1$
		put(281481384558596L, "OpenView"); //$NON-NLS-1$
		put(281483750408197L, "PasswordConfiguration"); //$NON-NLS-1$
	}

	private static void put(long labelId, String iconName)
	{
		ICONS.put(new Long(labelId), iconName);
	}

	/**
	 * @param labelId label id
	 * @return the small icon of the label
	 */
	public static Image getIconForLabel(long labelId)
	{
		return getIconForLabel(labelId, 16);
	}

	/**
	 * @param labelId label id
	 * @param size 16 or 32 pixels
	 * @return the icon of the label, null if the label has none
	 */
	public static Image getIconForLabel(long labelId, int size)
	{
		String name = (String) ICONS.get(new Long(labelId));
		return (name == null) ? null : AppUIManager.getImageProvider().getImage(name, size);
	}
}
