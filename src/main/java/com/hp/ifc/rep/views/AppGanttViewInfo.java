package com.hp.ifc.rep.views;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.marshal.AppAttributeSelection;

/**
 * A Gantt view: the items as bars from their start date to their end date
 * (two date fields) beside the table of their fields.
 */
public class AppGanttViewInfo extends AppAbstractViewInfo
{
	private static final int VERSION = 1;

	private AppFieldInfo startDate;
	private AppFieldInfo endDate;

	protected AppGanttViewInfo()
	{
	}

	public AppGanttViewInfo(AppOID entityID, AppOID id, AppRoleInfo role)
	{
		super(entityID, id, role);
	}

	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
	{
		public Class getViewerClass()
		{
			return viewerClass("com.hp.ifc.ui.AppProjectView"); //$NON-NLS-1$
		}
	}

	public int getType()
	{
		return AppViewTypeEnum.GANTT;
	}

	/**
	 * @return whether the fields and both dates are chosen.
	 */
	public boolean validate()
	{
		return super.validate() && startDate != null && endDate != null;
	}

	/**
	 * @return the attributes of the fields and of both dates.
	 */
	public AppAttributeSelection toAttributeSelection()
	{
		AppAttributeSelection selection = super.toAttributeSelection();
		if (startDate != null)
			selection.putValueIfNotExists(startDate.getAttribute());
		if (endDate != null)
			selection.putValueIfNotExists(endDate.getAttribute());
		return selection;
	}

	public AppFieldInfo getStartDate()
	{
		return startDate;
	}

	public void setStartDate(AppFieldInfo startDate)
	{
		this.startDate = startDate;
	}

	public AppFieldInfo getEndDate()
	{
		return endDate;
	}

	public void setEndDate(AppFieldInfo endDate)
	{
		this.endDate = endDate;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		startDate = (AppFieldInfo) AppStreamer.readValue(stream);
		endDate = (AppFieldInfo) AppStreamer.readValue(stream);
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeValue(stream, startDate);
		AppStreamer.writeValue(stream, endDate);
	}
}
