package com.hp.ifc.rep.views;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.marshal.AppAttributeSelection;

/**
 * An explorer view: a navigation part (a view, or a list or tree of the
 * items the navigation attribute refers to) beside a base view showing the
 * items of the chosen navigation item, and leafs showing more item sets.
 * Its own fields are those of the base view.
 */
public class AppExplorerViewInfo extends AppAbstractViewInfo
{
	private static final int VERSION = 1;

	private AppOID[] navigationAttribute;
	private AppOID navigationViewID;
	private AppOID baseViewID;
	private boolean tree;
	private AppExplorerViewLeaf[] leafs;

	protected AppExplorerViewInfo()
	{
	}

	public AppExplorerViewInfo(AppOID entityID, AppOID id, AppRoleInfo role)
	{
		super(entityID, id, role);
	}

	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
	{
		public Class getViewerClass()
		{
			return viewerClass("com.hp.ifc.ui.AppExplorerView"); //$NON-NLS-1$
		}
	}

	public int getType()
	{
		return AppViewTypeEnum.EXPLORER;
	}

	public boolean getFieldsEnabled()
	{
		return false;
	}

	/**
	 * @return whether the base view and the navigation attribute are chosen.
	 */
	public boolean validate()
	{
		return getEntityInfo() != null && baseViewID != null && navigationAttribute != null && navigationAttribute.length > 0;
	}

	/**
	 * @return the attributes of the base view.
	 */
	public AppAttributeSelection toAttributeSelection()
	{
		IAppViewInfo base = AppViews.getView(baseViewID);
		return (base == null) ? super.toAttributeSelection() : base.toAttributeSelection();
	}

	public AppOID[] getNavigationAttribute()
	{
		return navigationAttribute;
	}

	public void setNavigationAttribute(AppOID[] navigationAttribute)
	{
		this.navigationAttribute = navigationAttribute;
	}

	/**
	 * @return the attribute at the end of the navigation attribute chain.
	 */
	public AppAttributeInfo getNavigationAttributeInfo()
	{
		return (navigationAttribute == null || navigationAttribute.length == 0) ? null : AppObjectModel.getAttributeInfo(navigationAttribute[navigationAttribute.length - 1]);
	}

	/**
	 * @return the entity of the navigation items: the entity the navigation
	 *         attribute refers to, else the entity of the navigation view,
	 *         else the entity of the view.
	 */
	public AppEntityInfo getNavigationEntityInfo()
	{
		AppAttributeInfo attribute = getNavigationAttributeInfo();
		if (attribute != null && attribute.getEntityToInfo() != null)
			return attribute.getEntityToInfo();
		IAppViewInfo navigation = AppViews.getView(navigationViewID);
		return (navigation == null) ? getEntityInfo() : navigation.getEntityInfo();
	}

	public AppOID getNavigationViewID()
	{
		return navigationViewID;
	}

	public void setNavigationView(AppOID navigationViewID)
	{
		this.navigationViewID = navigationViewID;
	}

	public AppOID getBaseViewID()
	{
		return baseViewID;
	}

	public void setBaseViewInfo(AppOID baseViewID)
	{
		this.baseViewID = baseViewID;
	}

	/**
	 * @return whether the navigation items are shown as a tree.
	 */
	public boolean isTree()
	{
		return tree;
	}

	public void setTree(boolean tree)
	{
		this.tree = tree;
	}

	public AppExplorerViewLeaf[] getLeafs()
	{
		return leafs;
	}

	public void setLeafs(AppExplorerViewLeaf[] leafs)
	{
		this.leafs = leafs;
	}

	public Object clone() throws CloneNotSupportedException
	{
		AppExplorerViewInfo copy = (AppExplorerViewInfo) super.clone();
		copy.leafs = (AppExplorerViewLeaf[]) copyValue(leafs);
		return copy;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		navigationAttribute = (AppOID[]) AppStreamer.readValue(stream);
		navigationViewID = AppStreamer.readOID(stream);
		baseViewID = AppStreamer.readOID(stream);
		tree = stream.readBoolean();
		leafs = (AppExplorerViewLeaf[]) AppStreamer.readValue(stream);
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeValue(stream, navigationAttribute);
		AppStreamer.writeOID(stream, navigationViewID);
		AppStreamer.writeOID(stream, baseViewID);
		stream.writeBoolean(tree);
		AppStreamer.writeValue(stream, leafs);
	}
}
