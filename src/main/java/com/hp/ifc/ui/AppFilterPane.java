package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.rep.rules.AppRuleConditionInfo;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.rep.views.AppFilterUtil;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppCheckedListBoxField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppList;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.wf.AppSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabItem;

/**
 * Tabbed pane containing the standard, the "More Choices" and the advanced filter pages.
 */
public class AppFilterPane extends AppTabControl {

	/** The fields of the standard page, keyed by their attribute path. */
	protected final HashMap<AppOID[], AppCriteriumField>	htStandardPageFields	= new HashMap();
	/** The list of attributes which can't be changed. */
	private AppList							lsReadOnlyAttributes	= null;
	/** Field accepting advanced expression value. */
	private AppAdvancedFindExpressionField	oExpressionField;
	/** The check list box of "More Choices" page. */
	private AppCheckedListBoxField			clbWhereItem;
	/** The check box of "Match Case". */
	private Button							cbMatchCase;
	/** The Panel of the Standard Page. */
	private Composite						oStandardPanel;
	/** The "More Choices" page. */
	private TabItem							tMoreChoicesPage;
	/** The "Standard" page. */
	private TabItem							tStandardPage;
	/** The "Advanced" page. */
	private TabItem							tAdvancedPage;
	/** The entity info. */
	private AppEntityInfo					oEntityInfo;
	/** True if the match case is changed by user. */
	private boolean							matchCaseIsChangedByUser	= true;
	/** True if the current attribute in the standard page is removed. */
	private boolean							currentConditionIsRemoved	= false;
	/** The flag for whether this find pane used for finding matching records. */
	private boolean							bFindMatchingRecords		= false;
	/** The changed flag. */
	private boolean							bChanged					= false;
	/** The validation flag. */
	private boolean							bValidation					= true;
	/** True if triggering change event on validate. */
	private boolean							triggerChangeOnValidate		= false;
	/** Revision of this class. */
	public final static String				REVISION					= "$Revision: 85 $";

	/** Constructor. */
	public AppFilterPane(Composite oParent) {
		this(oParent, false);
	}

	/**
	 * Constructor.
	 * 
	 * @param oParent
	 *            the parent composite
	 * @param findMatchingRecords
	 *            the flag for whether this filter pane is used for finding matching records
	 */
	public AppFilterPane(Composite oParent, boolean findMatchingRecords) {
		super(oParent, SWT.NONE);
		bFindMatchingRecords = findMatchingRecords;
		// - create the Standard page
		tStandardPage = new TabItem(getTabFolder(), SWT.NONE);
		tStandardPage.setText(AppUIManager.getLabelText(1000082L));
		oStandardPanel = new Composite(getTabFolder(), SWT.NONE);
		tStandardPage.setControl(oStandardPanel);
		tMoreChoicesPage = createMoreChoicesPage();
		tAdvancedPage = createAdvancedPage(findMatchingRecords);
	}

	/** Sets the AppEntityInfo. It will clear all pages if entity info is changed. */
	public void setEntityInfo(AppEntityInfo entityInfo) {
		if (!Utils.equals(entityInfo, oEntityInfo)) {
			oEntityInfo = entityInfo;
			clearAll();
			oExpressionField.setEntityInfo(oEntityInfo);
			fillStandardPage(oEntityInfo);
			fillMoreChoicesPage(oEntityInfo);
		}
	}

	/** Returns the AppEntityInfo. */
	public AppEntityInfo getEntityInfo() {
		return oEntityInfo;
	}

	private int getPrimitiveType(AppOID[] attribute) {
		int result = -1;
		if (attribute != null && attribute.length > 0) {
			AppAttributeInfo aai = AppObjectModel.getAttributeInfo(attribute[attribute.length - 1]);
			result = aai.getPrimitiveType();
		}
		return result;
	}

