/*
 * Runs a multi-page wizard that turns one chosen template into a working entity, lets the user set
 * an amount and edit that entity, then composes a search code from an optional uppercased prefix,
 * the template's search code and an optional suffix before saving. AmountPage owns the working
 * entity, and every later page reads or writes it. ChooseSearchCodePage hands a six-value state
 * array to that entity and checks candidate codes by setting a value and then restoring the old
 * one. GeneratePage saves the entity with the unique search code check switched off and reports
 * the outcome to CompletionPage. Each page reads state left by earlier pages, so the pages depend
 * on being visited in the order they are added.
 */
package com.hp.itsm.configuration.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppInteger;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppLabelButton;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppPropertyGroup;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppWizard;
import com.hp.ifc.ui.FormEvent;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppNumberField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.ui.widgets.list.IColumn;
import com.hp.ifc.ui.widgets.util.WidgetUtil;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.itsm.configuration.cl.WFCiComponents;
import com.hp.itsm.configuration.cl.WFConfiguration;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * Creates a wizard to support the generation of multiple CI records. It
 * personalizes unique database fields or field sets for each generated CI.
 * </p>
 * <hr>
 * The editable generation pattern enables the user to build a search code
 * from a constant prefix, the search code of the chosen template and a
 * suffix, which is either a constant, a sequence number or the next ID.
 */
public class UIGenerateCiWizard extends AppWizard {
	/**
	 * Each page is kept in a field because the inner page classes read one another's state:
	 * AmountPage reads the chosen template, the search code page reads the amount and entity, and
	 * GeneratePage reports to the completion page.
	 */
	private ChooseTemplatePage wpChooseTemplate;

	private AmountPage wpAmount;

	private ChooseSearchCodePage wpChooseSearchCode;

	private GeneratePage wpGenerate;

	private CompletionPage wpCompletion;

	/**
	 * Resolved once when the class loads; ChooseSearchCodePage shows it as its header and appends
	 * the required text when a suffix is mandatory.
	 */
	private static final String select = getLabel(
			281481364570113L, new String[0]);

	private static final String required = getLabel(
			281481364570119L, new String[0]);

	/**
	 * Pages are added in the order they are shown, and each field is assigned inside the addPage
	 * call, so every sibling reference is set before any page is activated.
	 */
	public UIGenerateCiWizard() {
		super(2624979031L);

		addPage(new WelcomePage(getLabel(2624979031L,
				new String[0]), 3557556229L));

		addPage(wpChooseTemplate = new ChooseTemplatePage());
		addPage(wpAmount = new AmountPage());
		addPage(wpChooseSearchCode = new ChooseSearchCodePage());
		addPage(wpGenerate = new GeneratePage());
		addPage(wpCompletion = new CompletionPage());

		// allow restart, when finished
		setRestartable(true);
	}

	/**
	 * Nothing is saved here; the record is saved earlier in GeneratePage.validate, so finishing
	 * only closes the wizard.
	 */
	public boolean performFinish() {
		return true;
	}

	@Override
	protected Image getShellImage() {
		return AppUIManager.getImageProvider().getImage("ConfigurationItem",
				16);
	}

	protected Image getWizardImage() {
		return AppUIManager.getImageProvider().getImage(
				"wizard/WizardGeneratedConfigurationItem");
	}

	/**
	 * Shows the result of the save done by GeneratePage. generationSucceeded starts as true and is
	 * overwritten by setSuccess before this page activates.
	 */
	final class CompletionPage extends AppWizardPage {
		public static final String PAGENAME = "completion";

		private boolean generationSucceeded = true;

		private Label clickFinishLabel, errorLabel;

		private Text errorText;

		CompletionPage() {
			super(PAGENAME);
			setTitle(2624979031L, new String[0]);
			setMessage(3557556230L, new String[0]);
		}

