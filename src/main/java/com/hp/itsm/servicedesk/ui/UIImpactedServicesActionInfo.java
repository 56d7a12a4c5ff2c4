package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppActionsCommand;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;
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

	/** Service level agreement: its entity, name, service, service level, expiry date (its deadline), receiving organization. */
	private static final long SLA = 281478453133419L, NAME = 281478432555121L, SERVICE = 101910L, SERVICE_LEVEL = 281478453133424L,
			EXPIRES = 281478432555127L, RECEIVER = 101913L;

	/** The name and support hours of a service level, the name of an organization. */
	private static final long SERVICE_LEVEL_NAME = 100142L, SUPPORT_HOURS = 101912L, ORGANIZATION_NAME = 735969287L;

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
	 * @return one record for each service level agreement of each impacted
	 *         service of the trees (one for a service without any), in tree
	 *         order, with the columns of UIImpactedServices
	 */
	static AppRecordset getRecordset(AppSession session, WFImpactedService[] trees)
	{
		AppAttributeSelection level = new AppAttributeSelection(21L);
		level.putValue(SERVICE_LEVEL_NAME);
		level.putValue(SUPPORT_HOURS);
		AppAttributeSelection receiver = new AppAttributeSelection(21L);
		receiver.putValue(ORGANIZATION_NAME);
		AppAttributeSelection agreement = new AppAttributeSelection(NAME);
		agreement.putValue(SERVICE_LEVEL, level);
		agreement.putValue(EXPIRES);
		agreement.putValue(RECEIVER, receiver);
		agreement.putValue(21L);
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
			AppRecordset slas = session.getEntityHome(SLA).load(agreement, new AppWhere(SERVICE, service.getServiceID()));
			int count = slas == null ? 0 : slas.getRecordCount();
			if (count > 0)
				slas.moveFirst();
			for (int j = 0; j == 0 || j < count; j++)
			{
				rs.addNew();
				fields[0].setValue(String.valueOf(service.getSteps() + 1));
				fields[1].setValue(String.valueOf(service.getSteps()));
				fields[2].setValue(service.getName());
				fields[8].setValue(service.getServiceID().toString());
				if (j < count)
				{
					fields[3].setValue(slas.getString(0));
					fields[4].setValue(slas.getString(2));
					fields[5].setValue(slas.getString(3));
					fields[6].setValue(AppObjectModel.getAttributeInfo(EXPIRES).format(session, slas.getField(4).getValue()));
					fields[7].setValue(slas.getString(6));
					fields[9].setValue(id(slas, 7));
					fields[10].setValue(id(slas, 1));
					fields[11].setValue(id(slas, 1));
					fields[12].setValue(id(slas, 5));
					slas.moveNext();
				}
			}
		}
		return rs;
	}

	/** @return the id a field of the recordset holds, as UIImpactedServices opens it */
	private static String id(AppRecordset rs, int field)
	{
		return rs.getField(field).getValue() == null ? null : String.valueOf(rs.getField(field).getLong());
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
			new UIImpactedServices(shell != null ? shell : Display.getCurrent().getActiveShell(), getRecordset(item.getSession(), trees), trees).open();
		}
	}
}
