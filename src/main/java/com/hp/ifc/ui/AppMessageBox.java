package com.hp.ifc.ui;

import com.hp.ifc.rep.AppException;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.wf.AppSession;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The message boxes of the console. Titles and messages are given as texts or
 * as label and message ids; the texts of ids come from the label provider,
 * with %1, %2 ... replaced by the parameters.<p>
 *
 * Every box returns the button the user chose: OK (1), CANCEL (2), YES (3),
 * NO (4), or BUTTON (10) for the extra button of showError. Closing the box
 * counts as CANCEL, or as NO for a box without a Cancel button.
 */
public final class AppMessageBox
{
	/** Returned for the OK button. */
	public static final int OK = 1;

	/** Returned for the Cancel button. */
	public static final int CANCEL = 2;

	/** Returned for the Yes button. */
	public static final int YES = 3;

	/** Returned for the No button. */
	public static final int NO = 4;

	/** Returned for the extra button of showError. */
	public static final int BUTTON = 10;

	/**
	 * The buttons of a box.
	 */
	public enum Type
	{
		OK, OKCANCEL, YESNO, YESNOCANCEL
	}

	/**
	 * The icon of a box.
	 */
	public enum Severity
	{
		CRITICAL, WARNING, INFORMATION, QUESTION
	}

	/**
	 * A check box shown below the message, for instance "Do not show again";
	 * after the box is closed, isSelected tells the user's choice.
	 */
	public static class Parameter
	{
		private final String text;

		private boolean selected;

		public Parameter(String text, boolean selected)
		{
			this.text = text;
			this.selected = selected;
		}

		public boolean isSelected()
		{
			return selected;
		}
	}

	private AppMessageBox()
	{
	}

	// ------------------------------------------------------------ errors

	/**
	 * Shows the error with the product name as title.
	 */
	public static int showError(Throwable t)
	{
		return showError((String) null, t);
	}

	public static int showError(long titleID, Throwable t)
	{
		return showError(AppUIManager.getLabelText(titleID), t);
	}

	public static int showError(String title, Throwable t)
	{
		return showError(title, t, Type.OK, Severity.CRITICAL, null, new Parameter[0]);
	}

	public static int showError(long titleID, Throwable t, Type type)
	{
		return showError(AppUIManager.getLabelText(titleID), t, type);
	}

	public static int showError(String title, Throwable t, Type type)
	{
		return showError(title, t, type, Severity.CRITICAL, null, new Parameter[0]);
	}

	public static int showError(String title, Throwable t, Type type, Severity severity)
	{
		return showError(title, t, type, severity, null, new Parameter[0]);
	}

	public static int showError(String title, Throwable t, Type type, Severity severity, Parameter[] parameters)
	{
		return showError(title, t, type, severity, null, parameters);
	}

	/**
	 * Shows the message of the throwable; an exception that is not an
	 * application message is also written to the log.
	 *
	 * @param button the text of an extra button (returns BUTTON), or null
	 */
	public static int showError(String title, Throwable t, Type type, Severity severity, String button, Parameter[] parameters)
	{
		if (t instanceof InvocationTargetException && ((InvocationTargetException) t).getTargetException() != null)
			t = ((InvocationTargetException) t).getTargetException();
		String message;
		if (t instanceof AppException)
		{
			AppSession session = AppUIManager.getSession();
			message = ((AppException) t).getMessage(session == null ? null : session.getDictionary());
		}
		else
		{
			AppLog.log(t);
			message = t.getMessage() != null ? t.getMessage() : t.toString();
		}
		return open(title, message, type, severity, button, parameters);
	}

	// ------------------------------------------------------- confirmation

	/**
	 * Asks a Yes/No question.
	 */
	public static int showConfirm(String message)
	{
		return open(null, message, Type.YESNO, Severity.QUESTION, null, new Parameter[0]);
	}

	public static int showConfirm(String title, long messageID)
	{
		return showConfirm(title, messageID, new Object[0]);
	}

