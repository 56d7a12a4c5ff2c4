package com.hp.ifc.ui;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Base of the wizards shown in an {@link AppWizardDialog}. The pages are
 * {@link AppWizardPage}s: the dialog activates a page when it is shown,
 * deactivates it when it is left and validates it once before moving on.
 */
public abstract class AppWizard extends Wizard {
	private boolean restartable = false;

	private boolean wizardComplete = false;

	/**
	 * @param title
	 *            the window title
	 */
	public AppWizard(String title) {
		setWindowTitle(title);
		setNeedsProgressMonitor(false);
	}

	/**
	 * @param titleId
	 *            label id of the window title
	 */
	public AppWizard(long titleId) {
		this(AppUIManager.getLabelText(titleId));
	}

	/**
	 * Gets a label text with parameters.
	 * 
	 * @param labelId
	 *            the label id
	 * @param params
	 *            the parameters
	 * @return the text
	 */
	public static String getLabel(long labelId, String[] params) {
		return AppUIManager.getLabelText(labelId, params);
	}

	/**
	 * @return the image of the wizard shell, null for none
	 */
	protected Image getShellImage() {
		return null;
	}

	/**
	 * @return the image shown in the title area of the pages, null for none
	 */
	protected Image getWizardImage() {
		return null;
	}

	@Override
	public Image getDefaultPageImage() {
		Image image = getWizardImage();
		return image != null ? image : super.getDefaultPageImage();
	}

	/**
	 * @return the initial size of the wizard shell, null for the computed
	 *         size
	 */
	public Point getPreferedSize() {
		return null;
	}

	/**
	 * @return whether the dialog offers to restart the wizard on its last
	 *         page
	 */
	public boolean isRestartable() {
		return restartable;
	}

	public void setRestartable(boolean restartable) {
		this.restartable = restartable;
	}

	/**
	 * @return whether the work of the wizard is done: it can then be finished
	 *         or restarted, no longer cancelled
	 */
	public boolean isWizardComplete() {
		return wizardComplete;
	}

	public void setWizardComplete(boolean complete) {
		this.wizardComplete = complete;
	}

	/**
	 * A restartable wizard does its work on its pages: it can be finished
	 * once that work is done, not half-way.
	 */
	@Override
	public boolean canFinish() {
		return isRestartable() ? isWizardComplete() : super.canFinish();
	}

	/**
	 * A page of an {@link AppWizard}.
	 */
	public static abstract class AppWizardPage extends WizardPage {
		private boolean validated = false;

		private boolean pageFrozen = false;

		private int helpContextID = 0;

		protected AppWizardPage(String pageName) {
			super(pageName);
		}

		/**
		 * Creates the page composite (a form layout unless the page sets its
		 * own), lets the page fill it and initializes
		 * the page.
		 */
		@Override
		public final void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			// pages that place their controls with FormData; others set their own layout
			composite.setLayout(new FormLayout());
			createPageControls(composite);
			setControl(composite);
			if (helpContextID != 0) {
				composite.addHelpListener(new HelpListener() {
					public void helpRequested(HelpEvent e) {
						AppHelpManager.showContextHelp(getShell(), helpContextID);
					}
				});
			}
			initialize();
		}

		/**
		 * Creates the controls of the page.
		 * 
		 * @param parent
		 *            the page composite
		 */
		protected abstract void createPageControls(Composite parent);

		/**
		 * Sets the page to its initial state: called once the controls exist
		 * and when the wizard is restarted.
		 */
		public void initialize() {
			validated = false;
		}

		/**
		 * Called when the page is shown.
		 */
		public void activate() {
		}

		/**
		 * Showing the last page of a restartable wizard completes it.
		 */
		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			if (visible && getNextPage() == null
					&& getWizard() instanceof AppWizard) {
				AppWizard wizard = (AppWizard) getWizard();
				if (wizard.isRestartable()) {
					wizard.setWizardComplete(true);
				}
			}
		}

		/**
		 * Called when the page is left by Back, Next or Finish.
		 */
		public void deactivate() {
		}

		/**
		 * Called when Next is pressed, before the page is validated.
		 */
		public void onNextClick() {
		}

		/**
		 * Called when Back is pressed.
		 */
		public void onBackClick() {
		}

		/**
		 * Validates the page before the wizard moves on.
		 * 
		 * @return whether the wizard may leave the page
		 * @throws Throwable
		 *             an error shown to the user; the page stays
		 */
		public boolean validate() throws Throwable {
			return true;
		}

		public boolean isValidated() {
			return validated;
		}

		public void setValidated(boolean validated) {
			this.validated = validated;
		}

		/**
		 * Freezes the page: Back is disabled.
		 */
		public void setPageFrozen(boolean frozen) {
			this.pageFrozen = frozen;
			if (isCurrentPage()) {
				getContainer().updateButtons();
			}
		}

		/**
		 * @return whether Back is enabled on this page
		 */
		public boolean canFlipToPreviousPage() {
			return !pageFrozen && getPreviousPage() != null;
		}

		/**
		 * Sets the help topic of the page: F1 shows it.
		 */
		public void setHelpContextID(int id) {
			helpContextID = id;
		}

		public void setTitle(long labelId, String[] params) {
			setTitle(getLabel(labelId, params));
		}

		public void setMessage(long labelId, String[] params) {
			setMessage(getLabel(labelId, params));
		}
	}

	/**
	 * A first page showing a welcome text.
	 */
	public static class WelcomePage extends AppWizardPage {
		private final long messageId;

		/**
		 * @param title
		 *            the title of the page
		 * @param messageId
		 *            label id of the welcome text
		 */
		public WelcomePage(String title, long messageId) {
			super("welcome"); //$NON-NLS-1$
			this.messageId = messageId;
			setTitle(title);
			setPageComplete(true);
		}

		@Override
		protected void createPageControls(Composite parent) {
			FillLayout layout = new FillLayout();
			layout.marginWidth = layout.marginHeight = 10;
			parent.setLayout(layout);
			Label text = new Label(parent, SWT.WRAP);
			text.setText(getLabel(messageId, new String[0]));
		}
	}
}
