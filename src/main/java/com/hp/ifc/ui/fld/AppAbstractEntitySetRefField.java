package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.IAppEntitySetListener;

import org.eclipse.swt.widgets.Composite;

/**
 * Base of the fields whose value is a set of items (an item set attribute):
 * the field follows the changes of the set it shows.
 */
public abstract class AppAbstractEntitySetRefField extends AppAbstractEntityRefField implements IAppEntitySetListener {

	public AppAbstractEntitySetRefField(AppSession session, Composite parent, int style) {
		super(session, parent, style);
	}

	/**
	 * @return the set the field shows, null for none
	 */
	public IAppEntitySet getEntitySet() {
		Object value = getValue();
		return value instanceof IAppEntitySet ? (IAppEntitySet) value : null;
	}

	/**
	 * Takes a new set as value and follows its changes.
	 */
	public void setValue(Object value) {
		IAppEntitySet old = getEntitySet();
		if (old != value) {
			if (old != null)
				old.removeEntitySetListener(this);
			if (value instanceof IAppEntitySet)
				((IAppEntitySet) value).addEntitySetListener(this);
		}
		super.setValue(value);
	}

	/**
	 * @return for an item set attribute, the attributes of its items that
	 *         hold values of their own and the columns of the default view
	 *         of its items (the names and ids of the items they refer to), so that
	 *         the edited item is opened with its set; otherwise as for a
	 *         reference
	 */
	public AppAttributeSelection getSubSelection(AppAttributeInfo info) {
		if (info == null || info.getSystemType() != 372965378L || info.getEntityToInfo() == null) {
			return super.getSubSelection(info);
		}
		AppAttributeSelection selection = new AppAttributeSelection();
		AppAttributeInfo[] attributes = info.getEntityToInfo().getAttributes();
		for (int i = 0; i < attributes.length; i++) {
			if (attributes[i].getSystemType() != 372965378L && !attributes[i].isAggregation()) {
				selection.putValueIfNotExists(attributes[i].getID());
			}
		}
		if (AppUIManager.getDataViewManager() != null) {
			AppTableViewInfo view = AppUIManager.getDataViewManager().getDefaultView(info.getEntityToInfo());
			if (view != null) {
				AppAttributeSelection columns = view.toAttributeSelection();
				for (int i = 0; i < columns.getSize(); i++) {
					AppAttributeInfo column = AppObjectModel.getAttributeInfo(columns.getAttributeId(i));
					if (columns.containsSubSelection(i) && column != null && column.getEntityToInfo() != null) {
						columns.getSubSelection(i).putValueIfNotExists(column.getEntityToInfo().getPrimaryKeyID());
					}
				}
				selection.merge(columns);
			}
		}
		return selection;
	}

	/**
	 * Called when the set changes; the fields react in their own way.
	 */
	public void entitySetEvent(IAppEntitySet source, int reason, Object information) {
	}

	public void clean() {
		IAppEntitySet set = getEntitySet();
		if (set != null)
			set.removeEntitySetListener(this);
		super.clean();
	}
}
