package com.hp.ifc.ui;

import com.hp.ifc.ev.uir.AppUIRuleManager;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppChooserField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.IAppDataConsumer;
import com.hp.ifc.wf.IAppDataProvider;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntityListener;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.IAppEntitySetListener;
import com.hp.itsm.integration.servicenavigator.AppServiceNavigatorStatusCalculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

/**
 * This class owns the UI fields and their associated bindings with 
 * attributes on an AppEntity object.
 * 
 * If the IAppDataField has AppEntity data,
 * the data is extracted into an AppEntitySet.
 *   This is then fed back into the same IAppDataField.
 * When the IAppDataField is not active, its value is cleared.
 */
public final class AppDataBinder implements IAppDataProvider, IAppEntityListener, ChangeListener {
	/**
	 * <code>htBindings</code> contain the attribute oid as key and its corresponding <code>DataBinding</code>.
	 */
	private final Map<AppOID, DataBinding> htBindings; // hashTable mapping AppOID attributes to DataBindings

	/**
	 * <code>htFields</code> contain any field as key and its corresponding attribute OID.
	 */
	private final Map<IAppDataField, AppOID> htFields; // hashtable mapping fields to AppOID attributes

	/**
	 * The <code>eEntity</code> represent the data source of the result screen.
	 */
	private IAppEntity eEntity;
	/**
	 * The read-only flag applies to all fields on an entity UI. When this flag is set
	 * fields cannot be edited unless explicitly enabled for edit
	 */
	private boolean bReadonly;

	/**
	 * fieldsToRemoveAfterDataPaneUpdate is a HashMap which contains for each Binding 
	 * the list of fields that must be removed from that binding
	 */
	private Map<DataBinding, IAppDataField[]> fieldsToRemoveAfterDataPaneUpdate;

	private ListenerList propertyListener = new ListenerList();
	private ListenerList entityListener = new ListenerList();
	/**
	 * Keeps a reference to the data form
	 */
	private AppDataForm dataForm;

	public static final String REVISION = "$Revision: 89 $";

	/**
	 * Sets the data form which belongs to this data binder
	 * @param dataForm associated with this data binder
	 */
	public void setDataForm(AppDataForm dataForm) {
		this.dataForm = dataForm;
	}

	/**
	 * Constructs an instance of <code>AppDataBinder</code>.
	 */
	public AppDataBinder() {
		this(null, new DataBinding[0]);
	}

	/**
	 * Constructs an instance of <code>AppDataBinder</code> with the given entity.
	 * @param entity - the <code>AppEntity</code>.
	 */
	public AppDataBinder(IAppEntity entity) {
		this(entity, new DataBinding[0]);
	}

	/**
	 * Constructs an instance of <code>AppDataBinder</code> with the given entity and bindings.
	 * @param entity IAppEntity
	 * @param bindings DataBinding[]
	 */
	private AppDataBinder(IAppEntity entity, DataBinding[] bindings) {
		// A null array gives capacity 50, otherwise its length. The public constructors pass an
		// empty array, so the maps start at 0 and grow on first put.
		int capacity = ((bindings == null) ? 50 : bindings.length);

		htBindings = new HashMap<>(capacity);
		htFields = new HashMap<>(capacity);
		fieldsToRemoveAfterDataPaneUpdate = new HashMap<>(capacity);

		eEntity = entity;
		setBindings(bindings);
	}

	/**
	 * Set up bindings to the given entity.
	 * @param bindings - the bindings to add
	 */
	private void setBindings(DataBinding[] bindings) {
		// remove bindings from old connector
		for (DataBinding binding : htBindings.values()) {
			// Disabling first unhooks the change listener, so later edits do not reach the old
			// entity.
			binding.setEnabled(false);
			binding.setEntity(null);
		}
		htBindings.clear();
		htFields.clear();
		// add bindings to new connector
		for (DataBinding element : bindings) {
			addBinding(element);
		}
	}

	public AppEntityInfo getEntityInfo() {
		return (eEntity == null ? null : eEntity.getEntityInfo());
	}

