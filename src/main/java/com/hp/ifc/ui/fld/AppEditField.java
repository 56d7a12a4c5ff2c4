package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppText;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataObject;
import com.hp.ifc.ui.AppDataObjectTransfer;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppTextField;
import com.hp.ifc.ui.widgets.util.WidgetUtil;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * EditField allows users to view and/ or edit a single edit.
 * The Edit field is associated with a type that dictates how the edit data is manipulated
 * and interacted with.  The edit optionally has a label associated with it.
*/

public class AppEditField extends AppAbstractDataField implements IAppTextField
{
    /**
     * Field that is used to hold on to a Text object
     */
    protected Text edit;

    protected boolean bZoomInEnabled = true;
    
    /** if this is an IfcTag-Field restrict the input to upper cases */
    protected boolean upperCase = false;

    ModifyListener md = null;

    /** if this flag is set the textchanged-event is advised to abort */
    private boolean initialized = false;
    /** set while the textchanged-event runs, to prevent re-entry */
    private boolean inTextChanged = false;
    
    // Scheme tags recognized as the beginning of a hyperlink
    private static final String[] allAllowedSchemes = {"http://", "ftp://", "https://", "\\\\", "file://", "mailto:"};
    
    private static final String[] allMarks =  {"-", "_", ".", "!", "~", "*", "'", "(", ")"};
    private static final String[] allReservedCharacters =  {";", "/", "?", ":", "@", "&", "=", "+", "$", ","};
    private static final String[] allEscapedCharacters = {"%"};
    private static final String[] allExcludedCharacters =  {"<", ">", "#", "{", "}", "|", "\\", "^", "[", "]", "`", "\""};
    private static final String[] allSeparators = {"\r", "\n", " "};
    private static final List<String> allSeparatorsSet = new ArrayList<String>();
    private static final List<String> allSpecialCharactersSet = new ArrayList<String>();
    
    static 
    {
    	int i = 0;
    	for(i = 0; i < allSeparators.length; i ++ )
    	{
    		allSeparatorsSet.add(allSeparators[i]);
    	}//for
    	
    	// Special characters are marks, reserved characters and '%'; they are stripped only from
    	// the end of a link. Excluded characters are kept apart because they end a link wherever
    	// they occur.
    	for(i = 0; i < allMarks.length; i ++ )
    	{
    		allSpecialCharactersSet.add(allMarks[i]);
    	}//for
    	
    	for(i = 0; i < allReservedCharacters.length; i ++ )
    	{
    		allSpecialCharactersSet.add(allReservedCharacters[i]);
    	}//for
    	
    	for(i = 0; i < allEscapedCharacters.length; i ++ )
    	{
    		allSpecialCharactersSet.add(allEscapedCharacters[i]);
    	}//for
    }
    
    
    
    /**
     * Constructor that creates a new GUI edit field.
     * 
     * @param session a session that this object belongs to.
     * @param parent the parent window of this field.
     * @param style a combination of SWT UI constants used to control the look of the field.
     */
    public AppEditField(AppSession session, Composite parent, int style)
    {
        super(session, parent, style, Integer.valueOf(style));
    }

    public boolean getZoomInEnabled()
    {
        return bZoomInEnabled;
    }

    /**
     * called when focus is set to this object
     */
    protected void onEnter()
    {
    	((Text) getDelegate()).selectAll();
    }//onEnter
    
    /**
     * Method used to set the type of the field to <i>id</i>.
     * For edit fields, calling this method implicitly associates
     * this field with the instance of <i>id</i>, obtained using the
     * static method <tt>AppDataTypes.get().</tt> 
     *
     * @param id the type of the field.
     */
    public void setDataType(IAppDataType id)
    {
    	if (id == null) id = AppDataTypes.get(AppText.class);
    	// Returns on the same type, so the text limit is not applied again.
    	if (id.equals(getDataType())) return;

        Text edit = (Text) getDelegate();
        
    	int max = id.getMaxLength();
        switch (id.getSystemType())
        {
           // Memo types set no text limit, so the widget keeps its current limit.
           case 372965382: // memo
               // no text limit for memo fields
               super.setDataType(id);
               break;
           case 372965383: // tag
           case 372965384: // tag title
               // The tag limit is doubled unless the primitive type is 2; for example max 20
               // becomes 40.
               max = id.getPrimitiveType() == 2 ? max :max*2;
               edit.setTextLimit(max);
               // Only the tag type, not the tag title, forces upper case input.
               if (id.getSystemType()==372965383)
               {
                   // convert input to upper case only
                   upperCase = true;
                   WidgetUtil.setCharacterCasing (edit, true);
               }
               super.setDataType(id);
               break;
           default:
               edit.setTextLimit(max);
               super.setDataType(id);
               break;
        }
    }
    
