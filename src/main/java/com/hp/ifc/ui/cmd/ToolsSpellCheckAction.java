package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.CommandBarToolsEnum;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComFailException;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Run spell check on the focused text field using MS Word.
 */
public class ToolsSpellCheckAction extends AbstractAction
{
	//Word Application spellCheck
	public static final int DISPID_SPELLCHECK = 0x84;

	//cached result of the MS Word availability check
	private static Boolean canSpellCheck = null;

	/**
	 * Constructor
	 */
	public ToolsSpellCheckAction() {
		// Numeric arguments are resource IDs passed through to AbstractAction unchanged.
		super(CommandBarToolsEnum.cbToolsSpellCheck,
			  281478765084673L,
			  281478765084675L,
			  "spellcheck");

		setActionDefinitionId("com.hp.sd.eclipse.tools.spellCheck");

		// With a null control only the Word probe runs, so the action is enabled exactly when Word
		// could be created; that result is cached for every later call.
		setEnabled(canSpellCheck(null));
	}

	/**
	 * Execute the command
	 */
	public void execute() {
		// The focus control may be null or any widget type; canSpellCheck rejects every non-null
		// control that is not an enabled, editable Text with non-blank text.
		Control control = Display.getCurrent().getFocusControl();
		//just to be sure 
		if (!canSpellCheck(control)) {
			return;
		}
		Text txt = (Text)control;
		ActiveXComponent oMSWord = null;
		// A "no parameter" Variant fills the optional COM arguments that Word should leave at
		// their defaults.
		Variant oNoParam = new Variant();
		oNoParam.putNoParam();
               
		try {
			//create COM object
			//Word.Application  - latest revision
			//Word.Application.8 - revision 8
			oMSWord = new ActiveXComponent("Word.Application");
			// Read before any document work; the application name becomes the title of the
			// completion message.
			String msWordName = oMSWord.getPropertyAsString("name");

			//hide Word application
			oMSWord.setProperty("Visible", Variant.VT_FALSE);

			//create new document
			Dispatch doc = Dispatch.call(oMSWord.getProperty("Documents").toDispatch(), "Add", oNoParam).toDispatch();
            Dispatch cont = Dispatch.get(doc, "content").toDispatch();
            Dispatch.put(cont, "text", txt.getText());
            //Execute spell cheking 
            Dispatch.call(cont,
                    		"CheckSpelling",
                    		// Optional parameter - CustomDictionary
                    		oNoParam,
                    		// IgnoreUppercase
                    		Variant.VT_TRUE,
                    		// AlwaysSuggest
                    		Variant.VT_TRUE,
                    		oNoParam,
                    		oNoParam,
                    		oNoParam,
                    		oNoParam,
                    		oNoParam);

            //Read back the corrected text
            String text = Dispatch.get(cont, "text").getString();
 
			//hide Word application
			oMSWord.setProperty("Visible", Variant.VT_FALSE);

			//close document - no save changes
			Dispatch.call(doc, "Close", Variant.VT_FALSE);

            // Each "\r" in the text read back from Word becomes "\r\n" before it is written to the
            // SWT Text, e.g. "a\rb" becomes "a\r\nb".
            text = AppUtilities.replace(text, "\r", "\r\n", true);
			
            txt.setText(text);

            // Flags the owning data field as changed; with no owner below the shell, nothing is
            // flagged.
            IAppDataField parent = findParent(txt);
            if (parent != null) {
				parent.setChanged(true);
			}

			AppMessageBox.showInformation(msWordName, 281478780682242L);
			txt.forceFocus();
		} catch (Throwable e) {
			// Every failure, COM errors included, is shown to the user and not rethrown.
			AppMessageBox.showError(e);
		} finally {
			// Word is told to quit without saving even after a failure; a failing Quit is only
			// logged, so it does not replace the error already shown.
			try {
				if (null != oMSWord) {
					oMSWord.invoke("Quit", new Variant[] {Variant.VT_FALSE});
				}
			} catch (ComFailException e) {
                AppLog.log("Spell Check", e.getMessage());
            }
		}
    }

	/**
	 * Finds the enclosing IAppDataField of the text control.
	 * 
	 * @param txt
	 * @return the IAppDataField if found, null otherwise
	 */
	private IAppDataField findParent(Text txt) {
		// The search starts at the parent, so the Text itself is never returned.
		Control parent = txt.getParent();

		while (!(parent instanceof IAppDataField)) {
			// Stops at the shell or the top of the hierarchy, so an owner outside this window is
			// never returned.
			if (parent instanceof Shell || parent == null) {
				return null;
			}
			parent = parent.getParent();
		}
		return (IAppDataField)parent;
	}  

	/**
	 * Checks whether the control can be spell checked and MS Word is available.
	 * 
	 * @param control - the control to check, may be null
	 * @return true if spell checking is possible
	 */
	public static final boolean canSpellCheck(Control control) {
		// Null skips the field checks and only tests Word availability; any other non-Text control
		// is rejected.
		if (control instanceof Text) {
			Text field = (Text)control;
			if (!field.isEnabled()) {
				return false;
			}
			
			//overwriting makes no sense
			if (!field.getEditable()) {
				return false;
			}

			//no text to check
			if (field.getText().trim().length() == 0) {
				return false;
			}
		}
		else 
		if (control != null) {
			return false;
		}

		// The probe starts and quits a Word instance, so it runs at most once per JVM; both
		// success and failure are cached.
		if (null == canSpellCheck) {
			ActiveXComponent oMSWord = null;
			try 
			{
				//create the word application
				oMSWord = new ActiveXComponent("Word.Application");
				// Creating the application alone counts as available; no document is opened.
				canSpellCheck = Boolean.TRUE;
			}
			catch (Throwable e) 
			{
				AppLog.log(e);
				canSpellCheck = Boolean.FALSE;
			}
			finally 
			{
				try 
				{
					if (null != oMSWord) 
					{
						oMSWord.invoke("Quit", new Variant[] {Variant.VT_FALSE});
					}
				} 
				catch (ComFailException e) 
				{
		            AppLog.log("Spell Check", e.getMessage());
		        }
			}
		}
		return canSpellCheck.booleanValue();
	}
}
