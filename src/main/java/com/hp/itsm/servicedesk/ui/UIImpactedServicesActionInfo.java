package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppActionsCommand;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.IAppEntity;
import com.hp.itsm.common.ui.UIAbstractActionInfo;
import com.hp.itsm.impact.cl.WFImpactedService;

import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Action that shows the services an outage of a service impacts: the service
 * and the services it underpins, directly or through others
 * (UIImpactedServices).
 */
public class UIImpactedServicesActionInfo extends UIAbstractActionInfo
{
	/** The columns of the impacted services, in the order of UIImpactedServices. */
	private static final String[] COLUMNS = { "Level", "Steps", "Service", "Service level agreement", "Service level", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"Support hours", "Deadline", "Receiving organization", "ServiceID", "SlaID", "ServiceLevelID", "SupportHoursID", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"ReceivingOrganizationID" }; //$NON-NLS-1$

	public UIImpactedServicesActionInfo()
	{
		this(281484573081617L, 281478419251378L, "Impacted services"); //$NON-NLS-1$
	}

	protected UIImpactedServicesActionInfo(long actionID, long entityID, String name)
	{
		super(actionID, entityID, name, "Service", Command.class.getName()); //$NON-NLS-1$
	}

	/**
	 * @return the services the outage of the item impacts directly: the
	 *         service itself
	 */
	protected AppOID[] getServices(IAppEntity item)
	{
		return new AppOID[] { item.getID() };
	}

	/**
	 * @return one record for each impacted service of the trees, in tree
	 *         order, with the columns of UIImpactedServices
	 */
	static AppRecordset getRecordset(WFImpactedService[] trees)
	{
		AppRecordset rs = new AppRecordset();
		AppField[] fields = new AppField[COLUMNS.length];
		for (int i = 0; i < fields.length; i++)
		{
			fields[i] = AppFieldFactory.getInstance().createField(7, COLUMNS[i], 500);
			fields[i].setNullable(true);
		}
		rs.setFields(fields);
		rs.open();
		Vector services = new Vector();
		for (int i = 0; i < trees.length; i++)
			addServices(services, trees[i]);
		for (int i = 0; i < services.size(); i++)
		{
			WFImpactedService service = (WFImpactedService) services.elementAt(i);
			rs.addNew();
			fields[0].setValue(String.valueOf(service.getSteps() + 1));
			fields[1].setValue(String.valueOf(service.getSteps()));
			fields[2].setValue(service.getName());
			fields[8].setValue(service.getServiceID().toString());
		}
		return rs;
	}

	private static void addServices(Vector services, WFImpactedService service)
	{
		services.addElement(service);
		Object[] children = service.getChildServices();
		for (int i = 0; i < children.length; i++)
			addServices(services, (WFImpactedService) children[i]);
	}

	/**
	 * Shows the impacted services of the item.
	 */
	public static class Command extends AppActionsCommand
	{
		public void execute(IAppActionInfo actionInfo)
		{
			IAppEntity item = actionInfo.getParamEntity();
			AppOID[] services = ((UIImpactedServicesActionInfo) actionInfo).getServices(item);
			WFImpactedService[] trees = WFImpactedService.getImpactedServices(item.getSession(), services);
			Shell shell = getShell(actionInfo);
			new UIImpactedServices(shell != null ? shell : Display.getCurrent().getActiveShell(), getRecordset(trees), trees).open();
		}
	}
}