    /**
     * Set the display format for this field.
    */
    public void setDisplayFormat(int df)
    {
        if (df == getDisplayFormat()) return;
        
        super.setDisplayFormat(df);

        Text edit = (Text) getDelegate();
        switch (df)
        {
            case 3001: // password
                edit.setEchoChar('*');
                break;
            default:
                // An echo char of '\0' shows the typed characters again.
                edit.setEchoChar('\0');
                break;
        }       
    }

    protected void postInitialize()
    {
        super.postInitialize();

        // Set the type to text, which will default the length.
        setDataType(AppDataTypes.get(AppText.class));
    }      

    protected  void postInitialize(Object[] parms)
    { 
        super.postInitialize(parms);
                
        // parms[0] is the style the constructor passes as an Integer.
        int style = ((Integer) parms[0]).intValue();
        
        // drop support unless the style disables it
        if ((style & 0x8000000) == 0)
        {
            DropTarget dt = new DropTarget(edit, DND.DROP_COPY|DND.DROP_MOVE);
            dt.setTransfer(new Transfer[] { AppDataObjectTransfer.getInstance(), TextTransfer.getInstance() });
            dt.addDropListener(new DropTargetAdapter()
            {
                public void drop(DropTargetEvent event)
                {
                    Object data = checkForDrag(event);
                    if (data != null)
                    {
                        onFieldDragDrop(data);
                    }
                    else
                    {
                        // Data that checkForDrag rejects is refused, so the source does not treat
                        // it as copied or moved.
                        event.detail = DND.DROP_NONE;
                    }
                }
            });
        }
    }

    /**
     * Adds the zoom item and the hyperlinks found in the field to the context menu.
     */
   protected void onContextMenuInit(final Menu parent,int marker)
   {
      super.onContextMenuInit(parent,marker);
      
      // add new menu items
      AppUIManager.createMenuItem(AppUIManager.getLabelText(74897L)+"...",parent,SWT.CASCADE,new SelectionAdapter()
      {
          public void widgetSelected(SelectionEvent ev)
          {
              zoomIn();
          }
      });

      parent.addMenuListener(new MenuAdapter()
      {
    	  // Rebuild the hyperlink items each time the menu is shown
          public void menuShown(MenuEvent ev)
          {
        	  hyperlinkContextMenuInit(parent);
          }
      });
      
      // Holds the hyperlink menu items added each time the menu is shown; hyperlinkContextMenuInit
      // casts this data to a List and disposes its items.
      parent.setData(new ArrayList());
   }   


   protected void onLeave()
   {
      // set selection to zero-length-field unless everything is selected
      if (edit.getSelection().x==0 && edit.getSelection().y==edit.getText().length())
         edit.setSelection(-1);
        
      super.onLeave();
   }

   protected Control createField(Composite parent)
   {
      edit = new Text(parent,getAdditionalTextStyle()|SWT.BORDER);
      edit.addFocusListener(new FocusAdapter()
      {
         public void focusLost(FocusEvent ev)
         {
            onLeave();
         }
         public void focusGained(FocusEvent ev)
         {
            onEnter();
         }
      });
      edit.addKeyListener(new KeyAdapter() 
      {
         public void keyPressed(KeyEvent ev)
         {
            fieldKeyPress(ev);
         }
      });
      md =new ModifyListener()
      {
         public void modifyText(ModifyEvent ev)
         {
            // Once the field is marked changed, every edit is passed on. Before that, an edit that
            // only restores the current value (null counts as "") is ignored, so that a setText
            // from formatting does not mark the field changed.
            if (isChanged())
            {
               fieldTextChanged(ev);
               return;
            }
            // Only apply text change if new text actually changed,
            // because otherwise the field is erroneously considered changed
            Object oVal = getValue() != null ? getValue() : "";
            if (!edit.getText().equals(oVal))
               fieldTextChanged(ev);
             
            return;
        }
      };
      edit.addModifyListener(md);
      
      // optional double click on zoom field
      if (getLabel()!=null)
      {
         getLabel().addMouseListener(new MouseAdapter()
         {
            public void  mouseDoubleClick(MouseEvent ev)
            {
               zoomIn();
            }
         });
      }
      
      return edit;
   }

