/*
 * Provides an integer entry field. createField builds it from a text box, two arrow buttons and an
 * optional suffix label on the right, laid out with a FormLayout. Typing marks the field changed.
 * Enter, leaving focus or a spinner step leads to validation, where onValidate turns the text into
 * the stored value through the data type and range-checks it when both bounds are set. onFormat
 * writes the stored value back as text and raises isOnFormat so that the resulting modify event
 * does not count as a user change. Each bound and default setter rejects a value that contradicts
 * those already set, so call order matters.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.types.AppAbstractNumber;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppInteger;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppNumberField;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AppNumberField extends AppAbstractDataField implements
		IAppNumberField {
	/**
	 * Amount added or subtracted per spinner click or arrow key; the setter accepts any int,
	 * including zero or negative.
	 */
	private static final int DEFAULT_STEP_SIZE = 1;
	private int iStepSize = DEFAULT_STEP_SIZE;
	/**
	 * Null means no bound on that side. onValidate range-checks only when both bounds are
	 * non-null, while step clamps against whichever bound is set.
	 */
	private Integer oMinValue;
	private Integer oMaxValue;
	private Integer oDefaultValue;
	private Text edit;
	private Button spinnerUp;
	private Button spinnerDown;
	private Label suffixLabel;
	/**
	 * True only while onFormat rewrites the text, so the modify listener skips fieldTextChanged;
	 * it is reset in a finally block.
	 */
	private boolean isOnFormat = false;

	public AppNumberField(AppSession session, Composite parent, int style) {
		this(session, parent, style, true);
	}

	public AppNumberField(AppSession session, Composite parent, int style,
			boolean relative) {
		// When relative is false, the sign bit (Integer.MIN_VALUE) is ORed into the style passed
		// to the superclass; otherwise the style passes through unchanged.
		super(session, parent, style | (relative ? 0 : Integer.MIN_VALUE));
	}

	/**
	 * Order is min, then max, then default. If min is above max, setMaxValue throws, and a default
	 * outside [min, max] makes setDefaultValue throw.
	 */
	public AppNumberField(AppSession session, Composite parent, int style,
			int min, int max, int defaultValue) {
		this(session, parent, style);
		setMinValue(min);
		setMaxValue(max);
		setDefaultValue(defaultValue);
	}

	/**
	 * After the superclass initializes, the integer type becomes the default data type; a later
	 * setDataType call can replace it.
	 */
	protected void postInitialize() {
		super.postInitialize();
		// default datatype
		setDataType(AppDataTypes.get(AppInteger.class));
	}

	/**
	 * The returned panel is the field control, while getLayoutProxy exposes the inner text box for
	 * alignment.
	 */
	protected Control createField(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		panel.setLayout(layout);

		edit = new Text(panel, SWT.SINGLE | SWT.BORDER);
		edit.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				onLeave();
			}
		});
		// Enter goes to onKeyPress, and up and down arrows step the value the same way the spinner
		// buttons do; other keys are left to the text widget.
		edit.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent keyEvent) {
				if (keyEvent.keyCode == SWT.KEYPAD_CR
						|| keyEvent.keyCode == SWT.CR) {
					onKeyPress(keyEvent);
				} else if (keyEvent.keyCode == SWT.ARROW_UP) {
					step(true);
				} else if (keyEvent.keyCode == SWT.ARROW_DOWN) {
					step(false);
				}
			}

			public void keyReleased(KeyEvent keyEvent) {
			}
		});

		// Only edits made while isOnFormat is false mark the field changed, so formatting the
		// stored value does not dirty it.
		ModifyListener listener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!isOnFormat) {
					fieldTextChanged(e);
				}
			}
		};
		edit.addModifyListener(listener);

		spinnerUp = new Button(panel, SWT.ARROW | SWT.UP);
		spinnerUp.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				step(true);
			}
		});

		spinnerDown = new Button(panel, SWT.ARROW | SWT.DOWN);
		spinnerDown.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				step(false);
			}
		});

		suffixLabel = new Label(panel, SWT.RIGHT);

		// Measured once so that each arrow button gets half the text box's preferred height and
		// the stacked pair matches it.
		Point editSize = edit.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		FormData spinnerClientData;
		FormData spinnerUpData;
		FormData spinnerDownData;
		FormData editData;

		// suffix label layout
		spinnerClientData = new FormData();
		// The label starts with both left and right attached at the right edge, so it has zero
		// width until setSuffixText gives it text.
		spinnerClientData.top = new FormAttachment(0, 0);
		spinnerClientData.left = new FormAttachment(100, 0);
		spinnerClientData.right = new FormAttachment(100, 0);
		spinnerClientData.bottom = new FormAttachment(100, 0);
		suffixLabel.setLayoutData(spinnerClientData);

		// spinner up layout
		Point btnSize = spinnerUp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		spinnerUpData = new FormData();
		spinnerUpData.top = new FormAttachment(0, 0);
		spinnerUpData.right = new FormAttachment(100, 0);
		spinnerUpData.width = btnSize.x;
		spinnerUpData.height = editSize.y / 2;
		spinnerUp.setLayoutData(spinnerUpData);

		// spinner down layout
		spinnerDownData = new FormData();
		spinnerDownData.top = new FormAttachment(spinnerUp, 0);
		spinnerDownData.right = new FormAttachment(100, 0);
		spinnerDownData.width = btnSize.x;
		spinnerDownData.height = editSize.y / 2;
		spinnerDown.setLayoutData(spinnerDownData);

		// edit layout
		editData = new FormData();
		editData.top = new FormAttachment(0, 0);
		editData.left = new FormAttachment(0, 0);
		// The text box fills the space from the left edge up to the up button; the down button
		// sits under the up button with the same width and right attachment.
		editData.right = new FormAttachment(spinnerUp, 0);
		editData.bottom = new FormAttachment(100, 0);
		edit.setLayoutData(editData);

		return panel;
	}

	protected Control createLabel(Composite panel) {
		Control retval = super.createLabel(panel);
		return retval;
	}

	protected void fieldTextChanged(ModifyEvent e) {
		setChanged(true);
	}

	public void setDisplayFormat(int displayFormat) {
		super.setDisplayFormat(displayFormat);
		// Only display format 5002 loads a suffix caption by id; other formats leave the suffix
		// unchanged.
		if (displayFormat == 5002)
			setSuffixText(281479013204433L);
	}

	public void setStepSize(int stepSize) {
		this.iStepSize = stepSize;
	}

	/**
	 * Works on the text widget, so it must be called after createField has built edit.
	 */
	public void setMaxLength(int maxLen) {
		edit.setTextLimit(maxLen);
	}

	/**
	 * Throws only when a max is already set and is below the new min, so equal bounds are allowed.
	 * Example: with max 10, setMinValue(11) throws and setMinValue(10) passes.
	 */
	public void setMinValue(int minValue) {
		if ((oMaxValue != null) && (oMaxValue.intValue() < minValue)) {
			throw new IllegalArgumentException("invalid minimum value: "
					+ minValue);
		}

		oMinValue = new Integer(minValue);
	}

	public void setMaxValue(int maxValue) {
		if ((oMinValue != null) && (oMinValue.intValue() > maxValue)) {
			throw new IllegalArgumentException("invalid maximum value: "
					+ maxValue);
		}

		oMaxValue = new Integer(maxValue);
	}

	/**
	 * Each bound is checked only if it is set. With min 0 and max 100, a default of 100 passes and
	 * 101 throws.
	 */
	public void setDefaultValue(int defaultValue) {
		if (((oMinValue != null) && (oMinValue.intValue() > defaultValue))
				|| ((oMaxValue != null) && (oMaxValue.intValue() < defaultValue))) {
			throw new IllegalArgumentException("invalid default");
		}

		oDefaultValue = new Integer(defaultValue);
	}

	/**
	 * @return true. If invalid, an exception is thrown.
	 */
	protected boolean onValidate() throws Exception {
		// The superclass check runs first; if it throws, the exception propagates before the text
		// is read.
		super.onValidate();

		String valStr = edit.getText();

		// With a data type, the text is validated and then converted, so bad text throws before
		// setValue. Without a data type, the raw string is stored.
		if (getDataType() != null) {
			getDataType().validate(session, getAttributeInfo(), valStr);
			setValue(getDataType().toObject(session, valStr));
		} else {
			setValue(valStr);
		}

		Object toTest = getValue();

		// Range checking needs a numeric data type, both bounds and a non-null value; with only
		// one bound set, a typed value is not range-checked here.
		if ((getDataType() instanceof AppAbstractNumber)
				&& (oMaxValue != null)
				&& (oMinValue != null)
				&& (toTest != null)) {
			AppAbstractNumber adt = (AppAbstractNumber) getDataType();
			String caption;

			// The label text names the field in the range message, with the suffix text used when
			// no label is set.
			if (getLabelText() != null && !getLabelText().equals("")) {
				caption = AppUtilities.toCaptionWithoutAmpersand(getLabelText());
			} else {
				caption = AppUtilities.toCaptionWithoutAmpersand(getSuffixText());
			}

			adt.rangeCheck(caption, toTest, oMaxValue, oMinValue);
		}

		return true;
	}

	/**
	 * A null or non-numeric value reads as 0 and cannot be told apart from a real 0 here;
	 * getValueAsDouble returns null instead.
	 */
	public int getValueAsInt() {
		Object value = getValue();

		if (value instanceof Number) {
			return ((Number) value).intValue();
		} else {
			return 0;
		}
	}

	public Double getValueAsDouble() {
		Object value = getValue();

		if (value instanceof Number) {
			return new Double(((Number) value).doubleValue());
		} else {
			return null;
		}
	}

	/**
	 * Resolves the caption id to text through AppUIManager and then applies it like a string
	 * suffix.
	 */
	public void setSuffixText(long captionId) {
		setSuffixText(AppUIManager.getCaptionText(captionId, false));
	}
	/**
	 * A non-empty suffix is shown and packed, and its left attachment is cleared so it takes its
	 * own width at the right edge. Index 1 of the alignment offsets shifts its top to line up with
	 * the text, and both arrow buttons are attached 4 pixels to its left. A null or empty suffix
	 * only reattaches the label and buttons to the right edge.
	 */
	public void setSuffixText(String suffix) {
		if (suffix != null && (suffix.length() > 0)) {
			suffixLabel.setText(suffix);
			suffixLabel.setToolTipText(suffix);
			suffixLabel.pack();
			
			int[] offsets = SWTUtils.getVerticalAlignmentOffsets(edit, suffixLabel);
			FormData spinnerClientData = (FormData)suffixLabel.getLayoutData();
			spinnerClientData.top.offset=offsets[1]; 
			spinnerClientData.left = null;

			FormData spinnerDownData = (FormData)spinnerDown.getLayoutData();
			spinnerDownData.right = new FormAttachment(suffixLabel, -4);
			FormData spinnerUpData = (FormData)spinnerUp.getLayoutData();
			spinnerUpData.right = new FormAttachment(suffixLabel, -4);
		}
		else {
			// no suffix: attach everything to the right edge
			FormData spinnerClientData = (FormData)suffixLabel.getLayoutData();
			spinnerClientData.right = new FormAttachment(100, 0);

			FormData spinnerDownData = (FormData)spinnerDown.getLayoutData();
			spinnerDownData.right = new FormAttachment(100, 0);
			FormData spinnerUpData = (FormData)spinnerUp.getLayoutData();
			spinnerUpData.right = new FormAttachment(100, 0);			
		}
	}

	/**
	 * Bounds are copied from the attribute info after the superclass stores it, min before max, so
	 * info with min above max makes setMaxValue throw. info is dereferenced, so it must be
	 * non-null.
	 */
	public void setAttributeInfo(AppAttributeInfo info) {
		super.setAttributeInfo(info);

		if (info.getMinValue() != null) {
			setMinValue(info.getMinValue().intValue());
		}
		if (info.getMaxValue() != null) {
			setMaxValue(info.getMaxValue().intValue());
		}
	}

	public String getSuffixText() {
		// Returns null before createField has built the label.
		return suffixLabel != null ? suffixLabel.getText() : null;
	}

	protected Control getLayoutProxy() {
		return edit;
	}
	
	/**
	 * Revalidates first and treats any failure as no value, so an invalid entry steps from 0.
	 * Example with step 1: going down from 0 with min 0 checks 0 >= -1 and clamps to 0, and going
	 * up from 9 with max 10 checks 10 <= 10 and gives 10. With no bound, overflow shows as a
	 * result on the wrong side of num, e.g. Integer.MAX_VALUE + 1 wraps negative, and raises
	 * AppMsg 23 with the label and both bounds.
	 */
	private void step(boolean up) {
		// value is reset to null if onValidate fails
		int num =0, nextval;
		try {
			onValidate();
		} catch (Throwable e) {
			setValue(null);
		}
		try {
			if (getValue() != null) {
				num = ((Number) getValue()).intValue();
			}
			if (!up) {
				if (oMinValue != null && oMinValue.intValue() >= num - iStepSize)
					nextval = oMinValue.intValue();
				else { //check for overflow
					nextval = num-iStepSize;
					if (nextval > num)
						throw AppMsg.create(23L, 
								new Object[] { getLabelText(), oMinValue, oMaxValue });
				}
			} else {
				if (oMaxValue != null && oMaxValue.intValue() <= num + iStepSize)
					nextval = oMaxValue.intValue();
				else { //check for overflow
					nextval = num+iStepSize;
					if (nextval < num)
						throw AppMsg.create(23L, 
								new Object[] { getLabelText(), oMinValue, oMaxValue });
				}
			}
			// The new number is written as plain text, and validate then parses it again through
			// onValidate.
			edit.setText(Integer.toString(nextval));
			validate();
		} catch (NumberFormatException nfe) {
			try {
				if (getDataType() != null) {
					AppDisplayFormat frmt = getDataType().getDisplayFormat(
							getDataType().getDisplayFormat(
									AppUIManager.getSession()));
					if (frmt != null) {
						throw AppMsg
								.create(281479373717506L, 
										frmt.toString(session));
					} else {
						throw AppMsg
								.create(281479373717506L);
					}
				} else {
					throw AppMsg.create(281479373717506L);
				}
			} catch (Throwable t) {
				AppMessageBox.showError(t);
				focusToDelegate();
			}
		}
	}
	
	/**
	 * Text is set only when it differs, which avoids needless modify events. The flag is cleared
	 * in finally, even on the early return when edit is null.
	 */
	protected void onFormat() {
		try {
			isOnFormat = true;

			if (edit == null) return;
			
			Object value = getValue();
			IAppDataType dataType = getDataType();
	
			if (dataType != null && value != null) {
				String temp = dataType.format(session, value, getDisplayFormat());
				if (!edit.getText().equals(temp)) {
					edit.setText(temp);
				}
			} else if (value != null) {
				if (!edit.getText().equals(value.toString())) {
					edit.setText(value.toString());
				}
			} else if (!edit.getText().equals("")) {
				edit.setText("");
			}
		} finally {
			isOnFormat = false;
		}
	}

	/**
	 * Besides the superclass handling, both arrow buttons are disabled so clicks cannot step a
	 * read-only value.
	 */
	public void setReadonly(boolean readonly) {
		super.setReadonly(readonly);
		spinnerUp.setEnabled(!readonly);
		spinnerDown.setEnabled(!readonly);
	}

	/**
	 * Runs later through asyncExec so that focus has moved to its new control before onLeaveCheck
	 * looks; a field disposed in the meantime is skipped.
	 */
	protected void onLeave() {
		getDelegate().getDisplay().asyncExec(
				new Runnable() {
					public void run() {
						if (!isDisposed()) {
							onLeaveCheck();
						}
					}
				});
	}

	/**
	 * Validates only when focus has left the text box and both arrow buttons, so clicking a
	 * spinner does not validate in the middle of an edit.
	 */
	protected void onLeaveCheck() {
		if (!edit.isFocusControl()
				&& !spinnerUp.isFocusControl()
				&& !spinnerDown.isFocusControl()) {
			super.validate();
		}
	}

}