	public IAppEntity getEntity() {
		return eEntity;
	}

	/**
	 * Disposes the <code>AppDataBinder</code>.
	 */
	public void dispose() {
		clear();
	}

	/**
	 * Removes all bindings.
	 */
	public void clear() {
		for (DataBinding binding : htBindings.values()) {
			binding.setEnabled(false);
			binding.setEntity(null);
		}
		if (eEntity != null) {
			// The entity reference is kept; only its listener registration is dropped.
			eEntity.removeEntityListener(this);
		}
		htFields.clear();
		htBindings.clear();
	}

	/**
	 * Sets the entity for this connector.
	 * @param entity IAppEntity
	 * @param readOnly boolean
	 */
	public void setEntity(IAppEntity entity, boolean readOnly) {
		// The flag is stored but not re-applied to the fields here; setFieldsReadonly does that.
		bReadonly = readOnly;
		if (eEntity != null) {
			eEntity.removeEntityListener(this);
		}
		eEntity = entity;
		// With a null entity the bindings keep their old entity and the fields keep their values.
		if (eEntity != null) {
			eEntity.addEntityListener(this);
			for (DataBinding binding : htBindings.values()) {
				binding.setEntity(eEntity);
				updateBinding(binding);
			}
		}
	}

	public void addBinding(AppOID attribute, IAppDataField field) {
		addBinding(new DataBinding(attribute, field));
	}

	public void removeBinding(AppOID attribute, IAppDataField field) {
		// This drops the whole binding for the attribute. Other fields bound to it keep their
		// htFields entry, but getBinding(field) then yields null for them, so their edits are no
		// longer written.
		htBindings.remove(attribute);
		htFields.remove(field);
	}

	/**
	 * Adds a binding to this connector.
	 * If a binding for the attribute already exists, the field is added to it.
	 * @param binding DataBinding
	 */
	private void addBinding(DataBinding binding) {
		AppOID attribute = binding.getAttribute();
		IAppDataField[] fields = binding.getFields();

		// see if existing binding
		DataBinding db = getBinding(attribute);
		if (db != null) {
			// The attribute already has a binding, so only the first field of the new binding is
			// moved onto it and the new DataBinding object is not stored.
			db.addField(fields[0]);
		} else {
			db = binding;
			db.setEntity(eEntity);
			htBindings.put(attribute, db);
		}
		// store references to UI fields
		htFields.put(fields[fields.length - 1], attribute);
	}

	/**
	 * Retrieves the binding for the given attribute.
	 * @param attribute AppOID
	 * @return DataBinding - the <code>DataBinding</code>.
	 */
	public DataBinding getBinding(AppOID attribute) {
		return htBindings.get(attribute);
	}

	/**
	 * Retrieves the binding associated with the given field.
	 * @param field IAppDataField
	 * @return DataBinding - the <code>DataBinding</code>.
	 */
	public DataBinding getBinding(IAppDataField field) {
		return getBinding(htFields.get(field));
	}

	/**
	 * Retrieves an array of all bindings.
	 * @return DataBinding[]
	 */
	public DataBinding[] getAllBindings() {
		// HashMap order, so the array has no defined order.
		return htBindings.values().toArray(new DataBinding[htBindings.size()]);
	}

	/**
	 * Retrieve an array of all data fields.
	 * @return IAppDataField[]
	 */
	public IAppDataField[] getAllDataFields() {
		return htFields.keySet().toArray(new IAppDataField[htFields.size()]);
	}

	/**
	 * Must be paired with endDataPaneUpdate. From here on getBinding(field) returns null for every
	 * field until it is bound again, so writeChanges ignores edits from old fields. Each binding's
	 * current fields are recorded now; fields added before endDataPaneUpdate are kept.
	 */
	public void startDataPaneUpdate() {
		// clear the DataFields hash map; the bindings keep their fields until endDataPaneUpdate.
		htFields.clear();

		for (DataBinding db : htBindings.values()) {
			DataBinding dataBinding = db;

			//fill fieldsToRemoveAfterDataPaneUpdate with all fields of the DataBinding
			fieldsToRemoveAfterDataPaneUpdate.put(dataBinding, dataBinding.getFields());
		}

	}