   protected Object checkForDrag(DropTargetEvent event)
   {
        // If this is a string value being dropped, then the string can be placed in to the field.
        if (event.data instanceof String)
        {
            return event.data;
        }
        // If this is an AppDataObject, then see if we can pull out a string object
        else if (event.data instanceof AppDataObject)
        {
            AppDataObject appData = (AppDataObject)event.data;
            if (appData != null)
            {
                if (appData.getData() instanceof String)
                {
                    return appData.getData();
                }
                else if (appData.getEntitySet()!=null)
                {
                    return appData;
                }
            }
        }
        return null;        
    }

   protected void onFieldDragDrop(Object data)
   {
      try
      {
          // The wait cursor is closed in finally even when opening an entity fails.
          AppCursor.openWaitCursor(this);
          if (data instanceof String)
          {
              appendString((String)data);
          }
          else if (data instanceof AppDataObject)
          {
              AppDataObject appData = (AppDataObject)data;
              
              IAppEntitySet ifs = appData.getEntitySet();
              if (ifs!=null)
              {
                  AppOID[] oids = appData.getIDs();
                  // Each dropped object's text is appended in order with no separator. Text
                  // appended before a failure stays in the field.
                  for (int i=0; i<oids.length; i++)
                  {
                      appendString(ifs.open(oids[i]).toString());
                  }
              }
          }
      }
      catch (Throwable t)
      {
          AppMessageBox.showError(t);
      }
      finally
      {
          AppCursor.closeWaitCursor(this);
      }
      
   }

   /**
    * Append a string to the end of the current field
    * This will end up updating the underlying model
    */
    private void appendString(String text)
    {
        String val = getValueAsString();
        // A null value is treated as empty, so the dropped text becomes the whole value.
        if (val == null)
        {
            val = "";
        }
        val += text;
        setValue(val);
        fireValueChanged();
    }

   private void fieldKeyPress(KeyEvent ev)
   {
      onKeyPress(ev);
   }

   /**
    * Method used to append any additional
    * SWT text styles to the operating system defaults.
    * 
    * @return the style constants to be appended to the defaults.
    */
   protected int getAdditionalTextStyle() { return SWT.SINGLE; }


   protected void fieldTextChanged(ModifyEvent ev)
   {
      setChanged(true);
      textChanged((Text)ev.getSource());
   }
   
   /**
    * Method used to reduce the maximum length of this field 
    * depending on the multibyte character width. 
    */
   private void textChanged(Text edit)
   {
	   // Returns at once after the limit has been settled, or while a call is already running,
	   // because the setText below fires this event again. initialized is never set on the
	   // character set type 3 path, so that path measures the text again on every change.
	   if ( initialized || inTextChanged ) return;	   
	   
	   try
	   {
		   inTextChanged = true;
		   
		   // The datatype could be null; then there is nothing to restrict.
		   IAppDataType idt = getDataType();
		   if( idt == null )return;
		   
		   int max = idt.getMaxLength();	   
		   boolean allowClobFieldStorage = (session != null) ? 
	            session.getApplAccount().isVarchar4KToClob() : true;
		   // No byte-based limit when the maximum is 1000 or less, 10000 or more, or clob storage
		   // is allowed. A null session counts as allowed.
		   if (max<=1000 || max>=10000 || allowClobFieldStorage)
		   {
			   // no need to restrict maximum length of this field 
			   initialized = true;
		   }
		   else
		   {
			   int characterSet = session.getApplAccount().getCharacterSetTypeDatabase();
			   if(characterSet==3)
			   {
				   // limit the text by its byte size, keeping the text behind the cursor
				   String text = edit.getText();
				   // The text after the cursor is always kept whole; only the part before the
				   // cursor is shortened.
				   int sel = edit.getSelection().x;
				   String endText = text.substring(sel);
				   int minSel = sel;
				   int maxSel = sel;
				   // halve the kept prefix until the text fits
				   while (minSel > 0 && max< AppUtilities.getByteSizeUTF8(text.substring(0,minSel)+endText))
				   {
					   maxSel = minSel;
					   minSel = minSel/2;
				   } // while
				   // search the longest prefix that fits
				   while (maxSel - minSel> 1)
				   {
					   int byteSize = AppUtilities.getByteSizeUTF8(text.substring(0,(minSel+maxSel)/2)+endText);
					   if (byteSize >= max) maxSel = (minSel+maxSel)/2;
					   if (byteSize <= max) minSel = (minSel+maxSel)/2;
				   } // while
				   while (minSel > 0 && max< AppUtilities.getByteSizeUTF8(text.substring(0,minSel)+endText))  minSel--;
				   String nuText = text.substring(0,minSel)+endText;
				   //adjust max according to character set
				   edit.setTextLimit(nuText.length() + (max-AppUtilities.getByteSizeUTF8(nuText)));
				   //if correction was necessary do it now, otherwise SWT issues a message.
				   if (!edit.getText().equals(nuText)) edit.setText(nuText);
				   // Puts the cursor at the end of the kept prefix, where the removed characters
				   // were.
				   int selPos = Math.min(nuText.length(), minSel);
				   edit.setSelection(selPos,selPos);
			   }
			   else
			   {
				   //adjust max according to character set
				   edit.setTextLimit(max/(characterSet==4 ? 4 : (characterSet==2 ? 2 :1)));
				   initialized = true;
			   }
		   }
   	   }
	   finally
	   {
		   inTextChanged = false;
	   }
   }
   
