/*
 * Edits a rule action that holds an ordered list of data updates, each pairing a target field path
 * with a value. One pending update is built at a time: the user may pick a related entity, then
 * picks a field with the arrow button and sets a value through a value dialog, and adding puts a
 * clone of the pending update into the list viewer. Removing an entry loads it back into the
 * pending editor so it can be changed and re-added. List entries keep sort orders equal to their
 * positions. On save, the dialog offers to add a still-pending update and then writes the list
 * contents back into the action. _pendingUpdate, vcUpdateDataValue, _oAttribInfo and
 * relatedAttributeId are shared between the event handlers.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.functions.AppValueContainer;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleUpdateDataInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppFieldArrowButton;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppValueDialog;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.separator.Separator;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.IAppComparable;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Fills the AbstractRuleActionDialog hooks: createActionPane builds the widgets, initialize loads
 * them, saveChanges writes back, and areRequiredFieldsComplete gates completion.
 */
public class AppDataUpdateDialog extends AbstractRuleActionDialog
{

	/*************************************
	 * Member Vars
	 *************************************/
	private AppRuleDataUpdatesInfo actionInfo;
	/**
	 * When false, the related entity checkbox and combo are hidden with zero height and the combo
	 * is never filled.
	 */
	private boolean _bRelatedEntitiesEnabled;
	/**
	 * Base entity whose fields are offered when no related entity is selected; it is also passed
	 * to the value dialog and used for the reverse service event lookup.
	 */
	private AppEntityInfo _entityInfo;
	/**
	 * Attribute info of the last element of the selected field path, or null when no field is
	 * chosen; openValueDialog reads its types.
	 */
	private AppAttributeInfo _oAttribInfo;
	/**
	 * Field path from the arrow button; its last element is the attribute being updated.
	 */
	private AppOID[] _attribute;
	/**
	 * Update under edit; its attribute, related entity and value are set as the user works, and
	 * addToList clones it. removeFromList replaces it with the removed list item, so that object
	 * becomes the one being edited.
	 */
	private AppRuleUpdateDataInfo _pendingUpdate = new AppRuleUpdateDataInfo();
	/**
	 * Value chosen in the value dialog; null means no value yet, which keeps Add disabled and
	 * makes isUpdatePending false.
	 */
	private AppValueContainer vcUpdateDataValue = null;
	/**
	 * Relation attribute ID of the selected combo entry; null with no selection or for service
	 * event entries. Passed to the value dialog.
	 */
	private AppOID relatedAttributeId;

	//Widgets
	private ListViewer lvUpdates;
	private Button bRemove;
	private Combo cbRelatedEntity;
	private AppFieldArrowButton bFields;
	private Label lValue;
	private Text efValue;
	private Button bUseRelatedEntity;
	private Button bAddToList;
	private Button btValue;

	/*************************************
	 * Constructors
	 *************************************/
	public AppDataUpdateDialog(Shell sh, AppRuleDataUpdatesInfo action, AppEntityInfo ei)
	{
		// Related entity controls are off unless the four-argument constructor asks for them.
		this(sh, action, ei, false);
	}

	public AppDataUpdateDialog(Shell sh, AppRuleDataUpdatesInfo action, AppEntityInfo ei, boolean bRelatedEntitiesEnabled)
	{		
		// createIfNeeded runs before the super call so the base class never receives a null
		// action; the cast below relies on the base class storing that action in ruleActionInfo.
		super(sh, 281479176192022L, ei, createIfNeeded(action));
		actionInfo = (AppRuleDataUpdatesInfo)super.ruleActionInfo;
		_entityInfo = ei;
		_bRelatedEntitiesEnabled = bRelatedEntitiesEnabled;
	}