	public void endDataPaneUpdate() {
		// remove from each DataBinding the fields recorded in startDataPaneUpdate
		DataBinding binding;
		IAppDataField[] fields;
		// Only the fields recorded at startDataPaneUpdate are removed, which also detaches the
		// binder as their change listener. Bindings dropped from htBindings in between are still
		// processed, because this map holds the bindings themselves.
		for (Iterator<DataBinding> it = fieldsToRemoveAfterDataPaneUpdate.keySet().iterator(); it.hasNext();) {
			binding = it.next();
			fields = fieldsToRemoveAfterDataPaneUpdate.get(binding);
			for (int i = 0; i < fields.length; i++) {
				binding.removeField(fields[i]);
			}
		}

		// Since all fields previously linked to a DataBinding have been removed,
		// we need to clear the Map fieldsToRemoveAfterDataPaneUpdate
		fieldsToRemoveAfterDataPaneUpdate = new HashMap<>(fieldsToRemoveAfterDataPaneUpdate.size());
	}

	/**
	 * Update the corresponding UI field for a given request to binding.
	 */
	public void updateBinding(DataBinding binding) {
		updateBinding(binding, false);
	}

	/**
	 * Update the corresponding UI field for a given request to binding.
	 */
	public void updateBinding(DataBinding binding, boolean allowDetail) {
		if ((binding == null) || (eEntity == null)) {
			return;
		}
		IAppDataField fields[] = binding.getFields();
		for (int j = 0; j < fields.length; j++) {
			IAppDataField field = fields[j];

			// Calling into a disposed SWT control throws, so fields whose control is gone are
			// skipped.
			if (!field.getControl().isDisposed()) {
				if (field instanceof IAppEntitySetListener) {
					// Set fields are loaded only while active, or when the caller allows detail
					// loading. Otherwise they are cleared.
					if (field.isActive() || allowDetail) {
						if ((field.getValue() == null)) {
							AppAttributeSelection argument = null;
							// The sub-selection is passed only for new entities. For stored
							// entities the set is fetched with a null argument.
							if (eEntity.isNew()) {
								argument = field.getSubSelection(binding.getAttributeInfo());
							}
							IAppEntitySet list = eEntity.getValueAsSet(binding.getAttribute().longValue(), argument);
							// Checked again so a value assigned to the field during the fetch is
							// not overwritten.
							if (field.getValue() == null) {
								field.setValue(list);
							}
						} else {
							Object entity;

							// Get the field's current value
							if (field.getValue() instanceof IAppEntitySet) {
								IAppEntitySet currentSet = (IAppEntitySet) field.getValue();

								// Get the corresponding value from the entity
								entity = eEntity.getValue(binding.getAttribute());
								if (null == entity) {
									AppAttributeSelection argument = field.getSubSelection(binding.getAttributeInfo());

									// Fetch the set from the entity
									entity = eEntity.getValueAsSet(binding.getAttribute().longValue(), argument);
								}
								// Identity comparison: the field is reset only when the entity
								// hands back a different set instance.
								if (currentSet != entity) {
									field.setValue(entity);
								}
							}
						}
					} else {
						field.setValue(null);
					}
				} else {
					if (AppCompilerDirectives.FIELDDEBUG) {
						Object value = eEntity.getValue(binding.getAttribute());
						String valueDesc;
						if (value == null) {
							valueDesc = "null";
						} else {
							valueDesc = value.getClass().getName() + ":" + value.toString();
						}
						String caption = field.getLabelText();
						if (((caption == null) || (caption.length() == 0)) && (field.getAttributeInfo() != null)) {
							caption = field.getAttributeInfo().getText();
						}
						AppDebug.println("  WF -> UI: " + caption + ".setValue(" + valueDesc + ")");
						field.setValue(value);
					} else {
						field.setValue(eEntity.getValue(binding.getAttribute()));
					}
				}
			}
		}
	}

