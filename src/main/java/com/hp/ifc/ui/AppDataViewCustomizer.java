/*
 * Lets a user edit one data view: its visible fields, grouping, sorting, filter, type-specific
 * options and conditional formatting. The main dialog works on a clone of the view info and shows
 * one summary row per aspect; each row's button gets a sub-customizer from ViewUtils, passes it
 * the working copy and, on OK, copies that customizer's result back, redraws the summary and
 * re-runs validate to set the OK button. On OK the view is saved through the data view manager. In
 * system mode the name is editable, a name already used by a view with another ID is rejected, and
 * before/after snapshots taken at the first edit of each aspect are compared to write audit
 * records. Nested classes supply the summary row, the four-slot order editor shared by the sort
 * and group dialogs, and the filter, auto-format and condition dialogs.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppCardViewInfo;
import com.hp.ifc.rep.views.AppChartViewInfo;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppExplorerViewInfo;
import com.hp.ifc.rep.views.AppExplorerViewLeaf;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.rep.views.AppFormatInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.AppTreeViewInfo;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppColor;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.CheckableList;
import com.hp.ifc.ui.widgets.separator.Separator;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppAudit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/* NOPMD - Suppressed SingularField (components referenced in anonymous classes) */
/* NOPMD - Suppressed TooManyMethods */
/**
 * This class is responsible for allowing the user to customize all aspects
 * of a data view.
 */
public final class AppDataViewCustomizer extends AppDialog // NOPMD
{
	//////////////////////////////////////    P R I V A T E    D A T A

	/**
	 * In system mode the view name can be edited and the changes are audited
	 * when the view is saved.
	 */
	private boolean bSystemMode = false;
	/**
	 * Set to false by setViewInfo when the view info cannot be cloned, because edits then go
	 * straight into the caller's object; checkView copies this flag onto the Cancel button.
	 */
	private boolean bCanCancel = true;
	/**
	 * When false, createDialogArea shows no filter text and disables the filter row, because the
	 * filter summary is then treated as null.
	 */
	private boolean bModifyFilterAllowed = true;
	/**
	 * Computed in okPressed just before saving; it picks CREATED instead of MODIFIED as the action
	 * of every audit record written for this save.
	 */
	private boolean isNew = false;

	/**
	 * Raised by any sub-customizer that closes with OK and by every edit of the name field; it is
	 * never reset, so it reports whether anything was touched, not whether the final state
	 * differs.
	 */
	private boolean bDirty = false;
	/**
	 * The dialog-area composite created in createDialogArea; it is the parent of every summary
	 * row, so addSummaryGroup can only be called after it is assigned.
	 */
	private Composite groupContainer;

	/**
	 * Summary rows, one per aspect, stacked top to bottom in this order with a 10-pixel gap; they
	 * exist only after createDialogArea has run, so setFilterEnabled before that point has no row
	 * to act on.
	 */
	private Composite cFields;
	private Composite cGroupby;
	private Composite cSortby;
	private Composite cFilter;
	private Composite cOther;
	private Composite cAutoformat;
	/**
	 * Name editor created only in system mode and left null otherwise; the string audit methods
	 * read it to build their messages, and they are reached only from the system-mode branch of
	 * okPressed.
	 */
	private AppEditField oName;

	/**
	 * Working copy edited by this dialog and returned by getViewInfo; it must be set through
	 * setViewInfo before the dialog is opened, because createDialogArea reads it straight away.
	 */
	private IAppViewInfo oViewInfo;
	/**
	 * Fields, group-by and sort-by come in pairs: the init value is captured once, at the first
	 * time that aspect is edited, and the other holds the text after the latest OK. A value that
	 * is still null makes audit skip that aspect.
	 */
	private String initFields = null;
	private String fields = null;
	private String initGroupBy = null;
	private String groupBy = null;
	private String initSortBy = null;
	private String sortBy = null;
	/**
	 * Auto-format pair used only for auditing; the init value comes from the AutoFormatDialog
	 * snapshot and the current value from its return string.
	 */
	private String initAutoFormat = null;
	private String autoFormat = null;//for auditing
	/**
	 * Clone of the whole view taken before the "other" customizer is first shown; audit compares
	 * it with the final view for type-specific options.
	 */
	private AppAbstractViewInfo initTableViewInfo = null;
	/**
	 * Filter snapshot taken before the filter customizer is first shown; it stays null if the
	 * filter is never edited, which turns off filter auditing.
	 */
	private AppFilterInfo initFilterInfo = null;

	/////////////////////////////////////    P U B L I C    M E T H O D S
	/**
	 * Constructor
	 */
	public AppDataViewCustomizer(Shell oParentShell)
	{
		// Opens in user mode: the name is not editable and no audit records are written.
		this(oParentShell, false);
	}

	/**
	 * Constructor
	 * <p>
	 * In system mode the view name can be edited and the changes are audited
	 * when the view is saved.
	 *
	 * @param oParentShell a valid object.
	 * @param system <code>true</code> in system mode and <code>false</code> in
	 * user mode
	 */
	public AppDataViewCustomizer(Shell oParentShell, boolean system)
	{
		// The mode is fixed at construction; createDialogArea and okPressed both branch on it.
		super(oParentShell);
		bSystemMode = system;
		setText(AppUIManager.getCaptionText(1000053L, false));
		setHelpContextID(26);
		setResizable();
	}

	/**
	 * Enables or disables the filter.
	 *
	 * @param bEnabled
	 */
	public void setFilterEnabled(boolean bEnabled)
	{
		// Enables or disables the filter row's button and label together; cFilter is only assigned
		// in createDialogArea, so this must follow creation of the dialog area.
		setGroupEnabled(cFilter, bEnabled);
	}

	/**
	 * Sets the specified view info to be customized.
	 *
	 * @param oViewInfo the specified view info.
	 */
	public void setViewInfo(IAppViewInfo oViewInfo)
	{
		// A null argument is ignored, so the previous view info, if any, stays in use.
		if (oViewInfo != null)
		{
			try
			{
				// Editing a clone lets Cancel leave the caller's object unchanged; Cancel stays
				// enabled in this case.
				this.oViewInfo = (IAppViewInfo)oViewInfo.clone();
				bCanCancel = true;
			}
			catch (CloneNotSupportedException e)
			{
				// Without a clone, edits reach the caller's object at once, so Cancel is disabled
				// because it could not undo them.
				this.oViewInfo = oViewInfo;
				bCanCancel = false;
			}
		}
	}

	/**
	 * Specifies whether the filter can be modified.
	 *
	 * @param bModifyFilterAllowed
	 */
	public void setModifyFilterAllowed(boolean bModifyFilterAllowed)
	{
		this.bModifyFilterAllowed = bModifyFilterAllowed;
	}

	/**
	 * Returns the view info.
	 */
	public IAppViewInfo getViewInfo()
	{
		return oViewInfo;
	}

	private Composite addSummaryGroup(long lid, SelectionListener sl)
	{
		// Each row is a SummaryGroup whose push button fires the given listener; the caller
		// positions it with FormData afterwards.
		Composite summary = new SummaryGroup(groupContainer, lid, sl);
		return summary;
	}

	/**
	 * Writes into the first Label child; SummaryGroup creates its button before its label, so that
	 * child is the summary text.
	 */
	private void setShowText(Composite cGroup, String text)
	{
		Control[] children = cGroup.getChildren();
		for (Control child : children)
		{
			if (child instanceof Label)
			{
				((Label) child).setText(text);
				break;
			}
		}
	}

	/**
	 * Enables each child (button and label) rather than the composite itself, so the row stays
	 * visible but inert.
	 */
	private void setGroupEnabled(Composite cGroup, boolean bEnabled)
	{
		Control[] children = cGroup.getChildren();
		for (Control child : children)
		{
			child.setEnabled(bEnabled);
		}
	}

	/**
	 * Read by createDialogArea when choosing the filter summary text.
	 */
	public boolean getModifyFilterAllowed()
	{
		return bModifyFilterAllowed;
	}