	/** Get a standard page field. */
	private AppCriteriumField getStandardPageField(AppOID[] attribute) {
		AppCriteriumField result = null;
		Set keys = htStandardPageFields.keySet();
		for (Iterator iter = keys.iterator(); iter.hasNext();) {
			AppOID[] key = (AppOID[]) iter.next();
			if (AppUtilities.equals(key, attribute)) {
				result = htStandardPageFields.get(key);
				break;
			}
		}
		return result;
	}

	/** Return the conditions from the "More Choices" page. */
	private AppConditionInfo[] getMoreConditions() {
		List result = new ArrayList();
		if (clbWhereItem != null) {
			// - get those checked items
			int[] activeFilters = clbWhereItem.getCheckedIndexes();
			if (activeFilters != null && activeFilters.length > 0) {
				for (int i = 0; i < activeFilters.length; i++) {
					Object o = clbWhereItem.getItem(activeFilters[i]);
					if (o instanceof AppFilterInfo.AttributeItem) {
						AppFilterInfo.AttributeItem item = (AppFilterInfo.AttributeItem) o;
						result.add(new AppConditionInfo(item.getAttribute(), 0,
								AppFilterInfo.getSpecialConditionValue(), null));
					}
				}
			}
		}
		// - convert list to array
		AppConditionInfo[] acoiFindCondition = new AppConditionInfo[result.size()];
		for (int i = 0, iCount = acoiFindCondition.length; i < iCount; ++i)
			acoiFindCondition[i] = (AppConditionInfo) result.get(i);
		return acoiFindCondition;
	}

	/**
	 * Returns the filter info consisting of the freshly compiled conditions of contains filters.
	 * 
	 * @see #setFilterInfo
	 */
	public final AppFilterInfo getFilterInfo() {
		AppFilterInfo result = new AppFilterInfo(oExpressionField.getEntityInfo().getID());
		Collection<AppCriteriumField> fields = htStandardPageFields.values();
		for (Iterator iter = fields.iterator(); iter.hasNext();) {
			AppCriteriumField field = (AppCriteriumField) iter.next();
			AppConditionInfo aci = field.getConditionInfo();
			if (aci != null)
				result.add(aci, 0);
		}

		result.setConditionCompound(oExpressionField.getExpression());

		AppConditionInfo[] acoiFindCondition = getMoreConditions();
		if (acoiFindCondition != null)
			for (int i = 0; i < acoiFindCondition.length; ++i)
				result.add(acoiFindCondition[i], 5);

		result.setMatchCase(cbMatchCase.getSelection());

		return result;
	}

	/**
	 * Sets the filter info.
	 * 
	 * @see #getFilterInfo
	 */
	public final void setFilterInfo(AppFilterInfo filterInfo) {
		setFilterInfo(filterInfo, null);
	}

	/**
	 * Sets the filter info.
	 * 
	 * @param filterInfo
	 *            the filter info
	 * @param lsReadOnlyAttributes
	 *            the list of attributes which can't be changed
	 * @see #getFilterInfo
	 */
	public final void setFilterInfo(AppFilterInfo filterInfo, AppList lsReadOnlyAttributes) {
		setEntityInfo(filterInfo.getEntityInfo());
		this.lsReadOnlyAttributes = lsReadOnlyAttributes;

		// - fill out the fields
		AppConditionInfo[] acoi = filterInfo.getConditionInfo();
		if (acoi != null) {
			boolean standardPage = false;
			boolean moreChoicesItemPage = false;
			boolean expressionPage = false;
			for (int i = 0; i < acoi.length; ++i) {
				try {
					int conditionPage = filterInfo.getPageIndex(acoi[i]);
					if (AppFilterUtil.getConditionIsApplicableToStandardPage(filterInfo.getEntityInfo(), acoi[i],
							conditionPage)) {
						standardPage = true;
						AppCriteriumField field = getStandardPageField(acoi[i].getAttribute());
						if (field != null && field.getValues() == null) {
							addConditionToStandardPage(acoi[i]);
						}
					} else if (AppFilterUtil.getConditionIsApplicableToMoreChoicesPage(filterInfo.getEntityInfo(),
							acoi[i], conditionPage)) {
						moreChoicesItemPage = true;
						addConditionToMoreChoicesPage(acoi[i]);
					} else if (AppFilterUtil.getConditionIsApplicableToAdvancedPage(acoi[i], conditionPage)) {
						expressionPage = true;
					}
				} catch (Throwable t) {
					AppMessageBox.showError(AppMsg.create(281485104514062L,
							acoi[i].toString(AppUIManager.getSession(), true)));
				}
			}
			if (standardPage) {
				getTabFolder().setSelection(tStandardPage);
			} else if (moreChoicesItemPage) {
				getTabFolder().setSelection(tMoreChoicesPage);
			} else if (expressionPage || (filterInfo.getConditionCompound() != null && filterInfo.getConditionCompound()
					.getWhere(filterInfo.getEntityInfo(), AppUIManager.getSession()) != null)) {
				getTabFolder().setSelection(tAdvancedPage);
			}

		}
		setMatchCase(filterInfo.getMatchCase());
		try {
			oExpressionField.setEntityInfo(filterInfo.getEntityInfo());
			oExpressionField.setExpression(
					(AppRuleConditionCompound) AppUtilities.clone(filterInfo.getConditionCompound()));
		} catch (Throwable t) {
			AppMessageBox.showError(t);
		}
	}

