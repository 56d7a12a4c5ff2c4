/*
 * Edits the display format, column width and text alignment of each visible field in a copy of a
 * view info, inside a dialog. setViewInfo clones the caller's view info. createDialogArea builds
 * the controls, then init fills the list with the clone's visible fields, and the first one is
 * selected. Selecting a field copies its current values into the controls through
 * shownFieldsSelectedIndexChanged, and each control's change handler writes straight back to the
 * selected AppFieldInfo. Callers call setViewInfo before showDialog and read the edited clone back
 * with getViewInfo.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppCardViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppInteger;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.separator.Separator;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This customizer is the dialog which allows one to customize the format per field which is
 * "loaded" into it.
 *
 */
public class AppFieldFormatCustomizer extends AppDialog implements IAppViewCustomizer
{
	private boolean sysMode = false;
	/**
	 * Holds the clone made in setViewInfo, not the caller's object, and every edit lands here. It
	 * stays null until a clone succeeds, and in that case init leaves the list empty.
	 */
	private IAppViewInfo oViewInfo;

	/**
	 * Its elements are the AppFieldInfo objects of oViewInfo itself, so the handlers that read the
	 * selection modify the view info directly. No content provider is set, and items are added one
	 * by one in init.
	 */
	private ListViewer lbShownFields;
	/**
	 * Its input is a List of the selected field's attribute display formats. It is replaced each
	 * time a different field is selected.
	 */
	private ComboViewer cbDisplayFormat;

	/**
	 * All three radio buttons share textAlignmentBox, so SWT keeps at most one of them selected.
	 * alignmentChanged maps them to the values 0, 1 and 2.
	 */
	private Button rbAlignLeft;
	private Button rbAlignCenter;
	private Button rbAlignRight;

	/**
	 * rbAutoSize stands for the stored width -1, and rbSpecificWidth stands for the integer typed
	 * into eColumnWidth.
	 */
	private Button rbAutoSize;
	private Button rbSpecificWidth;
	private AppEditField eColumnWidth;

	public AppFieldFormatCustomizer(Shell pParent)
	{
		super(pParent);
		setResizable();
		setHelpContextID(27);
		setText(AppUIManager.getLabelText(281479173570569L));
	}

	public void dispose()
	{
		// Closes the dialog through the inherited close rather than disposing any widgets here.
		super.close();
	}

	public IAppViewInfo getViewInfo()
	{
		return oViewInfo;
	}

	public void setSysMode(boolean aMode)
	{
		sysMode = aMode;
	}

	public void setViewInfo(IAppViewInfo aViewInfo)
	{
		try
		{
			// Cloning keeps the edits away from the caller's object until the caller reads them
			// back with getViewInfo. A null argument or a failing clone throws into the empty
			// catch, so oViewInfo keeps its previous value.
			oViewInfo = (IAppViewInfo)aViewInfo.clone();
		}
		catch (Exception e)
		{
		}
	}

	public int showDialog()
	{
		return super.open();
	}