	////////////////////////////////////////    P R O T E C T E D    M E T H O D S
	/**
	 * Initializes and creates the dialog area.
	 */
	protected Control createDialogArea(Composite parent)
	{
		// Builds the rows top to bottom, each attached 10 pixels below the previous one, then
		// fills every row from the current view info.
		groupContainer = (Composite)super.createDialogArea(parent);
		FormLayout layout = new FormLayout();
		groupContainer.setLayout(layout);
		// Margins are set after setLayout; FormLayout reads them when laying out, so the order
		// does not matter.
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.marginTop = 10;
		layout.marginBottom = 10;

		// The fields row is positioned only after the mode branch below, because in system mode it
		// has to sit under the name editor and separator.
		cFields = addSummaryGroup(1000029, new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				fieldsClick();
			}
		});
		FormData formData = new FormData();
		// In system mode the name editor takes the top, a separator follows, and the fields row
		// starts 3 pixels under the separator; otherwise the fields row is pinned to the top.
		if (bSystemMode)
		{
			oName = new AppEditField(AppUIManager.getSession(), groupContainer, SWT.LEFT);
			oName.setLabelText(AppUIManager.getLabelProvider().getLabelText(20));
			oName.setRequired(true);
			((Text)oName.getDelegate()).addModifyListener(new ModifyListener()
			{
				// Each keystroke marks the dialog dirty and rechecks whether OK may be enabled.
				public void modifyText(ModifyEvent e)
				{
					fieldTextChanged();
				}
			});
			Separator sep = new Separator(groupContainer, 16388);
			formData.top = new FormAttachment(0, 0);
			formData.left = new FormAttachment(0, 0);
			formData.right = new FormAttachment(100, 0);
			oName.setLayoutData(formData);
			formData = new FormData();
			formData.top = new FormAttachment(oName, 0);
			formData.left = new FormAttachment(0, 0);
			formData.right = new FormAttachment(100, 0);
			sep.setLayoutData(formData);

			formData = new FormData();
			formData.top = new FormAttachment(sep, 3);
			formData.left = new FormAttachment(0, 0);
			formData.right = new FormAttachment(100, 0);
		}
		else
		{
			formData.top = new FormAttachment(0, 0);
			formData.left = new FormAttachment(0, 0);
			formData.right = new FormAttachment(100, 0);
		}
		cFields.setLayoutData(formData);

		cGroupby = addSummaryGroup(1000048, new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				groupByClick();
			}
		});
		formData = new FormData();
		formData.top = new FormAttachment(cFields, 10);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		cGroupby.setLayoutData(formData);

		cSortby = addSummaryGroup(1000049, new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				sortClick();
			}
		});
		formData = new FormData();
		formData.top = new FormAttachment(cGroupby, 10);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		cSortby.setLayoutData(formData);

		cFilter = addSummaryGroup(1000050, new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				filterClick();
			}
		});
		formData = new FormData();
		formData.top = new FormAttachment(cSortby, 10);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		cFilter.setLayoutData(formData);

		cOther = addSummaryGroup(1000077, new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				otherClick();
			}
		});
		formData = new FormData();
		formData.top = new FormAttachment(cFilter, 10);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		cOther.setLayoutData(formData);

		cAutoformat = addSummaryGroup(1000078, new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				autoFormatClick();
			}
		});
		formData = new FormData();
		formData.top = new FormAttachment(cOther, 10);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		cAutoformat.setLayoutData(formData);

		// The name editor starts with the view's display string, which okPressed later writes back
		// as the view name.
		if (bSystemMode)
		{
			oName.setValue(oViewInfo.toString());
		}

		IAppViewCustomizer.CustomizerInfo oCustomizerInfo;
		String strInfo;

		// When no customizer info exists for this view, every row keeps an empty label and its
		// default enabled state.
		oCustomizerInfo = ViewUtils.getCustomizerInfo(oViewInfo);
		if (oCustomizerInfo != null)
		{
			// Each row follows one pattern: a null summary string means the aspect does not apply,
			// so the row shows "" and is disabled; it is also disabled when no customizer is
			// registered under the index used by that row's click handler (1 fields, 3 group-by, 2
			// sort, 4 filter, 6 other, 5 auto-format).
			strInfo = ViewUtils.toString(oViewInfo.getEntityInfo(), oViewInfo.getFields());
			setShowText(cFields, strInfo==null ? "" : strInfo);
			setGroupEnabled(cFields, oViewInfo.getFieldsEnabled() &&
			                strInfo != null && oCustomizerInfo.getCustomizer(1) != null);

			strInfo = ViewUtils.toString(oViewInfo.getGroups());
			setShowText(cGroupby, strInfo==null ? "" : strInfo);
			setGroupEnabled(cGroupby, strInfo != null && oCustomizerInfo.getCustomizer(3) != null);

			strInfo = ViewUtils.toString(oViewInfo.getSortKeys());
			setShowText(cSortby, strInfo==null ? "" : strInfo);
			setGroupEnabled(cSortby, strInfo != null && oCustomizerInfo.getCustomizer(2) != null);

			// When filter modification is not allowed the summary is forced to null, so the row
			// shows nothing and is disabled even if a filter customizer exists.
			strInfo = getModifyFilterAllowed() ? ViewUtils.toString(oViewInfo.getFilterInfo()) : null;
			setShowText(cFilter, strInfo==null ? "" : strInfo);
			setGroupEnabled(cFilter, strInfo != null && oCustomizerInfo.getCustomizer(4) != null);

			strInfo = ViewUtils.toString(oViewInfo.getType());
			setShowText(cOther, strInfo==null ? "" : strInfo);
			setGroupEnabled(cOther, strInfo != null && oCustomizerInfo.getCustomizer(6) != null);

			strInfo = ViewUtils.toString(oViewInfo.getFmtConditions());
			setShowText(cAutoformat, strInfo==null ? "" : strInfo);
			setGroupEnabled(cAutoformat, strInfo != null && oCustomizerInfo.getCustomizer(5) != null);
		}
		getViewInfo().getAvailableFields(AppUIManager.getSession().getRoleInfo());

		return groupContainer;
	}
	
	/**
	 * Returns true if there are some modification over the fields, group, sort, filter or "other" summary.
	 */
	public boolean getDirty()
	{
		return bDirty;
	}

	/**
	 * Creates the buttons and updates their enabled state.
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
		// checkView needs the buttons to exist, so it runs after the superclass has created them.
		super.createButtonsForButtonBar(parent);
		checkView();
	}

	/**
	 * Validates, checks the name in system mode, saves, then writes audit records and closes only
	 * if the save reported success.
	 */
	protected void okPressed()
	{
		boolean bOk = false;
		try
		{
			// When validate returns false nothing is saved, bOk stays false and the dialog stays
			// open without a message.
			if (oViewInfo.validate())
			{
				// The wait cursor is closed in the finally block, so it is cleared even when the
				// save throws.
				AppCursor.openWaitCursor(getShell());
				if (bSystemMode)
				{
					String sName = oName.getValueAsString();
					// Another view with the same name and a different ID is an error; the thrown
					// message is caught below and shown, and the dialog stays open.
					IAppViewInfo oExistingView = AppUIManager.getDataViewManager().getView(sName);
					if ((oExistingView != null) &&
							(oViewInfo != null) &&
							!oExistingView.getID().equals(oViewInfo.getID()))
					{
						throw AppMsg.create(71368L, new AppOID(281478530138201L), new AppOID[]{new AppOID(281478530138218L)});
					}
					oViewInfo.setName(sName);
				}
				// Taken before saveView so it reflects whether a view with this ID existed before
				// this save.
				isNew = (null == AppViews.getView(oViewInfo.getID()));
				bOk = AppUIManager.getDataViewManager().saveView(bSystemMode, oViewInfo);
			}
		}
		catch (Throwable ex)
		{
			// Any failure, including the name clash, is shown with the view's display string as
			// the title and keeps the dialog open.
			bOk = false;
			AppMessageBox.showError(oViewInfo.toString(), ex);
		}
		finally
		{
			AppCursor.closeWaitCursor(getShell());
		}
		// Blocks closing whenever the save did not succeed.
		setAllowClosing(bOk);
		if (bOk)
		{
			if (bSystemMode)
			{
				// Audit records are written only in system mode and only after a successful save;
				// each call compares one before/after pair and writes nothing when either side is
				// null.
				audit(initFields, fields, 1000029);
				audit(initGroupBy, groupBy, 1000048);
				audit(initSortBy, sortBy, 1000049);
				audit(initTableViewInfo, (AppAbstractViewInfo)oViewInfo);
				audit(initFilterInfo, oViewInfo.getFilterInfo());
				audit(initAutoFormat, autoFormat, 1000078);
			}
			super.okPressed();
		}
	}

	/**
	 * Adds audit record if the new and old strings are different.
	 */
	private void audit(String initString, String newString, long lidLabelName)
	{
		// Resolves the label id into the field name used in the audit message.
		audit(initString, newString, AppUIManager.getLabelText(lidLabelName));
	}

	/**
	 * Adds audit record if the new and old strings are different.
	 */
	private void audit(String initString, String newString, String fieldName)
	{
		// A trailing semicolon is dropped from both sides first, so "a;b;" and "a;b" count as
		// equal.
		initString = removeFinalSemicolon(initString);
		newString = removeFinalSemicolon(newString);
		// If either side is null nothing is recorded; aspects that were never edited keep a null
		// snapshot and are skipped here.
		if ((null != initString) && (null != newString))
		{
			boolean doAudit = false;
			// Message reads "Field 'X' of <entity> View '<name>' " with "SP " before the entity
			// when the view type is 9, then one of three endings. Example: "" to "Name" gives "set
			// to 'Name'.", "Name" to "" gives "cleared from 'Name'.", and both empty or equal
			// gives no record.
			String message = "Field '" + fieldName + "' of " +
					((getViewInfo().getType() == 9) ? "SP " : "") +
					getViewInfo().getEntityInfo().getText() + " View '" + oName.getValueAsString() + "' ";
			if ((0 == initString.length()) && (0 < newString.length()))
			{
				doAudit = true;
				message += "set to '" + newString + "'.";
			}
			else if ((0 < initString.length()) && (0 == newString.length()))
			{
				doAudit = true;
				message += "cleared from '" + initString + "'.";
			}
			else if ((0 < initString.length()) && (0 < newString.length())&& (!initString.equals(newString)))
			{
				doAudit = true;
				message += "changed from '" + initString + "' to '" + newString + "'.";
			}
			if (doAudit)
			{
				// Written against the view's entity ID; the action is CREATED for a view that did
				// not exist before the save, otherwise MODIFIED.
				AppAudit.audit(AppUIManager.getSession(), null, getViewInfo().getEntityInfo().getID(),
				               (isNew ? AppAudit.CREATED : AppAudit.MODIFIED), message);
			}
		}
	}

	/**
	 * Removes the last semicolon if available.
	 */
	private static String removeFinalSemicolon(String initString)
	{
		// Removes at most one semicolon: "a;;" becomes "a;". Null and empty input are returned
		// unchanged.
		String ret = initString;
		if ((null != initString) && (0 < initString.length()))
		{
			if (';' == initString.charAt(initString.length() - 1))
			{
				ret = ret.substring(0, initString.length() - 1);
			}
		}
		return ret;
	}

	/**
	 * Adds an audit/history entry if applicable.
	 */
	private void audit(AppFilterInfo initFilterInfo, AppFilterInfo oldFilterInfo)
	{
		// Compares the filter snapshot with the second argument, which okPressed passes as the
		// filter after editing; both must be non-null or nothing is written.
		if ((null != initFilterInfo) && (null != oldFilterInfo))
		{
			// The match-case flags are compared as "true"/"false" strings.
			audit(initFilterInfo.getMatchCase() + "", oldFilterInfo.getMatchCase() + "",
			      getLabelText(281479135756291L) + " (" + getLabelText(1000050L) + "," + getLabelText(281479135756289L) + ")");
			AppConditionInfo[] initFilterInfoConditions = initFilterInfo.getConditionInfo();
			AppConditionInfo[] conditions = oldFilterInfo.getConditionInfo();
			Map initConditions = new HashMap();
			Map newConditions = new HashMap();
			Map fieldNames = new HashMap();
			String initDetail = "";
			String newDetail = "";
			String initOther = "";
			String newOther = "";
			String initSpecial = "";
			String newSpecial = "";
			// Special search fields are mapped from the last element of their attribute path to
			// their display text, so page-5 conditions can be reported by name.
			IAppCartridge cartridge = AppCartridgeManager.getCartridge(oViewInfo.getEntityInfo());
			AppFilterInfo.AttributeItem[] specialSearchFields = (cartridge != null) ? cartridge.getSpecialSearchFields(oViewInfo.getEntityInfo()) : null;
			for (int i = 0; (null != specialSearchFields) && (i < specialSearchFields.length); i++)
			{
				fieldNames.put(specialSearchFields[i].getAttribute()[specialSearchFields[i].getAttribute().length - 1], specialSearchFields[i].getText());
			}
			// Sorts each condition by its filter page: page 0 goes into a map keyed by the last
			// attribute of its path, page 5 is named through the special-field map, and every
			// other page is appended to one "other" string. Two page-0 conditions on the same last
			// attribute share a key, so the later one replaces the earlier in the map.
			for (int i = 0; i < initFilterInfoConditions.length; i++)
			{
				switch (initFilterInfo.getPageIndex(initFilterInfoConditions[i]))
				{
					case 0:
						initConditions.put(initFilterInfoConditions[i].getAttribute()[initFilterInfoConditions[i].getAttribute().length - 1], initFilterInfoConditions[i]);
						initDetail += initFilterInfoConditions[i].toString(AppUIManager.getSession(), false) + ";";
						break;
					case 5:
						initSpecial += fieldNames.get(initFilterInfoConditions[i].getAttribute()[initFilterInfoConditions[i].getAttribute().length - 1]) + ";";
						break;
					default:
						initOther += initFilterInfoConditions[i].toString(AppUIManager.getSession(), false) + ";";
						break;
				}
			}
			// A non-empty where clause from the compound condition is added to the "other" text.
			if ((initFilterInfo.getConditionCompound() != null) && (initFilterInfo.getConditionCompound().getWhere(initFilterInfo.getEntityInfo(), AppUIManager.getSession()) != null)&&(!initFilterInfo.getConditionCompound().getWhere(initFilterInfo.getEntityInfo(), AppUIManager.getSession()).isEmpty()))
			{
				initOther += initFilterInfo.getConditionCompound().getWhere(initFilterInfo.getEntityInfo(), AppUIManager.getSession()).toString() + ";";
			}

			// The edited filter is split into the same three groups, so the two sides can be
			// compared group by group.
			for (int i = 0; i < conditions.length; i++)
			{
				switch (oldFilterInfo.getPageIndex(conditions[i]))
				{
					case 0:
						newConditions.put(conditions[i].getAttribute()[conditions[i].getAttribute().length - 1], conditions[i]);
						newDetail += conditions[i].toString(AppUIManager.getSession(), false) + ";";
						break;
					case 5:
						newSpecial += fieldNames.get(conditions[i].getAttribute()[conditions[i].getAttribute().length - 1]) + ";";
						break;
					default:
						newOther += conditions[i].toString(AppUIManager.getSession(), false) + ";";
						break;
				}
			}
			if ((oldFilterInfo.getConditionCompound() != null) && (oldFilterInfo.getConditionCompound().getWhere(oldFilterInfo.getEntityInfo(), AppUIManager.getSession()) != null) && (!oldFilterInfo.getConditionCompound().getWhere(oldFilterInfo.getEntityInfo(), AppUIManager.getSession()).isEmpty()))
			{
				newOther += oldFilterInfo.getConditionCompound().getWhere(oldFilterInfo.getEntityInfo(), AppUIManager.getSession()).toString() + ";";
			}
			// Keys present only in the snapshot are audited as cleared and removed; iteration is
			// over an array copy, so removing from the map inside the loop is allowed.
			Object[] initKeys = initConditions.keySet().toArray();
			for (int i = 0; i < initKeys.length; i++)
			{
				if (!newConditions.containsKey(initKeys[i]))
				{
					audit(((AppConditionInfo)initConditions.get(initKeys[i])).getValueAsString(AppUIManager.getSession()), "",
					      (AppAudit.getFieldName(oViewInfo.getEntityInfo().getID(), (AppOID)initKeys[i]) + " (" + getLabelText(1000050L) + ")"));
					initConditions.remove(initKeys[i]);
				}
			}
			// Keys present only in the edited filter are audited as set and removed, leaving both
			// maps with the same key set.
			Object[] newConditionsKeys = newConditions.keySet().toArray();
			for (int i = 0; i < newConditionsKeys.length; i++)
			{
				if (!initConditions.containsKey(newConditionsKeys[i]))
				{
					audit("", ((AppConditionInfo)newConditions.get(newConditionsKeys[i])).getValueAsString(AppUIManager.getSession()),
					      (AppAudit.getFieldName(oViewInfo.getEntityInfo().getID(), (AppOID)newConditionsKeys[i]) + " (" + getLabelText(1000050L) + ")"));
					newConditions.remove(newConditionsKeys[i]);
				}
			}
			// After the two removal passes every remaining key exists in both maps, so the get on
			// the new map here returns a condition, and audit reports a value change only when the
			// strings differ.
			initKeys = initConditions.keySet().toArray();
			for (int i = 0; i < initKeys.length; i++)
			{
				audit(((AppConditionInfo)initConditions.get(initKeys[i])).getValueAsString(AppUIManager.getSession()),
				      ((AppConditionInfo)newConditions.get(initKeys[i])).getValueAsString(AppUIManager.getSession()),
				      (AppAudit.getFieldName(oViewInfo.getEntityInfo().getID(), (AppOID)initKeys[i]) + " (" + getLabelText(1000050L) + ")"));
			}
			// The "other" and special groups are compared as whole strings rather than condition
			// by condition.
			audit(removeFinalSemicolon(initOther), removeFinalSemicolon(newOther),
			      getLabelText(3532783633L) + " (" + getLabelText(1000050L) + "," + getLabelText(1000080L) + ")");
			audit(removeFinalSemicolon(initSpecial), removeFinalSemicolon(newSpecial),
			      getLabelText(281479135756290L) + " (" + getLabelText(1000050L) + ","+ getLabelText(281479135756289L) + ")");
		}
	}

	/**
	 * Convenience wrapper for AppAudit.removeAmpersand(AppUIManager.getLabelText(lId)).
	 */
	private static String getLabelText(long lId)
	{
		// Label text with ampersands stripped by AppAudit, so audit field names carry no mnemonic
		// markers.
		return AppAudit.removeAmpersand(AppUIManager.getLabelText(lId));
	}

	/**
	 * Adds an audit/history entry if applicable.
	 */
	private void audit(AppAbstractViewInfo _initTableViewInfo, AppAbstractViewInfo oldTableViewInfo)
	{
		// Each block runs only when both snapshot and current view are of that class; the checks
		// are independent ifs, so one view may pass through more than one block.
		if ((null != _initTableViewInfo) && (null != oldTableViewInfo))
		{
			if (AppTableViewInfo.class.isInstance(_initTableViewInfo) && AppTableViewInfo.class.isInstance(oldTableViewInfo))
			{
				AppTableViewInfo initTableViewInfo = (AppTableViewInfo)_initTableViewInfo;
				AppTableViewInfo tableViewInfo = (AppTableViewInfo)oldTableViewInfo;
				audit(initTableViewInfo.getShowGroupByBox() + "", tableViewInfo.getShowGroupByBox() + "",
				      getLabelText(476381258L) + " (" + getLabelText(1000077L) + ")");
				audit(initTableViewInfo.getColumnAutoResize() + "", tableViewInfo.getColumnAutoResize() + "",
				      getLabelText(281478707740679L) + " (" + getLabelText(1000077L) + ")");
			}
			if (AppCardViewInfo.class.isInstance(_initTableViewInfo) && AppCardViewInfo.class.isInstance(oldTableViewInfo))
			{
				AppCardViewInfo initCardViewInfo = (AppCardViewInfo)_initTableViewInfo;
				AppCardViewInfo cardViewInfo = (AppCardViewInfo)oldTableViewInfo;
				// The card width is divided by 120 on both sides, and that quotient is what gets
				// compared and recorded.
				audit((initCardViewInfo.getCardWidth() / 120) + "", (cardViewInfo.getCardWidth() / 120) + "",
				      getLabelText(1000087L) + " (" + getLabelText(1000077L) + ")");
				audit(initCardViewInfo.getMinRowsInCardView() + "", cardViewInfo.getMinRowsInCardView() + "",
				      getLabelText(1000088L) + " (" + getLabelText(1000077L) + ")");
			}
			if (AppExplorerViewInfo.class.isInstance(_initTableViewInfo) && AppExplorerViewInfo.class.isInstance(oldTableViewInfo))
			{
				AppExplorerViewInfo initViewInfo = (AppExplorerViewInfo)_initTableViewInfo;
				AppExplorerViewInfo viewInfo = (AppExplorerViewInfo)oldTableViewInfo;
				// Base views are compared by display string; stringify keeps a missing view as
				// null, which makes audit skip the comparison.
				audit(stringify(AppViews.getView(initViewInfo.getBaseViewID())), stringify(AppViews.getView(viewInfo.getBaseViewID())),
				      getLabelText(281479235502084L) + " (" + getLabelText(1000077L) + ")");
				// A navigation path of one or two attributes becomes their texts joined by a
				// space; any other length or a null array leaves null, which skips this audit.
				AppOID[] initNavigationAttributes = initViewInfo.getNavigationAttribute();
				String initNavigationAttribute = null;
				if (null != initNavigationAttributes)
				{
					if (1 == initNavigationAttributes.length)
					{
						initNavigationAttribute = "" + AppObjectModel.getAttributeInfo(initNavigationAttributes[0]);
					}
					else if (2 == initNavigationAttributes.length)
					{
						initNavigationAttribute = "" + AppObjectModel.getAttributeInfo(initNavigationAttributes[0]) + " " + AppObjectModel.getAttributeInfo(initNavigationAttributes[1]);
					}
				}
				AppOID[] navigationAttributes = viewInfo.getNavigationAttribute();
				String navigationAttribute = null;
				if (null != navigationAttributes)
				{
					if (1 == navigationAttributes.length)
					{
						navigationAttribute = "" + AppObjectModel.getAttributeInfo(navigationAttributes[0]);
					}
					else if (2 == navigationAttributes.length)
					{
						navigationAttribute = "" + AppObjectModel.getAttributeInfo(navigationAttributes[0]) + " " + AppObjectModel.getAttributeInfo(navigationAttributes[1]);
					}
				}
				audit(initNavigationAttribute, navigationAttribute,
				      getLabelText(281479235502085L) + " (" + getLabelText(1000077L) + ")");
				audit(stringify(AppViews.getView(initViewInfo.getNavigationViewID())), stringify(AppViews.getView(viewInfo.getNavigationViewID())),
				      getLabelText(423463L) + " " + getLabelText(2244L) + " (" + getLabelText(1000077L) + ")");
				audit(initViewInfo.isTree() + "", viewInfo.isTree() + "",
				      getLabelText(423463L) + " " + getLabelText(423457L) + " (" + getLabelText(1000077L) + ")");

				// Leaves become "attribute,view;" entries with the last semicolon removed; no
				// leaves gives "", so adding or removing every leaf is audited as set or cleared.
				AppExplorerViewLeaf[] initLeafs = initViewInfo.getLeafs();
				int count = (null == initLeafs) ? 0 : initLeafs.length;
				String initLeafsString = "";
				for (int i = 0; i < count; i++)
				{
					initLeafsString += initLeafs[i].getAttributeInfo() + "," + AppViews.getView(initLeafs[i].getTableViewID()) + ";";
				}
				initLeafsString = removeFinalSemicolon(initLeafsString);

				AppExplorerViewLeaf[] leafs = viewInfo.getLeafs();
				count = (null == leafs) ? 0 : leafs.length;
				String leafsString = "";
				for (int i = 0; i < count; i++)
				{
					leafsString += leafs[i].getAttributeInfo() + "," + AppViews.getView(leafs[i].getTableViewID()) + ";";
				}
				audit(initLeafsString, removeFinalSemicolon(leafsString),
				      getLabelText(281479235502083L) + " (" + getLabelText(1000077L) + ")");
			}
			if (AppChartViewInfo.class.isInstance(_initTableViewInfo) && AppChartViewInfo.class.isInstance(oldTableViewInfo))
			{
				AppChartViewInfo initViewInfo = (AppChartViewInfo)_initTableViewInfo;
				AppChartViewInfo viewInfo = (AppChartViewInfo)oldTableViewInfo;
				audit(stringify(AppViews.getView(initViewInfo.getDetailsViewID())), stringify(AppViews.getView(viewInfo.getDetailsViewID())),
				      getLabelText(281481744678914L) + " (" + getLabelText(1000077L) + ")");
				audit(initViewInfo.getXstring(), viewInfo.getXstring(),
				      getLabelText(281481702342805L) + " " + getLabelText(2464153907L) + " (" + getLabelText(1000077L) + ")");
				// Auto-scale flags are negated before comparison, so "true" in the record means
				// automatic scaling is off.
				audit((!initViewInfo.getXaxisAutoScale()) + "", (!viewInfo.getXaxisAutoScale()) + "",
				      getLabelText(281481702342805L) + " " + getLabelText(281481702342808L) + " (" + getLabelText(1000077L) + ")");
				audit(initViewInfo.getXaxisMinimum() + "", viewInfo.getXaxisMinimum() + "",
				      getLabelText(281481702342805L) + " " + getLabelText(281481702342810L) + " (" + getLabelText(1000077L) + ")");
				audit(initViewInfo.getXaxisMaximum() + "", viewInfo.getXaxisMaximum() + "",
				      getLabelText(281481702342805L) + " " + getLabelText(281481702342809L) + " (" + getLabelText(1000077L) + ")");

				audit(initViewInfo.getYstring(), viewInfo.getYstring(),
				      getLabelText(281481702342806L) + " " + getLabelText(2464153907L) + " (" + getLabelText(1000077L) + ")");
				audit(initViewInfo.getY2string(), viewInfo.getY2string(),
				      getLabelText(281481702342806L) + " " + getLabelText(281482073145493L) + " (" + getLabelText(1000077L) + ")");
				audit(initViewInfo.getShowEmptyValuesAsZero() + "", viewInfo.getShowEmptyValuesAsZero() + "",
				      getLabelText(281481702342806L) + " " + getLabelText(281485112837134L) + " (" + getLabelText(1000077L) + ")");
				audit((!initViewInfo.getYaxisAutoScale()) + "", (!viewInfo.getYaxisAutoScale()) + "",
				      getLabelText(281481702342806L) + " " + getLabelText(281481702342808L) + " (" + getLabelText(1000077L) + ")");
				audit(initViewInfo.getYaxisMinimum() + "", viewInfo.getYaxisMinimum() + "",
				      getLabelText(281481702342806L) + " " + getLabelText(281481702342810L) + " (" + getLabelText(1000077L) + ")");
				audit(initViewInfo.getYaxisMaximum() + "", viewInfo.getYaxisMaximum() + "",
				      getLabelText(281481702342806L) + " " + getLabelText(281481702342809L) + " (" + getLabelText(1000077L) + ")");

				audit(initViewInfo.getSerieString(), viewInfo.getSerieString(),
				      getLabelText(281481702342807L) + " " + getLabelText(2464153907L) + " (" + getLabelText(1000077L) + ")");
			}
			if (AppTreeViewInfo.class.isInstance(_initTableViewInfo) && AppTreeViewInfo.class.isInstance(oldTableViewInfo))
			{
				AppTreeViewInfo initTreeViewInfo = (AppTreeViewInfo)_initTableViewInfo;
				AppTreeViewInfo treeViewInfo = (AppTreeViewInfo)oldTableViewInfo;
				audit(initTreeViewInfo.getIncludeTopNode() + "", treeViewInfo.getIncludeTopNode() + "",
				      getLabelText(281478380388353L) + " (" + getLabelText(1000077L) + ")");
				audit(initTreeViewInfo.getExpandTree() + "", treeViewInfo.getExpandTree() + "",
				      getLabelText(281478707740673L) + " (" + getLabelText(1000077L) + ")");
			}
		}
	}

	/**
	 * Returns null if the parameter passed in is null, otherwise its string form.
	 */
	private static String stringify(Object initView)
	{
		// Keeps null as null so audit can tell "no view" from a view whose text is empty.
		return (null == initView) ? null : "" + initView;
	}

	/**
	 * Check for complete view and show messages appropriately.
	 */
	private void checkView()
	{
		// validate decides whether OK is enabled; if it throws, the error is shown and OK is
		// disabled.
		boolean bIsViewCompleted = false;
		try
		{
			if (null != oViewInfo)
			{
				bIsViewCompleted = oViewInfo.validate();
			}
		}
		catch (Exception ex)
		{
			AppMessageBox.showError(oViewInfo.toString(), ex);
		}
		// Before the button bar exists there is nothing to update; once OK exists, Cancel is
		// assumed to exist as well.
		if (getButton(IDialogConstants.OK_ID) != null)
		{
			getButton(IDialogConstants.OK_ID).setEnabled(bIsViewCompleted);
			getButton(IDialogConstants.CANCEL_ID).setEnabled(bCanCancel);
		}
	}

	/**
	 * This notifies the view customizer that the view name has changed in the dialog.
	 */
	private void fieldTextChanged()
	{
		// A blank or whitespace-only name disables OK whatever validate would say; a non-blank
		// name falls back to checkView.
		bDirty = true;
		if (((Text)oName.getDelegate()).getText().trim().length() != 0)
		{
			checkView();
		}
		else
		{
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
	}

	/**
	 * Launches the fields customizer.
	 */
	private void fieldsClick()
	{
		// Each click handler follows the same steps: get the customizer for its index, hand it the
		// working copy and mode, show it, and on OK copy its result into oViewInfo, redraw the
		// summary and re-run checkView.
		IAppViewCustomizer oCustomizer;

		oCustomizer = ViewUtils.getCustomizer(oViewInfo, 1, getShell());
		oCustomizer.setViewInfo(oViewInfo);
		oCustomizer.setSysMode(bSystemMode);
		// The snapshot is taken before the dialog opens and only on the first click, so it holds
		// the fields as they were before any edit.
		if (null == initFields)
		{
			initFields = ViewUtils.toString(oViewInfo.getEntityInfo(), oViewInfo.getFields());
		}
		if (oCustomizer.showDialog() == IDialogConstants.OK_ID)
		{
			bDirty = true;
			oViewInfo.setFields(oCustomizer.getViewInfo().getFields());
			String def = ViewUtils.toString(oViewInfo.getEntityInfo(), oViewInfo.getFields());
			fields = def;
			setShowText(cFields, def);

			checkView();
		}
	}

	/**
	 * Launches the group by customizer.
	 */
	private void groupByClick()
	{
		IAppViewCustomizer oCustomizer;

		// Casts the customizer to GroupByDialog, so index 3 must return that class; its snapshot
		// is read after OK because the dialog records it while building its controls.
		oCustomizer = ViewUtils.getCustomizer(oViewInfo, 3, getShell());
		oCustomizer.setViewInfo(oViewInfo);
		oCustomizer.setSysMode(bSystemMode);
		if (oCustomizer.showDialog() == IDialogConstants.OK_ID)
		{
			// initialize initGroupBy
			if (null == initGroupBy)
			{
				initGroupBy = ((GroupByDialog)oCustomizer).initGroupBy;
			}
			bDirty = true;
			// Copies groups, sort keys and, for table views, the default group mode from the
			// customizer's copy; the fields summary is redrawn as well.
			oViewInfo.setGroups(oCustomizer.getViewInfo().getGroups());
			oViewInfo.setSortKeys(oCustomizer.getViewInfo().getSortKeys());
			if (oViewInfo instanceof AppTableViewInfo)
			{
				((AppTableViewInfo)oViewInfo).
				setDefaultGroupMode(((AppTableViewInfo)oCustomizer.getViewInfo()).getDefaultGroupMode());
			}
			String def = ViewUtils.toString(oViewInfo.getGroups());
			groupBy = "" + ((GroupByDialog)oCustomizer).getReturnString();
			setShowText(cGroupby, def);
			String fieldsDef = ViewUtils.toString(oViewInfo.getEntityInfo(), oViewInfo.getFields());
			setShowText(cFields, fieldsDef);

			checkView();
		}
	}

	/**
	 * Launches the sort by customizer.
	 */
	private void sortClick()
	{
		IAppViewCustomizer oCustomizer;

		oCustomizer = ViewUtils.getCustomizer(oViewInfo, 2, getShell());
		oCustomizer.setViewInfo(oViewInfo);
		oCustomizer.setSysMode(bSystemMode);
		if (oCustomizer.showDialog() == IDialogConstants.OK_ID)
		{
			// initialize initSortBy 
			if (null == initSortBy)
			{
				// Index 2 must return a SortByDialog; its snapshot was recorded when the dialog
				// was first initialised.
				initSortBy = ((SortByDialog)oCustomizer).initSortBy;
			}
			bDirty = true;
			// Sort keys and groups are both copied back from the customizer's copy, and the fields
			// summary is redrawn.
			oViewInfo.setSortKeys(oCustomizer.getViewInfo().getSortKeys());
			oViewInfo.setGroups(oCustomizer.getViewInfo().getGroups());
			String def = ViewUtils.toString(oViewInfo.getSortKeys());
			setShowText(cSortby, def);
			String fieldsDef = ViewUtils.toString(oViewInfo.getEntityInfo(), oViewInfo.getFields());
			sortBy = "" + ((SortByDialog)oCustomizer).getReturnString();
			setShowText(cFields, fieldsDef);

			checkView();
		}
	}

	/**
	 * Launches the filter customizer.
	 */
	private void filterClick()
	{
		try
		{
			IAppViewCustomizer oCustomizer;

			oCustomizer = ViewUtils.getCustomizer(oViewInfo, 4, getShell());
			oCustomizer.setViewInfo(oViewInfo);
			oCustomizer.setSysMode(bSystemMode);
			// The snapshot comes from a clone of the view, taken before the customizer opens and
			// only once.
			if (null == initFilterInfo)
			{
				initFilterInfo = ((AppAbstractViewInfo)oViewInfo.clone()).getFilterInfo();
			}
			if (oCustomizer.showDialog() == IDialogConstants.OK_ID)
			{
				bDirty = true;
				oViewInfo.setFilterInfo(oCustomizer.getViewInfo().getFilterInfo());

				String def = ViewUtils.toString(oViewInfo.getFilterInfo());
				setShowText(cFilter, def);
				checkView();
			}
		}
		catch (Throwable ex)
		{
			AppMessageBox.showError(ex);
		}
	}

	/**
	 * Launches the "other" customizer.
	 */
	private void otherClick()
	{
		try
		{
			// The wait cursor covers building the customizer and is closed in finally, even when
			// an error occurs.
			AppCursor.openWaitCursor(getShell());
			IAppViewCustomizer oCustomizer;
			String strInfo;

			oCustomizer = ViewUtils.getCustomizer(oViewInfo, 6, getShell());
			oCustomizer.setViewInfo(oViewInfo);
			oCustomizer.setSysMode(bSystemMode);
			// The snapshot of the whole view is taken once, before the first time this customizer
			// is shown; audit later compares it with the saved view.
			if (null == initTableViewInfo)
			{
				initTableViewInfo = (AppAbstractViewInfo)oViewInfo.clone();
			}
			if (oCustomizer.showDialog() == IDialogConstants.OK_ID)
			{
				bDirty = true;
				// Only the type summary is redrawn; this handler copies nothing from the
				// customizer's copy into oViewInfo.
				strInfo = ViewUtils.toString(oViewInfo.getType());
				setShowText(cOther, strInfo);
				checkView();
			}
		}
		catch (Throwable ex)
		{
			AppMessageBox.showError(ex);
		}
		finally
		{
			AppCursor.closeWaitCursor(getShell());
		}
	}

	/**
	 * Returns "SWT COLOR" if the parameter passed in is non null, otherwise null.
	 */
	private static String toString(AppColor skinColor)
	{
		// Reduces a color to a fixed marker string, so auto-format audit text notes that a color
		// is set without naming it.
		String ret = null;
		if (null != skinColor)
		{
			ret = "SWT COLOR";
		}
		return ret;
	}

	/**
	 * Launches the autoformat customizer.
	 */
	private void autoFormatClick()
	{
		IAppViewCustomizer oCustomizer;

		// Index 5 must return an AutoFormatDialog; its snapshot is read after OK because that
		// dialog records it during init.
		oCustomizer = ViewUtils.getCustomizer(oViewInfo, 5, getShell());
		oCustomizer.setViewInfo(oViewInfo);
		oCustomizer.setSysMode(bSystemMode);
		if (oCustomizer.showDialog() == IDialogConstants.OK_ID)
		{
			if (null == initAutoFormat)
			{
				initAutoFormat = ((AutoFormatDialog)oCustomizer).initAutoFormat;
			}
			bDirty = true;
			oViewInfo.setFmtConditions(oCustomizer.getViewInfo().getFmtConditions());
			String def = ViewUtils.toString(oViewInfo.getFmtConditions());
			setShowText(cAutoformat, def);
			checkView();
			// Audit text for the new rule set, taken from the dialog's return string after OK.
			autoFormat = "" + ((AutoFormatDialog)oCustomizer).getReturnString();
		}
	}

	////////////////////////////////////////    C O M P O N E N T    C L A S S E S

	/**
	 * The order editor is used to select a field and its sort order.
	 */
	static class OrderEditor extends Composite // NOPMD
	{
		/**
		 * Editor for one sort or group slot: a captioned separator, a read-only combo of fields,
		 * ascending/descending radios and a show-field checkbox.
		 */
		private final Separator sep;
		private final ComboViewer oFields;
		private final Button rbAsc;
		private final Button rbDesc;
		private final Button cbShowField;
		/**
		 * Constructor
		 */
		public OrderEditor(Composite oParent, long lid)
		{
			super(oParent, 0);

			this.setLayout(new FormLayout());
			sep = new Separator(this, 16388);
			sep.setText(AppUIManager.getLabelText(lid));

			// The combo input is a List of AppFieldInfo; an entry with null text stands for "no
			// field" and is shown as "".
			oFields = new ComboViewer(this, SWT.READ_ONLY | SWT.BORDER);
			oFields.setLabelProvider(new LabelProvider()
			{
				public String getText(final Object element)
				{
					return (((AppFieldInfo)element).getText() != null ? ((AppFieldInfo)element).getText() : "");
				}
			});
			oFields.setContentProvider(new IStructuredContentProvider()
			{
				public Object[] getElements(Object inputElement)
				{
					List<?> vecFields = (List<?>)inputElement;
					return vecFields.toArray(new AppFieldInfo[vecFields.size()]);
				}

				public void dispose()
				{
				}

				public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
				{
				}
			});
			// Any selection change re-runs refresh, so the radios and checkbox follow whether a
			// real field is chosen.
			oFields.addSelectionChangedListener(new ISelectionChangedListener()
			{
				public void selectionChanged(final SelectionChangedEvent e)
				{
					refresh();
				}
			});
			// Shows up to 15 entries before the drop-down scrolls.
			oFields.getCombo().setVisibleItemCount(15);

			rbAsc = new Button(this, SWT.RADIO);
			rbAsc.setText(AppUIManager.getLabelProvider().getLabelText(1000098));
			rbAsc.setSelection(true);
			rbDesc = new Button(this, SWT.RADIO);
			rbDesc.setText(AppUIManager.getLabelProvider().getLabelText(1000099));

			cbShowField = new Button(this, SWT.CHECK);
			cbShowField.setText(AppUIManager.getLabelText(1000095));
			cbShowField.setSelection(false);

			FormData formData = new FormData();
			formData.top = new FormAttachment(0, 0);
			formData.right = new FormAttachment(100, 0);
			formData.left = new FormAttachment(0, 0);
			sep.setLayoutData(formData);

			formData = new FormData();
			formData.left = new FormAttachment(0, 0);
			formData.top = new FormAttachment(sep, 3);
			// The combo stretches from the left edge up to 5 pixels before the radio column.
			formData.right = new FormAttachment(rbAsc, -5);
			oFields.getCombo().setLayoutData(formData);

			// Both radios get the width of the wider one, so they line up in one column at the
			// right edge.
			final int maxWidth = SWTUtils.getMaximumWidth(new Control[]{rbAsc, rbDesc});
			formData = new FormData();
			formData.top = new FormAttachment(sep, 5);
			formData.width = maxWidth;
			formData.right = new FormAttachment(100, 0);
			rbAsc.setLayoutData(formData);

			formData = new FormData();
			formData.top = new FormAttachment(rbAsc, 3);
			formData.width = maxWidth;
			formData.right = new FormAttachment(100, 0);
			rbDesc.setLayoutData(formData);

			formData = new FormData();
			formData.left = new FormAttachment(0, 0);
			formData.top = new FormAttachment(oFields.getCombo(), 5);
			cbShowField.setLayoutData(formData);
		}

		/**
		 * Overrides the setEnabled method.
		 *
		 * @param enabled the specified enabled setting.
		 */
		public void setEnabled(boolean enabled)
		{
			// Acts only when the state actually changes; children are enabled or disabled along
			// with the composite, and disabling also clears the show-field check.
			if (getEnabled() != enabled)
			{
				super.setEnabled(enabled);
				Control[] children = getChildren();
				for (int i = 0; i < children.length; i++)
				{
					children[i].setEnabled(enabled);
				}
				if (!enabled)
				{
					cbShowField.setSelection(false);
				}
			}
		}

		/**
		 * Sets the caption.
		 */
		public void setText(String text)
		{
			sep.setText(text);
		}

		/**
		 * Returns the combo box.
		 */
		public ComboViewer getComboBox()
		{
			return oFields;
		}

		/**
		 * Returns the show field setting.
		 */
		public boolean getShowField()
		{
			return cbShowField.getSelection();
		}

		/**
		 * Sets the show field setting.
		 */
		public void setShowField(boolean show)
		{
			cbShowField.setSelection(show);
		}

		/**
		 * Sets the sort order.
		 */
		public void setSortOrder(int sortorder)
		{
			// Both radios are cleared first; 1 selects ascending, 0 and -1 select descending, and
			// any other value throws.
			rbAsc.setSelection(false);
			rbDesc.setSelection(false);
			switch (sortorder)
			{
				case -1:
				case 0:
					rbDesc.setSelection(true);
					break;
				case 1:
					rbAsc.setSelection(true);
					break;
				default:
					throw new RuntimeException("invalid value :" + sortorder);
			}
		}

		/**
		 * Returns the current sort order.
		 *
		 * @return <code>1</code> for ascending or <code>-1</code> for descending.
		 */
		public int getSortOrder()
		{
			// Returns only 1 or -1, so a stored order of 0 is read back as -1.
			return rbAsc.getSelection() ? 1 : -1;
		}

		/**
		 * Refreshes the group edit.
		 */
		public void refresh()
		{
			// Choosing the blank entry disables the radios and checkbox and unchecks show-field;
			// choosing a real field enables them again.
			Object item = ((StructuredSelection)oFields.getSelection()).getFirstElement();
			boolean bNoField = ((AppFieldInfo)item).getText() == null;
			rbAsc.setEnabled(!bNoField);
			rbDesc.setEnabled(!bNoField);
			cbShowField.setEnabled(!bNoField);
			if (bNoField)
			{
				cbShowField.setSelection(false);
			}
		}
	}

	/**
	 * A summary group is used to display a short description of the view
	 * that is customized by the edit buttons.
	 */
	static class SummaryGroup extends Composite // NOPMD
	{
		/**
		 * Row of one push button and a wrapping summary label to its right; setShowText in the
		 * outer class finds the label as the first Label child.
		 */
		private Label label;
		private Button button;

		/**
		 * Creates the summary group and adds a edit button.
		 *
		 * @param parent the parent control.
		 * @param lid the specified label identifier.
		 * @param action the specified action.
		 */
		public SummaryGroup(Composite parent, long lid, SelectionListener action)
		{
			super(parent, 0);
			this.setLayout(new FormLayout());

			button = new Button(this, SWT.PUSH);
			// A label id above -1 gives the button its looked-up text with every word capitalised;
			// otherwise the text is just the "..." suffix.
			if (lid > -1l)
			{
				String def = AppUIManager.getLabelProvider().getLabelText(lid);
				button.setText(AppUtilities.capitalizeAllWords(def));
			}
			button.setText(button.getText() + "...");
			button.addSelectionListener(action);
			{
				FormData formData = new FormData();
				// The button width comes from SWTUtils.getMaximumWidth applied to 90 and the
				// button.
				formData.width = SWTUtils.getMaximumWidth(90, new Control[]{button});
				button.setLayoutData(formData);
			}

			label = new Label(this, SWT.LEFT | SWT.WRAP);
			{
				FormData formData = new FormData();
				// The label starts 15 pixels right of the button, takes the remaining width and is
				// three button-text lines tall, so longer summaries wrap.
				formData.left = new FormAttachment(button, 15);
				formData.right = new FormAttachment(100, 0);
				formData.height = SWTUtils.getHeightByLines(button, 3);
				label.setLayoutData(formData);
			}
		}

		/**
		 * With no width hint the preferred width is five times the button width, so it does not
		 * depend on the summary text length.
		 */
		public Point computeSize(int hint1, int hint2, boolean flag)
		{
			Point point = super.computeSize(hint1, hint2, flag);
			final int width = 90;
			if (hint1 == SWT.DEFAULT)
			{
				point.x = SWTUtils.getMaximumWidth(width, new Control[]{button}) * 5;
			}
			return point;
		}
	}

	/**
	 * This dialog displays the condition pane.
	 */
	static class ConditionDialog extends AppDialog // NOPMD
	{
		/**
		 * Modal wrapper around an AppConditionPane; the edited condition is read back only when OK
		 * is pressed.
		 */
		private AppConditionPane oConditionPane;
		private AppEntityInfo entityInfo;
		private AppConditionInfo condition;

		/**
		 * Constructor
		 */
		public ConditionDialog(Shell oParentShell, AppConditionInfo oConditionInfo, AppEntityInfo oEntityInfo)
		{
			super(oParentShell);
			setResizable();
			setText(AppUIManager.getCaptionText(1000092L, false));
			entityInfo = oEntityInfo;
			condition = oConditionInfo;
		}

		/**
		 * Creates the pane where the conditions are edited.
		 */
		protected Control createDialogArea(Composite oParent)
		{
			Composite oComposite;

			oComposite = (Composite)super.createDialogArea(oParent);
			FillLayout layout = new FillLayout();
			layout.marginHeight = 10;
			layout.marginWidth = 10;
			oComposite.setLayout(layout);
			// The pane allows computed fields and starts from the entity and condition passed to
			// the constructor.
			oConditionPane = new AppConditionPane(oComposite, true);
			oConditionPane.setComputedFieldsAllowed(true);
			oConditionPane.setEntityInfo(entityInfo);
			oConditionPane.setConditionInfo(condition);
			// Every change in the pane re-evaluates whether OK may be enabled.
			oConditionPane.addOnConditionChanged(new Listener()
			{
				public void handleEvent(Event e)
				{
					conditionChanged();
				}
			});
			return oComposite;
		}

		/**
		 * Sets the specified entity info.
		 *
		 * @param oEntityInfo the entity info.
		 */
		public void setEntityInfo(AppEntityInfo oEntityInfo)
		{
			// Acts on the pane, which exists only after the dialog area has been created.
			oConditionPane.setEntityInfo(oEntityInfo);
		}

		/**
		 * Ok
		 */
		protected void okPressed()
		{
			// On Cancel this line does not run, so getConditionInfo returns the condition
			// originally passed in.
			condition = oConditionPane.getConditionInfo();
			super.okPressed();
		}

		/**
		 * Returns the condition info.
		 */
		public AppConditionInfo getConditionInfo()
		{
			return condition;
		}

		//////////////////////////////    P R I V A T E    M E T H O D S

		/**
		 * Called when the condition has changed.
		 */
		private void conditionChanged()
		{
			Button button = getButton(IDialogConstants.OK_ID);
			if (button != null)
			{
				// OK follows whether the pane reports the condition as complete.
				button.setEnabled(oConditionPane.getCompleted());
			}
		}
	}

	/**
	 * Auto format dialog.
	 */
	public static class AutoFormatDialog extends AppDialog implements IAppViewCustomizer
	{
		/**
		 * Checkable list of rules; each item's data is its AppFormatInfo and its check mark is the
		 * rule's enabled flag.
		 */
		private CheckableList clbRules;
		private Button oAdd;
		private Button oDelete;
		private Button oMoveUp;
		private Button oMoveDown;
		private Text eName;
		private AppFontCustomizer fcFont;
		private Button oCondition;
		private Text eShowCondition;
		private Group oGB;
		private IAppViewInfo oViewInfo;
		/**
		 * Guard shared by rulesSelectedIndexChanged and fontChanged: loading a rule into the font
		 * editor fires a font change, and this flag stops that change from being written back into
		 * the rule.
		 */
		private boolean bUpdating = false;
		private boolean sysMode = false;
		/**
		 * Package-visible so the outer dialog can read this snapshot after OK; init sets it once
		 * from toString.
		 */
		String initAutoFormat = null;//for auditing
		/**
		 * Set by okPressed from toString; stays null if the dialog is cancelled.
		 */
		private String returnString;

		////////////////////////////////////    P U B L I C   M E T H O D S

		/**
		 * Constructor
		 */
		public AutoFormatDialog(Shell oParentShell)
		{
			super(oParentShell);
			setResizable();
			setHelpContextID(35);
			setText(AppUIManager.getCaptionText(1000078L, false));
		}

		/**
		 * Disposes the customizer.
		 */
		public void dispose()
		{
			super.close();
		}

		/**
		 * returns the view info.
		 */
		public IAppViewInfo getViewInfo()
		{
			return oViewInfo;
		}

		/**
		 * Set the sys mode flag.
		 */
		public void setSysMode(boolean mode)
		{
			sysMode = mode;
		}

		/**
		 * Sets the view info.
		 */
		public void setViewInfo(IAppViewInfo viewInfo)
		{
			try
			{
				// Works on a clone; if cloning fails the previous view info, possibly null, stays
				// in place.
				oViewInfo = (IAppViewInfo)viewInfo.clone();
			}
			catch (CloneNotSupportedException e)
			{
			}
		}

		/**
		 * returns newly changed string
		 */
		public String getReturnString()
		{
			return returnString;
		}

		/**
		 * Shows the customizer.
		 */
		public int showDialog()
		{
			// Returns the open() result, which callers compare with the OK button ID.
			return super.open();
		}

		////////////////////////////////////    P R O T E C T E D   M E T H O D S

		/**
		 * Creates the top level composite and contents.
		 */
		protected Control createDialogArea(Composite oParent)
		{
			Composite composite;
			composite = (Composite)super.createDialogArea(oParent);
			{
				FormLayout layout = new FormLayout();
				composite.setLayout(layout);
				layout.marginLeft = 10;
				layout.marginRight = 10;
				layout.marginTop = 10;
				layout.marginBottom = 10;
			}
			{
				Label label = new Label(composite, SWT.LEFT);
				label.setText(AppUIManager.getLabelText(1000093L));
				{
					FormData data = new FormData();
					data.top = new FormAttachment(0, 0);
					data.left = new FormAttachment(0, 0);
					label.setLayoutData(data);
				}
				clbRules = new CheckableList(composite, SWT.BORDER | SWT.V_SCROLL);
				clbRules.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						rulesSelectedIndexChanged();
					}
				});
				oAdd = new Button(composite, SWT.PUSH);
				oAdd.setText(AppUIManager.getLabelText(1000036L));
				oAdd.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						addRule();
					}
				});
				oDelete = new Button(composite, SWT.PUSH);
				oDelete.setText(AppUIManager.getLabelText(1000037L));
				oDelete.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						deleteRule();
					}
				});
				oMoveUp = new Button(composite, SWT.PUSH);
				oMoveUp.setText(AppUIManager.getLabelText(1000032L));
				oMoveUp.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						moveUp();
					}
				});
				oMoveDown = new Button(composite, SWT.PUSH);
				oMoveDown.setText(AppUIManager.getLabelText(1000033L));
				oMoveDown.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						moveDown();
					}
				});
				oGB = new Group(composite, SWT.NORMAL);
				oGB.setText(AppUIManager.getLabelText(1000089L));
				{
					FormLayout layout = new FormLayout();
					layout.marginWidth = 5;
					layout.marginHeight = 5;
					oGB.setLayout(layout);
				}
				{
					Label label1 = new Label(oGB, SWT.LEFT);
					label1.setText(AppUIManager.getLabelText(20L));
					eName = new Text(oGB, SWT.BORDER);
					eName.addModifyListener(new ModifyListener()
					{
						public void modifyText(ModifyEvent e)
						{
							nameTextChanged();
						}
					});
					{
						// Vertical offsets line the label up with the text field's baseline.
						int[] iAlignmentOffsets = SWTUtils.getVerticalAlignmentOffsets(label1, eName);
						FormData formData = new FormData();
						formData.top = new FormAttachment(3, iAlignmentOffsets[0]);
						formData.left = new FormAttachment(0, 0);
						label1.setLayoutData(formData);
						formData = new FormData();
						formData.top = new FormAttachment(3, iAlignmentOffsets[1]);
						formData.left = new FormAttachment(label1, 42);
						formData.right = new FormAttachment(100, 0);
						eName.setLayoutData(formData);
					}
					fcFont = new AppFontCustomizer(oGB, 1);
					fcFont.setText(AppUIManager.getLabelText(990390L));
					fcFont.setColor(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
					fcFont.addOnFontChanged(new ChangeListener()
					{
						public void valueChanged(ChangeEvent e)
						{
							fontChanged();
						}
					});
					{
						FormData data = new FormData();
						data.top = new FormAttachment(eName, 5);
						data.left = new FormAttachment(0, 0);
						data.right = new FormAttachment(100, 0);
						fcFont.setLayoutData(data);
					}
					oCondition = new Button(oGB, SWT.PUSH);
					oCondition.setText(AppUIManager.getLabelText(1000092L));
					oCondition.addSelectionListener(new SelectionAdapter()
					{
						public void widgetSelected(SelectionEvent e)
						{
							condition();
						}
					});
					eShowCondition = new Text(oGB, SWT.READ_ONLY | SWT.BORDER);
					{
						final int w3 = 3;
						final int w4 = 5;
						int[] iAlignmentOffsets = SWTUtils.getVerticalAlignmentOffsets(oCondition, eShowCondition);
						FormData data = new FormData();
						data.top = new FormAttachment(fcFont, w4 + iAlignmentOffsets[0]);
						data.left = new FormAttachment(0, 0);
						// The condition button stretches up to the read-only condition text, whose
						// left edge matches the name field, so both value fields share a column.
						data.right = new FormAttachment(eShowCondition, -w3);
						oCondition.setLayoutData(data);
						data = new FormData();
						data.top = new FormAttachment(fcFont, w4 + iAlignmentOffsets[1]);
						data.left = new FormAttachment(label1, 42);
						data.right = new FormAttachment(100, 0);
						eShowCondition.setLayoutData(data);
					}
					// Add, Delete, Move Up and Move Down share one width computed from 75 and the
					// four buttons.
					final int w1 = 75;
					final int w2 = w1;
					int width = SWTUtils.getMaximumWidth(w2, new Control[]{oAdd, oDelete, oMoveDown, oMoveUp});
					{
						final int w3 = 3;
						FormData data = new FormData();
						data.top = new FormAttachment(label, w3);
						data.right = new FormAttachment(100, 0);
						data.width = width;
						oAdd.setLayoutData(data);
						data = new FormData();
						data.top = new FormAttachment(oAdd, w3);
						data.right = new FormAttachment(100, 0);
						data.width = width;
						oDelete.setLayoutData(data);
						data = new FormData();
						// Move Down sits just above the rule editor group and Move Up above it,
						// while Add and Delete hang from the top label.
						data.bottom = new FormAttachment(oGB, -w3);
						data.right = new FormAttachment(100, 0);
						data.width = width;
						oMoveDown.setLayoutData(data);
						data = new FormData();
						data.bottom = new FormAttachment(oMoveDown, -w3);
						data.right = new FormAttachment(100, 0);
						data.width = width;
						oMoveUp.setLayoutData(data);
					}
					{
						FormData data = new FormData();
						data.top = new FormAttachment(label, 3);
						data.bottom = new FormAttachment(oGB, -5);
						data.left = new FormAttachment(0, 0);
						data.right = new FormAttachment(oAdd, -5);
						clbRules.setLayoutData(data);
					}
					{
						FormData formData = new FormData();
						formData.left = new FormAttachment(0, 0);
						formData.bottom = new FormAttachment(100, 0);
						formData.right = new FormAttachment(100, 0);
						oGB.setLayoutData(formData);
					}
				}
			}
			// Runs after every control exists, because it fills the list and drives the editors.
			init();
			return composite;
		}

		/**
		 * This method is called when the name text changed.
		 */
		private void nameTextChanged()
		{
			// Only with a selected rule: the typed name is written into that rule object and into
			// the list text.
			if (clbRules.getSelectionIndex() >= 0)
			{
				AppFormatInfo formatInfo = getFormatInfo();
				if (formatInfo != null)
				{
					formatInfo.setText(eName.getText());
					clbRules.setItem(clbRules.getSelectionIndex(), eName.getText());
					clbRules.setItemData(clbRules.getSelectionIndex(), formatInfo);
				}
			}
		}

		/**
		 * initializes the dialog
		 */
		protected void init()
		{
			// initialize autoformat dialog
			AppFormatInfo[] fmtConditions = oViewInfo.getFmtConditions();
			// Each stored rule becomes a list item carrying its AppFormatInfo, checked according
			// to its enabled flag.
			for (int i = 0; i < fmtConditions.length; i++)
			{
				clbRules.add(fmtConditions[i].getText(), i);
				clbRules.setItemData(i, fmtConditions[i]);
				clbRules.check(i, fmtConditions[i].getEnabled());
			}
			// The first rule is selected and loaded into the editor; with no rules only the button
			// states are updated.
			if (fmtConditions.length > 0)
			{
				clbRules.select(0);
				rulesSelectedIndexChanged();
			}
			else
			{
				updateControls();
			}
			if (null == initAutoFormat)
			{
				// Taken after the list is filled, so it describes the rules before any edit.
				initAutoFormat = toString();
			}
		}

		/**
		 * Adds a autoformat
		 */
		private void addRule()
		{
			// create a new rule
			String sText = AppUIManager.getLabelText(1000094L);
			// A new rule starts enabled with the default caption; it is appended and selected,
			// which loads it into the editor.
			AppFormatInfo ruleInfo = new AppFormatInfo(sText, true, sysMode);
			// add the rule to the list
			clbRules.add(ruleInfo.getText(), ruleInfo, true);
			clbRules.select(clbRules.getItemCount() - 1);
			rulesSelectedIndexChanged();
		}

		/**
		 * Deletes a autoformat.
		 */
		private void deleteRule()
		{
			// Deletes the selected rule only when the confirmation returns 3, then picks a
			// neighbour: removing the last item selects the one before it, otherwise the same
			// index, now holding the next item. Example: three rules, delete index 2, count
			// becomes 2, index 1 is selected.
			int iSelIndex = clbRules.getSelectionIndex();
			String currRuleName = clbRules.getItem(iSelIndex);
			if (currRuleName != null)
			{
				// confirm delete rule
				if (AppMessageBox.showConfirm(currRuleName.toString(), 4781375492L, new Object[0]) == 3)
				{
					clbRules.remove(iSelIndex);
					int count = clbRules.getItemCount();
					if (count > 0)
					{
						if (iSelIndex >= count)
						{
							clbRules.select(iSelIndex - 1);
						}
						else if (iSelIndex < count)
						{
							clbRules.select(iSelIndex);
						}
						rulesSelectedIndexChanged();
					}
					updateControls();
				}
			}
		}

		/**
		 * Moves the autoformatting item up in the list.
		 */
		private void moveUp()
		{
			// Swaps text, data and check mark with the item above and moves the selection with it;
			// updateControls enables this only when the index is above 0.
			int iSelIndex = clbRules.getSelectionIndex();
			String itemn1 = clbRules.getItem(iSelIndex);
			Object itemobj1 = clbRules.getItemData(iSelIndex);
			String itemn2 = clbRules.getItem(iSelIndex - 1);
			Object itemobj2 = clbRules.getItemData(iSelIndex - 1);
			boolean checked1 = clbRules.isChecked(iSelIndex);
			boolean checked2 = clbRules.isChecked(iSelIndex - 1);
			clbRules.setItem(iSelIndex, itemn2);
			clbRules.setItemData(iSelIndex, itemobj2);
			clbRules.setItem(iSelIndex - 1, itemn1);
			clbRules.setItemData(iSelIndex - 1, itemobj1);
			clbRules.check(iSelIndex, checked2);
			clbRules.check(iSelIndex - 1, checked1);
			clbRules.select(iSelIndex - 1);
			updateControls();
		}

		/**
		 * Moves the autoformatting item down in the list.
		 */
		private void moveDown()
		{
			// Mirror of moveUp; updateControls enables it only when a rule other than the last is
			// selected.
			int iSelIndex = clbRules.getSelectionIndex();
			String itemn1 = clbRules.getItem(iSelIndex);
			Object itemobj1 = clbRules.getItemData(iSelIndex);
			String itemn2 = clbRules.getItem(iSelIndex + 1);
			Object itemobj2 = clbRules.getItemData(iSelIndex + 1);
			boolean checked1 = clbRules.isChecked(iSelIndex);
			boolean checked2 = clbRules.isChecked(iSelIndex + 1);
			clbRules.setItem(iSelIndex, itemn2);
			clbRules.setItemData(iSelIndex, itemobj2);
			clbRules.setItem(iSelIndex + 1, itemn1);
			clbRules.setItemData(iSelIndex + 1, itemobj1);
			clbRules.check(iSelIndex, checked2);
			clbRules.check(iSelIndex + 1, checked1);
			clbRules.select(iSelIndex + 1);
			updateControls();
		}

		/**
		 * Refreshes the rule editor according to the current rule selection.
		 */
		private void rulesSelectedIndexChanged()
		{
			if (!bUpdating)
			{
				bUpdating = true;
				AppFormatInfo formatInfo = getFormatInfo();
				if (formatInfo != null)
				{
					// Loads the rule into the editor: name, a font with only the bold and italic
					// styles set, color and condition text.
					eName.setText(formatInfo.toString());
					FontData data = new FontData();
					if (formatInfo.getFontBold())
					{
						data.setStyle(data.getStyle() | SWT.BOLD);
					}
					if (formatInfo.getFontItalic())
					{
						data.setStyle(data.getStyle() | SWT.ITALIC);
					}
					// Underline and strike-through flags do not change the font shown in the
					// editor.
					if (formatInfo.getFontUnderline())
					{
						//data.data.lfUnderline = 1;
					}
					if (formatInfo.getFontStrikeThru())
					{
						//data.data.lfStrikeOut = 1;
					}
					fcFont.setFont(AppUIManager.getFontProvider().getFont(data));
					fcFont.setColor(SWTUtils.toSWTColor(formatInfo.getColor()));
					eShowCondition.setText(formatInfo.getConditionInfo() == null ? "" : formatInfo.getConditionInfo().toString(AppUIManager.getSession(), false));
				}
				updateControls();
				bUpdating = false;
			}
		}

		/**
		 * Updates the state of the controls.
		 */
		private void updateControls()
		{
			// With no selection the name is cleared and Delete, the whole rule editor group and
			// its children are disabled.
			int iSelIndex = clbRules.getSelectionIndex();
			boolean bItemSelected = iSelIndex >= 0;
			if (!bItemSelected)
			{
				eName.setText("");
			}
			oDelete.setEnabled(bItemSelected);
			oGB.setEnabled(bItemSelected);
			Control[] oChildren = oGB.getChildren();
			for (int i = 0; i < oChildren.length; i++)
			{
				oChildren[i].setEnabled(bItemSelected);
			}
			// Example with three rules: index 0 disables Move Up, index 2 disables Move Down,
			// index 1 enables both.
			oMoveUp.setEnabled(iSelIndex > 0);
			oMoveDown.setEnabled(bItemSelected && iSelIndex < (clbRules.getItemCount() - 1));
		}

		/**
		 * Condition clicked.
		 */
		private void condition()
		{
			// Opens the condition dialog on the selected rule's condition; a null result or Cancel
			// leaves the rule unchanged.
			AppFormatInfo formatInfo = getFormatInfo();
			if (formatInfo != null)
			{
				AppEntityInfo entityInfo = oViewInfo.getEntityInfo();
				ConditionDialog dlg = new ConditionDialog(getShell(), formatInfo.getConditionInfo(), entityInfo);
				if (dlg.show() == IDialogConstants.OK_ID)
				{
					AppConditionInfo condition = dlg.getConditionInfo();
					if (condition != null)
					{
						eShowCondition.setText(condition.toString(AppUIManager.getSession(), false));
						formatInfo.setConditionInfo(condition);
					}
				}
			}
		}

		/**
		 * Called when the font has changed.
		 */
		private void fontChanged()
		{
			if (!bUpdating)
			{
				bUpdating = true;
				AppFormatInfo formatInfo = getFormatInfo();
				if (formatInfo != null)
				{
					// Copies the bold and italic styles of the first FontData entry and the color
					// back into the selected rule.
					FontData data = fcFont.getFont().getFontData()[0];
					formatInfo.setFontBold((data.getStyle() & SWT.BOLD) != 0);
					formatInfo.setFontItalic((data.getStyle() & SWT.ITALIC) != 0);
					//formatInfo.setFontUnderline(data.data.lfUnderline == 1);
					//formatInfo.setFontStrikeThru(data.data.lfStrikeOut == 1);
					formatInfo.setColor(SWTUtils.fromSWTColor(fcFont.getColor()));
				}
				bUpdating = false;
			}
		}

		/**
		 * Returns the data of the selected list item.
		 */
		private AppFormatInfo getFormatInfo()
		{
			int iSelIndex = clbRules.getSelectionIndex();
			return (AppFormatInfo)clbRules.getItemData(iSelIndex);
		}

		/**
		 * Translate into a string.
		 */
		public String toString()
		{
			// Builds one entry per rule for auditing, for example "(disabled)R -> set <bold>,SWT
			// COLOR when <condition>;", marking unchecked rules and listing bold, underline,
			// italic and strike-through labels in that order.
			String info = "";
			Object[] itemdata = clbRules.getItemDatas();
			for (int i = 0; i < itemdata.length; i++)
			{
				AppFormatInfo formatInfo = (AppFormatInfo)itemdata[i];
				info += ((!clbRules.isChecked(i)) ? "(disabled)" : "") +
						formatInfo.getText() +
						" -> set " +
						((formatInfo.getFontBold()) ? AppDataViewCustomizer.getLabelText(474546224L) + "," : "") +
						((formatInfo.getFontUnderline()) ? AppDataViewCustomizer.getLabelText(473432084L) + "," : "") +
						((formatInfo.getFontItalic()) ? AppDataViewCustomizer.getLabelText(473432081L) + "," : "") +
						((formatInfo.getFontStrikeThru()) ? AppDataViewCustomizer.getLabelText(1000101L) + "," : "") +
						AppDataViewCustomizer.toString(formatInfo.getColor()) + " when " +
						((null != formatInfo.getConditionInfo())
								? formatInfo.getConditionInfo().toString(AppUIManager.getSession(), false) : "") + ";";
			}
			return info;
		}

		////////////////////////////////////    M E N U    A C T I O N   M E T H O D S

		/**
		 * Sets and closes the dialog.
		 */
		protected void okPressed()
		{
			// Rules are written back in list order, each with its enabled flag taken from the
			// check mark, into this dialog's copy; the caller then reads them through getViewInfo.
			Object[] itemdata = clbRules.getItemDatas();
			AppFormatInfo[] fmtConditions = new AppFormatInfo[itemdata.length];
			for (int i = 0; i < fmtConditions.length; i++)
			{
				fmtConditions[i] = (AppFormatInfo)itemdata[i];
				fmtConditions[i].setEnabled(clbRules.isChecked(i));
			}
			oViewInfo.setFmtConditions(fmtConditions);
			returnString = toString();
			super.okPressed();
		}
	}

	/**
	 * Filter dialog.
	 */
	public static class FilterDialog extends AppDialog implements IAppViewCustomizer
	{
		/**
		 * Wraps an AppFilterPane loaded from the view's entity and filter; OK writes the pane's
		 * filter into this dialog's copy.
		 */
		private AppFilterPane oFilterPane;
		private IAppViewInfo oViewInfo;
		private boolean sysMode = false;

		////////////////////////////////////    P U B L I C   M E T H O D S

		/**
		 * Constructor
		 */
		public FilterDialog(Shell oParentShell)
		{
			super(oParentShell);
			setHelpContextID(28);
			setText(AppUIManager.getCaptionText(1000050L, false));
			setResizable();
		}

		/**
		 * Sets the view info.
		 */
		public void setViewInfo(IAppViewInfo viewInfo)
		{
			try
			{
				// Works on a clone; if cloning fails the previous view info stays in place.
				oViewInfo = (IAppViewInfo)viewInfo.clone();
			}
			catch (CloneNotSupportedException e)
			{
			}
		}

		/**
		 * returns the view info.
		 */
		public IAppViewInfo getViewInfo()
		{
			return oViewInfo;
		}

		/**
		 * Set the sys mode flag.
		 */
		public void setSysMode(boolean mode)
		{
			sysMode = mode;
		}

		////////////////////////////////////    P R O T E C T E D   M E T H O D S

		/**
		 * Called when the OK button is clicked.
		 */
		protected void okPressed()
		{
			// With a condition still pending the user is asked first: reply 3 completes it with
			// true and keeps the dialog open if that fails, reply 4 completes it with false, and
			// any other reply keeps the dialog open.
			if (oFilterPane.isConditionPending())
			{
				int response = AppMessageBox.showConfirm(getText(), AppMsg.translate(75141L, null, null, null),
				                                          new Object[]{AppMessageBox.Type.YESNOCANCEL});
				switch (response)
				{
					case 3:
						if (!oFilterPane.completeFilter(true))
						{
							setAllowClosing(false);
							return;
						}
						break;
					case 4:
						oFilterPane.completeFilter(false);
						break;
					default:
						setAllowClosing(false);
						return;
				}
			}
			oViewInfo.setFilterInfo(oFilterPane.getFilterInfo());
			super.okPressed();
		}

		/**
		 * Disposes the customizer.
		 */
		public void dispose()
		{
			super.close();
		}

		/**
		 * Shows the customizer.
		 */
		public int showDialog()
		{
			return super.open();
		}

		/**
		 * Creates and updates the filter edit pane.
		 */
		protected Control createDialogArea(Composite oParent)
		{
			Composite composite;
			composite = (Composite)super.createDialogArea(oParent);
			{
				FillLayout layout = new FillLayout();
				layout.marginHeight = 5;
				layout.marginWidth = 5;
				composite.setLayout(layout);
			}
			oFilterPane = new AppFilterPane(composite);
			// setViewInfo must have been called before opening, because the entity and filter are
			// read here.
			AppEntityInfo entityInfo = oViewInfo.getEntityInfo();
			oFilterPane.setEntityInfo(entityInfo);
			oFilterPane.setFilterInfo(oViewInfo.getFilterInfo());
			return composite;
		}
	}

	/**
	 * Group By dialog.
	 */
	public static class GroupByDialog extends SortByDialog // NOPMD
	{
		/**
		 * Default group mode combo; it stays null for view type 5, which has no mode selection.
		 */
		private Combo cbDefaultGroupMode;
		/**
		 * Set from toString only after the combo exists, so the snapshot includes the group mode;
		 * for view type 5 it stays null and the outer dialog skips group-by auditing.
		 */
		String initGroupBy = null;

		////////////////////////////////////    P U B L I C   M E T H O D S

		/**
		 * Constructor
		 */
		public GroupByDialog(Shell oParentShell)
		{
			super(oParentShell);
			setResizable();
			setHelpContextID(34);
			setText(AppUIManager.getCaptionText(1000048L, false));
		}

		/**
		 * create the dialog area.
		 */
		protected Control createDialogArea(Composite oParent)
		{
			Composite composite;
			composite = (Composite)super.createDialogArea(oParent);
			// for view type 5 hide the second, third and fourth group by editors
			{
				// The superclass builds the four editors and runs init first; this only renames
				// the first one and adds group-specific controls.
				orderEditor[0].setText(AppUIManager.getLabelText(1000079L));
				// View type 5 allows one group level, so editors 1 to 3 are hidden and no mode
				// combo is created.
				if (oViewInfo.getType() == 5)
				{
					orderEditor[1].setVisible(false);
					orderEditor[2].setVisible(false);
					orderEditor[3].setVisible(false);
				}
				else
				{
					Separator oSeparator = new Separator(composite, 16388);
					oSeparator.setText(AppUtilities.toCaptionWithoutAmpersand(AppUIManager.getLabelText(281478707544066L)) + ":");
					FormData formData = new FormData();
					formData.top = new FormAttachment(orderEditor[3], 10);
					formData.right = new FormAttachment(100, 0);
					formData.left = new FormAttachment(0, 0);
					oSeparator.setLayoutData(formData);

					// create the combo that contains different possibilities for
					// opening rows when a table is grouped
					cbDefaultGroupMode = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
					cbDefaultGroupMode.setItems(new String[]{AppUIManager.getLabelText(281478707740673L),
									AppUIManager.getLabelText(281478707740674L)});
					// Outside type 5 the view is cast to AppTableViewInfo, and its stored mode
					// picks the combo item by index.
					cbDefaultGroupMode.select(((AppTableViewInfo)oViewInfo).getDefaultGroupMode());
					formData = new FormData();
					formData.top = new FormAttachment(oSeparator, 5);
					formData.left = new FormAttachment(0, 0);
					// The right edge is pulled in by the radio width plus 6 pixels, so the combo
					// lines up with the field combos above it.
					int indent = orderEditor[0].rbAsc.computeSize(-1, -1).x + 6;
					formData.right = new FormAttachment(100, -indent);
					cbDefaultGroupMode.setLayoutData(formData);

					// initialize initGroupBy
					if (null == initGroupBy)
					{
						initGroupBy = toString();
					}
				}
			}
			return composite;
		}

		/**
		 * Initializes the dialog.
		 */
		protected void init()
		{
			// Fills the editors from the groups instead of the sort keys.
			init(oViewInfo.getGroups());
		}

		/**
		 * Updates the view info from user input.
		 */
		protected void updateViewInfo(AppOrderInfo[] groups)
		{
			// Writes groups and, for table views, the selected mode index into this dialog's copy.
			oViewInfo.setGroups(groups);
			if (oViewInfo instanceof AppTableViewInfo)
			{
				((AppTableViewInfo)oViewInfo).setDefaultGroupMode(cbDefaultGroupMode.getSelectionIndex());
			}
		}

		/**
		 * Called by audit.
		 */
		public String toString()
		{
			// Adds the selected mode in brackets when at least one group is set and the combo
			// exists, e.g. "Name (ascending); [<mode>]".
			String info = super.toString();
			if ((null != info) && (0 < info.length()) && (cbDefaultGroupMode != null))
			{
				int iIndex = cbDefaultGroupMode.getSelectionIndex();
				info += "; [" + cbDefaultGroupMode.getItem(iIndex) + "]";
			}
			return info;
		}
	}

	/**
	 * Sort dialog.
	 */
	public static class SortByDialog extends AppDialog implements IAppViewCustomizer // NOPMD
	{
		protected IAppViewInfo oViewInfo;
		/**
		 * Four slots; each enabled slot after the first depends on the previous one holding a real
		 * field.
		 */
		protected OrderEditor[] orderEditor;
		protected boolean sysMode = false;
		/**
		 * Package-visible snapshot read by the outer dialog; set once by init.
		 */
		String initSortBy = null;//for auditing
		private String returnString;

		////////////////////////////////////    P U B L I C   M E T H O D S

		/**
		 * Constructor
		 */
		public SortByDialog(Shell oParentShell)
		{
			super(oParentShell);
			setResizable();
			setHelpContextID(33);
			setText(AppUIManager.getLabelText(1000049L));
		}

		/**
		 * Disposes the customizer.
		 */
		public void dispose()
		{
			super.close();
		}

		/**
		 * returns the view info.
		 */
		public IAppViewInfo getViewInfo()
		{
			return oViewInfo;
		}

		/**
		 * set the sys mode flag.
		 */
		public void setSysMode(boolean mode)
		{
			sysMode = mode;
		}

		/**
		 * Sets the view info.
		 */
		public void setViewInfo(IAppViewInfo viewInfo)
		{
			try
			{
				oViewInfo = (IAppViewInfo)viewInfo.clone();
			}
			catch (CloneNotSupportedException e)
			{
			}
		}

		/**
		 * get the newly modified string
		 */
		public String getReturnString()
		{
			return returnString;
		}

		/**
		 * Shows the customizer.
		 */
		public int showDialog()
		{
			return super.open();
		}

		////////////////////////////////////    P R O T E C T E D   M E T H O D S

		/**
		 * Create the dialog area.
		 */
		protected Control createDialogArea(Composite oParent)
		{
			Composite oComposite;

			oComposite = (Composite)super.createDialogArea(oParent);
			FormLayout oFormLayout = new FormLayout();
			oComposite.setLayout(oFormLayout);
			oFormLayout.marginLeft = 10;
			oFormLayout.marginRight = 10;
			oFormLayout.marginTop = 10;
			oFormLayout.marginBottom = 10;

			// create the four order editors
			orderEditor = new OrderEditor[4];
			// Only the first editor starts enabled; each selection change calls updateControls for
			// that slot.
			orderEditor[0] = new OrderEditor(oComposite, 1000096L);
			orderEditor[0].getComboBox().addSelectionChangedListener(new ISelectionChangedListener()
			{
				public void selectionChanged(final SelectionChangedEvent e)
				{
					updateControls(0);
				}
			});
			FormData data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			orderEditor[0].setLayoutData(data);

			orderEditor[1] = new OrderEditor(oComposite, 1000097L);
			orderEditor[1].setEnabled(false);
			orderEditor[1].getComboBox().addSelectionChangedListener(new ISelectionChangedListener()
			{
				public void selectionChanged(final SelectionChangedEvent e)
				{
					updateControls(1);
				}
			});
			data = new FormData();
			data.top = new FormAttachment(orderEditor[0], 10);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			orderEditor[1].setLayoutData(data);

			orderEditor[2] = new OrderEditor(oComposite, 1000097L);
			orderEditor[2].setEnabled(false);
			orderEditor[2].getComboBox().addSelectionChangedListener(new ISelectionChangedListener()
			{
				public void selectionChanged(final SelectionChangedEvent e)
				{
					updateControls(2);
				}
			});
			data = new FormData();
			data.top = new FormAttachment(orderEditor[1], 10);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			orderEditor[2].setLayoutData(data);

			orderEditor[3] = new OrderEditor(oComposite, 1000097L);
			orderEditor[3].setEnabled(false);
			orderEditor[3].getComboBox().addSelectionChangedListener(new ISelectionChangedListener()
			{
				public void selectionChanged(final SelectionChangedEvent e)
				{
					updateControls(3);
				}
			});
			data = new FormData();
			data.top = new FormAttachment(orderEditor[2], 10);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			orderEditor[3].setLayoutData(data);

			// Every combo gets the same list: a blank AppFieldInfo at index 0 meaning "no field",
			// followed by the fields available to the session's role.
			if (oViewInfo.getEntityInfo() != null)
			{
				AppFieldInfo[] fields = oViewInfo.getAvailableFields(AppUIManager.getSession().getRoleInfo());
				List<AppFieldInfo> vecFields = new ArrayList<AppFieldInfo>();
				// add an empty field.
				vecFields.add(new AppFieldInfo());
				for (AppFieldInfo field : fields)
				{
					vecFields.add(field);
				}
				// fill the combo boxes.
				for (int i = 0; i < orderEditor.length; i++)
				{
					orderEditor[i].getComboBox().setInput(vecFields);
				}
			}
			init();
			return oComposite;
		}

		/**
		 * Initializes the dialog.
		 */
		protected void init()
		{
			init(oViewInfo.getSortKeys());
		}

		/**
		 * Resets every slot to the blank entry, then fills one slot per order: it selects the
		 * field whose attribute matches, sets show-field from whether that attribute is visible in
		 * the view, sets the sort order and enables this slot and the next. The array may hold at
		 * most as many orders as there are editors.
		 */
		protected final void init(AppOrderInfo[] orders)
		{
			int i, j;
			List<?> vecFields;
			AppFieldInfo[] fields;

			vecFields = (List<?>)orderEditor[0].getComboBox().getInput();
			fields = vecFields.toArray(new AppFieldInfo[vecFields.size()]);

			for (i = 0; i < orderEditor.length; i++)
			{
				orderEditor[i].getComboBox().getCombo().select(0);
			}

			for (i = 0; i < orders.length; i++)
			{
				OrderEditor oComboGroup = orderEditor[i];
				for (j = 0; j < fields.length; j++)
				{
					if (fields[j] != null)
					{
						AppFieldInfo field = fields[j];
						if (field.equalAttribute(orders[i].getFieldInfo().getAttribute()))
						{
							oComboGroup.getComboBox().setSelection(new StructuredSelection(field));
							oComboGroup.setShowField(ViewUtils.
									isAttributeVisible(oViewInfo.getEntityInfo(), oViewInfo.getFields(), orders[i].getFieldInfo().getAttribute()));
							break;
						}
					}
				}
				oComboGroup.setSortOrder(orders[i].getSortOrder());
				oComboGroup.setEnabled(true);
				if (i < (orderEditor.length - 1))
				{
					orderEditor[i + 1].setEnabled(true);
				}
			}

			// initialize initSortBy
			if (null == initSortBy)
			{
				initSortBy = toString();
			}
		}

		/**
		 * Updates the state of the controls.
		 *
		 * @param iIndex specified index.
		 */
		private void updateControls(int iIndex)
		{
			OrderEditor oComboGroup;
			int i;
			StructuredSelection oSelection;
			Object oObject;
			AppFieldInfo oFieldInfo;
			boolean bNoField;

			oComboGroup = orderEditor[iIndex];
			oSelection = (StructuredSelection)oComboGroup.getComboBox().getSelection();
			oObject = oSelection.getFirstElement();
			bNoField = ((AppFieldInfo)oObject).getText() == null;
			if (!bNoField)
			{
				oFieldInfo = (AppFieldInfo)oObject;
				oComboGroup.setShowField(ViewUtils.isAttributeVisible(oViewInfo.getEntityInfo(), oViewInfo.getFields(),
						oFieldInfo.getAttribute()));
			}
			else
			{
				oComboGroup.refresh();
			}

			if (iIndex < (orderEditor.length - 1))
			{
				if (bNoField)
				{
					for (i = iIndex + 1; i < orderEditor.length; i++)
					{
						orderEditor[i].getComboBox().getCombo().select(0);
						orderEditor[i].setEnabled(false);
					}
				}
				else
				{
					orderEditor[iIndex + 1].setEnabled(true);
					orderEditor[iIndex + 1].refresh();
				}
			}
		}

		/**
		 * On okpressed.
		 */
		protected void okPressed()
		{
			// Collects fields slot by slot and stops at the first blank, so each order's position
			// equals its slot index. Example: "Name", "Date", blank gives two orders at positions
			// 0 and 1.
			OrderEditor oComboGroup;
			StructuredSelection oSelection;
			Object oObject;
			AppFieldInfo oFieldInfo;
			List<AppFieldInfo> vecFields;
			AppOrderInfo[] orderInfo;
			int i;

			vecFields = new ArrayList<AppFieldInfo>();
			for (i = 0; i < orderEditor.length; i++)
			{
				oComboGroup = orderEditor[i];
				oSelection = (StructuredSelection)oComboGroup.getComboBox().getSelection();
				oObject = oSelection.getFirstElement();
				if (((AppFieldInfo)oObject).getText() != null)
				{
					vecFields.add((AppFieldInfo)oObject);
				}
				else
				{
					break;
				}
			}

			orderInfo = new AppOrderInfo[vecFields.size()];
			for (i = 0; i < orderInfo.length; i++)
			{
				oFieldInfo = vecFields.get(i);
				// The visible flag is written onto the AppFieldInfo object taken from the combo
				// input before the order is built.
				oFieldInfo.setVisible(orderEditor[i].getShowField());
				orderInfo[i] = new AppOrderInfo(oFieldInfo, orderEditor[i].getSortOrder(), i);
			}

			// Overridden by GroupByDialog to store groups; here the result becomes the sort keys.
			updateViewInfo(orderInfo);
			returnString = toString();
			super.okPressed();
		}

		/**
		 * Updates the view info from user input.
		 *
		 * @param orders the array of orders.
		 */
		protected void updateViewInfo(AppOrderInfo[] orders)
		{
			oViewInfo.setSortKeys(orders);
		}

		/**
		 * For auditing
		 */
		public String toString()
		{
			// Lists enabled slots in order and stops at the first disabled one, skipping blank
			// selections. Each entry reads "Field (ascending);" or "Field (descending; '<show
			// label>' selected);", and the last semicolon is dropped.
			String ans = "";
			for (int i = 0; i < orderEditor.length; i++)
			{
				if (!orderEditor[i].getEnabled())
				{
					break;
				}
				int iIndex = orderEditor[i].getComboBox().getCombo().getSelectionIndex();
				if (0 < ("" + orderEditor[i].getComboBox().getCombo().getItem(iIndex)).trim().length())
				{
					ans += orderEditor[i].getComboBox().getCombo().getItem(iIndex);
					ans += " (" +
							((orderEditor[i].rbAsc.getSelection())
									? AppUIManager.getCaptionText(1000098L, false).toLowerCase()
									: AppUIManager.getCaptionText(1000099L, false).toLowerCase()) +
							((orderEditor[i].cbShowField.getSelection())
									? "; '" + AppDataViewCustomizer.getLabelText(1000095L).toLowerCase() + "' selected" : "") + ");";
				}
			}
			return AppDataViewCustomizer.removeFinalSemicolon(ans);
		}
	}
}
