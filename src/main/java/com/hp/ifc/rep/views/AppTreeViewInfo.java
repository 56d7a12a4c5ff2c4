package com.hp.ifc.rep.views;

import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;

/**
 * A tree view: the items under their parent items (the parent attribute of
 * the entity); whether the top node is shown, whether the tree opens
 * expanded and whether the children are sorted.
 */
public class AppTreeViewInfo extends AppAbstractViewInfo
{
	private static final int VERSION = 1;

	private boolean includeTopNode;
	private boolean expandTree;
	private boolean autoSort = true;

	protected AppTreeViewInfo()
	{
	}

	public AppTreeViewInfo(AppOID entityID, AppOID id, AppRoleInfo role)
	{
		super(entityID, id, role);
	}

	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
	{
		public Class getViewerClass()
		{
			return viewerClass("com.hp.ifc.ui.AppTreeView"); //$NON-NLS-1$
		}

		public boolean getNavigation()
		{
			return true;
		}
	}

	public int getType()
	{
		return AppViewTypeEnum.TREE;
	}

	/**
	 * @return whether the entity is known: a tree shows the items by their
	 *         parent, with or without more fields.
	 */
	public boolean validate()
	{
		return getEntityInfo() != null;
	}

	public boolean getIncludeTopNode()
	{
		return includeTopNode;
	}

	public void setIncludeTopNode(boolean includeTopNode)
	{
		this.includeTopNode = includeTopNode;
	}

	public boolean getExpandTree()
	{
		return expandTree;
	}

	public void setExpandTree(boolean expandTree)
	{
		this.expandTree = expandTree;
	}

	public boolean getAutoSort()
	{
		return autoSort;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		includeTopNode = stream.readBoolean();
		expandTree = stream.readBoolean();
		autoSort = stream.readBoolean();
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		stream.writeBoolean(includeTopNode);
		stream.writeBoolean(expandTree);
		stream.writeBoolean(autoSort);
	}
}
