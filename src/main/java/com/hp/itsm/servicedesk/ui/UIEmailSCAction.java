/*
 * Opens a new email in the action's email container, quoting the email selected in the action
 * info. execute runs only for an enabled UIEmailSCActionInfo and opens a new entity with the
 * role's default template. It fills that entity from the selected email with a source marker, one
 * copied attribute, addresses and subject from overridable hooks, and a body of quoted header
 * lines followed by the old body with each line prefixed by "> ". Subclasses supply the subject
 * prefix and may override the address and attachment hooks, which by default return empty strings
 * and copy nothing.
 */
package com.hp.itsm.servicedesk.ui;

import com.hp.idk.rep.WFEmail;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppActionsCommand;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.IAppEntity;

import java.util.StringTokenizer;

/**
 * Base command that opens a new email quoting the email selected
 * in the action info.
 */

public abstract class UIEmailSCAction extends AppActionsCommand
{
	public void execute(IAppActionInfo actionInfo)
	{
		// Any other kind of action info, or a disabled one, makes execute do nothing.
		if 
		(	UIEmailSCActionInfo.class.isInstance(actionInfo) 
			&&
			actionInfo.isEnabled()
		)
		{
			// The email container supplies the window; a null window ends the action.
			IAppDataWindow newWindow = ((UIEmailSCActionInfo)actionInfo).getEmailContainer().getDataWindow(null, true);
	
			if (newWindow != null) 
			{
				AppRoleInfo roleInfo = AppUIManager.getSession().getRoleInfo();				
				// Uses the role's default template for the email type, or null when the session
				// has no role info.
				if (newWindow.openNew(((UIEmailSCActionInfo) actionInfo).getEmailContainer(), 
									  null == roleInfo ? null :  roleInfo.getDefaultTemplate(
									  AppObjectModel.getEntityInfo(633318790267031L))))
				{
					String stringValue;
					
					try
					{
						IAppEntity target = newWindow.getEntity();
						// The old email is opened from the source entity's email set, using the
						// selected email from the action info.
						IAppEntity oldEmail = 
							actionInfo.getParamEntity().getValueAsSet(633318790267038L).open(
							((UIEmailSCActionInfo) actionInfo).getSelectedEmail());
						
						// If either entity is missing, nothing is filled in, but the window is
						// still shown.
						if(null != target && null != oldEmail)
						{
							target.setValue(633318790267002L, 
											WFEmail.EmailSourceEnum.emEmailByAction, false);
							target.setValue(633318790267036L, 			oldEmail.getValue(633318790267036L), false);
							target.setValue(633318790267015L, 				getToAddress(oldEmail), 				false);
							target.setValue(633318790267011L, 				getCCAddress(oldEmail), 				false);
							
							// The subject is the prefix, a space and the old subject, then
							// trimmed, so with prefix "X" and no old subject the result is "X"
							// with no trailing space.
							target.setValue(633318790267007L, (subjectPrefix() + " " +
									noNull(
										oldEmail.getValueAsString(633318790267007L))
											).trim(), false);

							// The body starts with blank lines, followed by the quote marker line.
							stringValue = "\r\n\r\n\r\n> -----Original Message-----\r\n";
							
							// header fields of the original email to quote
							long[] headerAttributesToInclude 	= {
									633318790267019L, 	
									633318790266993L, 		
									633318790267015L, 		
									633318790267011L, 		
									633318790267007L, 
									633318790267036L};
							
							// Each header attribute with a value adds a line holding its attribute
							// label and value; null values are skipped.
							for (int counter = 0; counter < headerAttributesToInclude.length; counter ++)
							{
								String attributeValue = oldEmail.getValueAsString(headerAttributesToInclude[counter]);
								
								if (null != attributeValue)
								{
									stringValue += "> " + 
										 AppObjectModel.getAttributeInfo(headerAttributesToInclude[counter]).getText() + ": " + 
										 attributeValue + "\r\n";
								}
							}
							
							stringValue += "> \r\n";
							String body =  noNull(oldEmail.getValueAsString(633318790267027L));
							// Tokenizing on CR and LF drops empty lines, so blank lines in the old
							// body are not quoted.
							StringTokenizer st = new StringTokenizer(body, "\r\n");
							
							if (!st.hasMoreTokens() && 0 < body.trim().length())
							{
								stringValue += "> " + 
											   body + "\r\n";
							}
							
							while (st.hasMoreTokens())
							{
								stringValue += "> " + 
											   st.nextToken() + "\r\n";
							}
							
							target.setValue(633318790267027L, noNull(
											stringValue),  false); 
							
							// The attachment values of both emails are passed to
							// copyOverAttachments. Listeners on the new email are then notified
							// with a reason-1 event for the attachment attribute.
							copyOverAttachments(	(IAppEntity)oldEmail.getValue(
															633318790267004L), 
													(IAppEntity)target.getValue(
															633318790267004L	));
							
							target.notifyListeners(	(IAppEntity)target.getValue(
															633318790267004L	), 
													new AppEntityEvent(			
															1, 
															new AppOID(			
																	633318790267004L), 
																	null));
						}
					}
					catch (Exception exception)
					{
						// Errors while filling are shown, and the window is still opened
						// afterwards.
						AppMessageBox.showError(exception);
					}

					newWindow.show();
				}
				else
				{
					newWindow.close();
				}
			}
		}		
	}

	/**
	 * Default hooks return empty strings, so the new email has no recipients unless a subclass
	 * overrides them.
	 */
	protected String getToAddress(IAppEntity originalEmail)
	{
		return "";
	}

	protected String getCCAddress(IAppEntity originalEmail)
	{
		return "";
	}


	/**
	 * Supplied by each subclass and placed before the old subject, joined by one space.
	 */
	protected abstract String subjectPrefix();
	/**
	 * Does nothing by default; subclasses receive the old and the new attachment values.
	 */
	protected void copyOverAttachments(IAppEntity oldAttachments, IAppEntity newAttachments)
	{
		
	}

	/**
	 * This method returns the empty string if it
	 * is passed a null.
	 * 
	 * @param value String to return, may be null
	 * @return String, never null
	 */
	protected String noNull(String value)
	{		
		return null == value ? "" : value ;
	}

}
