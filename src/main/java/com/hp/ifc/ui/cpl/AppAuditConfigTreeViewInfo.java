/*
 * Shows the administration settings as a check-box tree in which a checked item means changes to
 * that setting are audited. TypeInfo names AuditConfigTreeView as the viewer of this view info.
 * refresh rebuilds the tree through AdminConsoleTreeBuilder and then reads each audit flag to set
 * the checks. Checking or unchecking an item saves its flag through AppAudit and pushes the same
 * state down to every item beneath it. A node whose key is an AppOID is a setting; other nodes
 * only group settings.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTreeNode;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.wf.AppAudit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The audit configuration of the auditor: the tree of the administration
 * settings (AdminConsoleTreeBuilder.getAuditViewAdminTree), each one checked
 * when its changes are audited. Checking a branch checks the settings in it.
 */
public class AppAuditConfigTreeViewInfo extends AppTableViewInfo
{
	public AppAuditConfigTreeViewInfo()
	{
		super(new AppOID(155814L), new AppOID(633318749110353L), AppUIManager.getSession().getRoleInfo());
		setName(AppUIManager.getLabelText(633318749110353L));
	}

	public int getType()
	{
		return 8;
	}

	public boolean isCustomizable()
	{
		return false;
	}

	protected static class AuditConfigTreeView extends AppSystemPanelViewInfo.PanelView
	{
		private final Tree tree;

		public AuditConfigTreeView(Composite parent)
		{
			super(parent);
			tree = new Tree(this, SWT.CHECK | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
			tree.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// Only check-box clicks change audit flags; a plain selection is ignored.
					if (e.detail == SWT.CHECK)
						setAudited((TreeItem) e.item, ((TreeItem) e.item).getChecked());
				}
			});
		}

		public String getImage()
		{
			return "AnalyzedData"; //$NON-NLS-1$
		}

		public void refresh()
		{
			tree.removeAll();
			AdminConsoleTreeBuilder.getAuditViewAdminTree(tree);
			TreeItem[] roots = tree.getItems();
			for (int i = 0; i < roots.length; i++)
				showAudited(roots[i]);
		}

		/**
		 * The settings are checked, not opened.
		 */
		public void openItems(int mode)
		{
		}

		/**
		 * Checks the item when its setting is audited, a branch when all its settings are.
		 */
		private boolean showAudited(TreeItem item)
		{
			AppOID setting = getSetting(item);
			// A grouping node starts as audited, so its check depends only on its children; a
			// branch with one audited and one unaudited setting ends unchecked.
			boolean audited = (setting == null) || AppAudit.getValueAsBoolean(AppUIManager.getSession(), setting);
			TreeItem[] items = item.getItems();
			// The non-short-circuit &= still visits every child, so each one gets its own check
			// even after a false.
			for (int i = 0; i < items.length; i++)
				audited &= showAudited(items[i]);
			item.setChecked(audited);
			if (items.length != 0)
				item.setExpanded(true);
			return audited;
		}

		private void setAudited(TreeItem item, boolean audited)
		{
			item.setChecked(audited);
			AppOID setting = getSetting(item);
			try
			{
				// The flag is saved only when it differs from the stored value; if saving fails,
				// the error is shown, the check is restored and the children are left as they
				// were.
				if (setting != null && AppAudit.getValueAsBoolean(AppUIManager.getSession(), setting) != audited)
					AppAudit.saveBooleanSetting(AppUIManager.getSession(), setting, audited);
			}
			catch (Throwable t)
			{
				AppMessageBox.showError(t);
				item.setChecked(!audited);
				return;
			}
			TreeItem[] items = item.getItems();
			for (int i = 0; i < items.length; i++)
				setAudited(items[i], audited);
		}

		private static AppOID getSetting(TreeItem item)
		{
			// Each tree item is expected to carry an AppTreeNode as its data.
			Object key = ((AppTreeNode) item.getData()).getKey();
			return (key instanceof AppOID) ? (AppOID) key : null;
		}
	}

	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
	{
		public Class getViewerClass()
		{
			return AuditConfigTreeView.class;
		}
	}
}
