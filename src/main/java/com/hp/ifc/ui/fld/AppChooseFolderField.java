package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppChooser;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.wf.AppSession;

import java.io.File;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Text;

/**
* A field control made specifically to choose folders.
*/
public final class AppChooseFolderField extends AppChooserField
{
	protected void onChoose(){
		String dialogTitle=AppDictionary.getInstance().getLabelText(1000116L)+" "+getLabelText();
		DirectoryDialog dlg=new DirectoryDialog(getShell());
		dlg.setMessage(dialogTitle);
		dlg.setFilterPath(getValueAsString());
		// A cancelled dialog (null) or an empty path leaves the value unchanged.
		String dir=dlg.open();
		if(dir==null||dir.equals(""))
			return;
		//make a network path
		String networkPath=pathToUNC(dir);
		// null comes back only when the lookup throws; the choice is then dropped.
		if(networkPath!=null){
			setValue(networkPath);
			setChanged(true);
		}
	}
	/**
	 * Maps a drive path to its network path. For example, "X:\docs" becomes the RemotePath stored
	 * for "X", such as "\\host\share", plus "\docs", giving "\\host\share\docs". A path without a
	 * colon, or with an unmapped drive, is returned unchanged.
	 */
	private String pathToUNC(String localPath){
		if(localPath==null)
			return null;
		String result=null;
		try{
			int colonIndex=localPath.indexOf(':');
			if(colonIndex<0)
				return localPath;// no drive letter to map
			String driveLetter=localPath.substring(0, colonIndex);
			// HKEY_CURRENT_USER
			result=SWTUtils.getRegistryValue(-2147483647, "Network\\"+driveLetter.charAt(0), "RemotePath");
			if(result==null)
				result=localPath;// no net drive found
			else
				result=result+localPath.substring(colonIndex+1);
		}catch (Exception e){
		}
		
		return result;
		
	}
	
	protected IAppChooser getChooser()
	{
		return null;
	}
	private String initialFolder=null;
	private String relativeToFolder=null;
	public AppChooseFolderField(AppSession session, Composite p, int style)
	{
		super(session, p, style);
		setIcon("Folder");
		Text edit = getEdit();
		edit.setEditable(true);
		edit.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Text set by onFormat must not mark the field changed.
				if (!isOnFormat)
					fieldTextChanged();
			}
		});
	}
	protected void onLeave()
	{
		// Leaving is skipped while the chooser control has focus.
		if (chooser != null && !chooser.isFocusControl())
			super.onLeave();
	}
	private boolean isOnFormat = false;
	protected void onFormat()
	{
		try
		{
			isOnFormat = true;
			Object obj = getValue();
			if (obj instanceof String)
				getEdit().setText((String)obj);
			else
				getEdit().setText("");
		}
		finally{
			isOnFormat = false;
		}
	}

	/**
	 * Sets the initial folder.
	 * @param folder the folder.
	 */
	public void setInitialFolder(String folder)
	{
		initialFolder=folder;
	}
	/**
	 * Returns the initial folder.
	 * @return the initial folder
	 */
	public String getInitialFolder()
	{
		return initialFolder;
	}

	/**
	 * Sets folder that will be used to resolve relative folder value path.
	 * @param folder the folder
	 */
	public void setRelativeToFolder(String folder)
	{
		relativeToFolder = folder;
	}
	/**
	 * getRelativeToFolder.
	 * @return the folder used to resolve relative values.
	 */
	public String getRelativeToFolder()
	{
		return relativeToFolder;
	}

	private void fieldTextChanged()
	{
		setChanged(true);
	}

	/**
	 * Validates Value.
	 * @return <em>true</em> or <em>false</em> the verification status
	 * @throws Exception: can be thrown
	 */
	protected boolean onValidate() throws Exception
	{
		
		// The cursor is restored in the finally block, including when validation throws.
		Cursor oldCursor =  getCursor();
		try
		{
			AppCursor.openWaitCursor(this);
			Object obj = getEdit().getText();
			if (obj instanceof String)
			{
				// Empty text either fails the required check or clears the value, and skips the
				// existence test.
				if (((String)obj).length() == 0)
				{
					if (getRequired())
						throw AppMsg.create(281479451246593L, getLabelText());
					else
						setValue(null);
					return true;
				}
				update();

				// obj is non-empty here, so a File is always returned.
				File f=getFileFromValue((String)obj);
				if(!f.exists())
				{
					throw AppMsg.create(4515364882L, f.toString());
				}
			}
			//now parse the data
		    if (getDataType() != null)
			{
				getDataType().validate(AppUIManager.getSession(), getAttributeInfo(), obj);
				setValue(getDataType().toObject(AppUIManager.getSession(), obj));
			}
			else
			{
				setValue(getEdit().getText());
			}
			return true;
		}
		finally
		{
			setCursor(oldCursor);
		}
	}

	/**
	 * returns file object
	 * taking into account relative path if it has one.
	 * @return <code>File</code> object representing 
	 * method argument.
	 */
	private File getFileFromValue(String val)
	{
		//take into account relative path if it has one
		if(relativeToFolder!=null)
		{
			if(val==null)
				return new File(relativeToFolder);
			File f=new File(val);
			// Absolute values are used as given. A relative one is joined to relativeToFolder, so
			// "D:\base" and "docs" give "D:\base\docs".
			if(f.isAbsolute())
			{
				//if value is absolute - take it
				return f;
			}else
			{
				// value is relative - append it to relative folder
				f=new File(relativeToFolder, val);
				return f;
			}
		}
		if(val!=null)
			return new File(val);
		return null;
	}

	/**
	 * getValueAsString.
	 * @return returns String Value or null if value is not String.
	 */
	public String getValueAsString()
	{
		Object obj=getValue();
		if(obj instanceof String)
			return (String)obj;
		return null;
	}

	public static final String REVISION = "$Revision: 7 $";
}