	/**
	 * Dialog initialization handler.
	 * Loads the visible fields into the shown fields list
	 */
	private void init()
	{
		// Clears the SWT list first so that a second call to init does not add the same fields
		// twice.
		lbShownFields.getList().removeAll();
		if(oViewInfo == null)
			return;
		AppFieldInfo[] fields = oViewInfo.getFields();
		if(fields == null)
			return;
		for(int i = 0; i < fields.length; i++)
		{
			AppFieldInfo fld = fields[i];
			if(fld == null)
				continue;
			// Reads the system type of the field's first attribute, so getAttribute must return a
			// non-empty array. A field whose type equals this constant is left out even when it is
			// visible.
			long lSysType = AppObjectModel.getAttributeInfo(fld.getAttribute()[0]).getSystemType();
			// Visibility is checked against the session's role info and the view's entity, so the
			// list can differ from one role to another.
			if(fld.getVisible(AppUIManager.getSession().getRoleInfo(), oViewInfo.getEntityInfo()) &&
					lSysType != 372965381L)
			{
				/*
				 * The field info is NOT copied: the loaded fields are modified directly, so when
				 * the view info is updated at the end (if user didn't press CANCEL) the changes are already there
				 */
				lbShownFields.add(fld);
			}
		}
	}


	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite)super.createDialogArea(parent);

		FormLayout layout = new FormLayout();
		composite.setLayout(layout);
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.marginTop = 10;
		layout.marginBottom = 10;

		// controls: shown fields

		Label lShownFields = new Label(composite, SWT.LEFT);
		lShownFields.setText(AppUIManager.getLabelText(1000031L) + ":");

		lbShownFields = new ListViewer(composite, SWT.BORDER | SWT.V_SCROLL);
		lbShownFields.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				shownFieldsSelectedIndexChanged();
			}
		});

		lbShownFields.setLabelProvider(new LabelProvider()
		{
			public String getText(Object element)
			{
				// A null field text is shown as an empty string, so the list never receives a null
				// label.
				return ((AppFieldInfo)element).getText()!= null ? ((AppFieldInfo)element).getText() : "";
			}
		});

		// end controls: current shown fields

		// controls: display format & alignment
		Group grpDisplayFormat = new Group(composite, SWT.NONE);
		layout = new FormLayout();
		grpDisplayFormat.setLayout(layout);
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginTop = 5;
		layout.marginBottom = 5;

		Label lDisplayFormat = new Label(grpDisplayFormat, SWT.LEFT);
		lDisplayFormat.setText(AppUIManager.getLabelText(1000035L) + ":");

		cbDisplayFormat = new ComboViewer(grpDisplayFormat, SWT.READ_ONLY);
		// Shows up to 15 formats before the drop-down scrolls.
		cbDisplayFormat.getCombo().setVisibleItemCount(15);
		
		cbDisplayFormat.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				displayFormatSelectedIndexChanged();
			}
		});

		cbDisplayFormat.setContentProvider(new IStructuredContentProvider()
		{
			public void dispose()
			{
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
			{
			}

			public Object[] getElements(Object inputElement)
			{
				List<?> inputList = (List<?>)inputElement;
				// The input must be a List of AppDisplayFormat. Any other element type makes
				// toArray throw an ArrayStoreException.
				return(Object[]) inputList.toArray(new AppDisplayFormat[inputList.size()]);
			}
		});

		cbDisplayFormat.setLabelProvider(new LabelProvider()
		{
			public String getText(Object element)
			{
				return ((AppDisplayFormat)element).toString() != null ? ((AppDisplayFormat)element).toString() : "";
			}
		});

		Separator s1 = new Separator(grpDisplayFormat, 16388);

		Label lColumnWidth = new Label(grpDisplayFormat, SWT.LEFT);
		lColumnWidth.setText(AppUIManager.getLabelText(428015637L) + ":");

		Composite columnWidthBox = new Composite(grpDisplayFormat, SWT.NONE);
		columnWidthBox.setLayout(new FormLayout());

		rbAutoSize = new Button(columnWidthBox, SWT.RADIO);
		rbAutoSize.setText(AppUIManager.getLabelText(1000040L));
		rbAutoSize.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				columnWidthChanged();
			}
		});


		rbSpecificWidth = new Button(columnWidthBox, SWT.RADIO);
		rbSpecificWidth.setText(AppUIManager.getLabelText(1000041L) + ":");
		rbSpecificWidth.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				columnWidthChanged();
			}
		});

		final int widthLen = Integer.MIN_VALUE;
		eColumnWidth = new AppEditField(AppUIManager.getSession(), grpDisplayFormat, widthLen);
		eColumnWidth.setDataType(AppDataTypes.get(AppInteger.class));
		((Text)eColumnWidth.getDelegate()).addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				columnWidthChanged();
			}
		});

		Separator s2 = new Separator(grpDisplayFormat, 16388);

		Label lTextAlignment = new Label(grpDisplayFormat, SWT.LEFT);
		lTextAlignment.setText(AppUIManager.getLabelText(428015634L) + ":");

		Composite textAlignmentBox = new Composite(grpDisplayFormat, SWT.NONE);
		textAlignmentBox.setLayout(new FormLayout());

		rbAlignLeft = new Button(textAlignmentBox, SWT.RADIO);
		rbAlignLeft.setText(AppUIManager.getLabelText(1000043L));
		rbAlignLeft.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				alignmentChanged();
			}
		});

		rbAlignCenter = new Button(textAlignmentBox, SWT.RADIO);
		rbAlignCenter.setText(AppUIManager.getLabelText(1000044L));
		rbAlignCenter.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				alignmentChanged();
			}
		});

		rbAlignRight = new Button(textAlignmentBox, SWT.RADIO);
		rbAlignRight.setText(AppUIManager.getLabelText(1000045L));
		rbAlignRight.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				alignmentChanged();
			}
		});

		// layout: shown fields

		FormData fdShownFields = new FormData();
		fdShownFields.top = new FormAttachment(0, 0);
		fdShownFields.left = new FormAttachment(0, 0);
		lShownFields.setLayoutData(fdShownFields);

		FormData fdListShownFields = new FormData();
		fdListShownFields.left = new FormAttachment(0, 0);
		fdListShownFields.top = new FormAttachment(lShownFields, 3);
		// The list takes the left half of the dialog minus 10 pixels, and the group attaches 10
		// pixels to its right, leaving a 20-pixel gap between them.
		fdListShownFields.right = new FormAttachment(50, -10);
		fdListShownFields.bottom = new FormAttachment(100, 0);
		lbShownFields.getList().setLayoutData(fdListShownFields);

		// end layout: current shown fields

		// layout: display format & alignment

		FormData fdDisplayFormat = new FormData();
		fdDisplayFormat.top = new FormAttachment(0, 0);
		fdDisplayFormat.left = new FormAttachment(lbShownFields.getList(), 10);
		fdDisplayFormat.right = new FormAttachment(100, 0);
		fdDisplayFormat.bottom = new FormAttachment(100, 0);
		grpDisplayFormat.setLayoutData(fdDisplayFormat);

		// Returns the top offsets that line up the label with the combo: element 0 is for the
		// label and element 1 for the combo, in the order the arguments are passed.
		int[] dfOffsets = SWTUtils.getVerticalAlignmentOffsets(lDisplayFormat, cbDisplayFormat.getCombo());

		FormData fdLDisplayFormat = new FormData();
		fdLDisplayFormat.top = new FormAttachment(0, dfOffsets[0]);
		fdLDisplayFormat.left = new FormAttachment(0, 0);
		lDisplayFormat.setLayoutData(fdLDisplayFormat);

		FormData fdCBDisplayFormat = new FormData();
		fdCBDisplayFormat.top = new FormAttachment(0, dfOffsets[1]);
		fdCBDisplayFormat.left = new FormAttachment(lDisplayFormat, 25);
		fdCBDisplayFormat.right = new FormAttachment(100, 0);
		cbDisplayFormat.getCombo().setLayoutData(fdCBDisplayFormat);

		FormData fdS1 = new FormData();
		fdS1.top = new FormAttachment(cbDisplayFormat.getCombo(), 5);
		fdS1.left = new FormAttachment(0, 0);
		fdS1.right = new FormAttachment(100, 0);
		s1.setLayoutData(fdS1);

		FormData fdLColumnWidth = new FormData();
		fdLColumnWidth.top = new FormAttachment(s1, 3);
		fdLColumnWidth.left = new FormAttachment(0, 0);
		lColumnWidth.setLayoutData(fdLColumnWidth);

		FormData fdColumnWidthBox = new FormData();
		fdColumnWidthBox.top = new FormAttachment(s1, 3);
		// The width and alignment boxes attach 25 pixels right of lDisplayFormat, as the combo
		// does, so all three controls start in the same column.
		fdColumnWidthBox.left = new FormAttachment(lDisplayFormat, 25);
		columnWidthBox.setLayoutData(fdColumnWidthBox);

		FormData fdRBAutoSize = new FormData();
		fdRBAutoSize.top = new FormAttachment(0, 0);
		fdRBAutoSize.left = new FormAttachment(0, 3);
		rbAutoSize.setLayoutData(fdRBAutoSize);

		FormData fdRBSpecificWidth = new FormData();
		fdRBSpecificWidth.top = new FormAttachment(rbAutoSize, 3);
		fdRBSpecificWidth.left = new FormAttachment(0, 3);
		rbSpecificWidth.setLayoutData(fdRBSpecificWidth);

		FormData fdCBColumnWidth = new FormData();
		fdCBColumnWidth.top = new FormAttachment(columnWidthBox, 3);
		// Indented 40 pixels instead of 25, so the edit field sits under the specific-width radio
		// button rather than beside the label.
		fdCBColumnWidth.left = new FormAttachment(lDisplayFormat, 40);
		fdCBColumnWidth.width = 80;
		eColumnWidth.setLayoutData(fdCBColumnWidth);

		FormData fdS2 = new FormData();
		fdS2.top = new FormAttachment(eColumnWidth, 3);
		fdS2.left = new FormAttachment(0, 0);
		fdS2.right = new FormAttachment(100, 0);
		s2.setLayoutData(fdS2);

		FormData fdLTextAlignment = new FormData();
		fdLTextAlignment.top = new FormAttachment(s2, 3);
		fdLTextAlignment.left = new FormAttachment(0, 0);
		lTextAlignment.setLayoutData(fdLTextAlignment);

		FormData fdTextAlignmentBox = new FormData();
		fdTextAlignmentBox.top = new FormAttachment(s2, 3);
		fdTextAlignmentBox.left = new FormAttachment(lDisplayFormat, 25);
		textAlignmentBox.setLayoutData(fdTextAlignmentBox);

		FormData fdRBAlignLeft = new FormData();
		fdRBAlignLeft.top = new FormAttachment(0, 0);
		fdRBAlignLeft.left = new FormAttachment(0, 3);
		rbAlignLeft.setLayoutData(fdRBAlignLeft);

		FormData fdRBAlignCenter = new FormData();
		fdRBAlignCenter.top = new FormAttachment(rbAlignLeft, 3);
		fdRBAlignCenter.left = new FormAttachment(0, 3);
		rbAlignCenter.setLayoutData(fdRBAlignCenter);

		FormData fdRBAlignRight = new FormData();
		fdRBAlignRight.top = new FormAttachment(rbAlignCenter, 3);
		fdRBAlignRight.left = new FormAttachment(0, 3);
		rbAlignRight.setLayoutData(fdRBAlignRight);

		// end layout: display format & alignment

		init();

		// selects the first item in list - if exists

		if(lbShownFields.getList().getItemCount() > 0)
		{
			// The JFace setSelection fires selectionChanged, so the controls are filled with the
			// first field's values as soon as the dialog opens.
			lbShownFields.setSelection(new StructuredSelection(lbShownFields.getElementAt(0)));
		}

		return composite;
	}

	/**
	 * Called when selection in shown fields list is changed.
	 * It sets the 'display format', 'width' and 'alignment' controls so that to reflect
	 * the current values of the selected field (the field's value is not changed at this moment)
	 */
	private void shownFieldsSelectedIndexChanged()
	{
		// Returns null when the list has no selection, for example when init found no visible
		// fields.
		AppFieldInfo sf = getFieldInfo();

		if(sf == null)
		{
			// nothing selected, nothing to do here
			return;
		}

		// sets the format for the current attribute:

		AppDisplayFormat[] formats = sf.getAttributeInfo().getDisplayFormats();
		// setInput rebuilds the combo items and clears its selection, which is what lets the -1
		// test below detect a missing match. For example, with format indices 3, 5 and 7 and a
		// stored format of 5, item 1 is selected.
		cbDisplayFormat.setInput(Arrays.asList(formats));
		for(int i = 0; i < formats.length; i++)
		{
			if(formats[i].getIndex() == sf.getDisplayFormat(AppUIManager.getSession()))
			{
				cbDisplayFormat.getCombo().select(i);
				break;
			}
		}

		// Combo.select raises no SWT selection event, so falling back to the first entry changes
		// only the combo, not the field's stored format.
		if(cbDisplayFormat.getCombo().getSelectionIndex() == -1)
			// no display format found, auto-select first one
			cbDisplayFormat.getCombo().select(0);

		// end: sets the format for the current attribute

		// sets the width for field:

		if(sf.getWidth() == -1)
		{
			eColumnWidth.setValue(null);
			rbAutoSize.setSelection(true);
			rbSpecificWidth.setSelection(false);
			eColumnWidth.setEnabled(false);
		}
		else
		{
			rbSpecificWidth.setSelection(true);
			eColumnWidth.setEnabled(true);
			rbAutoSize.setSelection(false);
			eColumnWidth.setValue(new Integer(sf.getWidth()));
		}

		// end: sets the width for field

		// sets the alignment:

		switch(sf.getAlignment())
		{
			// Button.setSelection raises no selection event, so these calls show the stored
			// alignment without writing it back. Values 1 and 2 mean center and right, and any
			// other value displays as left.
			case 1:
				// center
				rbAlignCenter.setSelection(true);
				rbAlignRight.setSelection(false);
				rbAlignLeft.setSelection(false);
				break;

			case 2:
				// right
				rbAlignRight.setSelection(true);
				rbAlignCenter.setSelection(false);
				rbAlignLeft.setSelection(false);
				break;

			default:
				// default is LEFT
				rbAlignLeft.setSelection(true);
				rbAlignRight.setSelection(false);
				rbAlignCenter.setSelection(false);
		}

		// end: sets the alignment

		if(!(oViewInfo instanceof AppCardViewInfo))
			disableFirstColumnAlignmentSetting();
	}

	/**
	 * Disables alignment radio buttons for the first field in view info
	 */
	private void disableFirstColumnAlignmentSetting()
	{
		// disables first column set-up
		int index = lbShownFields.getList().getSelectionIndex();
		// Only the radio buttons are set to left here. Because setSelection raises no event, the
		// first field's stored alignment is not rewritten.
		if(index == 0)
		{
			rbAlignLeft.setSelection(true);
			rbAlignRight.setSelection(false);
			rbAlignCenter.setSelection(false);
		}
		// Any other index enables the buttons again, undoing an earlier lock once the user moves
		// off the first field.
		rbAlignLeft.setEnabled(index != 0);
		rbAlignRight.setEnabled(index != 0);
		rbAlignCenter.setEnabled(index != 0);
	}

	/**
	 * Called when selected display format for current field is changed (via control).
	 */
	private void displayFormatSelectedIndexChanged()
	{
		// The first element is null when the combo has no selection, for instance when the
		// attribute has no display formats.
		AppDisplayFormat format = (AppDisplayFormat)((StructuredSelection)cbDisplayFormat.getSelection()).getFirstElement();
		if(format == null)
			return;
		// Stores the format's index, the same value that shownFieldsSelectedIndexChanged compares
		// against when a field is selected again.
		getFieldInfo().setDisplayFormat(format.getIndex());
	}

	/**
	 * Returns currently selected field info from Shown Fields listbox.
	 */
	private AppFieldInfo getFieldInfo()
	{
		// The cast relies on init adding only AppFieldInfo objects to the list. The method returns
		// null when nothing is selected.
		return (AppFieldInfo)((StructuredSelection)lbShownFields.getSelection()).getFirstElement();
	}

	/**
	 * Called when selected width is changed.
	 */
	private void columnWidthChanged()
	{
		// SWT sends a selection event to both the radio button losing selection and the one
		// gaining it, so this handler can run twice per click. It treats rbAutoSize as the source
		// of truth. For example, auto-size gives -1, specific with 120 typed gives 120, and
		// specific with an empty field gives -1.
		boolean fitToData = rbAutoSize.getSelection();
		rbSpecificWidth.setSelection(!fitToData);
		eColumnWidth.setEnabled(!fitToData);
		int width = !fitToData && eColumnWidth.getValue() != null ? ((Integer)eColumnWidth.getValue()).intValue() : -1;
		try
		{
			// When no field is selected, getFieldInfo returns null and the resulting exception is
			// discarded, so typing into an empty dialog changes nothing.
			getFieldInfo().setWidth(width);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Called when selected alignment has changed.
	 * Alignment values: 0 = left, 1 = center, 2 = right.
	 */
	private void alignmentChanged()
	{
		int align;
		// Right is checked first, then center, and left is the fallback. A deselection event from
		// one button still yields the value of whichever button is now selected.
		if(rbAlignRight.getSelection())
			align = 2;
		else
		if(rbAlignCenter.getSelection())
			align = 1;
		else
			align = 0;
		// Writes directly to the shared AppFieldInfo, so the change is already in oViewInfo when
		// getViewInfo is called.
		getFieldInfo().setAlignment(align);
	}
}
