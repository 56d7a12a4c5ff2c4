package com.hp.ifc.rep.views;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppColor;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.marshal.AppAggregateFunctionsEnum;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppMap;
import com.hp.ifc.wf.AppCodes;

/**
 * A chart view: the items grouped by the X axis attribute (and by the
 * series attribute for a bar per series), each group a value of the Y
 * axis: an aggregate function (AppAggregateFunctionsEnum) of the Y
 * attribute, and of a second Y attribute for a second line. The axes scale
 * themselves or have a fixed range; the details view shows the items of a
 * group. The background colour is unset (RGB 983040) until chosen.
 */
public class AppChartViewInfo extends AppAbstractViewInfo
{
	private static final int VERSION = 1;

	private AppOID[] xAxisAttribute;
	private int xAxisFunction;
	private AppOID[] yAttribute;
	private int yFunction = 1;
	private AppOID[] y2Attribute;
	private int y2Function = 1;
	private AppOID[] seriesAttribute;
	private boolean xAxisAutoScale = true;
	private double xAxisMinimum;
	private double xAxisMaximum;
	private boolean yAxisAutoScale = true;
	private double yAxisMinimum;
	private double yAxisMaximum;
	private boolean showEmptyValuesAsZero;
	private AppOID detailsViewID;
	private AppColor backColor = new AppColor(15, 0, 0);

	protected AppChartViewInfo()
	{
	}

	public AppChartViewInfo(AppOID entityID, AppOID id, AppRoleInfo role)
	{
		super(entityID, id, role);
	}

	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
	{
		public Class getViewerClass()
		{
			return viewerClass("com.hp.ifc.ui.AppChartView"); //$NON-NLS-1$
		}
	}

	public int getType()
	{
		return AppViewTypeEnum.CHART;
	}

	public boolean getFieldsEnabled()
	{
		return false;
	}

	/**
	 * @return whether the X axis and Y attributes are chosen.
	 */
	public boolean validate()
	{
		return getEntityInfo() != null && xAxisAttribute != null && yAttribute != null;
	}

	/**
	 * @return the columns of the chart: the Y attribute, the X axis attribute
	 *         and the series attribute if any.
	 */
	public AppAttributeSelection toAttributeSelection()
	{
		AppAttributeSelection selection = new AppAttributeSelection();
		selection.putValue(yAttribute);
		selection.putValue(xAxisAttribute);
		if (seriesAttribute != null)
			selection.putValue(seriesAttribute);
		return selection;
	}

	/**
	 * @return the columns of the second line: the second Y attribute and the
	 *         X axis attribute.
	 */
	public AppAttributeSelection toAttributeSelection2()
	{
		AppAttributeSelection selection = new AppAttributeSelection();
		selection.putValue(y2Attribute);
		selection.putValue(xAxisAttribute);
		return selection;
	}

	/**
	 * @return the groups: the X axis attribute and the series attribute.
	 */
	public AppAttributeSelection getGroupBySelection()
	{
		AppAttributeSelection selection = new AppAttributeSelection();
		selection.putValue(xAxisAttribute);
		if (seriesAttribute != null)
			selection.putValue(seriesAttribute);
		return selection;
	}

	/**
	 * @return the aggregate function of each attribute (its last id) that has one.
	 */
	public AppMap getFunctions()
	{
		AppMap functions = new AppMap();
		if (yAttribute != null)
			functions.setValue(last(yAttribute), Integer.valueOf(yFunction));
		if (y2Attribute != null)
			functions.setValue(last(y2Attribute), Integer.valueOf(y2Function));
		if (xAxisAttribute != null && xAxisFunction > 0)
			functions.setValue(last(xAxisAttribute), Integer.valueOf(xAxisFunction));
		return functions;
	}

	private static AppOID last(AppOID[] path)
	{
		return path[path.length - 1];
	}

	private static AppAttributeInfo attributeInfo(AppOID[] path)
	{
		return (path == null || path.length == 0) ? null : AppObjectModel.getAttributeInfo(last(path));
	}