   public void setMaxLength(int i)
   {
	   Text edit = (Text)getDelegate();
	   edit.setTextLimit(i);
   }
   
   /**
    * Returns the widget's current limit, which textChanged may have reduced below the data type's
    * maximum.
    */
   public final int getMaxLength()
   {
	   return ((Text)getDelegate()).getTextLimit();
   }
   
   public void setZoomInEnabled(boolean b)
   {
      bZoomInEnabled = b;
   }
      
   /**
    * Method used to validate the data in the edit field.
    * <p>
    * If valid, the data type will parse the data into the correct underlying
    * data type.
    * <p>
    * 
    * @return true, if no error occured.
    * @throws Exception if the validation fails.
    */
   protected boolean onValidate() throws Exception
   {
      super.onValidate();

      // Grab the data
      String str = ((Text)getDelegate()).getText();

      // Verify the data type of the data and set and parse accordingly.
      if (getDataType()!=null)   
      {
         // validate throws on bad input before setValue, so the value keeps its old content.
         getDataType().validate(session,getAttributeInfo(),str);
         setValue(getDataType().toObject(session,str));
      }
      else
         setValue(((Text)getDelegate()).getText());

      return true;
         
   }

   /** 
    * Method used to format the value of this field into the edit.
    */
   protected void onFormat()
   {
      // Get the data.
      Object data = getValue();

      // Get the data type.
      IAppDataType type = getDataType();

      // Format the value with the data type.
      if ((type!=null) && (data!=null))
      {
         data = type.format(session,data,getDisplayFormat());
      }
      
      try
      {
         // If the data is valid, then we can convert the data to a string.
         if (data != null)
         {
            // The selection is saved and restored around setText, and setText runs only when the
            // text differs, to avoid a modify event.
            Point pt = edit.getSelection();
            // Only set it it has changed
            if (!edit.getText().equals(data.toString()))
               edit.setText(data.toString());
            if (pt!=null)
               edit.setSelection(pt); // Restore the previous selection
         }
         else if (!edit.getText().equals(""))
            edit.setText("");
      }
      catch (Throwable t)
      {
          // Formatting errors are only printed; the field keeps its previous text.
          t.printStackTrace();
      }
   }

   /**
    * Get the value as a string.
    * 
    * Returns the value itself if it is a string, otherwise value.toString(),
    * or null if there is no value.
    * 
    * @return String
    */
    public String getValueAsString()
    {
        Object value = getValue();
        if (value instanceof String)
        {
            return (String)value;
        }

        return value != null ? value.toString() : null;
    }      
   
   protected void onKeyPress(KeyEvent ev)
   {
      // Field specific key handling
      if (ev.keyCode==SWT.CR || ev.keyCode==SWT.KEYPAD_CR)
      {
         // Press enter by default - ignore it for multi line edit fields.
         if ((((Text)getDelegate()).getStyle()&SWT.MULTI)!=0) return;
      }
      else if (ev.stateMask==SWT.CTRL && (ev.keyCode=='a' || ev.keyCode=='A'))
         edit.selectAll();
         

      // Perform the default key handling.
      super.onKeyPress(ev);
   }

   private void zoomIn()
   {
      // Double-clicking the label and the menu item both come here, so this flag turns off both.
      if (getZoomInEnabled())
      {
         EditDialog ed = new EditDialog(getShell());
         ed.open();
      }   

   }
   