	/**
	 * Returns true if the AppFilterPane can process the specified attribute in order to filter altogether other
	 * entities.
	 */
	public final boolean canMatchCondition(AppAttributeInfo attributeInfo) {
		boolean result = false;
		if (attributeInfo != null) {
			if (attributeInfo.getPrimitiveType() == 2) {
				if (getFindMatchingRecordsEnabled()) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Returns whether "Find Matching Records" is enabled.
	 */
	public boolean getFindMatchingRecordsEnabled() {
		return bFindMatchingRecords;
	}

	public void setAdvancedPageSelected() {
		getTabFolder().setSelection(tAdvancedPage);
	}

	/**
	 * Modify filter pane so that the next filtered selection query matches all entities with respect to the specified
	 * attribute value.
	 * 
	 * Switches to advanced find tab.
	 */
	public final void setMatchingCondition(AppAttributeInfo attributeInfo, Object matcher) {
		if (canMatchCondition(attributeInfo)) {
			AppOID[] attribute = { attributeInfo.getID() };
			int operator = 8;
			if (matcher != null) {
				if (matcher instanceof String)
					matcher = ("\"" + matcher + "\"");
				AppConditionInfo conditionInfo = new AppConditionInfo(attribute, operator, matcher, null);
				oExpressionField.addMatchCondition(AppRuleConditionInfo.toRuleConditionInfo(conditionInfo, new AppOID[0]));
			}
			getTabFolder().setSelection(tAdvancedPage);
		}
	}

	/** Clear all pages. */
	public void clearAll() {
		clearAllReadOnlyAttributes();

		clearAdvancedPage();
		clearMoreChoicesPage();

		Control[] childs = oStandardPanel.getChildren();
		for (int i = 0; i < childs.length; i++) {
			if (childs[i] instanceof AppCriteriumField) {
				AppCriteriumField acrit = (AppCriteriumField) childs[i];
				acrit.setValues(null);
				acrit.setEnabled(true);
				if (acrit.getControl() instanceof AppEditField)
					triggerChangeOnValidate = false;
			}
		}
		// show standard page
		getTabFolder().setSelection(tStandardPage);
	}

	/** Returns true if a non-empty condition is entered. */
	public boolean isConditionEntered() {
		if (getEntityInfo() != null && getFilterInfo().getWhere(AppUIManager.getSession()) != null
				&& !getFilterInfo().getWhere(AppUIManager.getSession()).isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	/** Clear the Advanced page. */
	private void clearAdvancedPage() {
		AppRuleConditionCompound arc = new AppRuleConditionCompound();
		oExpressionField.setExpression(arc);
	}

	/** Clear the "More Choices" page. */
	private void clearMoreChoicesPage() {
		int[] activeFilters = clbWhereItem.getCheckedIndexes();
		if (activeFilters != null && activeFilters.length > 0) {
			for (int i = 0; i < activeFilters.length; i++)
				clbWhereItem.setItemCheck(activeFilters[i], false);
		}
	}

	/** Add a condition to the "More Choices" page. */
	private void addConditionToMoreChoicesPage(AppConditionInfo conditionInfo) {
		if (conditionInfo != null) {
			Object compValue = conditionInfo.getValue(0);
			if (clbWhereItem != null && compValue != null
					&& compValue.equals(AppFilterInfo.getSpecialConditionValue())) {
				Object[] items = clbWhereItem.getItems();
				if (items != null) {
					for (int i = 0; i < items.length; i++) {
						if (AppUtilities.equals(((AppFilterInfo.AttributeItem) items[i]).getAttribute(),
								conditionInfo.getAttribute()))
							clbWhereItem.setItemCheck(i, true);
					}
				}
			}
		}
	}

	/** Add a condition to the standard page. */
	private void addConditionToStandardPage(AppConditionInfo conditionInfo) throws Throwable {
		if (conditionInfo != null) {
			AppCriteriumField acf = getStandardPageField(conditionInfo.getAttribute());
			if (acf instanceof AppCriteriumField) {
				AppCriteriumField field = acf;
				if (lsReadOnlyAttributes != null && lsReadOnlyAttributes.containsItem(conditionInfo.getAttribute())) {
					field.setEnabled(false);
				}
				field.setOperator(conditionInfo.getCriteriumOperator(), false);
				try {
					field.setValues(conditionInfo.getValues());
				} catch (Throwable t) {
					field.setValue(null);
					throw t;
				} finally {
					field.setOperator(null, false);
					if (field.getControl() instanceof AppEditField)
						triggerChangeOnValidate = false;
				}
			}
		}
	}

	/** Set the flag for if the current attribute is removed. */
	private void setCurrentConditionIsRemoved(boolean bRemoved) {
		currentConditionIsRemoved = bRemoved;
	}

	/** Get the flag for if the current attribute is removed. */
	private boolean getCurrentConditionIsRemoved() {
		return currentConditionIsRemoved;
	}

	/**
	 * Create the Advanced Page.
	 * 
	 * @param findMatchingRecords
	 *            the flag for whether used for finding matching records
	 */
	private final TabItem createAdvancedPage(boolean findMatchingRecords) {
		TabItem oAdvancedExpressionPage = new TabItem(getTabFolder(), SWT.NONE);
		oAdvancedExpressionPage.setText(AppUIManager.getLabelText(1000080L));
		final Composite oAdvancedExpressionPanel = new Composite(getTabFolder(), SWT.NONE);
		RowLayout rdlAdvanced = new RowLayout();
		rdlAdvanced.marginWidth = 5;
		rdlAdvanced.marginHeight = 5;
		rdlAdvanced.spacing = 3;
		oAdvancedExpressionPanel.setLayout(rdlAdvanced);
		oExpressionField = new AppAdvancedFindExpressionField(oAdvancedExpressionPanel, SWT.NONE);
		oExpressionField.addListener(104, new Listener() {
			public void handleEvent(Event e) {
				valueChanged();
			}
		});
		oExpressionField.setLayoutData(new RowData(true));

		oAdvancedExpressionPage.setControl(oAdvancedExpressionPanel);
		return oAdvancedExpressionPage;
	}

	/** Create the "More Choices" page. */
	private final TabItem createMoreChoicesPage() {
		TabItem oItemWherePage = new TabItem(getTabFolder(), SWT.NONE);
		oItemWherePage.setText(AppUIManager.getLabelText(281479135756289L));
		Composite oItemWhereControlPanel = new Composite(getTabFolder(), SWT.NONE);
		RowLayout wdl = new RowLayout();
		wdl.marginWidth = 5;
		wdl.marginHeight = 5;
		wdl.spacing = 3;
		oItemWhereControlPanel.setLayout(wdl);
		clbWhereItem = new AppCheckedListBoxFieldOnItemSelect(AppUIManager.getSession(), oItemWhereControlPanel,
				SWT.NONE, true);
		clbWhereItem.setLabelText(AppUIManager.getLabelText(281479135756290L));
		clbWhereItem.setLayoutData(new RowData(true));

		new AppSeparator(AppUIManager.getSession(), oItemWhereControlPanel, SWT.NONE);

		cbMatchCase = new Button(oItemWhereControlPanel, SWT.CHECK);
		cbMatchCase.setText(AppUIManager.getLabelText(281479135756291L));

		AppResourceManager rm = AppUIManager.getUserResources();
		cbMatchCase.setSelection(rm.getProperty("FilterPane.MatchCase", true));
		cbMatchCase.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				matchCaseChecked();
			}
		});

		oItemWherePage.setControl(oItemWhereControlPanel);
		return oItemWherePage;
	}

	/** Set the "Match Case" flag. */
	private void setMatchCase(boolean bMatchCase) {
		matchCaseIsChangedByUser = false;
		this.cbMatchCase.setSelection(bMatchCase);
		matchCaseIsChangedByUser = true;
	}

	/** Notify the user setting about a change. */
	private void matchCaseChecked() {
		if (matchCaseIsChangedByUser) {
			AppUIManager.getUserResources().setProperty("FilterPane.MatchCase", cbMatchCase.getSelection());
		}
		valueChanged();
	}

	/** Returns true if a tab has a pending qbe. */
	public final boolean isConditionPending() {
		return false;
	}

	public boolean completeFilter(boolean filterCompleted) {
		return true;
	}

	/**
	 * StandardPage If value of field changed from outside. e.g: reseting value.
	 */
	private void standardPageFieldChanged() {
		valueChanged();
	}

	/** Creates and fills out the standard page content for the given entity info. */
	private final void fillStandardPage(AppEntityInfo oEntityInfo) {
		Composite oStandardPanelOld = oStandardPanel;
		try {
			htStandardPageFields.clear();

			// create new panel
			oStandardPanel = new Composite(getTabFolder(), SWT.NONE);

			RowLayout rdlStandard = new RowLayout();
			rdlStandard.marginBottom = 8;
			rdlStandard.marginLeft = 8;
			rdlStandard.marginRight = 8;
			rdlStandard.marginTop = 8;
			rdlStandard.spacing = 8;
			oStandardPanel.setLayout(rdlStandard);

			ChangeListener standardPageChangeListener = new ChangeListener() {
				public void valueChanged(ChangeEvent e) {
					standardPageFieldChanged();
				}
			};

			ModifyListener anyTextModifiedChecker = new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					triggerChangeOnValidate = true;
				}
			};

			// at most this many attributes are shown on the standard page
			int nStandardSearchTemplate = 8;
			AppOID[][] fields = oEntityInfo.getStandardSearchSelection().getAttribsSet();
			for (int i = 0; i < fields.length && i < nStandardSearchTemplate; ++i) {
				AppAttributeInfo oAttributeInfo = AppObjectModel.getAttributeInfo(fields[i][0]);
				if (AppUIManager.getSession().getRoleInfo().viewAllowed(oEntityInfo, oAttributeInfo)) {
					AppCriteriumField field = new AppCriteriumField(oStandardPanel, SWT.NONE);
					field.setAttribute(fields[i]);
					field.setEntityInfo(this.oEntityInfo);
					if (lsReadOnlyAttributes != null && lsReadOnlyAttributes.containsItem(fields[i])) {
						field.setEnabled(false);
					}
					field.createControl();
					htStandardPageFields.put(fields[i], field);
					if (field.getControl() instanceof AppEditField)
						field.addOnTextChanged(anyTextModifiedChecker);
					field.addOnValueChanged(standardPageChangeListener);
				}
			}

			tStandardPage.setControl(oStandardPanel);
			tStandardPage.setText(oEntityInfo.getText());

			oStandardPanelOld.setVisible(false);
			oStandardPanelOld.dispose();

			oStandardPanel.layout();
		} catch (Throwable t) {
			AppMessageBox.showError(oEntityInfo.getText(), t);
		}
	}

