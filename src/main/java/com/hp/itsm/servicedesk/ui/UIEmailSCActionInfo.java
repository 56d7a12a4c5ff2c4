package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.itsm.common.ui.UIAbstractActionInfo;

/**
 * Base of the actions on the e-mails of a service call (reply, reply to all,
 * forward): they run on the e-mail selected in the e-mail list of the
 * service call's form.
 */
public abstract class UIEmailSCActionInfo extends UIAbstractActionInfo
{
	/** The service calls. */
	protected static final long SERVICECALL = 563019801L;

	/** The e-mails of a service call. */
	private static final long EMAILS = 633318790267038L;

	/** An e-mail. */
	private static final long EMAIL = 633318790267031L;

	protected UIEmailSCActionInfo(long actionID, String name, String actionClassName, String iconName)
	{
		super(actionID, SERVICECALL, name, iconName, actionClassName);
	}

	/**
	 * @return the list of the e-mails of the service call the action was
	 *         started from: the e-mail field of its form, or the list itself;
	 *         null if there is none
	 */
	public IAppEntitySetControl getEmailContainer()
	{
		Object parent = getParamParentControl();
		if (parent instanceof IAppEntitySetControl && ((IAppEntitySetControl) parent).getEntityInfo() != null
				&& ((IAppEntitySetControl) parent).getEntityInfo().getID().longValue() == EMAIL)
			return (IAppEntitySetControl) parent;
		if (parent instanceof IAppDataWindow)
		{
			IAppDataField field = ((IAppDataWindow) parent).getDataField(new AppOID(EMAILS));
			if (field != null)
			{
				if (field.getDelegate() instanceof IAppEntitySetControl)
					return (IAppEntitySetControl) field.getDelegate();
			}
		}
		return null;
	}

	/**
	 * @return whether an e-mail is selected to run the action on
	 */
	public boolean isEnabled()
	{
		return super.isEnabled() && getSelectedEmail() != null;
	}

	/**
	 * @return the e-mail selected in the list, or null
	 */
	public AppOID getSelectedEmail()
	{
		IAppEntitySetControl container = getEmailContainer();
		return container == null ? null : container.getSelectedID();
	}
}