	/**
	 * Update the corresponding UI field for a given request to binding.
	 */
	private void updateFields(AppOID[] attributes) {
		if ((eEntity == null) || (attributes == null)) {
			return;
		}

		for (int i = 0, leni = attributes.length; i < leni; i++) {
			updateBinding(getBinding(attributes[i]));
		}
	}

	/**
	 * Enables/disables UI field(s) for the given attributes.
	 */
	private void setEnabled(AppOID[] attributes, boolean enable) {
		if ((eEntity == null) || (attributes == null)) {
			return;
		}
		for (int i = 0, leni = attributes.length; i < leni; i++) {
			DataBinding binding = getBinding(attributes[i]);

			if (binding != null) {
				IAppDataField[] fields = binding.getFields();

				for (int j = 0, lenj = fields.length; j < lenj; j++) {
					fields[j].setEnabled(enable);
				}
			}
		}
	}

	/**
	 * Changes the required flag on IAppDataFields for the given attributes.
	 */
	private void setRequired(AppOID[] attributes, boolean mark) {
		if ((eEntity == null) || (attributes == null)) {
			return;
		}
		for (int i = 0, leni = attributes.length; i < leni; i++) {
			DataBinding binding = getBinding(attributes[i]);

			if (binding != null) {
				IAppDataField[] fields = binding.getFields();

				for (int j = 0, lenj = fields.length; j < lenj; j++) {
					fields[j].setRequired(mark);
				}
			}
		}
	}

	/**
	 * Changes the readonly flag on IAppDataFields for the given attributes.
	 */
	private void setReadonly(AppOID[] attributes, boolean readonly) {
		if ((eEntity == null) || (attributes == null)) {
			return;
		}
		for (int i = 0, leni = attributes.length; i < leni; i++) {
			DataBinding binding = getBinding(attributes[i]);

			if (binding != null) {
				IAppDataField[] fields = binding.getFields();

				for (int j = 0, lenj = fields.length; j < lenj; j++) {
					// The binder-wide read-only flag always wins, so a per-attribute unmark cannot
					// make a field editable while bReadonly is set.
					fields[j].setReadonly(readonly || bReadonly);
				}
			}
		}
	}

	/**
	 * Updates all bindings of this connector from the entity.
	 */
	public void updateAllBindings() {
		DataBinding[] bindings = getAllBindings();
		if ((eEntity == null) || (bindings == null)) {
			return;
		}
		for (DataBinding element : bindings) {
			updateBinding(element);
		}
	}

	/**
	 * Applies the entity's enabled, read-only and required states to all bound fields.
	 */
	public void setFieldsReadonly(boolean readonly) {
		DataBinding[] bindings = getAllBindings();

		if ((eEntity == null) || (bindings == null)) {
			return;
		}
		for (DataBinding binding : bindings) {
			AppOID attribute = binding.getAttribute();
			IAppDataField[] fields = binding.getFields();

			for (int j = 0, lenj = fields.length; j < lenj; j++) {
				// The properties are read per field, with the same result for every field of a
				// binding.
				boolean isEnabled = eEntity.getProperties().isEnabled(attribute);
				fields[j].setEnabled(isEnabled);
				boolean isReadonly = readonly || eEntity.getProperties().isReadOnly(attribute) || bReadonly;
				fields[j].setReadonly(isReadonly);
				boolean isRequired = eEntity.getProperties().isRequired(attribute);
				fields[j].setRequired(isRequired);
			}
		}
	}