	public static int showConfirm(long titleID, long messageID)
	{
		return showConfirm(AppUIManager.getLabelText(titleID), messageID, new Object[0]);
	}

	public static int showConfirm(long titleID, long messageID, Type type)
	{
		return showConfirm(AppUIManager.getLabelText(titleID), messageID, new Object[] {type});
	}

	public static int showConfirm(String title, String message, Type type)
	{
		return showConfirm(title, message, new Object[] {type});
	}

	public static int showConfirm(long titleID, long messageID, Object[] arguments)
	{
		return showConfirm(AppUIManager.getLabelText(titleID), messageID, arguments);
	}

	/**
	 * Asks a question, Yes/No unless the arguments hold another Type.
	 *
	 * @param arguments the parameters of the message; a Type among them sets
	 *                  the buttons, a Parameter adds a check box
	 */
	public static int showConfirm(String title, long messageID, Object[] arguments)
	{
		return confirm(title, messageID, null, arguments);
	}

	public static int showConfirm(String title, String message, Object[] arguments)
	{
		return confirm(title, 0, message, arguments);
	}

	private static int confirm(String title, long messageID, String message, Object[] arguments)
	{
		Type type = Type.YESNO;
		Vector params = new Vector();
		Vector parameters = new Vector();
		for (int i = 0; i < arguments.length; i++)
		{
			if (arguments[i] instanceof Type)
				type = (Type) arguments[i];
			else if (arguments[i] instanceof Parameter)
				parameters.addElement(arguments[i]);
			else
				params.addElement(String.valueOf(arguments[i]));
		}
		if (message == null)
			message = getMessageText(messageID, (String[]) params.toArray(new String[params.size()]));
		return open(title, message, type, Severity.QUESTION, null, (Parameter[]) parameters.toArray(new Parameter[parameters.size()]));
	}

	/**
	 * Asks an OK/Cancel question.
	 */
	public static int showQuestion(String title, long messageID, String[] params)
	{
		return open(title, getMessageText(messageID, params), Type.OKCANCEL, Severity.QUESTION, null, new Parameter[0]);
	}

	public static int showQuestion(long titleID, long messageID, String[] params)
	{
		return showQuestion(AppUIManager.getLabelText(titleID), messageID, params);
	}

	// -------------------------------------------------------- information

	public static int showInformation(String title, String message)
	{
		return open(title, message, Type.OK, Severity.INFORMATION, null, new Parameter[0]);
	}

	public static int showInformation(long titleID, String message)
	{
		return showInformation(AppUIManager.getLabelText(titleID), message);
	}

	public static int showInformation(String title, long messageID)
	{
		return showInformation(title, getMessageText(messageID, new String[0]));
	}

	/**
	 * Shows the message with the product name as title.
	 */
	public static int showInformation(long messageID, String[] params)
	{
		return showInformation((String) null, getMessageText(messageID, params));
	}

	public static int showInformation(String title, long messageID, String[] params)
	{
		return showInformation(title, getMessageText(messageID, params));
	}

	public static int showInformation(long titleID, long messageID, String[] params)
	{
		return showInformation(AppUIManager.getLabelText(titleID), getMessageText(messageID, params));
	}

	// ------------------------------------------------------------ warning

	public static int showWarning(String message)
	{
		return showWarning(null, message);
	}

	public static int showWarning(String title, String message)
	{
		return open(title, message, Type.OK, Severity.WARNING, null, new Parameter[0]);
	}

	public static int showWarning(String title, long messageID, String[] params)
	{
		return showWarning(title, getMessageText(messageID, params));
	}

	public static int showWarning(long titleID, long messageID, String[] params)
	{
		return showWarning(AppUIManager.getLabelText(titleID), getMessageText(messageID, params));
	}

	public static int showWarning(long titleID, long messageID, Type type)
	{
		return showWarning(titleID, messageID, type, new String[0]);
	}

