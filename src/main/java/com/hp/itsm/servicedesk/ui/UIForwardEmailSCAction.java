package com.hp.itsm.servicedesk.ui;

import com.hp.idk.rep.AttachedItem;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

/**
 * Opens a new e-mail of the service call that forwards the selected e-mail,
 * quoting it, with copies of its attached files.
 */
public class UIForwardEmailSCAction extends UIEmailSCAction
{
	/** The attached items of an attachments item. */
	private static final long ATTACHEDITEMS = 906297345L;

	/** Attached item: its file name, its local file. */
	private static final long FILENAME = 281479567769727L, LOCALFILENAME = 899743755L;

	protected String subjectPrefix()
	{
		return "FW:"; //$NON-NLS-1$
	}

	/**
	 * Adds a copy of each file attached to the old e-mail to the new one: the
	 * file is fetched from the attachment server and stored again when the new
	 * e-mail is saved.
	 */
	protected void copyOverAttachments(IAppEntity oldAttachments, IAppEntity newAttachments)
	{
		if (oldAttachments == null || newAttachments == null)
			return;
		AppAttributeSelection selection = new AppAttributeSelection(FILENAME);
		IAppEntitySet oldItems = oldAttachments.getValueAsSet(ATTACHEDITEMS, selection);
		IAppEntitySet newItems = newAttachments.getValueAsSet(ATTACHEDITEMS, selection);
		if (oldItems == null || newItems == null)
			return;
		for (int i = 0; i < oldItems.getIdList().length; i++)
		{
			AttachedItem old = (AttachedItem) oldItems.open(oldItems.getIdList()[i]);
			IAppEntity copy = newItems.addNew(newItems.getAttributeSelection());
			copy.setValue(FILENAME, old.getValue(FILENAME), false);
			copy.setValue(LOCALFILENAME, old.getFileFromAttachmentServer(), false);
			copy.transferChanges();
		}
	}
}