	/**
	 * Listens for changes made to the entity.
	 * If it is an attribute code, then the result field is updated.
	 */
	private void entityEventImpl(IAppEntity entity, AppEntityEvent e) {

		switch (e.reason) {
		// modified fields the following broadcasts:
		//     Attribute : the changed attribute
		//     Argument : an AppEntityChangeDetail with the old value and new value

		case 1:
			updateFields(e.attribute);
			// If the event comes from an entity of another type than the bound one,
			// rules are checked on its parent entity
			IAppEntity tmp = entity;
			// A change on an entity of a different type than the bound one is rule-checked against
			// its parent entity, if that parent is an IAppEntity.
			if ((entity != null) && (entity.getParent() instanceof IAppEntity) &&
					(eEntity != null) && (eEntity.getEntityInfo() != null) &&
					!eEntity.getEntityInfo().getID().equals(entity.getEntityInfo().getID())) {
				tmp = (IAppEntity) entity.getParent();
			}
			// Entities used as updaters never trigger UI rules. Rules run only for a
			// single-attribute change that carries a real change argument and is not attribute 25.
			if (!tmp.isUsedAsUpdater()) {
				if (!(e.argument instanceof AppEntity.NoAttrChanged) &&
						(e.attribute.length == 1) && (e.attribute[0].longValue() != 25L)) {
					AppUIRuleManager.checkForRules(tmp, 0, e.attribute, e.argument, dataForm);
				}
			}
			break;

		// enables or disable UI fields
		case 5:
			setEnabled(e.attribute, true);
			break;
		case 6:
			setEnabled(e.attribute, false);
			break;
		// marks or unmarks UI fields as required
		case 7:
			setRequired(e.attribute, true);
			break;
		case 8:
			setRequired(e.attribute, false);
			break;
		// marks or unmarks UI fields as readonly
		case 9:
			setReadonly(e.attribute, true);
			break;
		case 10:
			// Passing bReadonly means the unmark leaves fields read-only when the whole binder is
			// read-only.
			setReadonly(e.attribute, bReadonly);
			break;
		// offers a quick find list for the attribute
		case 11:
			AppDebug.println("List Available for Entity: " + entity.getEntityInfo().getText());
			startQuickFind(entity, e);
			break;

		case 14:
			IAppDataField[] fields = getFields(e.attribute[e.attribute.length - 1]);
			for (int i = 0; i < fields.length; i++) {
				if (fields[i] instanceof IAppEntityRefField) {
					((IAppEntityRefField) fields[i]).activateList();
				}
			}
			break;
		case 3:
			// updates all the fields on the data pane
			updateAllBindings();
			break;

		default:
			break;
		}
		// Registered listeners get every event, including reasons not handled above, after local
		// handling.
		onEntityEvent(e);
	}

