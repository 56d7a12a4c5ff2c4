package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.IAppEntitySetListener;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Base of the data views (grid, tree, explorer, chart, project views).
 * It keeps what every view shares: the extra where clause, the attribute
 * filter, the read only and multi select flags, the status text listeners
 * and the view listeners.
 */
public abstract class AppAbstractView extends Composite implements IAppDataViewer, IAppEntitySetListener {

	/**
	 * Whether the items shown may not be changed.
	 */
	protected boolean bReadonly = false;

	/**
	 * Where clause of the items loaded: the one set, with the criterium of the
	 * attribute filter.
	 */
	protected AppWhere oWhere;

	private AppWhere oWhereSet;

	private boolean bMultiSelect = false;

	private AppOID oFilteredAttributeID;

	private Object oFilteredAttributeValue;

	private Vector vStatusTextListeners = new Vector();

	private Vector vViewListeners = new Vector();

	public AppAbstractView(Composite parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * The control of the view fills it; a view of several controls sets a layout of its own.
	 */
	public AppAbstractView(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
	}

	/**
	 * @return the entity of the view information, or null without one.
	 */
	public AppEntityInfo getEntityInfo() {
		IAppViewInfo oViewInfo = getViewInfo();
		return oViewInfo == null ? null : oViewInfo.getEntityInfo();
	}

	/**
	 * @return the items shown; null for a view that keeps no entity set.
	 */
	public IAppEntitySet getEntitySet() {
		return null;
	}

	public Control getControl() {
		return this;
	}

	public boolean getReadOnly() {
		return bReadonly;
	}

	public void setReadOnly(boolean readOnly) {
		this.bReadonly = readOnly;
	}

	public AppWhere getWhere() {
		return oWhere;
	}

	public void setWhere(AppWhere where) {
		this.oWhereSet = where;
		updateWhere();
	}

	public boolean getMultiSelect() {
		return bMultiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.bMultiSelect = multiSelect;
	}

	/**
	 * Shows only the items whose attribute has the given value (the items of a
	 * relation, of an entity); new items get the value. A null attribute
	 * leaves the value to the viewer.
	 */
	public void setFilter(AppOID attributeID, Object value) {
		this.oFilteredAttributeID = attributeID;
		this.oFilteredAttributeValue = value;
		updateWhere();
	}

	private void updateWhere() {
		if (oFilteredAttributeID == null) {
			oWhere = oWhereSet;
		} else {
			oWhere = new AppWhere(oFilteredAttributeID.longValue(), oFilteredAttributeValue);
			oWhere.merge(oWhereSet);
		}
	}

	public AppOID getFilteredAttributeID() {
		return oFilteredAttributeID;
	}

	public Object getFilteredAttributeValue() {
		return oFilteredAttributeValue;
	}

	/**
	 * Reloads the items; the base has nothing to load.
	 */
	public void refresh() {
	}

	/**
	 * Lets the user customize the view; views that can be customized override
	 * this.
	 */
	public void customize() {
	}

	/**
	 * Forgets the where clause and the filter.
	 */
	public void clean() {
		oWhere = null;
		oWhereSet = null;
		oFilteredAttributeID = null;
		oFilteredAttributeValue = null;
	}

	public void addOnStatusTextChanged(Listener listener) {
		if (!vStatusTextListeners.contains(listener)) {
			vStatusTextListeners.addElement(listener);
		}
	}

	public void removeOnStatusTextChanged(Listener listener) {
		vStatusTextListeners.removeElement(listener);
	}

	/**
	 * Tells the status text listeners the new text (in the data of the event).
	 */
	protected void onStatusTextChanged(String text) {
		Event oEvent = new Event();
		oEvent.widget = this;
		oEvent.data = text;
		Object[] listeners = vStatusTextListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((Listener) listeners[i]).handleEvent(oEvent);
		}
	}

	/**
	 * Shows the number of items as status text, noting when the query
	 * restriction of the entity cut the list.
	 */
	protected void updateStatus() {
		IAppEntitySet oEntitySet = getEntitySet();
		int n = oEntitySet == null ? 0 : oEntitySet.getEntityCount();
		AppEntityInfo oInfo = getEntityInfo();
		int max = oInfo == null ? -1 : oInfo.getQueryRestriction();
		String szText = n + " " + AppUIManager.getLabelText(350522L); //$NON-NLS-1$
		if (n >= max && max > -1) {
			szText += " (" + AppUIManager.getLabelText(350521L) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		onStatusTextChanged(szText);
	}

	public void addViewListener(IViewListener listener) {
		if (!vViewListeners.contains(listener)) {
			vViewListeners.addElement(listener);
		}
	}

	/**
	 * Tells the view listeners that the user changed the view.
	 */
	protected void fireViewChange() {
		fireViewEvent(ViewEvent.VIEW_CHANGED);
	}

	/**
	 * Tells the view listeners that the view information was replaced.
	 */
	protected void fireViewInfoChangedEvent() {
		fireViewEvent(ViewEvent.VIEW_INFO_CHANGED);
	}

	/**
	 * Runs the executable items of the view with the values; a view without
	 * executables does nothing.
	 * @param exeValues values/objects used to execute an object
	 */
	public void execute(Object exeValues) {
	}

	private void fireViewEvent(int type) {
		ViewEvent oEvent = new ViewEvent(type);
		Object[] listeners = vViewListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((IViewListener) listeners[i]).notifyViewEvent(oEvent);
		}
	}
}
