package com.hp.idk.rep;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.HistoryLineBuilder;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

/**
 * The lines that record the changes of the attached items of an item.
 */
final class AttachedItemSetAuditor
{
	private AttachedItemSetAuditor()
	{
	}

	/**
	 * Writes the line of an attached item that was added or removed. Kind 1:
	 * in the history of the item the file is attached to (when the entity of
	 * that item keeps a history); kind 2: in the audit trail of the attached
	 * items.
	 */
	static final class HistoryLineBuilderForAttachedItem extends HistoryLineBuilder
	{
		private final int kind;
		private final AttachedItem item;

		HistoryLineBuilderForAttachedItem(int kind, AttachedItem item)
		{
			this.kind = kind;
			this.item = item;
		}

		public void build(long action)
		{
			String text = getText(action);
			if (kind == 2)
			{
				AppAudit.audit(item.getSession(), item.getEntityInfo().getID(), item.getID(), action, text);
				return;
			}
			AppOID type = item.getParentEntityType();
			AppOID ownerID = item.getSubOID(AttachedItem.ATTACHMENT);
			AppEntityInfo owner = type == null ? null : AppObjectModel.getEntityInfo(type);
			if (owner == null || ownerID == null || owner.getHistoryLineAttributeID() == null)
				return;
			AppOID history = owner.getHistoryLineAttributeID();
			AppAttributeSelection selection = new AppAttributeSelection();
			selection.putValue(history, new AppAttributeSelection(WFHistoryLine.SUBJECT));
			IAppEntity opened = item.getSession().getEntityHome(type).open(ownerID, selection);
			IAppEntitySet lines = opened.getValueAsSet(history.longValue());
			WFHistoryLine line = (WFHistoryLine) lines.addNew(null, false);
			line.setValues(text, "", owner.getAttachmentAttributeID(), null, item, text); //$NON-NLS-1$
			line.saveEdit();
		}

		/**
		 * Returns "Attached item 'name' (version n) added." or "... removed.";
		 * the version only from the second on.
		 */
		private String getText(long action)
		{
			StringBuffer text = new StringBuffer(item.getEntityInfo().getText());
			text.append(" '").append(item.getValueAsString(AttachedItem.FILENAME)).append('\''); //$NON-NLS-1$
			int version = item.getValueAsInt(AttachedItem.VERSION);
			if (version > 1)
				text.append(" (version ").append(version).append(')'); //$NON-NLS-1$
			text.append(action == AppAudit.DELETED ? " removed." : " added."); //$NON-NLS-1$ //$NON-NLS-2$
			return text.toString();
		}
	}
}
