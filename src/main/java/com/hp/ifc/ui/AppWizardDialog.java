/*
 * Extends the JFace wizard dialog so each page of an AppWizard is told when it is activated and
 * deactivated and when Back or Next is clicked, and so a page must pass its own validate() before
 * Next or Finish goes on. A Restart button, created only for restartable wizards, clears the
 * wizard's completion flag, re-initializes the pages and returns to the first one. Shell size,
 * location and maximized state are restored from the form preferences after create() and written
 * back on Finish and on close, under keys built from the wizard's class name. Pages are cast to
 * AppWizardPage and the wizard to AppWizard throughout, so the wizard must supply only those
 * types.
 */
package com.hp.ifc.ui;

import com.hp.ifc.types.AppPoint;
import com.hp.ifc.ui.AppWizard.AppWizardPage;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.rscman.AppResourceManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class AppWizardDialog extends WizardDialog
{
	/**
	 * ID for Restart button
	 */
	public static final int RESTART_ID = 1025;
	
	/**
	 * Window State Normal index. For serialization only!!! Do not reorder of remove it.
	 */
	private static final int WINDOWSTATE_NORMAL    	= 0;
	
	/**
	 * Window State Maximized index. For serialization only!!! Do not reorder of remove it.
	 */
	private static final int WINDOWSTATE_MAXIMIZED 	= 1;
	
	/**
	 * Window State Minimized index. For serialization only!!! Do not reorder of remove it.
	 */
	private static final int WINDOWSTATE_MINIMIZED 	= 2;

	/**
	 * Size tag
	 */
	public static final String sSize 			= "Size";
	
	/**
	 * Location tag
	 */
	public static final String sLocation 		= "Location";
	
	/**
	 * WindowState tag
	 */
	public static final String sWindowState = "WindowState";
	
	
	/**
	 * Created in createButtonsForButtonBar only when the wizard is restartable and stays null
	 * otherwise, which is why firePageChanged checks it before use.
	 */
	private Button restartButton;

	/**
	 * The wizard is typed as AppWizard because configureShell, buttonPressed and the preference
	 * methods cast getWizard() back to it.
	 */
	public AppWizardDialog(Shell shell, AppWizard newWizard)
	{
		super(shell, newWizard);
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setImage(((AppWizard) getWizard()).getShellImage());
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId)
	{
		// Custom buttons and the page hooks are handled here before delegating to WizardDialog;
		// any branch that returns early never reaches super.buttonPressed, so the page does not
		// turn and the wizard does not finish.
		if (buttonId == RESTART_ID)
		{
			// restart the wizard
			((AppWizard) getWizard()).setWizardComplete(false);
			// initialize() is called on every page, not only the current one, before the first
			// page is shown again; with no pages nothing is shown and the call still falls through
			// to super.buttonPressed.
			IWizardPage[] pages = getWizard().getPages();
			for (IWizardPage page:pages)
			{
				((AppWizardPage) page).initialize();
			}
						
			if (pages.length > 0)
				showPage(pages[0]);
		}
		else
		if (buttonId == IDialogConstants.BACK_ID)
		{
			// Back never validates: the page is deactivated and notified, then super.buttonPressed
			// moves to the previous page.
			AppWizardPage page = (AppWizardPage) getCurrentPage();
			
			// deactivate
			page.deactivate();
			
			// onBackClick event
			page.onBackClick();
		}
		else
		if (buttonId == IDialogConstants.NEXT_ID)
		{
			// The page is deactivated and onNextClick runs before validation, so both happen even
			// when validation then fails and the page stays put.
			AppWizardPage page = (AppWizardPage) getCurrentPage();
			
			// deactivate
			page.deactivate();
			
			// onNextClick event
			page.onNextClick();
			
			// validate once
			if (!page.isValidated())
			{
				// A page already marked validated skips validate(); the flag is set only after a
				// successful validate(), so a page that fails or throws is checked again on the
				// next press.
				try
				{
					if (!page.validate())
					{
						// Returning here keeps the dialog on the current page because
						// super.buttonPressed is not reached.
						page.setValidated(false);

						return;
					}
					else
					{
						page.setValidated(true);
					}
				}
				catch (Throwable e)
				{
					// show error
					AppMessageBox.showError(getShell().getText(), e, AppMessageBox.Type.OK, AppMessageBox.Severity.CRITICAL);
					 
					 // An exception from validate() is shown as a critical error titled with the
					 // shell text and then handled exactly like a failed validation.
					 page.setValidated(false);
					
					 return;
				}
			}		
		}
		else
		if (buttonId == IDialogConstants.FINISH_ID)
		{
			// Finish repeats the Next validation without an onNextClick call; the bounds are saved
			// and the finish is passed on only once the page has validated.
			AppWizardPage page = (AppWizardPage) getCurrentPage();
			
			// deactivate
			page.deactivate();

			// validate once
			if (!page.isValidated())
			{
				try
				{
					if (!page.validate())
					{
						page.setValidated(false);

						return;
					}
					else
					{
						page.setValidated(true);
					}
				}
				catch (Throwable e)
				{
					// show error
					AppMessageBox.showError(getShell().getText(), e, AppMessageBox.Type.OK, AppMessageBox.Severity.CRITICAL);
					 
					 page.setValidated(false);
					
					 return;
				}
			}
			
			// save bounds
			savePreferences();
		}
		
		super.buttonPressed(buttonId);
	}
	

	/**
	 * @see org.eclipse.jface.window.Window#create()
	 */
	public void create()
	{
		// Preferences are loaded after super.create() because the shell must already exist before
		// getShell() can be resized and moved.
		super.create();

		// load preferences
		loadPreferences();
	}

	/**
	 * @see org.eclipse.jface.window.Window#close()
	 */
	public boolean close()
	{
		// save preferences
		savePreferences();
		
		return super.close();
	}

	/** 
	 * @see org.eclipse.jface.dialogs.Dialog#firePageChanged(org.eclipse.jface.dialogs.PageChangedEvent)
	 */
	protected void firePageChanged(PageChangedEvent event)
	{
		// The Restart button is shown only while the current page has no next page, and each page
		// gets activate() when it becomes current, pairing with the deactivate() calls in
		// buttonPressed.
		AppWizardPage page = (AppWizardPage) getCurrentPage();
		
		if (restartButton != null)
		{
			restartButton.setVisible(page.getNextPage() == null);
		}
		
		page.activate();
	}

	/**
	 * @see org.eclipse.jface.wizard.WizardDialog#updateButtons()
	 */
	public void updateButtons()
	{
		// super.updateButtons() runs first; its Back state is then overridden by the page's own
		// canFlipToPreviousPage().
		super.updateButtons();
		
		Button backButton = getButton(IDialogConstants.BACK_ID);

		if (backButton != null)
		{
			backButton.setEnabled(((AppWizardPage) getCurrentPage()).canFlipToPreviousPage());
		}
		
		Button onCancel = getButton(IDialogConstants.CANCEL_ID);

		if (onCancel != null)
		{
			// Cancel is disabled once the wizard reports itself complete.
			onCancel.setEnabled(!((AppWizard) getWizard()).isWizardComplete());
		}
		
		Button onNext = getButton(IDialogConstants.NEXT_ID);
		Button onFinish = getButton(IDialogConstants.FINISH_ID);
		
		// The shell's default button is Next while the page can advance, otherwise Finish if it
		// exists; with neither, the default is left unchanged.
		boolean canFlipToNextPage = getCurrentPage().canFlipToNextPage();
		
		if (onNext != null && canFlipToNextPage)
			getShell().setDefaultButton(onNext);
		else
		if (onFinish != null)
			getShell().setDefaultButton(onFinish);
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Restart is created before super adds the standard buttons, so it comes first in the
		// button bar, and it stays hidden until firePageChanged reaches a page with no next page.
		if (((AppWizard) getWizard()).isRestartable())
		{
			// "Restart" button
			restartButton = createButton(
				parent, 
				RESTART_ID, 
				AppUIManager.getLabelProvider().getLabelText(2861498474L), 
				false);

			// invisible yet
			restartButton.setVisible(false);
		}
		
		super.createButtonsForButtonBar(parent);
	
		// update texts
		setButtonText(IDialogConstants.BACK_ID, 1000066L);
		// Texts are replaced only after super has created the buttons; setButtonText ignores ids
		// that have no button.
		setButtonText(IDialogConstants.NEXT_ID, 1000065L);
		setButtonText(IDialogConstants.FINISH_ID, 1000064L);
		setButtonText(IDialogConstants.CANCEL_ID, 1000059L);
		setButtonText(IDialogConstants.HELP_ID, 74121L);		
	}
	
	protected void loadPreferences()
	{
		// resource manager to read "Bounds"
		AppResourceManager manager = AppUIManager.getFormPrefs();
		// Without a preference manager the shell keeps the size and location the dialog computed
		// itself.
		if (manager != null)
		{
			// State
			if (manager.getProperty(getPreferencesID() + sWindowState, WINDOWSTATE_NORMAL) == WINDOWSTATE_MAXIMIZED)
			{
				// A missing state key reads as normal; maximizing is applied only if the shell
				// style includes SWT.MAX.
				if ((getShell().getStyle() & SWT.MAX) != 0)
				{
					getShell().setMaximized(true);
				}
			}
						
			// Size
			AppPoint location = null;
			AppPoint size = (AppPoint) manager.getProperty(getPreferencesID() + sSize);
			// A stored size wins over the wizard's preferred size; with neither, the size is left
			// as is.
			if (size != null)
			{
				Point newSize = SWTUtils.toSWTPoint(size);
				getShell().setSize(newSize);
			}
			else
			if (((AppWizard) getWizard()).getPreferedSize() != null)
			{
				// default size
				getShell().setSize(((AppWizard) getWizard()).getPreferedSize());
			}
			
			// Location
			location = (AppPoint) manager.getProperty(getPreferencesID() + sLocation);
			if (location != null)
			{
				// location
				Point point = SWTUtils.toSWTPoint(location);	
				getShell().setLocation(point);
			}
			else
			{
				// center the shell
				Rectangle screen = getShell().getDisplay().getBounds();
				Point shellSize = getShell().getSize();
				// With no stored location the shell is centered on the display bounds: a 1920x1080
				// display at 0,0 and an 800x600 shell give left 560 and top 240.
				int left = screen.x + (screen.width - shellSize.x) / 2;
				int top = screen.y + (screen.height - shellSize.y) / 2;
				getShell().setLocation(left, top);
			}							
		}
	}

	protected String getPreferencesID()
	{
		// Keys are the wizard's class name plus a tag, e.g. class a.b.W stores under "a.b.WSize",
		// "a.b.WLocation" and "a.b.WWindowState", so every dialog for the same wizard class shares
		// one set of bounds.
		return getWizard().getClass().getName();
	}

	protected void savePreferences()
	{
		// resource manager to store preferences "Size; Location; WindowState"
		AppResourceManager manager = AppUIManager.getFormPrefs();
		if (manager != null)
		{
			Point size = getShell().getSize();
			Point location = getShell().getLocation();
			
			manager.setProperty(getPreferencesID() + sSize, SWTUtils.fromSWTPoint(size));
			manager.setProperty(getPreferencesID() + sLocation, SWTUtils.fromSWTPoint(location));

			// State
			int state = WINDOWSTATE_NORMAL;
			// Only normal or maximized is stored, and loading acts only on maximized.
			if (getShell().getMaximized())
				state = WINDOWSTATE_MAXIMIZED;
			
			manager.setProperty(getPreferencesID() + sWindowState, state);
		}
	}
	
	private void setButtonText(int id, long bid)
	{
		// A missing button is skipped, so ids the dialog did not create cause no error.
		Button button = super.getButton(id);
		if (button != null)
		{
			button.setText(AppUIManager.getLabelProvider().getLabelText(bid));
		}
	}
}