	public static int showWarning(long titleID, long messageID, Type type, String[] params)
	{
		return open(AppUIManager.getLabelText(titleID), getMessageText(messageID, params), type, Severity.WARNING, null, new Parameter[0]);
	}

	// ---------------------------------------------------------- any box

	public static int showMessage(String title, String message, Type type, Severity severity)
	{
		return open(title, message, type, severity, null, new Parameter[0]);
	}

	public static int showMessage(String title, long messageID, Type type, Severity severity, String[] params)
	{
		return open(title, getMessageText(messageID, params), type, severity, null, new Parameter[0]);
	}

	public static int showMessage(long titleID, long messageID, Type type, Severity severity, String[] params)
	{
		return showMessage(AppUIManager.getLabelText(titleID), messageID, type, severity, params);
	}

	// ------------------------------------------------------------ the box

	private static String getMessageText(long messageID, String[] params)
	{
		return AppUIManager.getLabelProvider().getMessageText(messageID, params);
	}

	/**
	 * Opens the box on the active shell, on the user interface thread.
	 */
	private static int open(final String title, final String message, final Type type, final Severity severity,
			final String button, final Parameter[] parameters)
	{
		final int[] result = new int[1];
		Runnable box = new Runnable()
		{
			public void run()
			{
				result[0] = openBox(title, message, type, severity, button, parameters);
			}
		};
		if (Display.getCurrent() != null)
			box.run();
		else
			Display.getDefault().syncExec(box);
		return result[0];
	}

	private static int openBox(String title, String message, Type type, Severity severity, String button,
			final Parameter[] parameters)
	{
		int[] codes;
		String[] labels;
		switch (type)
		{
			case OKCANCEL:
				codes = new int[] {OK, CANCEL};
				labels = new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL};
				break;
			case YESNO:
				codes = new int[] {YES, NO};
				labels = new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL};
				break;
			case YESNOCANCEL:
				codes = new int[] {YES, NO, CANCEL};
				labels = new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL};
				break;
			default:
				codes = new int[] {OK};
				labels = new String[] {IDialogConstants.OK_LABEL};
		}
		if (button != null)
		{
			int[] c = new int[codes.length + 1];
			String[] l = new String[labels.length + 1];
			System.arraycopy(codes, 0, c, 0, codes.length);
			System.arraycopy(labels, 0, l, 0, labels.length);
			c[codes.length] = BUTTON;
			l[labels.length] = button;
			codes = c;
			labels = l;
		}
		int kind;
		switch (severity)
		{
			case CRITICAL:
				kind = MessageDialog.ERROR;
				break;
			case WARNING:
				kind = MessageDialog.WARNING;
				break;
			case QUESTION:
				kind = MessageDialog.QUESTION;
				break;
			default:
				kind = MessageDialog.INFORMATION;
		}
		if (title == null || title.length() == 0)
			title = AppSystem.getVersionInfo().getProductName();

		final Button[] checks = new Button[parameters.length];
		Shell shell = Display.getCurrent().getActiveShell();
		MessageDialog dialog = new MessageDialog(shell, title, null, message, kind, 0, labels)
		{
			protected Control createCustomArea(Composite parent)
			{
				if (parameters.length == 0)
					return null;
				Composite area = new Composite(parent, SWT.NONE);
				area.setLayout(new org.eclipse.swt.layout.GridLayout());
				for (int i = 0; i < parameters.length; i++)
				{
					checks[i] = new Button(area, SWT.CHECK);
					checks[i].setText(parameters[i].text);
					checks[i].setSelection(parameters[i].selected);
				}
				return area;
			}

			protected void buttonPressed(int buttonId)
			{
				for (int i = 0; i < checks.length; i++)
					parameters[i].selected = checks[i].getSelection();
				super.buttonPressed(buttonId);
			}
		};
		int index = dialog.open();
		if (index >= 0 && index < codes.length)
			return codes[index];
		return type == Type.YESNO ? NO : type == Type.OK ? OK : CANCEL;
	}
}