		@Override
		protected final void createPageControls(Composite c) {
			errorLabel = new Label(c, SWT.LEFT);
			clickFinishLabel = new Label(c, SWT.LEFT);

			AppLabelButton rep = new AppLabelButton(c);
			rep.setLabelText(281484248154858L);
			rep.setButtonText(281484248154856L);
			rep.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					showReport();
				}
			});

			errorText = new Text(c, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
					| SWT.MULTI);
			// Form layout built from the bottom up: the finish label is pinned to the bottom, the
			// error text sits 10 pixels above it, and the error label 5 pixels above that, while
			// the report button is anchored at the top.
			c.setLayout(new FormLayout());

			FormData fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			rep.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.bottom = new FormAttachment(100, 0);
			fd.right = new FormAttachment(100, 0);
			clickFinishLabel.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.bottom = new FormAttachment(clickFinishLabel, -10);
			fd.right = new FormAttachment(100, 0);
			errorText.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.bottom = new FormAttachment(errorText, -5);
			fd.right = new FormAttachment(100, 0);
			errorLabel.setLayoutData(fd);
		}

		/**
		 * The wait cursor is closed in finally so it is released even when the preview throws. Any
		 * Throwable is shown in a message box instead of escaping from the SWT listener.
		 */
		private void showReport() {
			final Shell s = getShell();
			try {
				AppCursor.openWaitCursor(s);

				new UIGenerateCIReport(getShell()).preview();
			} catch (Throwable t) {
				AppMessageBox.showError(t);
			} finally {
				AppCursor.closeWaitCursor(s);
			}
		}

		@Override
		public void activate() {
			setValidated(false);
			setPageFrozen(generationSucceeded); // allow not to push finished
												// button
			setWizardComplete(true);
			setPageComplete(true);

			if (generationSucceeded) {
				// Inserts the singular or plural wording that GeneratePage.activate stored, so the
				// message agrees with the amount.
				setMessage(getLabel(
						3575840777L, new String[] { wpGenerate.getCiString() }));
				clickFinishLabel.setText(getLabel(
						3036151869L, new String[0]));
			} else {
				setMessage(getLabel(
						3557556234L, new String[0]));
				clickFinishLabel.setText(getLabel(
						3557556235L, new String[0]));

				// Only the failure branch fills the error label; setSuccess has already hidden or
				// shown it to match the outcome.
				errorLabel.setText(getLabel(
						3575840798L,
						new String[] { getLabel(796000265L, new String[0]) })
						+ " " + getLabel(3575840804L, new String[0]));
			}
		}

		public void setSuccess(boolean generationSucceeded) {
			setSuccess(generationSucceeded, "");
		}

		/**
		 * Touches the widgets, so it must run after createPageControls. On success the error text
		 * is hidden but keeps its old contents, because it is only replaced on failure.
		 */
		public void setSuccess(boolean generationSucceeded, String error) {
			this.generationSucceeded = generationSucceeded;
			errorLabel.setVisible(!this.generationSucceeded);

			// show the error of a failed generation
			errorText.setVisible(!this.generationSucceeded);
			if (!this.generationSucceeded)
				errorText.setText(error);
		}
	}

	/**
	 * Confirmation page whose validate performs the actual save when the user moves on from it.
	 */
	final class GeneratePage extends AppWizardPage {
		public static final String PAGENAME = "generate";

		private Label amountLabel;

		private Label generateLabel;

		private String ciString = "";

		GeneratePage() {
			super(PAGENAME);
			setTitle(2624979031L, new String[0]);
			setMessage(3557556230L, new String[0]);

			setPageComplete(true);
			setHelpContextID(20);
		}

		@Override
		protected final void createPageControls(Composite c) {
			amountLabel = new Label(c, SWT.LEFT);
			Label cancelLabel = new Label(c, SWT.LEFT | SWT.WRAP);
			cancelLabel.setText(getLabel(
					3036151870L, new String[0]));
			generateLabel = new Label(c, SWT.LEFT);

			c.setLayout(new FormLayout());

			FormData fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			fd.top = new FormAttachment(0, 0);
			amountLabel.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.bottom = new FormAttachment(100, 0);
			fd.right = new FormAttachment(100, 0);
			cancelLabel.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			fd.bottom = new FormAttachment(cancelLabel, -20);
			generateLabel.setLayoutData(fd);
		}

		/**
		 * Empty until activate has run at least once; CompletionPage reads it to word its success
		 * message.
		 */
		public String getCiString() {
			return this.ciString;
		}

		@Override
		public void activate() {
			setValidated(false);

			// Chooses one label when the amount is exactly 1 and another otherwise, and keeps the
			// choice so later messages reuse the same wording.
			this.ciString = wpAmount.getAmount() == 1 ? getLabel(
					796000265L, new String[0]) : getLabel(
					797704234L, new String[0]);

			amountLabel.setText(getLabel(
					3575840775L,
					new String[] {
							new Integer(wpAmount.getAmount()).toString(),
							this.ciString }));

			generateLabel.setText(getLabel(
					3575840776L,
					new String[] { this.ciString }));

			// The page message repeats the amount text, so the header and body always agree.
			setMessage(amountLabel.getText());
		}

		/**
		 * Uniqueness checking is switched off only around saveEdit and switched back on in
		 * finally, so later saves elsewhere are checked again even if this one fails. An
		 * AppException shows an error and returns false, which keeps the user on this page. Any
		 * other failure is recorded on the completion page with its stack trace, and the wizard
		 * still advances through super.validate.
		 */
		@Override
		public boolean validate() throws Throwable {
			try {
				AppCursor.openWaitCursor(getShell());
				WFConfiguration.setCheckUniqueSearchCode(false);
				wpAmount.getEntity().saveEdit();

				wpCompletion.setSuccess(true);
			} catch (AppException ae) {
				AppMessageBox
						.showError(1000075L, ae);
				return false;
			} catch (Throwable t) {
				String s = (t instanceof AppException) ? (t
						.getLocalizedMessage()) : (AppUtilities
						.getStackTrace(t));
				wpCompletion.setSuccess(false, s);

			} finally {
				WFConfiguration.setCheckUniqueSearchCode(true);
				AppCursor.closeWaitCursor(getShell());
			}
			return super.validate();
		}

	}

	/**
	 * Lets the user compose the search code pattern and checks it against existing records before
	 * the save. Every control change funnels into setSearchCode, which rebuilds the preview and
	 * the page-complete state.
	 */
	final class ChooseSearchCodePage extends AppWizardPage {
		public static final String PAGENAME = "chooseSearchCode";

		private Label headLabel;

		private Button cbPrefix;

		private Text fldPrefixConstant;

		private Button cbTemplate;

		private AppPropertyGroup cbSuffix;


		private Button rbConstant;

		private Text fldSuffixConstant;

		private Button rbID;

		private Button rbSequence;


		private AppNumberField fldDigits;

		private AppEditField searchCodeFormat;

		/**
		 * Encodes the chosen suffix: 0 for a constant or no suffix, 1 to 9 for a sequence with
		 * that many digits, and 10 for an ID suffix. validate relies on these three ranges.
		 */
		int suffixState;

		/**
		 * Template search code, read from the working entity in activate and reused by
		 * setSearchCode.
		 */
		String sSearchcode = "";

		String tmplVariable = "";

		String fldPreConstantVariable = "";

		String fldSuffixVariable = "";

		String fldSufConstantVariable = "";

		ChooseSearchCodePage() {
			super(PAGENAME);
			setTitle(2624979031L, new String[0]);
			setMessage(281481364570113L, new String[0]);
		}

		/**
		 * Resets the defaults each time the wizard restarts: prefix field off, template code
		 * included, suffix group unchecked.
		 */
		@Override
		public void initialize() {
			super.initialize();
			fldPrefixConstant.setEnabled(false);
			cbTemplate.setSelection(true);
			cbSuffix.setChecked(false); // all suffix options cancelled
		}

		@Override
		protected final void createPageControls(Composite c) {
			// create sub- fields  for segments
			headLabel = new Label(c, SWT.LEFT);
			headLabel.setText(select);

			cbPrefix = new Button(c, SWT.CHECK);
			cbPrefix.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					prefixState();
				}
			});

			cbPrefix.setText(getLabel(
					281481364570125L, new String[0]));

			fldPrefixConstant = new Text(c, SWT.SINGLE | SWT.BORDER);
			fldPrefixConstant.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					setSearchCode();
				}
			});
			// Upper casing is applied three ways: by the widget casing, on focus loss, and again
			// in setSearchCode. The preview is therefore uppercase even while the field still
			// shows typed lowercase text.
			WidgetUtil.setCharacterCasing(fldPrefixConstant, true);
			fldPrefixConstant.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					fldPrefixConstant.setText(fldPrefixConstant.getText()
							.toUpperCase());
				}
			});

			cbTemplate = new Button(c, SWT.CHECK);
			cbTemplate.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					setSearchCode();
				}
			});

			// template text and this field dynamically filled

			cbSuffix = new AppPropertyGroup(c, SWT.CHECK, 71219L, null);
			cbSuffix.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					suffixState();
				}
			});

			rbID = new Button(cbSuffix.getControlPanel(), SWT.RADIO);
			rbID.setText(getLabel(
					281481364570132L, new String[0]));
			rbID.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					rbIDHandler();
				}
			});

			rbSequence = new Button(cbSuffix.getControlPanel(), SWT.RADIO);
			rbSequence.setText(getLabel(
					281481364570138L, new String[0]));
			rbSequence.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					rbSeqHandler();
				}
			});

			// create spinner in group
			fldDigits = new AppNumberField(AppUIManager.getSession(), cbSuffix
					.getControlPanel(), Integer.MIN_VALUE);
			fldDigits.setMaxValue(9);
			fldDigits.setMinValue(1);
			fldDigits.addChangeListener(new ChangeListener() {
				public void valueChanged(ChangeEvent e) {
					rbDigitHandler();

				}
			});
			rbConstant = new Button(cbSuffix.getControlPanel(), SWT.RADIO);
			rbConstant.setText(getLabel(
					281481364570144L, new String[0]));
			rbConstant.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					rbHandler();
				}
			});

			fldSuffixConstant = new Text(cbSuffix.getControlPanel(),
					SWT.SINGLE | SWT.BORDER);
			fldSuffixConstant.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					setSearchCode();
				}
			});
			WidgetUtil.setCharacterCasing(fldSuffixConstant, true);
			fldSuffixConstant.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					fldSuffixConstant.setText(fldSuffixConstant.getText()
							.toUpperCase());
				}
			});

			// create big field with selection and text created
			searchCodeFormat = new AppEditField(AppUIManager.getSession(), c, 0);
			searchCodeFormat.setLabelText(281481364570150L);
			searchCodeFormat.setReadonly(true);
			c.setLayout(new FormLayout());

			FormData fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(0, 0);
			headLabel.setLayoutData(fd);
			// Offsets that line the check box up with the text field beside it; index 0 applies to
			// the first control and index 1 to the second.
			final int[] align1 = SWTUtils.getVerticalAlignmentOffsets(
					cbPrefix, fldPrefixConstant);
			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(headLabel, 20 + align1[0]);
			cbPrefix.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(cbPrefix, 20);
			fd.right = new FormAttachment(100, 0);
			fd.top = new FormAttachment(headLabel, 20 + align1[1]);
			fldPrefixConstant.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			fd.top = new FormAttachment(fldPrefixConstant, 10);
			cbTemplate.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			fd.bottom = new FormAttachment(searchCodeFormat, -10);
			fd.top = new FormAttachment(cbTemplate, 10);
			cbSuffix.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			fd.bottom = new FormAttachment(100, 0);
			searchCodeFormat.setLayoutData(fd);


			// horizontal
			cbSuffix.getControlPanel().setLayout(new FormLayout());

			// Both the digit field and the suffix constant field start 10 pixels past the widest
			// radio button, so they line up in one column.
			final int maxWidth = SWTUtils.getMaximumWidth(new Control[] {
					rbID, rbSequence, rbConstant });

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(0, 0);
			rbID.setLayoutData(fd);

			// find out, how they are aligned
			final int[] alignTop = SWTUtils.getVerticalAlignmentOffsets(
					rbSequence, fldDigits);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(rbID, 5 + alignTop[0]);
			rbSequence.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(0, maxWidth + 10);
			fd.right = new FormAttachment(100, 0);
			fd.top = new FormAttachment(rbID, 5 + alignTop[1]);
			fldDigits.setLayoutData(fd);

			final int[] align = SWTUtils.getVerticalAlignmentOffsets(
					rbConstant, fldSuffixConstant);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(fldDigits, 5 + align[0]);
			rbConstant.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(0, maxWidth + 10);
			fd.right = new FormAttachment(100, 0);
			fd.top = new FormAttachment(fldDigits, 5 + align[1]);
			fldSuffixConstant.setLayoutData(fd);

		}

		/**
		 * Re-reads the template search code from the working entity on every visit, since the
		 * amount page may have rebuilt or edited it. A blank code clears and disables the template
		 * check box. When uniqueness is enforced and the amount is above 1, the suffix group is
		 * forced on and locked, because every generated code then needs a varying suffix.
		 */
		@Override
		public void activate() {
			setValidated(false);
			sSearchcode = wpAmount.getEntity().getValueAsString(
					796000274L);

			cbTemplate.setText(getLabel(
					281481364570156L, new String[0]) + " " + sSearchcode);

			if (sSearchcode == null || sSearchcode.trim().length() == 0) {
				cbTemplate.setSelection(false);
				cbTemplate.setEnabled(false);
			} else {
				cbTemplate.setEnabled(true);
			}
			/* check if need cb to be checked */

			if (uniqueSearchCodeEnforced()) {
				if (wpAmount.getAmount() > 1) {
					headLabel.setText(select
							+ " "
							+ required);
					cbSuffix.setEnabled(false);
					cbSuffix.setChecked(true);
					nextButtonSetStatus();
				} else {
					headLabel.setText(select);
					cbSuffix.setEnabled(true);
				}
			} else {
				headLabel.setText(select);
				cbSuffix.setEnabled(true);
			}

			// after filling values, handle all statechange methods in correct
			// order
			prefixState();
			suffixState();
		}

		/**
		 * An empty preview blocks the page. When uniqueness is enforced with an amount above 1,
		 * only a sequence or ID suffix allows moving on; a constant or no suffix would repeat the
		 * same code. Example: amount 5 with a constant suffix leaves the page incomplete.
		 */
		private void nextButtonSetStatus() {
			Object null_chk = searchCodeFormat.getValue();
			if (null_chk == null || ((String) null_chk).length() == 0)
				setPageComplete(false);
			else {
				if (uniqueSearchCodeEnforced() &&
					!rbSequence.getSelection() &&
					!rbID.getSelection()) {
					if (wpAmount.getAmount() > 1)
						setPageComplete(false);
					else setPageComplete(true);
				}
				else
					setPageComplete(true);
			}
		}

		/** RB- state handling */

		protected void rbIDHandler() {
			if (rbID.getSelection()) {
				setPageComplete(true);
				fldSuffixConstant.setEnabled(false);
				fldDigits.setEnabled(false);
			}
			setSearchCode();
		}

		protected void rbSeqHandler() {
			if (rbSequence.getSelection()) {
				setPageComplete(true);
				fldSuffixConstant.setEnabled(false);
				fldDigits.setEnabled(true);
				setDigitBounds();
			}
			setSearchCode();
		}

		/**
		 * Raises the lower bound to the digits the amount needs. Example: amount 150 needs 3
		 * digits, so a current value of 2 or null becomes 3, while 5 is kept. The default is set
		 * as well, so a cleared field starts from the minimum.
		 */
		private void setDigitBounds() {
			final int digitDefault = digits_needed(wpAmount.getAmount());
			fldDigits.setMinValue(digitDefault);
			fldDigits.setDefaultValue(digitDefault);
			final Object digitCurrent = fldDigits.getValue();
			if (digitCurrent == null
					|| AppUtilities.compareTo(digitCurrent, new Integer(
							digitDefault)) < 0)
				fldDigits.setValue(new Integer(
						digits_needed(wpAmount.getAmount())));
			else
				fldDigits.setValue(digitCurrent);
		}

		protected void rbDigitHandler() {
			setSearchCode();
		}

		protected void rbHandler() {
			if (rbConstant.getSelection()) {
				fldSuffixConstant.setEnabled(true);
				fldDigits.setEnabled(false);
			}
			setSearchCode();
		}

		/** End RB handling */

		/** Internal processing methods */

		protected int digits_needed(final int oamount) {
			if (oamount <= 0)
				return 1;
			return (int) Math.floor(1 + (Math.log(oamount) / Math.log(10.0)));
		}

		/**
		 * Joins prefix, template code and suffix into the read-only preview. Example: prefix "AB",
		 * template "SRV" and a 3-digit sequence give "ABSRV001". When the page counts as complete,
		 * the code is tried on the working entity's search code attribute; a RuntimeException
		 * marks the page incomplete. The earlier value is always put back.
		 */
		protected void setSearchCode() {
			// handle constant after definition, if necessary
			fldPreConstantVariable = "";
			if (cbPrefix.getSelection()) {
				if (fldPrefixConstant.getText() != null)
					fldPreConstantVariable = fldPrefixConstant.getText()
							.toUpperCase();
				else
					fldPreConstantVariable = "";
			}

			tmplVariable = "";
			if (cbTemplate.getSelection())
				tmplVariable = sSearchcode; // already read at activation

			if (cbSuffix.getChecked()) {

				if (rbConstant.getSelection()) {
					String sh = fldSuffixConstant.getText();
					if (sh != null)
						fldSuffixVariable = sh.toUpperCase();
					else
						fldSuffixVariable = "";
					fldSufConstantVariable = fldSuffixVariable;
					// A constant suffix is the same for every record, so it is grouped with the
					// no-suffix case for validate.
					suffixState = 0;
				} else {
					fldSuffixVariable = "";
					fldSufConstantVariable = "";
				}

				if (rbID.getSelection()) {
					// sample digits shown in the preview for an ID suffix
					fldSuffixVariable = "234";
					suffixState = 10;
				}

				if (rbSequence.getSelection()) {
					Object digits = fldDigits.getValue();
					if (digits != null) {
						int digitCount = ((Integer) digits).intValue();
						String chunk = "";
						// Writes digitCount minus one zeros followed by "1", so a digit count of 3
						// previews as "001", the first number in the sequence.
						for(int cnt = digitCount; cnt>1; cnt--)
							chunk += "0";
						fldSuffixVariable = chunk + "1";

						suffixState = digitCount; // number of sequence digits
					}
				}
			} else {
				suffixState = 0;
				fldSuffixVariable = "";
			}

			String tmpCode = fldPreConstantVariable + tmplVariable
					+ fldSuffixVariable;
			// put together
			searchCodeFormat.setValue(tmpCode);
			nextButtonSetStatus();
			if (super.isPageComplete()) {
				// try to set searchcode in test data fields
				Object fValue = wpAmount.getEntity().getValue(796000274L);
				try {
					wpAmount.getEntity().setValue(796000274L,
							tmpCode);
				} catch (RuntimeException e) {
					setPageComplete(false);
				} finally {
					// Restores the value read before the trial, whether or not setValue threw, so
					// the preview never leaves its code on the entity.
					wpAmount.getEntity().standardSetValue(796000274L, fValue);
				}
			}
		}

		/**
		 * checks whether the general settings demand unique search codes.
		 */
		protected boolean uniqueSearchCodeEnforced() {
			return AppGeneralSettings
					.getValueAsBoolean(281480808759306L);
		}

		protected void prefixState() {
			if (!cbPrefix.getSelection())
				fldPrefixConstant.setEnabled(false);
			else
				fldPrefixConstant.setEnabled(true);
			setSearchCode();

		}

		/**
		 * Unchecking the group disables and clears every suffix option and the digit value.
		 * Checking it enables ID and sequence, and enables constant only when uniqueness is not
		 * enforced or the amount is 1; a constant is deselected in that case. With no option left
		 * selected, ID becomes the default.
		 */
		protected void suffixState() {
			// only if no cb is selected set cbs disabled
			if (!cbSuffix.getChecked()) {
				rbConstant.setEnabled(false);
				rbID.setEnabled(false);
				rbSequence.setEnabled(false);
				fldSuffixConstant.setEnabled(false);
				fldDigits.setEnabled(false);
				// all set to false, since button is set to false
				rbConstant.setSelection(false);
				rbID.setSelection(false);
				rbSequence.setSelection(false);
				fldDigits.setValue(null);
				rbID.setSelection(false);
			} else {

				rbID.setEnabled(true);
				rbSequence.setEnabled(true);
				if (rbSequence.getSelection())
					setDigitBounds();

				if (uniqueSearchCodeEnforced()) {
					if (wpAmount.getAmount() > 1) {
						if (rbConstant.getSelection())
							rbConstant.setSelection(false);
						rbConstant.setEnabled(false);
					} else
						rbConstant.setEnabled(true);

				} else
					rbConstant.setEnabled(true);

				// set to default
				if (!rbConstant.getSelection()
						&& (!rbID.getSelection() && !rbSequence.getSelection())) {
					rbID.setSelection(true);
					fldDigits.setEnabled(false);
					fldSuffixConstant.setEnabled(false);
				}
			}
			setSearchCode();

		}

		/**
		 * Refreshes the preview, gives the entity the pattern parameters, and derives two codes to
		 * look up: errorID, the first code that will be generated, and prefix plus template plus
		 * toTest, the code the last suffix would give. If either already exists and uniqueness is
		 * enforced, the user is stopped or asked to confirm. The search code attribute is restored
		 * after every trial value.
		 */
		@Override
		public boolean validate() throws Throwable {
			Object fValue = wpAmount.getEntity().getValue(796000274L);
			setSearchCode();
			String toTest = "";
			// give parameters to entity for supplyValues to build test string

			Object[] state = new Object[6];
			state[0] = new Integer(wpAmount
					.getAmount());
			state[1] = new Integer(suffixState);
			state[2] = new String(
					fldPreConstantVariable);
			state[3] = // if it is rb
						// constant
			new String(fldSufConstantVariable);
			state[4] = new Boolean(
					cbTemplate.getSelection());
			state[5] = new Boolean(
					uniqueSearchCodeEnforced());
			wpAmount.getEntity().setState(state);

			long toReset = 0;
			Object errorID = new Object();

			if (suffixState == 0) { // constant or only template must be
									// entered, no change
				errorID = fldPreConstantVariable
						+ tmplVariable + fldSufConstantVariable;
				toTest = fldSufConstantVariable;
				toReset = 281485244694560L;
			} else if (suffixState >= 1 && suffixState <= 9) { // sequence
																// based
				errorID = fldPreConstantVariable
						+ tmplVariable + fldSuffixVariable;
				Integer digits = (Integer) fldDigits.getValue();
				for (int i = 0; i < digits.intValue()
						- digits_needed(wpAmount.getAmount()); i++)
					toTest += "0";
				toTest += wpAmount.getAmount();
				toReset = 281481417129988L;
			} else if (suffixState == 10) { // ID based
				// Uses the entity's functional ID; when none is set, a new one is fetched from the
				// home and stored on the entity so the preview and the save share it.
				Long temporary = (Long) wpAmount.getEntity().getValue(
						new AppOID(281480675000324L));

				if (temporary == null) {
					// then it is new
					temporary = wpAmount.getEntity().getHome()
							.getNewFunctionalID();
					// set in in field
					wpAmount.getEntity().setValue(
							281480675000324L,
							temporary, false);
				}
				errorID = fldPreConstantVariable
						+ tmplVariable
						+ (temporary == null ? "" : temporary.toString());
				String intermediate = "";
				if (temporary != null) {
					long current = temporary.longValue();
					// The last code is estimated as ID plus amount. Example: ID 1200 and amount 5
					// give toTest "1205".
					long sum = current + wpAmount.getAmount();
					intermediate = "" + sum;
				}

				toTest = intermediate;
				if (wpAmount.getAmount() == 1)
					toReset = 281485244694560L;
				else
					toReset = 281481417129985L;
			}

			// check search code if uniqueness is enforced
			if (uniqueSearchCodeEnforced()) {
				if (existingSearchCode(errorID.toString(),
						fldPreConstantVariable
								+ tmplVariable
								+ toTest))
				{ // some error, handle
					// there exist one or more entries with errorID
					// or matching search code.
					if (suffixState < 1
							|| (suffixState > 9 && wpAmount.getAmount() == 1))
						throw AppMsg.create(toReset);

					int returnCode;
					if (suffixState >= 10)
						returnCode = AppMessageBox.showConfirm(AppMsg.create(
								toReset).getMessage());
					else {
						// The sequence message receives one nine per digit. Example: 3 digits pass
						// "999".
						Integer digits = (Integer) fldDigits.getValue();
						StringBuffer local = new StringBuffer();
						for (int i = 0; i < digits.intValue(); i++)
							local.append("9");
						returnCode = AppMessageBox.showConfirm(AppMsg.create(
								toReset, new Object[] { local })
								.getMessage());
					}

					// Return code 3 tries errorID on the entity and advances, 4 keeps the user on
					// the page, and any other code falls through to the final super.validate
					// without a trial.
					switch (returnCode) {
					case 3:
						// switch back amount in any case
						try {
							// If the entity rejects errorID, the exception leaves validate after
							// finally has restored the old value, so the page does not advance.
							wpAmount.getEntity().setValue(796000274L,
									errorID); // supply generated test
						} finally {
							wpAmount.getEntity()
									.standardSetValue(796000274L, fValue);
						}
						return super.validate();

					case 4:
						return false;

					default:
						break;
					}
				} else {

					try {
						wpAmount.getEntity().setValue(796000274L,
								errorID);
					} finally {
						wpAmount.getEntity().standardSetValue(
								796000274L, fValue);
					}
				}
			} else { // uniqueness not enforced, but test the value anyhow
				// The trial still runs without enforced uniqueness, so the entity's own checks can
				// reject the first code even when duplicates are allowed.
				try {
					wpAmount.getEntity().setValue(796000274L,
							errorID);
				} finally {
					wpAmount.getEntity().standardSetValue(796000274L, fValue);
				}
			}

			return super.validate();
		}

		/**
		 * Loads only the search code attribute of records matched by one criterion that carries
		 * both codes. Returns true when at least one record comes back; how the two values combine
		 * is decided by AppCriterium.
		 */
		public boolean existingSearchCode(String ID, String value) {
			AppEntityHome home = wpAmount.getEntity().getHome();
			AppWhere where = new AppWhere();
			AppCriterium crit = new AppCriterium();

			crit.putValue(new long[] { 796000274L },
					ID, value);

			where.putValue(1, crit);
			if (home.load(new AppAttributeSelection(
					796000274L), where).getRecordCount() > 0)
				return true;
			else
				return false;
		}
	}

	/**
	 * Holds the amount and owns the working entity that every later page uses. The entity is built
	 * from the selected template and can be edited in a form before moving on.
	 */
	final class AmountPage extends AppWizardPage {
		public static final String PAGENAME = "amount";

		private AppNumberField oAmount;

		/**
		 * ID of the template the current working entity came from. initialize resets it to 0, so
		 * the next createEntity rebuilds the entity for whatever template is selected.
		 */
		private long lTemplate;

		/**
		 * Working entity shared with the later pages; null until createEntity or a saved modify
		 * dialog supplies one.
		 */
		private IAppEntity oEntity;

		// the list with the checked entities is used to get rid of dialog loops
		// we start with an empty list, if there is a circle, the calls are able
		// to check, if they have been checked before
		private List<AppOID> checkedEntityList = new ArrayList<AppOID>();


		AmountPage() {
			super(PAGENAME);
			setTitle(2624979031L, new String[0]);
			setMessage(3557556232L, new String[0]);

			setPageComplete(true);
		}

		@Override
		public void initialize() {
			super.initialize();
			oAmount.setValue(new Integer(1));
			lTemplate = 0;
		}

		@Override
		protected final void createPageControls(Composite composite) {
			final RowLayout rl = new RowLayout();
			rl.spacing = 30;
			composite.setLayout(rl);

			AppLabelButton b = new AppLabelButton(composite);
			b.setLabelText(3557556231L);
			b.setButtonText(getLabel(2245L, new String[0])
					+ "...");
			b.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					modifyClick();
				}
			});

			// Accepts 1 to 999 with at most three characters, so digits_needed never exceeds 3 for
			// a valid amount.
			oAmount = new AppNumberField(AppUIManager.getSession(), composite, 0);
			oAmount.setDataType(AppDataTypes.get(AppInteger.class));
			oAmount.setLabelText(3557556232L);
			oAmount.setMinValue(1);
			oAmount.setMaxValue(999);
			oAmount.setMaxLength(3);
			oAmount.addChangeListener(new ChangeListener() {
				public void valueChanged(ChangeEvent ce) {
					// Completion follows the value on every change, so a cleared or zero amount
					// blocks the next button.
					setPageComplete(getAmount() > 0);
				}
			});
		}

		public int getAmount() {
			return oAmount.getValueAsInt();
		}

		public IAppEntity getEntity() {
			return oEntity;
		}

		@Override
		public void activate() {
			setValidated(false);

			if (wpChooseTemplate.getSelectedTemplate() != null)
				if (!wpChooseTemplate.getSelectedTemplate().equals(lTemplate))
					setValidated(false);
		}

		/**
		 * Rebuilds only when the selected template differs from lTemplate; otherwise the existing
		 * entity, with any edits, is kept. A new entity is opened with the attribute selection of
		 * a temporary data window, filled with the template values, and linked to the template. A
		 * failure in transferWithoutValidation is only logged.
		 */
		private void createEntity() {
			if (wpChooseTemplate.getSelectedTemplate() != null) {
				if (!wpChooseTemplate.getSelectedTemplate().equals(lTemplate)) {
					setValidated(false);
					lTemplate = wpChooseTemplate.getSelectedTemplate()
							.longValue();

					AppSession session = AppUIManager.getSession();
					if (session != null) {

						AppEntityHome ch = session
								.getEntityHome(wpChooseTemplate
										.getEntityInfo().getID());

						IAppDataWindow dw = AppUIManager.createDataWindow(
								getShell(), wpChooseTemplate.getEntityInfo());
						oEntity = ch.openNew(dw.getAttributeSelection());
						if (dw != null) {
							dw.close();
						}
						AppDebug.println("selection new entity "
								+ oEntity.getSelection().toStringEx());
						AppTemplates.setTemplateValues(oEntity,
								new AppOID(lTemplate), false);
						oEntity.standardSetValue(25L,
								new AppOID(lTemplate));

						try {
							oEntity.transferWithoutValidation();
						} catch (Exception ex) {
							AppDebug
									.println("Exception in transferWithoutValidation "
											+ ex.toString());
						}

					}
				}
			}
		}

		/**
		 * Uses the role's default form for a fixed entity type; only changed values are
		 * transferred when it saves.
		 */
		private AppDataDialog getDialog() {
			AppDataDialog fm = new AppDataDialog(getShell(), AppUIManager
					.getSession().getRoleInfo().getDefaultForm(
							AppObjectModel
									.getEntityInfo(796000260L)));
			fm.setOnlyTransferChangesWhenSave(true);
			return fm;
		}

		/**
		 * Makes sure the working entity exists, then opens it in a dialog. A saved form clears the
		 * validated flag so the page is checked again. When an exception names attributes, the
		 * data field of the first one is looked up before opening.
		 */
		private void openForm(AppException ae) {
			final Shell shell = getShell();
			try {
				AppCursor.openWaitCursor(shell);

				createEntity();

				AppDataDialog daD = getDialog();
				daD
						.addOnFormEvent(new Listener() {

							public void handleEvent(Event e) {
								final FormEvent fe = (FormEvent) e;
								// form saved
								if (fe.type == 5) {
									if (fe.form.isSaved()) {
										setValidated(false);

									}
								}

							}

						});

				if (ae != null && ae.getAttributeContext() != null)
					daD.getDataField(ae.getAttributeContext()[0]);

				if (daD.open(oEntity, false))
					daD.show();
				else
					daD.close();

				return;
			} finally {
				AppCursor.closeWaitCursor(shell);
			}
		}

		/**
		 * When the template changed or no entity exists yet, a new record is opened in a dialog
		 * from the selected template. On save, the dialog's entity and the template ID are
		 * adopted, so createEntity will not overwrite them. Otherwise the existing entity is
		 * reopened through openForm.
		 */
		private void modifyClick() {
			if ((wpChooseTemplate.getSelectedTemplate() != null && !wpChooseTemplate
					.getSelectedTemplate().equals(lTemplate))
					|| oEntity == null) {
				AppDataDialog fm = getDialog();
				fm.addOnFormEvent(new Listener() {
					public void handleEvent(Event e) {
						final FormEvent fe = (FormEvent) e;

						// form saved
						if (fe.type == 5) {
							try {
								IAppDataWindow fm = fe.form;
								if (fm.getEntity() != null && fm.isSaved()) {
									lTemplate = wpChooseTemplate
											.getSelectedTemplate().longValue();
									oEntity = fm.getEntity();
									setValidated(false);

								}
							} catch (Throwable t) {
								AppMessageBox.showError(t);
							}
						}
					}
				});

				if (fm.openNew(null, wpChooseTemplate
						.getSelectedTemplate()))
					fm.show();
				else
					fm.close();
			} else
				openForm(null);
		}

		/**
		 * checks an IAppEntity and its sub-entities for unvalidated data. uses
		 * recursion to scan through all sub-entities.
		 * 
		 * @param entity
		 *            the entity to analyze
		 * @param spirit
		 *            a string used for debugging purposes.
		 */
		private void checkEntity(IAppEntity entity, String spirit) {
			// Each ID is recorded before recursing, so entities that refer back to each other end
			// the recursion. Changes are transferred on every visited entity. Only referenced
			// entities and new set members whose entity state is 0 are descended into. spirit
			// grows by one attribute text per level and is only used in debug output.
			if (entity != null && !checkedEntityList.contains(entity.getID())) {
				/*
				 * remember this entity, so entities pointing back to it are
				 * not checked again.
				 */
				checkedEntityList.add(entity.getID());

				AppDebug.println("check entity :" + entity.toString());
				entity.transferChanges();
				AppAttributeInfo[] ai = entity.getEntityInfo().getAttributes();
				if (ai != null && ai.length > 0) {
					for (int a = 0; a < ai.length; a++) {
						if (ai[a] != null) {
							switch (ai[a].getSystemType()) {
							case 372965377: { // entity reference
								Object val = entity.getValue(ai[a].getID());
								AppDebug.println("EntityRef value " + val);
								if (val instanceof AppEntity) {
									AppEntity ent = (AppEntity) val;
									// check state, init
									if (ent.getEntityState() == 0) {
										AppDebug.println("check attr :"
												+ spirit + ai[a].getText());
										checkEntity(ent, spirit
												+ ai[a].getText());
									}
								}
							}
								break;
							case 372965378: { // entity set reference
								Object val = entity.getValue(ai[a].getID());
								AppDebug.println("EntitySetRef value " + val);
								if (val instanceof IAppEntitySet) {
									IAppEntitySet es = (IAppEntitySet) val;

									if (es.getNewRecords() != null) {
										AppOID[] ids = es.getNewRecords();
										for (int i = 0; i < ids.length; i++) {
											AppDebug
													.println(" new records detected ");
											IAppEntity open = es.open(ids[i],
													false);
											if (open.getEntityState() == 0) {
												AppDebug
														.println(" new entity within entityset detected ");
												AppDebug.println("check attr :"
														+ spirit
														+ ai[a].getText());
												checkEntity(open, spirit
														+ ai[a].getText());
											}
										}
									}
								}
							}
								break;
							default:
								break;
							}
						}
					}
				}
			}
		}

		@Override
		public boolean validate() {
			final Shell shell = getShell();
			try {
				AppCursor.openWaitCursor(shell);

				createEntity();

				// set number of components
				IAppEntitySet eset = (IAppEntitySet) oEntity
						.getValue(801767444L);
				if (eset != null) {
					AppOID[] ids = eset.getIdList();
					for (int i = 0; i < ids.length; i++) {
						AppAttributeSelection componentSel = new AppAttributeSelection(
								801767438L,
								new AppAttributeSelection());
						IAppEntity comp = eset.open(ids[i], componentSel, false);
						if (comp instanceof WFCiComponents)
							((WFCiComponents) comp).setAmount(getAmount());
					}
				}

				// check all added entities
				checkedEntityList.clear();
				checkEntity(oEntity, "");

				return true;
			} catch (AppException ae) {
				String message = ae.getMessage(AppUIManager.getSession()
						.getDictionary());

				switch (AppMessageBox.showError(getTitle(), AppMsg
						.create(2624979026L, null, null,
								message), AppMessageBox.Type.YESNO)) {
				case 3:
					// run this instance again

					openForm(ae);
					break;
				default:
					break;
				}
			} finally {
				AppCursor.closeWaitCursor(shell);
			}
			return false;
		}
	}

	/**
	 * Lists the templates of one entity type and exposes the selected template ID and entity info
	 * to the amount page.
	 */
	final class ChooseTemplatePage extends AppWizardPage {
		public static final String PAGENAME = "chooseTemplate";

		private ComboViewer cbEntities;

		private AppListView oTemplates;

		ChooseTemplatePage() {
			super(PAGENAME);
			setTitle(2624979031L, new String[0]);
			setMessage(3557556230L, new String[0]);
			// Stays incomplete until a template is selected; both list listeners keep completion
			// tied to a non-empty selection.
			setPageComplete(false);
		}

		@Override
		protected final void createPageControls(Composite c) {
			final Label l = new Label(c, SWT.LEFT);
			l.setText(getLabel(3557556230L, new String[0]));

			oTemplates = new AppListView(c, SWT.BORDER | SWT.SINGLE
					| SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
			oTemplates.addColumn(81690L);
			final Action a = new Action(getLabel(
					346751L, new String[0])) {
				public void run() {
					quickView();
				}
			};
			// The quick view action starts disabled and follows the list selection, so quickView
			// is only reachable with a template selected.
			a.setEnabled(false);
			oTemplates.getDelegate().addSelectionChangedListener(
					new ISelectionChangedListener() {
						public void selectionChanged(SelectionChangedEvent e) {
							final IStructuredSelection sel = (IStructuredSelection) e
									.getSelection();
							setPageComplete(!sel.isEmpty());
							a.setEnabled(!sel.isEmpty());
						}
					});
			oTemplates.getDelegate().addDoubleClickListener(
					new IDoubleClickListener() {
						public void doubleClick(DoubleClickEvent e) {
							final IStructuredSelection sel = (IStructuredSelection) e
									.getSelection();
							if (!sel.isEmpty())
								quickView();
							setPageComplete(!sel.isEmpty());
							a.setEnabled(!sel.isEmpty());
						}
					});
			final MenuManager mm = new MenuManager();
			mm.add(a);
			oTemplates.getDelegate().getControl().setMenu(
					mm.createContextMenu(c));

			cbEntities = new ComboViewer(c, SWT.READ_ONLY);
			cbEntities.setContentProvider(new IStructuredContentProvider() {
				public Object[] getElements(Object inputElement) {
					return (Object[]) inputElement;
				}

				public void dispose() {
				}

				public void inputChanged(Viewer viewer, Object oldInput,
						Object newInput) {
				}
			});
			cbEntities.setLabelProvider(new LabelProvider() {
				public String getText(Object o) {
					return ((AppEntityInfo) o).getText();
				}
			});
			cbEntities.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					final IStructuredSelection is = (IStructuredSelection) event
							.getSelection();
					if (!is.isEmpty())
						fillTemplates((AppEntityInfo) is.getFirstElement());
				}
			});

			// Offers only master entities whose home allows inserts. Selecting the fixed entity
			// type fires the combo's selection listener, which fills the template list, after
			// which the combo is hidden.
			final List<Object> ours = new ArrayList<Object>();
			final AppEntityInfo[] all = AppObjectModel.getAllEntities();
			for (int i = 0; i < all.length; i++) {
				final AppEntityInfo current = all[i];
				if (current.isMaster()) {
					if (AppUIManager.getSession().getEntityHome(
							current.getID()).insertAllowed())
						ours.add(current);
				}
			}
			cbEntities.setInput(ours.toArray());
			setEntity(AppObjectModel
					.getEntityInfo(new AppOID(796000260L)));
			// hide the entity selection combo
			cbEntities.getCombo().setVisible(false);

			Composite tb = oTemplates.getDelegate().createToolBar(c);

			c.setLayout(new FormLayout());

			FormData fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(tb, -5);
			l.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			tb.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(tb, 5);
			fd.right = new FormAttachment(100, 0);
			fd.bottom = new FormAttachment(100, 0);
			oTemplates.getDelegate().getControl().setLayoutData(fd);
		}

		/**
		 * Returns the template ID stored as item data by fillTemplates, or null when nothing is
		 * selected.
		 */
		public AppOID getSelectedTemplate() {
			final AppListView.ListItem[] items = oTemplates.getSelectedItems();
			if (items != null && items.length > 0)
				return (AppOID) items[0].getData();
			else
				return null;
		}

		public String getSelectedTemplateName() {
			final AppListView.ListItem[] items = oTemplates.getSelectedItems();
			if (items != null && items.length > 0)
				return items[0].getText();
			else
				return null;
		}

		/**
		 * selects the entity whose templates are listed; only entities with
		 * insert rights are offered
		 */
		public void setEntity(AppEntityInfo entityInfo) {
			cbEntities.setSelection(new StructuredSelection(entityInfo));
		}

		/**
		 * Returns null when the combo has no selection, for example when the fixed entity type is
		 * not among the offered entities.
		 */
		public AppEntityInfo getEntityInfo() {
			final IStructuredSelection sel = (IStructuredSelection) cbEntities
					.getSelection();
			return (AppEntityInfo) sel.getFirstElement();
		}

		/**
		 * Templates are looked up for the combo's current entity and the role of the session,
		 * while the icons come from the argument; the two are the same when called from the combo
		 * listener. Items are sorted by name and the column is fitted to its contents.
		 */
		private void fillTemplates(AppEntityInfo entityInfo) {
			final List<AppListView.ListItem> items = new ArrayList<AppListView.ListItem>();

			AppTemplateInfo[] templates = AppTemplates.getTemplates(
					getEntityInfo().getID(), AppUIManager.getSession()
							.getRoleInfo());

			Image i16 = AppUIManager.getImageProvider().getImage(entityInfo,
					16);
			Image i32 = AppUIManager.getImageProvider().getImage(entityInfo,
					32);
			AppListView.ListItem it;
			for (int i = 0; i < templates.length; i++) {
				it = new AppListView.ListItem(templates[i].toString(), i16, i32);
				it.setData(templates[i].getID());
				items.add(it);
			}

			oTemplates.getDelegate().setModel(items);
			oTemplates.getDelegate().setColumnSorting(0, IColumn.Order.ASC);
			oTemplates.getDelegate().setColumnAutoFit(0);
		}

		/**
		 * Opens the selected template in a data window for a fixed entity type, shows it only when
		 * open succeeds, and closes it otherwise; the wait cursor is released in finally.
		 */
		private void quickView() {
			final AppOID id = getSelectedTemplate();
			if (id != null) {
				final Shell s = getShell();
				try {
					AppCursor.openWaitCursor(s);
					IAppDataWindow win = AppUIManager.createDataWindow(s,
							AppObjectModel.getEntityInfo(new AppOID(
									81687L)));
					if (win.open(id, true))
						win.show();
					else
						win.close();
				} finally {
					AppCursor.closeWaitCursor(s);
				}
			}
		}
	}

}