	public void entityEvent(final IAppEntity entity, final AppEntityEvent e) {
		boolean sameThread = true;
		// Only events raised on an AppServiceNavigatorStatusCalculator thread are handed to the UI
		// thread with asyncExec, because SWT widgets may be touched only from the UI thread. The
		// check compares the exact thread class name, so a subclass of that thread runs inline. In
		// the async case the handler runs after entityEvent has returned.
		if (Thread.currentThread().getClass().getName().equals(AppServiceNavigatorStatusCalculator.class.getName())) {
			sameThread = false;
		}
		if (!sameThread && Display.getDefault() != null) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					entityEventImpl(entity, e);
				}
			});
		} else {
			entityEventImpl(entity, e);
		}
	}

	void addOnEntityEvent(Listener listener) {
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		entityListener.add(listener);
	}

	void removeOnEntityEvent(Listener listener) {
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		entityListener.remove(listener);
	}

	/**
	 * Forwards the given entity event to all registered
	 * <code>Listener</code>s.
	 *
	 * @param data AppEntityEvent
	 */
	protected void onEntityEvent(final AppEntityEvent data) {
		final Event event = new Event();
		event.data = data;
		// getListeners returns an array snapshot, so a listener may add or remove listeners while
		// the event is being dispatched.
		for (Object element : entityListener.getListeners()) {
			((Listener) element).handleEvent(event);
		}
	}

	/**
	 * Callers must pass a bound attribute; an unbound one throws.
	 */
	public final IAppDataField[] getFields(AppOID attribute) {
		return getBinding(attribute).getFields();
	}

	/**
	 * Writes the changed field value to the entity and notifies
	 * the property change listeners.
	 *
	 * @param event ChangeEvent whose source is the changed IAppDataField
	 */
	public void valueChanged(ChangeEvent event) {
		// The event source must be an IAppDataField, otherwise the cast throws.
		IAppDataField fld = (IAppDataField) event.getSource();
		writeChanges(fld);

		// Listeners get a new event with null old and new values; it says only that some field
		// changed.
		for (Object element : propertyListener.getListeners()) {
			((IPropertyChangeListener) element)
					.propertyChange(new org.eclipse.jface.util.PropertyChangeEvent(this, "AppDataBinder", null, null));
		}
	}

	/**
	 * Writes the value of the given field to the bound entity attribute.
	 * @param fld <code>IAppDataField</code>
	 */
	private void writeChanges(IAppDataField fld) {
		try {
			// The finally block closes the wait cursor on every exit, including the early return
			// for an unbound field.
			if (fld instanceof Control) {
				AppCursor.openWaitCursor((Control) fld);
			}

			DataBinding binding = getBinding(fld);

			if (null == binding) {
				return;
			}
			// Don't save immediately if the field is binded to a multi-list set
			if ((eEntity != null) && !(fld instanceof IAppEntitySetListener)) {
				Object value = fld.getValue();
				// Apply the value to the entity
				if (!eEntity.getProperties().isReadOnly(binding.getAttribute())) {
					if (eEntity.getEntityState() != 2) {
						if (AppCompilerDirectives.FIELDDEBUG) {
							String valueDesc;
							if (value == null) {
								valueDesc = "null";
							} else {
								valueDesc = value.getClass().getName() + ":" + value.toString();
							}
							String caption = fld.getLabelText();
							if (((caption == null) || (caption.length() == 0)) && (fld.getAttributeInfo() != null)) {
								caption = fld.getAttributeInfo().getText();
							}
							AppDebug.println("  UI -> WF: " + eEntity.getEntityInfo().toString() + ".setValue(" + caption + "," + valueDesc + ")");
						}

						eEntity.setValue(binding.getAttribute(), value);
					}
				}
			}
		} finally {
			if (fld instanceof Control) {
				AppCursor.closeWaitCursor((Control) fld);
			}
		}
	}

	/**
	 * <code>_entity</code> contains the entity use globally by a quickfind <code>eEntity</code>.
	 */
	private IAppEntity _entity = null;
	/**
	 * <code>_attribute</code> contains the attribute id relative to the quickfind
	 */
	private AppOID _attribute = null;
	private final Listener ehClosingQuickFind = new Listener() {
		public void handleEvent(final Event event) {
			closingQuickFind(event);
		}
	};

	/**
	 * <code>startQuickFind</code> is the method to start a quickfind.
	 */
	private void startQuickFind(IAppEntity entity, AppEntityEvent e) {
		// _entity and _attribute hold the quick-find target until the dialog is confirmed. Only
		// one quick find is tracked at a time, and a new one replaces them.
		_attribute = e.attribute[0];
		AppAttributeInfo ai = AppObjectModel.getAttributeInfo(_attribute);
		if ((ai == null) || (ai.getEntityToInfo() == null)) {
			return;
		}
		DataBinding binding = getBinding(ai.getID());
		if (null == binding) {
			return;
		}
		AppEntityInfo eiRef = ai.getEntityToInfo();
		AppWhere idList = null;
		if (e.argument instanceof AppWhere) {
			idList = (AppWhere) e.argument;
		} else if (e.argument instanceof AppOID[]) {
			// An OID array becomes a where on the referenced entity's primary key. Any other
			// argument gives an empty where.
			idList = new AppWhere(eiRef.getPrimaryKeyID().longValue(), e.argument);
		} else {
			idList = new AppWhere();
		}
		AppDictionary dict = AppDictionary.getInstance(AppDictionary.getDefaultLocale());
		String field = AppChooserField.getParentRep(entity);
		// An empty parent rep gives the query "X " for attribute text "X". A rep "Y" gives "X of
		// Y".
		String f = (0 == field.trim().length() ? " " : " of " + field);
		String query;
		// A second attribute, when present, supplies the label text for the query instead of the
		// first attribute's text.
		if ((e.attribute.length < 2) || (null == e.attribute[1])) {
			query = dict.getAttributeText(e.attribute[0]) + f;
		} else {
			query = dict.getLabelText(e.attribute[1]) + f;
		}
		// Display.getCurrent() is null off the UI thread, so this must run on the UI thread.
		IAppChooser quickFind = new AppQuickFind(Display.getCurrent().getActiveShell(), query);
		_entity = entity;

		quickFind.setEntityInfo(eiRef);
		quickFind.setWhere(idList);
		quickFind.setMultiSelect(false);
		quickFind.addOnClosing(ehClosingQuickFind);
		quickFind.show();
	}

	/**
	 * <code>closingQuickFind</code> sets the value on the entity from the dialog
	 * that was triggered when list is available.
	 */
	private void closingQuickFind(final Event event) {
		Object object = event.data;
		if (!(object instanceof IAppChooser)) {
			return;
		}
		IAppChooser dialog = ((IAppChooser) object);
		// The closing listener is detached whatever the outcome. On cancel or a non-TrayDialog
		// chooser nothing is written and the target fields keep their values.
		dialog.removeOnClosing(ehClosingQuickFind);
		if (object instanceof TrayDialog) {
			// only apply the selection when the dialog was confirmed
			if (((TrayDialog) dialog).getReturnCode() == Window.OK) {
				_entity.setValue(_attribute, dialog.getSelectedID(), false);
				_entity = null;
				_attribute = null;
			}
		}
	}

	/**
	 * Adds a property change listener that will be notified when
	 * the data field's value changed.
	 *
	 * @param listener IPropertyChangeListener
	 */
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		propertyListener.add(listener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		propertyListener.remove(listener);
	}

	/**
	 * Returns the parent <code>TabFolder</code>.
	 * If the parent <code>TabFolder</code> is null, returns null.
	 * @param widget Control
	 * @return TabFolder - the <code>TabFolder</code>.
	 */
	private TabFolder getTabFolder(Control widget) {
		// The search stops at the Shell, so null is returned for a field that is not inside a
		// TabFolder within its own window.
		Composite parent = widget.getParent();
		while (parent != null) {
			if (parent instanceof TabFolder) {
				return (TabFolder) parent;
			}
			if (parent instanceof Shell) {
				break;
			}
			parent = parent.getParent();
		}
		return null;
	}

	/**
	 * Searches for entities given a consumer, a select list
	 * and an instance of AppWhere
	 */
	public IAppEntitySet find(IAppDataConsumer consumer, AppAttributeSelection select, AppWhere where) {
		if (!(consumer instanceof IAppDataField)) {
			return null;
		}
		if (eEntity == null) {
			return null;
		}
		DataBinding binding = getBinding((IAppDataField) consumer);
		if (binding == null) {
			return null;
		}
		return eEntity.getList(binding.getAttribute(), select, where);
	}

	/**
	 * Counts the entities that satisfy a where clause
	 */
	public int count(IAppDataConsumer consumer, AppWhere where) {
		if (!(consumer instanceof IAppDataField)) {
			return 0;
		}
		if (eEntity == null) {
			return 0;
		}
		DataBinding binding = getBinding((IAppDataField) consumer);
		AppWhere listWhere = getListWhere(consumer, where);

		// The consumer must have a binding, otherwise this throws.
		return eEntity.getSession().getEntityHome(binding.getAttributeInfo().getEntityToInfo().getID())
				.count(listWhere);
	}

	/**
	 * Determines the where clause for getting the list
	 */
	public AppWhere getListWhere(IAppDataConsumer consumer, AppWhere where) {
		if (!(consumer instanceof IAppDataField)) {
			return null;
		}
		AppWhere listWhere;
		if (eEntity == null) {
			return null;
		}
		DataBinding binding = getBinding((IAppDataField) consumer);
		if (where == null) {
			listWhere = new AppWhere();
		} else {
			// Cloned so that getListWhere does not change the caller's where.
			listWhere = (AppWhere) where.clone();
		}
		eEntity.getListWhere(binding.getAttribute(), listWhere);
		return listWhere;
	}

	/**
	 * Binds an attribute to one or more <code>IAppDataField</code>s.
	 */
	protected final class DataBinding {
		private final List<IAppDataField> fields;
		private final AppOID attribute;
		private IAppEntity entity;

		/**
		 * Constructs a <code>DataBinding</code>.
		 */
		DataBinding(AppOID attribute, IAppDataField field) {
			fields = new ArrayList<>();
			this.attribute = attribute;

			AppAttributeInfo attributeInfo = AppObjectModel.getAttributeInfo(attribute);
			if (field != null && attributeInfo != null) {
				field.setDataType(attributeInfo);
				field.setDisplayFormat(attributeInfo.getDisplayFormat(AppUIManager.getSession()));
				field.setWhatsThisHelpID(attributeInfo.getWhatsThisHelpID());
				field.setLabelText(attributeInfo.getText());
			}

			// set the data provider of an IAppDataConsumer
			if (field instanceof IAppDataConsumer) {
				if (attributeInfo != null) {
					((IAppDataConsumer) field).setEntityInfo(attributeInfo.getEntityToInfo());
				}
				((IAppDataConsumer) field).setDataProvider(AppDataBinder.this);
			}

			// wire EntitySetEvent to field
			if (field instanceof IAppEntitySetListener) {
				// refresh the field when its tab page gets selected
				TabFolder folder = getTabFolder(field.getControl());
				if (folder != null) {
					folder.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent event) {
							// The refresh depends on the control's "parentPage" data being the
							// selected tab item's control.
							Composite currentPage = (Composite) field.getControl().getData("parentPage");
							int index = folder.getSelectionIndex();
							Control selectedPage = folder.getItem(index).getControl();
							if (selectedPage != currentPage) {
								return;
							}

							// The binding is looked up when the tab is selected, so after a
							// data-pane update the field's current binding is used; updateBinding
							// ignores null.
							updateBinding(AppDataBinder.this.getBinding(field));
						}
					});
				}
				((IAppEntitySetListener) field).entitySetEvent(null, 8, attributeInfo);
			}

			addField(field);
		}

		public IAppDataField[] getFields() {
			return fields.toArray(new IAppDataField[fields.size()]);
		}

		/**
		 * Duplicates are not checked; a field added twice appears twice, and removeField removes
		 * one occurrence.
		 */
		void addField(IAppDataField field) {
			fields.add(field);
			field.addChangeListener(AppDataBinder.this);
		}

		/**
		 * the field is removed from this binding and its change listener is removed;
		 * the field is NOT disposed
		 * @param field the IAppDataField to remove from this binding
		 */
		void removeField(IAppDataField field) {
			fields.remove(field);
			field.removeChangeListener(AppDataBinder.this);
		}

		/**
		 * Retrieves the attribute.
		 * @return AppOID
		 */
		AppOID getAttribute() {
			return attribute;
		}

		/**
		 * Retrieves the attribute info.
		 * @return AppAttributeInfo
		 */
		public AppAttributeInfo getAttributeInfo() {
			return AppObjectModel.getAttributeInfo(attribute);
		}

		/**
		 * Sets the entity.
		 * @param entity IAppEntity
		 */
		void setEntity(IAppEntity entity) {
			this.entity = entity;

			// Entity-aware fields get a reason-3 event for this attribute, even when the new
			// entity is null.
			for (Object o : fields) {
				if (o instanceof IAppEntityListener) {
					// notify entity-aware fields of the new entity
					AppEntityEvent event = new AppEntityEvent(3, attribute, null);

					((IAppEntityListener) o).entityEvent(this.entity, event);
				}
			}
		}

		/**
		 * Retrieves the entity.
		 * @return IAppEntity
		 */
		IAppEntity getEntity() {
			return entity;
		}

		/**
		 * Sets the enabled state of the fields.
		 * @param enable boolean
		 */
		void setEnabled(boolean enable) {
			// This registers or unregisters the binder as change listener and leaves the widgets'
			// own enabled state alone. Disabled fields stop writing to the entity.
			for (IAppDataField field : fields) {
				if (enable) {
					field.addChangeListener(AppDataBinder.this);
				} else {
					field.removeChangeListener(AppDataBinder.this);
				}
			}
		}
	}
}