	/** Return if triggering change event on validate. */
	public boolean shouldTriggerChangeOnValidate() {
		return triggerChangeOnValidate;
	}

	/** Fills out the "More Choices" page for the given entity info. */
	private final void fillMoreChoicesPage(AppEntityInfo oEntityInfo) {
		clbWhereItem.setItems(null);
		AppFilterInfo.AttributeItem[] additionalItems = null;

		// check cartridge for special search fields
		IAppCartridge cartridge = AppCartridgeManager.getCartridge(oEntityInfo);
		if (cartridge != null) {
			additionalItems = cartridge.getSpecialSearchFields(oEntityInfo);
			if (additionalItems != null && additionalItems.length > 0) {
				clbWhereItem.setItems(additionalItems);
			}
		}

		Object[] items = clbWhereItem.getItems();
		if (items == null || items.length == 0) {
			clbWhereItem.setEnabled(false);
		} else {
			clbWhereItem.setEnabled(true);
		}
	}

	public final boolean getChanged() {
		return bChanged;
	}

	public final void setChanged(boolean bValue) {
		bChanged = bValue;
	}

	public final void addOnValueChanged(Listener l) {
		if (l == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		super.addListener(104, l);
	}

	public final void removeOnValueChanged(Listener l) {
		if (l == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		super.removeListener(104, l);
	}

	protected void onValueChanged(Event e) {
		notifyListeners(104, e);
	}

	protected void valueChanged() {
		onValueChanged(new Event());
	}

	private void valueChangedFromInnerClass() {
		valueChanged();
	}

	protected final void setValidation(boolean bValue) {
		bValidation = bValue;
	}

	protected final boolean getValidation() {
		return bValidation;
	}

	/**
	 * Validates the pane. <br>
	 * If it was changed and is valid: notifies the listeners and clears the changed flag.
	 */
	public final boolean validate() {
		boolean bSuccess = false;
		try {
			if (getValidation() && getChanged()) {
				bSuccess = onValidate();
				if (bSuccess) {
					Event e = new Event();
					onValueChanged(e);
					bChanged = false;
				} else {
					focusToDelegate();
				}
			} else
				bSuccess = true;
		} catch (AppException ex) {
			focusToDelegate();
			bSuccess = false;
			AppMessageBox.showError(ex);
			bChanged = true;
		} catch (NullPointerException ex) {
			AppLog.log("GUI", ex);
		} catch (Exception ex) {
			focusToDelegate();
			bSuccess = false;
			AppMessageBox.showWarning(ex.getMessage());
			bChanged = true;
		}

		return bSuccess;
	}

	/** Suspends validation while handing over the focus. */
	public void focusToDelegate() {
		try {
			setValidation(false);
		} finally {
			setValidation(true);
		}
	}

	/** Clear the setting about making attributes read only. */
	private void clearAllReadOnlyAttributes() {
		lsReadOnlyAttributes = null;
	}

	/**
	 * Overwrite this to provide special validation processing.
	 * 
	 * @throws Exception
	 */
	protected final void onValidate(Event oWidgetEvent) throws Exception {
	}

	/**
	 * Overwrite this to provide special validation processing.
	 * @throws Exception
	 */
	protected boolean onValidate() throws Exception {
		return true;
	}

	/** Inner class to trigger the onItemSelect method. */
	private class AppCheckedListBoxFieldOnItemSelect extends AppCheckedListBoxField {
		public AppCheckedListBoxFieldOnItemSelect(AppSession session, Composite cParent, int nStyles) {
			super(session, cParent, nStyles);
		}

		public AppCheckedListBoxFieldOnItemSelect(AppSession session, Composite cParent, int nStyles, boolean hasButtons) {
			super(session, cParent, nStyles, hasButtons);
		}

		protected void onItemCheck(SelectionEvent e) {
			try {
				if (e.item != null) {
					valueChangedFromInnerClass();
				}
			} catch (Throwable t) {
				AppMessageBox.showError(t);
			}
		}
	}
}
