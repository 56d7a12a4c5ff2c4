package com.hp.ifc.rep.views;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppColor;
import com.hp.ifc.types.AppFont;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;

/**
 * A table view: one row per item, one column per field, with the group-by
 * box, grid lines, fonts and odd/even row colours of the table, and whether
 * users may add, edit and delete items in it. A table of the self-service
 * pages is a table view of type 9.
 */
public class AppTableViewInfo extends AppAbstractViewInfo
{
	private static final int VERSION = 1;

	private int type = AppViewTypeEnum.TABLE;
	private boolean allowAddNew = true;
	private boolean allowEdit = true;
	private boolean allowDelete = true;
	private boolean showGroupByBox = true;
	private boolean columnAutoResize;
	private int defaultGroupMode;
	private short gridLines = 1;
	private boolean useOddEvenColor;
	private AppColor oddRowColor = new AppColor(255, 255, 255);
	private AppColor evenRowColor = new AppColor(225, 225, 225);

	{
		setRowFont(newRowFont());
	}

	protected AppTableViewInfo()
	{
	}

	/**
	 * @return the row font of a new view: Tahoma, 8 points
	 */
	private static AppFont newRowFont()
	{
		AppFont font = new AppFont();
		font.setName("Tahoma"); //$NON-NLS-1$
		font.setSize(8);
		return font;
	}

	public AppTableViewInfo(AppOID entityID, AppOID id, AppRoleInfo role)
	{
		super(entityID, id, role);
	}

	/**
	 * A table view of type 9, for the self-service pages.
	 */
	AppTableViewInfo(AppOID entityID, AppOID id, AppRoleInfo role, int type)
	{
		super(entityID, id, role);
		this.type = type;
	}

	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
	{
		public Class getViewerClass()
		{
			return viewerClass("com.hp.ifc.ui.AppTableView"); //$NON-NLS-1$
		}

		public boolean getNavigation()
		{
			return true;
		}

		public boolean getBase()
		{
			return true;
		}
	}

	public int getType()
	{
		return type;
	}

	/**
	 * @return table and card: the kinds a table view can be copied to.
	 */
	public int[] getTargetViewTypes()
	{
		return new int[] { AppViewTypeEnum.TABLE, AppViewTypeEnum.CARD };
	}

	/**
	 * @return a copy of the view for another entity (a code or detail entity
	 *         showing the view of the entity it inherits from); the entity is
	 *         its id too, as for the default views.
	 */
	public AppTableViewInfo clone(AppEntityInfo entity) throws CloneNotSupportedException
	{
		AppTableViewInfo copy = (AppTableViewInfo) clone();
		copy.setEntityID(entity.getID());
		copy.setID(entity.getID());
		return copy;
	}

	public boolean getAllowAddNew()
	{
		return allowAddNew;
	}

	public void setAllowAddNew(boolean allowAddNew)
	{
		this.allowAddNew = allowAddNew;
	}

	public boolean getAllowEdit()
	{
		return allowEdit;
	}

	public void setAllowEdit(boolean allowEdit)
	{
		this.allowEdit = allowEdit;
	}

	public boolean getAllowDelete()
	{
		return allowDelete;
	}

	public void setAllowDelete(boolean allowDelete)
	{
		this.allowDelete = allowDelete;
	}

	public boolean getShowGroupByBox()
	{
		return showGroupByBox;
	}

	public void setShowGroupByBox(boolean showGroupByBox)
	{
		this.showGroupByBox = showGroupByBox;
	}

	public boolean getColumnAutoResize()
	{
		return columnAutoResize;
	}

	public void setColumnAutoResize(boolean columnAutoResize)
	{
		this.columnAutoResize = columnAutoResize;
	}

	/**
	 * @return how the groups are shown first (the index of the choice: 0
	 *         collapsed, 1 expanded).
	 */
	public int getDefaultGroupMode()
	{
		return defaultGroupMode;
	}

	public void setDefaultGroupMode(int defaultGroupMode)
	{
		this.defaultGroupMode = defaultGroupMode;
	}

	public short getGridLines()
	{
		return gridLines;
	}

	public void setGridLines(short gridLines)
	{
		this.gridLines = gridLines;
	}

	public boolean getUseOddEvenColor()
	{
		return useOddEvenColor;
	}

	public void setUseOddEvenColor(boolean useOddEvenColor)
	{
		this.useOddEvenColor = useOddEvenColor;
	}

	public AppColor getOddRowColor()
	{
		return oddRowColor;
	}

	public void setOddRowColor(AppColor oddRowColor)
	{
		this.oddRowColor = oddRowColor;
	}

	public AppColor getEvenRowColor()
	{
		return evenRowColor;
	}

	public void setEvenRowColor(AppColor evenRowColor)
	{
		this.evenRowColor = evenRowColor;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		type = stream.readInt();
		allowAddNew = stream.readBoolean();
		allowEdit = stream.readBoolean();
		allowDelete = stream.readBoolean();
		showGroupByBox = stream.readBoolean();
		columnAutoResize = stream.readBoolean();
		defaultGroupMode = stream.readInt();
		gridLines = (short) stream.readInt();
		useOddEvenColor = stream.readBoolean();
		oddRowColor = (AppColor) AppStreamer.readValue(stream);
		evenRowColor = (AppColor) AppStreamer.readValue(stream);
		setHeaderFont((AppFont) AppStreamer.readValue(stream));
		setRowFont((AppFont) AppStreamer.readValue(stream));
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		stream.writeInt(type);
		stream.writeBoolean(allowAddNew);
		stream.writeBoolean(allowEdit);
		stream.writeBoolean(allowDelete);
		stream.writeBoolean(showGroupByBox);
		stream.writeBoolean(columnAutoResize);
		stream.writeInt(defaultGroupMode);
		stream.writeInt(gridLines);
		stream.writeBoolean(useOddEvenColor);
		AppStreamer.writeValue(stream, oddRowColor);
		AppStreamer.writeValue(stream, evenRowColor);
		AppStreamer.writeValue(stream, getHeaderFont());
		AppStreamer.writeValue(stream, getRowFont());
	}
}