	/**
	 * @return the captions of the attributes of the chain.
	 */
	private static String text(AppOID[] path)
	{
		if (path == null)
			return ""; //$NON-NLS-1$
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < path.length; i++)
		{
			AppAttributeInfo info = AppObjectModel.getAttributeInfo(path[i]);
			if (i > 0)
				text.append(' ');
			text.append(info == null ? path[i].toString() : info.getText());
		}
		return text.toString();
	}

	public AppOID[] getXaxisAttribute()
	{
		return xAxisAttribute;
	}

	public void setXaxisAttribute(AppOID[] xAxisAttribute)
	{
		this.xAxisAttribute = xAxisAttribute;
	}

	public int getXaxisFunction()
	{
		return xAxisFunction;
	}

	/**
	 * @return whether the X axis shows references (shown as the text of the items).
	 */
	public boolean isXaxisEntityRef()
	{
		AppAttributeInfo info = attributeInfo(xAxisAttribute);
		return info != null && info.getSystemType() == 372965377L;
	}

	/**
	 * @return whether the X axis shows ordered codes (in their order).
	 */
	public boolean isXaxisAttributeOrdered()
	{
		AppAttributeInfo info = attributeInfo(xAxisAttribute);
		return info != null && AppCodes.isOrderedCode(info);
	}

	public AppOID[] getSeriesAttribute()
	{
		return seriesAttribute;
	}

	public boolean isSeriesEntityRef()
	{
		AppAttributeInfo info = attributeInfo(seriesAttribute);
		return info != null && info.getSystemType() == 372965377L;
	}

	public boolean isSeriesAttributeOrdered()
	{
		AppAttributeInfo info = attributeInfo(seriesAttribute);
		return info != null && AppCodes.isOrderedCode(info);
	}

	public AppAttributeInfo getYAttributeInfo()
	{
		return attributeInfo(yAttribute);
	}

	/**
	 * Sets the Y attribute and its aggregate function (AppAggregateFunctionsEnum).
	 */
	public void setYAttribute(AppOID[] yAttribute, int yFunction)
	{
		this.yAttribute = yAttribute;
		this.yFunction = yFunction;
	}

	public AppOID[] getY2Attribute()
	{
		return y2Attribute;
	}

	public AppAttributeInfo getY2AttributeInfo()
	{
		return attributeInfo(y2Attribute);
	}

	/**
	 * @return the caption of the X axis.
	 */
	public String getXstring()
	{
		return text(xAxisAttribute);
	}

	/**
	 * @return the caption of the Y axis: the function and the attribute.
	 */
	public String getYstring()
	{
		return (yAttribute == null) ? "" : AppAggregateFunctionsEnum.toString(yFunction) + " " + text(yAttribute); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getY2string()
	{
		return (y2Attribute == null) ? "" : AppAggregateFunctionsEnum.toString(y2Function) + " " + text(y2Attribute); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getSerieString()
	{
		return text(seriesAttribute);
	}

	public boolean getXaxisAutoScale()
	{
		return xAxisAutoScale;
	}

	public double getXaxisMinimum()
	{
		return xAxisMinimum;
	}

	public double getXaxisMaximum()
	{
		return xAxisMaximum;
	}

	public boolean getYaxisAutoScale()
	{
		return yAxisAutoScale;
	}

	public double getYaxisMinimum()
	{
		return yAxisMinimum;
	}

	public double getYaxisMaximum()
	{
		return yAxisMaximum;
	}

	public boolean getShowEmptyValuesAsZero()
	{
		return showEmptyValuesAsZero;
	}

	public AppOID getDetailsViewID()
	{
		return detailsViewID;
	}

	public AppColor getBackColor()
	{
		return backColor;
	}

	public void setBackColor(AppColor backColor)
	{
		this.backColor = backColor;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		xAxisAttribute = (AppOID[]) AppStreamer.readValue(stream);
		xAxisFunction = stream.readInt();
		yAttribute = (AppOID[]) AppStreamer.readValue(stream);
		yFunction = stream.readInt();
		y2Attribute = (AppOID[]) AppStreamer.readValue(stream);
		y2Function = stream.readInt();
		seriesAttribute = (AppOID[]) AppStreamer.readValue(stream);
		xAxisAutoScale = stream.readBoolean();
		xAxisMinimum = stream.readDouble();
		xAxisMaximum = stream.readDouble();
		yAxisAutoScale = stream.readBoolean();
		yAxisMinimum = stream.readDouble();
		yAxisMaximum = stream.readDouble();
		showEmptyValuesAsZero = stream.readBoolean();
		detailsViewID = AppStreamer.readOID(stream);
		backColor = (AppColor) AppStreamer.readValue(stream);
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeValue(stream, xAxisAttribute);
		stream.writeInt(xAxisFunction);
		AppStreamer.writeValue(stream, yAttribute);
		stream.writeInt(yFunction);
		AppStreamer.writeValue(stream, y2Attribute);
		stream.writeInt(y2Function);
		AppStreamer.writeValue(stream, seriesAttribute);
		stream.writeBoolean(xAxisAutoScale);
		stream.writeDouble(xAxisMinimum);
		stream.writeDouble(xAxisMaximum);
		stream.writeBoolean(yAxisAutoScale);
		stream.writeDouble(yAxisMinimum);
		stream.writeDouble(yAxisMaximum);
		stream.writeBoolean(showEmptyValuesAsZero);
		AppStreamer.writeOID(stream, detailsViewID);
		AppStreamer.writeValue(stream, backColor);
	}
}
