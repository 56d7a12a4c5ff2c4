package com.hp.ifc.rep.views;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppFont;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;

/**
 * A card view: one card per item showing its fields one per row; the
 * width of the cards (in twips, 120 a character), their least number of
 * rows, whether empty fields are shown, the fonts of the card headers and
 * rows, and whether users may add, edit
 * and delete items in it.
 */
public class AppCardViewInfo extends AppAbstractViewInfo
{
	private static final int VERSION = 1;

	private boolean allowAddNew = true;
	private boolean allowEdit = true;
	private boolean allowDelete = true;
	private int cardWidth = 42 * 120;
	private int minRowsInCardView = 3;
	private boolean showEmptyFields = true;

	protected AppCardViewInfo()
	{
	}

	public AppCardViewInfo(AppOID entityID, AppOID id, AppRoleInfo role)
	{
		super(entityID, id, role);
	}

	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
	{
		public Class getViewerClass()
		{
			return viewerClass("com.hp.ifc.ui.AppCardView"); //$NON-NLS-1$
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
		return AppViewTypeEnum.CARD;
	}

	/**
	 * @return table and card: the kinds a card view can be copied to.
	 */
	public int[] getTargetViewTypes()
	{
		return new int[] { AppViewTypeEnum.TABLE, AppViewTypeEnum.CARD };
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

	public int getCardWidth()
	{
		return cardWidth;
	}

	public void setCardWidth(int cardWidth)
	{
		this.cardWidth = cardWidth;
	}

	public int getMinRowsInCardView()
	{
		return minRowsInCardView;
	}

	public void setMinRowsInCardView(int minRowsInCardView)
	{
		this.minRowsInCardView = minRowsInCardView;
	}

	public boolean getShowEmptyFields()
	{
		return showEmptyFields;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		allowAddNew = stream.readBoolean();
		allowEdit = stream.readBoolean();
		allowDelete = stream.readBoolean();
		cardWidth = stream.readInt();
		minRowsInCardView = stream.readInt();
		showEmptyFields = stream.readBoolean();
		setHeaderFont((AppFont) AppStreamer.readValue(stream));
		setRowFont((AppFont) AppStreamer.readValue(stream));
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		stream.writeBoolean(allowAddNew);
		stream.writeBoolean(allowEdit);
		stream.writeBoolean(allowDelete);
		stream.writeInt(cardWidth);
		stream.writeInt(minRowsInCardView);
		stream.writeBoolean(showEmptyFields);
		AppStreamer.writeValue(stream, getHeaderFont());
		AppStreamer.writeValue(stream, getRowFont());
	}
}
