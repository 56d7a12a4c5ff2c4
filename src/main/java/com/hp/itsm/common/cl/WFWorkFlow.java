package com.hp.itsm.common.cl;

import com.hp.idk.rep.WFHistoryLine;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntitySet;

/**
 * Base of the workflow items of the service desk (service calls, incidents,
 * work orders ...): the items with a life cycle and a history that the
 * console's workflow actions work on.
 */
public class WFWorkFlow extends WFServiceDeskLFC
{
	public static final String REVISION = "$Revision: 1 $";

	/** HISLINESSUBJECT, the text of a history line. */
	private static final long SUBJECT = 571146243L;

	/** The text of the line of a reply: "Replied by %1." */
	private static final long REPLY_TEXT = 281478303711564L;

	/**
	 * Replies to the item: adds the line of the reply, with the name of the
	 * person who replies, to the history of the item. When the item is edited
	 * with its history, the line is saved with the item; otherwise it is saved
	 * at once, in the history of the saved item.
	 */
	public void reply()
	{
		AppOID history = getEntityInfo().getHistoryLineAttributeID();
		String name = ITSMUtilities.getCurrentPersonName(getSession());
		String text = AppDictionary.getInstance().getLabelText(REPLY_TEXT, new String[] { name == null ? "" : name }); //$NON-NLS-1$
		IAppEntitySet lines = getHistoryLines();
		if (lines == null && isNew())
			lines = getValueAsSet(history.longValue(), new AppAttributeSelection(SUBJECT));
		boolean withItem = lines != null;
		if (!withItem)
		{
			AppAttributeSelection selection = new AppAttributeSelection();
			selection.putValue(history, new AppAttributeSelection(SUBJECT));
			lines = getHome().open(getID(), selection).getValueAsSet(history.longValue());
		}
		WFHistoryLine line = (WFHistoryLine) lines.addNew(null, false);
		line.setValues(text, "", history, null, this, text); //$NON-NLS-1$
		if (withItem)
			line.transferWithoutValidation();
		else
			line.saveEdit();
	}
}