   public void addKeyListener (KeyListener listener)
   { edit.addKeyListener (listener); }

   /**
    * Method responsible for constructing menu contens based
    * on detected Hyper Links inside the field.
    *
    */
   private void hyperlinkContextMenuInit(final Menu parent)
   {
       // Items from the previous showing, including the separator, are disposed first so that
       // links do not pile up.
       List localHyperMenuList = (List)parent.getData();
       Iterator menuCleaner = localHyperMenuList.iterator();
       
       // Local cache cleanup 
       while(menuCleaner.hasNext())
       {
    	   // explicit call to dispose
    	   ((MenuItem)menuCleaner.next()).dispose();
       }//while
       localHyperMenuList.clear();
       
	   // Get the original string and the lower case versions of it
	   // for case insensitive handling
	   String sOriginal = ((Text) getDelegate()).getText();
	   // Schemes are searched in lower case so that they match in any case; substrings are cut
	   // from the original text at the same positions.
	   String sOriginalLower = sOriginal.toLowerCase();

	   int maxFoundIndex = sOriginal.length();
	   
	   // Define lists which describe the urls of all hyperlinks encountered
	   // in this edit field and their position inside the entire string
	   List occuredUrlList = new ArrayList();
	   List occuredUrlPositionList = new ArrayList();

	   // For each scheme in the the allowed schemes list
	   for(int currentSchemeIndex = 0; currentSchemeIndex < allAllowedSchemes.length; currentSchemeIndex ++)
	   {
		   int currentLinkBegining = sOriginalLower.indexOf(allAllowedSchemes[currentSchemeIndex]);
		   
		   // A link starts at the beginning of the text or right after a separator
		   while(currentLinkBegining > 0 &&
			     !allSeparatorsSet.contains(sOriginalLower.substring(currentLinkBegining - 1, currentLinkBegining)))
		   {
			   currentLinkBegining = sOriginalLower.indexOf(allAllowedSchemes[currentSchemeIndex], currentLinkBegining + 1);
		   }//while
		   
		   while(currentLinkBegining >= 0)
		   {
			   int potentialIndexEnd = maxFoundIndex;
			   
			   // Next separator, the end of the text if there is none
			   for(int separator = 0; separator < allSeparators.length; separator ++)
			   {
				   // The link runs to the nearest separator, or to the end of the text.
				   int next = sOriginal.indexOf(allSeparators[separator], currentLinkBegining + 1);
				   
				   potentialIndexEnd = Math.min(next < 0 ? maxFoundIndex : next, potentialIndexEnd);
			   }//for
			   
			   String sCandidate = sOriginal.substring(currentLinkBegining, potentialIndexEnd);
			   
			   // The hyper link can contain other schemes too; the link ends
			   // where the next hyperLink candidate begins
			   int candidateEnd = sCandidate.length();
			   for(int internalCurrentSchemeIndex = 0; internalCurrentSchemeIndex < allAllowedSchemes.length; internalCurrentSchemeIndex ++)
			   {
				   int next = sCandidate.toLowerCase().indexOf(allAllowedSchemes[internalCurrentSchemeIndex], allAllowedSchemes[currentSchemeIndex].length());
				   if(next >= 0 && next < candidateEnd)
				   {
					   candidateEnd = next;
				   }//if
			   }
			   
			   sCandidate = sCandidate.substring(0, candidateEnd);

			   // Check the existance of the all prohibited characters
			   for(int prohibitedCharacterIndex = 0;prohibitedCharacterIndex < allExcludedCharacters.length; prohibitedCharacterIndex ++)
			   {
				  // An excluded character such as '<' or '"' ends the link.
				  int next = sCandidate.indexOf(allExcludedCharacters[prohibitedCharacterIndex], allAllowedSchemes[currentSchemeIndex].length());
				  
				  // A prohibited character ends the link
				  if(next >= 0 && next < candidateEnd)
				  {
					  candidateEnd = next;
				  }//if
			   }//for

			   // Extract the end of the link
			   sCandidate = sCandidate.substring(0, candidateEnd);
			   
			   // Scratch all special characters from the end of the link
			   while(!sCandidate.equals("") && allSpecialCharactersSet.contains(sCandidate.substring(candidateEnd - 1, candidateEnd)))
			   {
				   candidateEnd --;
			   }//while
			   
			   sCandidate = sCandidate.substring(0, candidateEnd);

			   // The link is a possible candidate only if it is longer as the scheme tag
			   if(sCandidate.length() > allAllowedSchemes[currentSchemeIndex].length())
			   {
				   // Store now the current.
				   // Plug it into the global list using ascending index order.
				   boolean bInserted = false;
				   // Schemes are searched one after another, so each link is inserted by its
				   // position to keep the menu in text order.
				   for(int localIndex = 0; localIndex < occuredUrlPositionList.size(); localIndex ++)
				   {
					   int tempIndex = ((Integer) occuredUrlPositionList.get(localIndex)).intValue();
					   if(tempIndex > currentLinkBegining)
					   {
						   occuredUrlList.add(localIndex, sCandidate);
						   occuredUrlPositionList.add(localIndex, new Integer(currentLinkBegining));
						   bInserted = true;
						   break;
					   }//if
				   }//for
				   if(!bInserted)
				   {
					   occuredUrlList.add(sCandidate);
					   occuredUrlPositionList.add(new Integer(currentLinkBegining));
				   }//if
			   }//if 
						   
			   // Finds the next occurrence of the same scheme, again only at the start of the text
			   // or after a separator.
			   currentLinkBegining = sOriginalLower.indexOf(allAllowedSchemes[currentSchemeIndex], currentLinkBegining + 1);
			   
			   while(currentLinkBegining > 0 &&
					 !allSeparatorsSet.contains(sOriginalLower.substring(currentLinkBegining - 1, currentLinkBegining)))
			   {
				   // Foresee a non separator in the begining
				   currentLinkBegining = sOriginalLower.indexOf(allAllowedSchemes[currentSchemeIndex], currentLinkBegining + 1);
			   }//while
			   
		   }//while
	     }//for
	   	   
	   // The separator is added only when links were found, and it is tracked in the list so that
	   // it is disposed next time.
	   if(!occuredUrlList.isEmpty())
	   {
		   // create and seal underneeth a separator menu item
		   localHyperMenuList.add(new MenuItem(parent,SWT.SEPARATOR));
		   // Add the discoverded links to the context menu.

		   for(int i = 0; i < occuredUrlList.size(); i ++)
		   {
			   final String link = (String) occuredUrlList.get(i);
			   MenuItem mi = new MenuItem(parent, SWT.PUSH);
			 mi.setText(link);
			 mi.addSelectionListener(new SelectionAdapter()
			 {
			   public void widgetSelected(SelectionEvent ev)
			   {
			   	menuHyperlink(link);
			   }
			 });
			 localHyperMenuList.add(mi);
		   }//for
	   }//if
   }
   
