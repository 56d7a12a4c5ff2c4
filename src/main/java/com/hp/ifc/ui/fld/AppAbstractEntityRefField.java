package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.IAppEntityRefField;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppDataConsumer;
import com.hp.ifc.wf.IAppDataProvider;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntityListener;

import org.eclipse.swt.widgets.Composite;

/**
 * Base of the fields whose value refers to an item: the value is the id of
 * the item (or the item itself). The items to choose from are those of the
 * entity info, found through the data provider and narrowed by the where
 * clause. The field also knows the item it edits (the entity).
 */
public abstract class AppAbstractEntityRefField extends AppAbstractDataField
		implements IAppDataConsumer, IAppEntityListener, IAppEntityRefField {

	// the kind of the referenced items
	private AppEntityInfo entityInfo;

	// where the items come from
	private IAppDataProvider dataProvider;

	// what narrows the items
	private AppWhere where;

	// the item edited
	private IAppEntity entity;

	public AppAbstractEntityRefField(AppSession session, Composite parent,
			int style) {
		super(session, parent, style);
	}

	public AppEntityInfo getEntityInfo() {
		return entityInfo;
	}

	public void setEntityInfo(AppEntityInfo entityInfo) {
		this.entityInfo = entityInfo;
	}

	/**
	 * Called when the items to choose from have changed; a field without a
	 * list of its own has nothing to do.
	 */
	public void activateList() {
	}

	/**
	 * @return the provider given, else the home of the referenced items
	 */
	public IAppDataProvider getDataProvider() {
		if (dataProvider == null && entityInfo != null && session != null) {
			return session.getEntityHome(entityInfo.getID());
		}
		return dataProvider;
	}

	public void setDataProvider(IAppDataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}

	public AppWhere getWhere() {
		return where;
	}

	public void setWhere(AppWhere where) {
		this.where = where;
	}

	/**
	 * @return the item the field edits
	 */
	public IAppEntity getEntity() {
		return entity;
	}

	/**
	 * Keeps the item the field edits.
	 */
	public void entityEvent(IAppEntity source, AppEntityEvent event) {
		this.entity = source;
	}

	/**
	 * @return for an item the edited one holds (an aggregation), its
	 *         attributes, so that the value of the field is the held item
	 *         itself; none for a plain reference
	 */
	public AppAttributeSelection getSubSelection(AppAttributeInfo info) {
		if (info == null || !info.isAggregation() || info.getEntityToInfo() == null) {
			return null;
		}
		AppAttributeSelection selection = new AppAttributeSelection();
		AppAttributeInfo[] attributes = info.getEntityToInfo().getAttributes();
		for (int i = 0; i < attributes.length; i++) {
			if (attributes[i].getSystemType() != 372965378L) {
				selection.putValueIfNotExists(attributes[i].getID());
			}
		}
		return selection;
	}

	/**
	 * @return the id of the referenced item, null for none
	 */
	public AppOID getValueAsOID() {
		Object value = getValue();
		if (value instanceof AppOID) {
			return (AppOID) value;
		} else if (value instanceof IAppEntity) {
			return ((IAppEntity) value).getID();
		}
		return null;
	}
}