	/********************************************************************
	* Returns the given action, or a new one with a fresh ID if none
	* was given
	********************************************************************/
	private static AppRuleDataUpdatesInfo createIfNeeded( AppRuleDataUpdatesInfo action ) 
	{
		if ( action == null )
		{
			action = new AppRuleDataUpdatesInfo();
			// Only a freshly created action gets a new ID; a given action keeps its own.
			action.setNewID();
		}
		return action;
	}

	/*************************************
	 * Initialization
	 *************************************/

	protected void createActionPane(Composite parent) {
		// Updates: list
		Label text = new Label(parent, SWT.LEFT);
		text.setText(AppUIManager.getLabelProvider().getLabelText(281479618822146L) + ":");
		
		// SWT.SINGLE allows one selected entry, which removeFromList loads into the pending
		// editor.
		lvUpdates = new ListViewer(parent, SWT.V_SCROLL | SWT.SINGLE | SWT.BORDER);
		// The viewer input is the array passed to setInput in fillUpdateListView, so getElements
		// only casts it and the input must be an Object array.
		lvUpdates.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				return (Object[])inputElement;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		lvUpdates.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((AppRuleUpdateDataInfo)element).toString(AppUIManager.getSession());
			}
		});
		lvUpdates.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateRemove();
			}
		});
		// Double-click acts like Remove: the entry leaves the list and is loaded into the pending
		// editor.
		lvUpdates.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				removeFromList();
			}
		});
		lvUpdates.getControl().setLayoutData(new RowData(true));

		bRemove = new Button(parent, SWT.PUSH);
		bRemove.setText(AppUIManager.getLabelProvider().getLabelText(1000037L));
		// Enabled later only by updateRemove, when the list has a selection.
		bRemove.setEnabled(false);
		bRemove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeFromList();
			}
		});

		// Pending Update Box
		new Separator(parent, SWT.SHADOW_IN | SWT.LEFT).setText(AppUIManager.getLabelProvider().getLabelText(281479618822147L));
		Composite compPendingUpdateBox = new Composite(parent, SWT.NONE);
		FormLayout formLayout = new FormLayout();
		compPendingUpdateBox.setLayout(formLayout);

		// Pending update: Use related entity -Button
		bUseRelatedEntity = new Button(compPendingUpdateBox, SWT.CHECK);
		bUseRelatedEntity.setText(AppUIManager.getLabelProvider().getLabelText(281484156469552L));
		bUseRelatedEntity.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				boolean bSelected = bUseRelatedEntity.getSelection();
				// Clearing the combo selection before the handler makes
				// onRelatedEntitySelectedIndexChanged take its no-selection branch, which points
				// the field selector back at the base entity.
				if (!bSelected)
					cbRelatedEntity.deselectAll();

				cbRelatedEntity.setEnabled(bSelected);
				onRelatedEntitySelectedIndexChanged();
			}
		});

		// Pending update: Related entity -Combo
		cbRelatedEntity = new Combo(compPendingUpdateBox, SWT.READ_ONLY);
		cbRelatedEntity.setVisibleItemCount(8);
		cbRelatedEntity.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				onRelatedEntitySelectedIndexChanged();
			}
		});

		// Pending update: Field selection

		bFields = new AppFieldArrowButton(compPendingUpdateBox, SWT.DOWN);
		bFields.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				fieldTextChanged();
			}
		});
		bFields.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				fieldTextChanged();
			}
		});

		// The selector accepts an empty choice, shows 64K fields and lists only modifiable fields.
		bFields.setRequired(false);
		bFields.setShow64KField(true);
		bFields.setOnlyModifyable(true);
		bFields.setEntityInfo(_entityInfo);

		// Pending update: Value label
		Label textFieldName = new Label(compPendingUpdateBox, SWT.LEFT);
		textFieldName.setText(AppUIManager.getLabelProvider().getLabelText(281479176192038L) );

		// Pending update: "Value:" label
		lValue = new Label(compPendingUpdateBox, SWT.LEFT);
		lValue.setText(AppUIManager.getLabelProvider().getLabelText(474546207L));

		// Pending update: Value text field
		efValue = new Text(compPendingUpdateBox, SWT.BORDER | SWT.SINGLE);
		// The text only displays the chosen value; it changes through btValue's dialog or when an
		// entry is loaded back from the list.
		efValue.setEditable(false);

		// Pending update: Value button
		btValue = new Button(compPendingUpdateBox, SWT.PUSH);
		btValue.setImage(AppUIManager.getImageProvider().getIcon("item"));
		btValue.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openValueDialog();
			}
		});

		// Pending update: Add to list button
		bAddToList = new Button(compPendingUpdateBox, SWT.PUSH);
		bAddToList.setText(AppUIManager.getLabelProvider().getLabelText(1000056L));
		bAddToList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addToList();
			}
		});

		// Zero-size anchor that the value row is attached to
		Composite compDummy = new Composite(compPendingUpdateBox, SWT.NONE);

		// Remove and Add share one width, at least 80 pixels, so both buttons line up.
		int buttonWidth = SWTUtils.getMaximumWidth(80, new Control[] { bRemove, bAddToList });

		bRemove.setLayoutData(new RowData(buttonWidth, SWT.DEFAULT, 3));

		// Layout

		// Related entity checkbox
		if (!_bRelatedEntitiesEnabled) {
			bUseRelatedEntity.setVisible(false);
			cbRelatedEntity.setVisible(false);
		}

		// The offsets align the texts of the checkbox and combo, index 0 for the checkbox and 1
		// for the combo.
		int[] alignment = SWTUtils.getVerticalAlignmentOffsets(bUseRelatedEntity, cbRelatedEntity);
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, alignment[0]);
		// Hide if not needed
		if (!_bRelatedEntitiesEnabled)
			data.height = 0;

		bUseRelatedEntity.setLayoutData(data);

		// Related Entity combo
		data = new FormData();
		data.left = new FormAttachment(50, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, alignment[1]);
		// Hide if not needed
		if (!_bRelatedEntitiesEnabled)
			data.height = 0;

		cbRelatedEntity.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		// The field selector sits 10 pixels below the checkbox; with the related controls hidden
		// the checkbox has zero height, so the selector moves up. Its right edge stops 15 pixels
		// before the value label in the right half.
		data.top = new FormAttachment(bUseRelatedEntity, 10);
		data.right = new FormAttachment(textFieldName, -15);
		bFields.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(bFields, 0);
		data.height = 0;
		data.width = 0;
		// The zero-size anchor marks the bottom of the field row; the value button, value text and
		// field label all attach their bottoms to it.
		compDummy.setLayoutData(data);

		data = new FormData();
		// Both sides use the text field's preferred height plus one, which makes the value button
		// square and as tall as the text field.
		data.width = efValue.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 1;
		data.height = efValue.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 1;
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(compDummy, 0);
		btValue.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(50, 0);
		data.right = new FormAttachment(btValue, -2);
		data.bottom = new FormAttachment(compDummy, 0);
		efValue.setLayoutData(data);

		alignment = SWTUtils.getVerticalAlignmentOffsets(textFieldName, efValue);
		data = new FormData();
		data.right = new FormAttachment(efValue, -5);
		// The label's bottom is raised by its alignment offset so its text lines up with the text
		// in the value field.
		data.bottom = new FormAttachment(compDummy, -alignment[0]);
		textFieldName.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(50, 0);
		data.bottom = new FormAttachment(efValue, -5);
		// The "Value:" caption sits 5 pixels above the value field, starting at the middle of the
		// box.
		lValue.setLayoutData(data);

		data = new FormData();
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(btValue, 5);
		data.width = buttonWidth;
		// Add sits 5 pixels below the value button, right-aligned, with the shared button width.
		bAddToList.setLayoutData(data);
	}

	protected void initialize() {
		// Base initialization comes first; then Add, the combo and the value controls start
		// disabled, the list is loaded from the action, and the combo is filled only when related
		// entities are enabled.
		super.initialize();
		// Disable Addto list button
		bAddToList.setEnabled(false);
		// Disable related entity combo
		cbRelatedEntity.setEnabled(false);

		// Fill Field selection
		bFields.setEntityInfo(_entityInfo);

		// Value label and button
		setValueEnabled(false);

		// Fill actions listview
		fillUpdateListView(actionInfo.getUpdateDataInfos());

		// Fill related entities combo
		if (_bRelatedEntitiesEnabled)
			fillRelatedEntityComboBox();
	}

	protected void saveChanges() {
		super.saveChanges();
		// A field and value that were set but not yet added trigger a confirmation; only a result
		// of 3 adds them to the list before it is saved.
		if (isUpdatePending()) {
			int iResult = AppMessageBox.showConfirm(getText(), 4911071233L, new Object[0]);
			if (iResult == 3)
				addToList();
		}

		// The action's updates are replaced by the list viewer's contents in display order.
		actionInfo.setUpdateDataInfos(getUpdateDataInfos());
	}

	public AppRuleDataUpdatesInfo getDataUpdateInfo() {
		return actionInfo;
	}
	
	public int getHelpContextID() {
		return 21;
	}
	
	/*************************************
	 * Implementation
	 *************************************/

	/*
	 * Is there some other update pending ?
	 */
	private boolean isUpdatePending() {
		String sNextField = bFields.getSelection();
		// A pending update needs a non-blank field text and a value; the related entity choice
		// alone does not count.
		if (sNextField != null && sNextField.trim().length() != 0 && vcUpdateDataValue != null)
			return true;

		return false;
	}

	private void fillRelatedEntityComboBox() {
		// Each attribute passing the checks below adds combo entries; null attributes are skipped.
		AppAttributeInfo attribInfos[] = _entityInfo.getAttributes();
		for (int i = 0; i < attribInfos.length; i++) {
			AppAttributeInfo ai = attribInfos[i];
			if (ai == null)
				continue;

			AppEntityInfo entityinfo = ai.getEntityToInfo();
			if (ai.getSystemType() == 372965378L && ai.getVisible() && ai.isShowInFieldSelector() && !entityinfo.isHistoryLine()) // if left to right relationship
			{
				// For a service event relation target, the relation itself is not offered; instead
				// each master entity that the relation entity points to becomes an entry, with no
				// relation attribute ID.
				if (isServiceEventRelation(entityinfo)) {
					AppAttributeInfo attributes[] = entityinfo.getAttributes();
					for (int j = 0; j < attributes.length; j++) {
						AppAttributeInfo attributeinfo = attributes[j];
						// if right to left relationship to master
						AppEntityInfo relationEntityInfo = attributeinfo.getEntityToInfo();
						if (attributeinfo.getSystemType() == 372965377L && relationEntityInfo != null && relationEntityInfo.isMaster()
							&& !relationEntityInfo.getID().equals(_entityInfo.getID())) {
							// skip parent of the current entity
							String sText = AppUIManager.getLabelProvider().getLabelText(281484156469554L, new String[]{AppUtilities.toCaptionWithoutAmpersand(relationEntityInfo.toString())});
							cbRelatedEntity.add(sText);
							// Combo data is keyed by the display text, which
							// onRelatedEntitySelectedIndexChanged and removeFromList use to find
							// the entry again.
							cbRelatedEntity.setData(sText, new RelatedEntityInfo(sText, relationEntityInfo, entityinfo, null));
						}
					}
				}
				else
				{
					String sRelation = AppUtilities.toCaptionWithoutAmpersand(ai.toString());
					cbRelatedEntity.add(sRelation);
					// A plain relation entry carries the relation attribute ID and no service
					// event entity.
					cbRelatedEntity.setData(sRelation, new RelatedEntityInfo(sRelation, entityinfo, null, ai.getID()));
				}
			}
		}
	}
	
	/**
	 * Determines if the given entity is a service event relation entity
	 *
	 * @param relationEntityInfo the information on the entity
	 *
	 * @return true if it is, false otherwise
	 */
	private boolean isServiceEventRelation( AppEntityInfo relationEntityInfo )
	{
		// The answer comes from the entity home registered for the entity's ID.
		return AppUIManager.getEntityHome(relationEntityInfo.getID()).isServiceEventRelationEntity();
	}

	private void onRelatedEntitySelectedIndexChanged() {
		int index = cbRelatedEntity.getSelectionIndex();
		// Index -1 means no entry is selected, as after unchecking the checkbox or after an add.
		if (index != -1) {
			String sKey = cbRelatedEntity.getItem(index);
			RelatedEntityInfo relatedEntityInfo = (RelatedEntityInfo)cbRelatedEntity.getData(sKey);
			AppEntityInfo relatedEntityinfo = relatedEntityInfo.getRelationEntityInfo();
			// The field selector now offers the related entity's fields.
			bFields.setEntityInfo(relatedEntityinfo);
			
			// Give the field selector the relation to the parent entity
			AppAttributeInfo leftToRightInfo = null;
			relatedAttributeId = relatedEntityInfo.getRelationAttributeID();
			if (relatedEntityInfo.getRelationAttributeID() != null) {
				// For plain relations, the stored attribute's relation to parent gives the
				// attribute handed to the field selector; service event entries have no attribute
				// ID, so the selector gets null.
				AppAttributeInfo rightToLeftInfo = AppObjectModel.getAttributeInfo(relatedEntityInfo.getRelationAttributeID());
				if (rightToLeftInfo != null) {
					leftToRightInfo = AppObjectModel.getAttributeInfo(rightToLeftInfo.getRelationToParent());
				}
			}
			bFields.setRelationToParentAttributeInfo(leftToRightInfo);
			// Menu depth is 2 with a related entity and 3 without.
			bFields.setMenuDepth(2);
			// The field and value chosen so far belonged to the previous entity, so they are
			// dropped.
			clear();
			_pendingUpdate.setRelatedEntityID(relatedEntityInfo.getRelationEntityInfo().getID());
			_pendingUpdate.setRelatedAttribute( relatedEntityInfo.getRelationAttributeID() );
			
			// The reverse service event IDs come from the entity homes of the related entity and
			// the base entity, and they are set for every selected entry, not only service event
			// ones.
			long ServiceEventRelationsAttribute = AppUIManager.getEntityHome(relatedEntityInfo.getRelationEntityInfo().getID()).getServiceEventRelationsAttribute();
			long ServiceEventRelatedEntity = AppUIManager.getEntityHome( _entityInfo.getID()).getServiceEventRelatedEntity();
			_pendingUpdate.setReverseServiceEventRelationEntityID(ServiceEventRelatedEntity);
			_pendingUpdate.setReverseServiceEventRelationAttribute( ServiceEventRelationsAttribute );
		}
		else
		{
			// With no selection, the related settings of the pending update go back to those of
			// the base entity.
			relatedAttributeId = null;
		    bFields.setEntityInfo(_entityInfo);
		    bFields.setMenuDepth(3);
		    clear();
		    _pendingUpdate.setRelatedEntityID(null);
		    _pendingUpdate.setRelatedAttribute(null);
		    // reset back to default
		    _pendingUpdate.setReverseServiceEventRelationEntityID(0L);
		    _pendingUpdate.setReverseServiceEventRelationAttribute(0L);
		}
	}

	private boolean addToList() {
		final boolean bReturn = true;

		try {
			// The list receives a clone of the pending update, given a new ID if it has none and
			// the current value.
			AppRuleUpdateDataInfo ai = (AppRuleUpdateDataInfo) _pendingUpdate.clone();
			if (ai.getID() == null)
				ai.setNewID();

			ai.setValueFromField(vcUpdateDataValue);

			addActionToList(ai);
		} catch (Exception e) {
			AppLog.log("AppDataUpdateDialog",e);//$NON-NLS-1$
		}
		clear();
		// Deselecting and rerunning the handler points the field selector back at the base entity
		// and clears the related settings of the pending update.
		if (cbRelatedEntity.getSelectionIndex() != -1) {
			cbRelatedEntity.deselectAll();
			onRelatedEntitySelectedIndexChanged();
		}
		bUseRelatedEntity.setSelection(false);
		bAddToList.setEnabled(false);
		cbRelatedEntity.setEnabled(false);
		checkCompleted();

		return bReturn;
	}

	/**
	 * Resets the field selection and the value display; the related settings of _pendingUpdate are
	 * kept.
	 */
	public void clear() {
		_oAttribInfo = null;
		vcUpdateDataValue = null;
		bFields.setSelection("");
		efValue.setText("");
	}

	private void fieldTextChanged() {
		try {
			_attribute = bFields.getAttribute();
			// An empty path counts as no field; the exception only jumps to the catch block, which
			// disables the value controls.
			if (_attribute == null || _attribute.length == 0)
				throw new NoSuchFieldException();

			AppAttributeInfo oOldAttribInfo = _oAttribInfo;
			// The last element of the path is the attribute that gets updated.
			_oAttribInfo = AppObjectModel.getAttributeInfo(_attribute[_attribute.length - 1]);
		
			_pendingUpdate.setAttribute(_attribute);
			
			
			// The value is dropped when the primitive type differs from the previous field's, or
			// when the new attribute has one of the listed system types. Otherwise, for example
			// when switching between two fields of the same primitive type and another system
			// type, the earlier value is kept.
			if ((oOldAttribInfo != null && (_oAttribInfo.getPrimitiveType() != oOldAttribInfo.getPrimitiveType())) || _oAttribInfo.getSystemType() == 372965378L || _oAttribInfo.getSystemType() == 372965377L || _oAttribInfo.getSystemType() == 372965382L || _oAttribInfo.getSystemType() == 372965381L
				|| _oAttribInfo.getSystemType() == 372965383L)
				clearUpdateDataValue();

			setValueEnabled(true);

		} catch (NoSuchFieldException ex) {
			setValueEnabled(false);
			_oAttribInfo = null;
			_pendingUpdate.setAttribute(null);
		}

		// Add is reevaluated after both the success and the no-field path.
		updateAddToList();
	}

	private void fillUpdateListView(AppRuleUpdateDataInfo[] aUpdateActions) {
		if (aUpdateActions != null) 
		{
			// After sorting, each entry's sort order is set to its position, so three loaded
			// entries get 0, 1 and 2 whatever they held before. A null array leaves the viewer
			// unchanged.
			AppArrays.sort((IAppComparable[])aUpdateActions);
			for (int i=0; i<aUpdateActions.length; i++)
			{
				AppRuleUpdateDataInfo ai = aUpdateActions[i];
				ai.setSortOrder(i);
			}
			lvUpdates.setInput(aUpdateActions);
			checkCompleted();
		}
	}

	private void addActionToList(AppRuleUpdateDataInfo action) {
		// A new entry is appended and gets the current count as its sort order, so with three
		// entries it gets 3.
		action.setSortOrder(lvUpdates.getList().getItemCount());
		lvUpdates.add(action);
		checkCompleted();
	}

	private void removeFromList() {
		// The removed entry becomes _pendingUpdate, loading its related entity, field and value
		// into the editor so it can be changed and added again.
		StructuredSelection ss = (StructuredSelection) lvUpdates.getSelection();
		Object[] removedItem = ss.toArray();
		for (int i = 0; i < removedItem.length; i++) {
			_pendingUpdate = (AppRuleUpdateDataInfo) removedItem[i];

			if (_bRelatedEntitiesEnabled) {
				if (_pendingUpdate.getRelatedEntityID() != null) {
					bUseRelatedEntity.setSelection(true);
					cbRelatedEntity.setEnabled(true);

					// Select the right entity
					String sComboString = _pendingUpdate.getRelatedAttribute() != null ? AppUtilities.toCaptionWithoutAmpersand(AppObjectModel.getAttributeInfo(_pendingUpdate.getRelatedAttribute()).toString()) : AppUIManager.getLabelProvider().getLabelText(
										281484156469554L,
										new String[] {AppUtilities.toCaptionWithoutAmpersand(_pendingUpdate.getRelatedEntityInfo().toString())} );

					for (int iComboCount = 0; iComboCount < cbRelatedEntity.getItemCount(); iComboCount++) {
						if (cbRelatedEntity.getItem(iComboCount).equals(sComboString)) {
							cbRelatedEntity.select(iComboCount);
							break;
						}
					}
				} else {
					bUseRelatedEntity.setSelection(false);
					cbRelatedEntity.setEnabled(false);
				}
			}

			// The field selector must show the entity the update targets before its field path can
			// be selected.
			if (_pendingUpdate.getRelatedEntityInfo() != null)
				bFields.setEntityInfo(_pendingUpdate.getRelatedEntityInfo());
			else
				bFields.setEntityInfo(_entityInfo);

			bFields.setSelection(_pendingUpdate.getAttributeAsString());
			String s = _pendingUpdate.getValueFromField().toString(AppUIManager.getSession());
			efValue.setText(s != null ? s : "");//$NON-NLS-1$

			// set field and value
			vcUpdateDataValue = _pendingUpdate.getValueFromField();

			// The entry is removed from the viewer only after its contents are copied into the
			// editor.
			lvUpdates.remove(removedItem[i]);
		}
		// The remaining entries are renumbered from 0 to close the gap; removing the middle of 0,
		// 1, 2 leaves 0, 1.
		reorderUpdates(0);
		updateRemove();
		updateAddToList();
	}

	private void reorderUpdates(int index) {
		AppRuleUpdateDataInfo[] aUpdateInfos = getUpdateDataInfos();
		for (int i = index; i < aUpdateInfos.length; i++) {
			AppRuleUpdateDataInfo ai = aUpdateInfos[i];
			// Starting at index, only entries whose sort order differs from their position are
			// changed.
			if (ai.getSortOrder() != i)
				ai.setSortOrder(i);
		}
	}

	public AppRuleUpdateDataInfo[] getUpdateDataInfos() {
		// Builds an array in display order; saveChanges and reorderUpdates both rely on this
		// order.
		final int count = lvUpdates.getList().getItemCount();
		AppRuleUpdateDataInfo updates[] = new AppRuleUpdateDataInfo[count];
		for (int i = 0; i < count; i++)
			updates[i] = (AppRuleUpdateDataInfo) lvUpdates.getElementAt(i);

		return updates;
	}

	private void setValueEnabled(boolean bEnabled) {
		// Value label and button
		lValue.setEnabled(bEnabled);
		btValue.setEnabled(bEnabled);
	}

	private void updateAddToList() {
		// Add to list button
		if (vcUpdateDataValue != null && _pendingUpdate.getAttribute() != null)
			bAddToList.setEnabled(true);
		else
			bAddToList.setEnabled(false);

		checkCompleted();
	}

	protected boolean areRequiredFieldsComplete() {
		// The dialog counts as complete once the list has at least one entry; a pending update
		// that has not been added does not count.
		return lvUpdates.getList().getItemCount() != 0;
	}

	private void clearUpdateDataValue() {
		// Only the value is dropped; the field selection and the pending attribute stay.
		vcUpdateDataValue = null;
		efValue.setText("");
	}

	private void updateRemove() {
		bRemove.setEnabled(!lvUpdates.getSelection().isEmpty());
	}

	private void openValueDialog() {
		// _oAttribInfo is set here because btValue is enabled only after fieldTextChanged resolves
		// a field.
		final AppOID[] attributes = bFields.getAttribute();
		
		int nValueType = -1;
		// The value type is set in three steps, and each later step overrides the earlier ones:
		// the primitive type, then the type class name, then the relation target. For example, an
		// AppCurrency field ends with 8 whatever its primitive type.
		switch (_oAttribInfo.getPrimitiveType()) {
			case 0:
				nValueType = 0;
				break;
			case 1:
				nValueType = 1;
				break;
			case 2:
				nValueType = 10;
				break;
			case 3:
				nValueType = 3;
				break;
			default:
				nValueType = 5;
				break;
		}
		if (_oAttribInfo.getTypeClassName().equals("com.hp.ifc.types.AppDuration")) {
			nValueType = 6;
		}
		else if (_oAttribInfo.getTypeClassName().equals("com.hp.ifc.types.AppCurrency")) {
			nValueType = 8;
		}
		else if (_oAttribInfo.getTypeClassName().equals("com.hp.ifc.types.AppDouble")) {
			nValueType = 8;
		}
		
		// ei is the entity that owns the attribute, which may be the related entity; eiTo is the
		// relation target, if any.
		AppEntityInfo ei = _oAttribInfo.getEntityInfo();
		AppEntityInfo eiTo = _oAttribInfo.getEntityToInfo();

		// relations to these entities are edited as enumeration values
		if (eiTo != null && ((eiTo.getID().longValue() == 555155484L) || (eiTo.getID().longValue() == 201L)) )
		{
			nValueType = 9;
		}

		// The local name shadows the checkbox field, so the field is reached through this.
		boolean bUseRelatedEntity = this.bUseRelatedEntity.getSelection();
		String strField = bFields.getSelection();

		AppValueDialog vdlg = new AppValueDialog(
			getShell(),
			_entityInfo,
			nValueType,
			_oAttribInfo, 
			true,
			true, 
			true, 
			strField,
			attributes,
			false,
			bUseRelatedEntity, 
			relatedAttributeId,
			ei
		);

		// Passing the current value in means reopening the dialog edits the existing value.
		vdlg.setValue(vcUpdateDataValue);
		// Cancel leaves the value and the pending update unchanged.
		if (vdlg.open() == Window.OK) {
			
			vcUpdateDataValue = vdlg.getValue();
			String s = vcUpdateDataValue.toString(AppUIManager.getSession());
			efValue.setText(s);
			// The value is stored on the pending update and in vcUpdateDataValue, which addToList
			// sets on the clone again.
			_pendingUpdate.setValueFromField(vcUpdateDataValue);
			updateAddToList();
		}
	}

	/*************************************
	 * Class RelatedEntityInfo
	 ************************************/
	private class RelatedEntityInfo {
		/**
		 * Combo label, also returned by toString.
		 */
		private String _text;
		/**
		 * Entity whose fields the field selector offers when this entry is chosen.
		 */
		private AppEntityInfo _relationEntityInfo;
		/**
		 * Set only for service event entries: the relation entity through which the master entity
		 * is reached.
		 */
		private AppEntityInfo _serviceEventRelationEntityInfo;
		/**
		 * Relation attribute ID, set only for plain relation entries.
		 */
		private AppOID _attributeID;


		public RelatedEntityInfo( String text, AppEntityInfo relationEntityInfo, AppEntityInfo serviceEventRelationEntityInfo, AppOID attributeID  ) {
			_text = text;
			_relationEntityInfo = relationEntityInfo;
			_serviceEventRelationEntityInfo = serviceEventRelationEntityInfo;
			_attributeID = attributeID;
		}

		public AppEntityInfo getRelationEntityInfo() {
			return _relationEntityInfo;
		}
		
		public AppEntityInfo getServiceEventRelationEntityInfo() {
			return _serviceEventRelationEntityInfo;
		}

		public AppOID getRelationAttributeID() {
			return _attributeID;
		}

		public String toString() {
			return _text;
		}
	}

}