   /**
    * Method used for menu handling of hyper links.
    * In order to use OS dependent actions, the OS browser call is done by using the 
    * SWT Program object
    */
   private void menuHyperlink(String sLink)
   {
	   // simply launch the system defined browser
	   Program.launch(sLink);
   }
   
   /**
     * EditDialog, provides a dialog based mechanism for users
     * to enter larger quantities of data.
    */

   private final class EditDialog extends AppDialog
   {
      private Text oEdit;

      public EditDialog(Shell parentShell)
      {
         super(parentShell);
         setHelpAvailable(false);
         setResizable();                        
         setText(AppEditField.this.getLabelText ());
      }

      protected Control createDialogArea(Composite parent)
      {
         Composite subparent = new Composite(parent,SWT.NONE);
         GridLayout gl = new GridLayout();
         gl.marginHeight=0;
         gl.marginWidth=0;
         subparent.setLayout(gl);
         GridData gd =new GridData(SWT.FILL, SWT.FILL, true, true);
         subparent.setLayoutData(gd);
         oEdit = new Text(subparent,SWT.MULTI|SWT.WRAP|SWT.V_SCROLL|SWT.BORDER|SWT.LEFT);
         // The dialog copies the limit, text and edit state, so it cannot accept more than the
         // field.
         oEdit.setTextLimit(edit.getTextLimit());
         oEdit.setText(edit.getText());
         oEdit.setEditable(edit.getEditable());
         oEdit.setEnabled(edit.getEnabled());
         oEdit.setBackground(edit.getBackground());
         oEdit.setLayoutData(gd);
         return oEdit;
      }

      protected Point getPreferedSize()
      {
         return new Point(200,180);
      }
      
      protected void okPressed()
      {
         // setText fires the modify listener, so accepted dialog text marks the field changed like
         // typed text.
         edit.setText(oEdit.getText());
         edit.setFocus();
         super.okPressed();
      }
   }
}
