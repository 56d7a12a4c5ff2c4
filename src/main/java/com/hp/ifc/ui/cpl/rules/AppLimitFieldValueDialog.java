/*
 * Lets the user choose one reference field of the rule's entity and check the items of the
 * referred entity that it may take. Choosing a field refills the list of items with nothing
 * checked, while initialize checks the action's saved values. Each check toggle re-tests whether
 * the dialog is complete. saveChanges writes the field id and the checked item ids back into the
 * action.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.actions.AppRuleLimitedRangesInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AbstractAttributeVisitor;
import com.hp.ifc.ui.AppFieldArrowButton;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.widgets.CheckableList;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Edits a "Limit field values" action: a reference field of the rule's
 * entity and the items it may take, checked in the list of all items of
 * the referred entity.
 */
public class AppLimitFieldValueDialog extends AbstractRuleActionDialog
{
	/**
	 * Either the action passed in or a new one from newAction; the dialog changes it only in
	 * saveChanges.
	 */
	private final AppRuleLimitedRangesInfo actionInfo;
	private AppFieldArrowButton bField;
	private CheckableList clbValues;
	/**
	 * The field of the referred entity whose value labels each row; it is set by fillValues, and
	 * null means rows are labelled with the item id.
	 */
	private AppOID shownAttribute;

	/**
	 * @param shell the parent shell
	 * @param info the action to edit, null for a new one
	 * @param entityInfo the entity of the rule
	 */
	public AppLimitFieldValueDialog(Shell shell, AppRuleLimitedRangesInfo info, AppEntityInfo entityInfo)
	{
		// A new action starts with no field and no values, so it stays incomplete until both are
		// chosen.
		super(shell, 281479176192026L, entityInfo, info != null ? info : AbstractProgramActionDialog.newAction(new AppRuleLimitedRangesInfo(null, null)));
		actionInfo = (AppRuleLimitedRangesInfo) ruleActionInfo;
	}

	public AppRuleLimitedRangesInfo getLimitedRangeInfo()
	{
		return actionInfo;
	}

	protected void createActionPane(Composite tp)
	{
		bField = createReferenceField(tp, entityInfo, new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Checks are dropped on a new choice, since the old ids belong to the previously
				// chosen field's entity.
				fillValues(null);
			}
		});
		clbValues = new CheckableList(tp, SWT.BORDER | SWT.V_SCROLL);
		clbValues.setLayoutData(new RowData(true));
		clbValues.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only check-box toggles can change completeness; a plain row selection is
				// ignored.
				if (clbValues.isCheckEvent(e))
					checkCompleted();
			}
		});
	}

	/**
	 * @return the required button that chooses a reference field of the
	 *         entity, telling the listener of each choice
	 */
	static AppFieldArrowButton createReferenceField(Composite tp, AppEntityInfo entityInfo, ModifyListener listener)
	{
		AppFieldArrowButton button = new AppFieldArrowButton(tp, SWT.DOWN, 281479176192038L);
		button.setEntityInfo(entityInfo);
		button.setRequired(true);
		// Only top-level fields of that system type that refer to an entity are offered, with no
		// sub menus, so a choice is a one-element path.
		button.setAttributeVisitor(new AbstractAttributeVisitor() {
			public boolean isShown(AppAttributeInfo info, int depth) {
				return info.getSystemType() == 372965377L && info.getEntityToInfo() != null;
			}

			public boolean hasSubMenu(AppAttributeInfo info, int depth) {
				return false;
			}

			public int getMaxDepth() {
				return 1;
			}
		});
		button.addModifyListener(listener);
		return button;
	}

	protected void initialize()
	{
		// The field is set before fillValues, which reads it back through getAttribute.
		if (actionInfo.getAttribute() != null)
			bField.setAttribute(new AppOID[] { actionInfo.getAttribute() });
		fillValues(actionInfo.getValues());
		super.initialize();
	}

	/**
	 * Lists the items of the entity the chosen field refers to, checking the given ones.
	 */
	private void fillValues(AppOID[] checked)
	{
		// The list is cleared first so that, with no field chosen, it stays empty.
		clbValues.clear();
		AppAttributeInfo attribute = getAttribute();
		if (attribute == null)
			return;
		AppEntityInfo entityTo = attribute.getEntityToInfo();
		shownAttribute = entityTo.getDefaultShowAttributeID();
		AppAttributeSelection selection = new AppAttributeSelection();
		if (shownAttribute != null)
			selection.putValue(shownAttribute);
		// The empty AppWhere fetches every item of the referred entity, asking only for the shown
		// field.
		IAppEntitySet items = AppUIManager.getSession().getEntityHome(entityTo.getID()).find(selection, new AppWhere());
		// With null, as after a field change, no row is checked.
		List checkedIds = checked == null ? new Vector() : Arrays.asList(checked);
		AppOID[] ids = items.getIdList();
		for (int i = 0; i < ids.length; i++)
		{
			// For example, with shownAttribute null, the row text is the id itself, converted by
			// AppUtilities.toString.
			Object shown = shownAttribute == null ? ids[i] : items.getAttributeValue(ids[i], shownAttribute);
			clbValues.add(AppUtilities.toString(shown), ids[i], checkedIds.contains(ids[i]));
		}
	}

	private AppAttributeInfo getAttribute()
	{
		AppOID[] path = bField.getAttribute();
		// Any path that is not a single field counts as no choice.
		return (path == null || path.length != 1) ? null : AppObjectModel.getAttributeInfo(path[0]);
	}

	protected boolean areRequiredFieldsComplete()
	{
		// Completeness needs a chosen field and at least one checked item.
		return getAttribute() != null && clbValues.getCheckedIndices().length > 0;
	}

	protected void saveChanges()
	{
		super.saveChanges();
		AppAttributeInfo attribute = getAttribute();
		actionInfo.setAttribute(attribute == null ? null : attribute.getID());
		int[] indices = clbValues.getCheckedIndices();
		AppOID[] values = new AppOID[indices.length];
		for (int i = 0; i < indices.length; i++)
			values[i] = (AppOID) clbValues.getItemData(indices[i]);
		actionInfo.setValues(values);
	}
}
