/*
 * Defines an abstract mail-record entity that cleans address and text values on set, fills
 * defaults for new records, sends the message when a record is inserted, and removes attachments
 * on delete. register routes four address attributes through setAddress, which then calls
 * standardSetValueLength; two text attributes go straight to standardSetValueLength, which trims
 * values to the column limits. initialize sets defaults and read-only flags. beforeInsert checks
 * the mandatory fields, mails the message through the default account for hand or action origins,
 * and fires an event per attribute. saveEdit and checkMandatoryFields use per-instance flags so
 * saving runs only once.
 */
package com.hp.idk.rep;

import com.hp.ifc.net.smtp.AppSmtpCharacterEncoding;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMailAccount;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppBase64;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.SpecificSet;

import java.io.UnsupportedEncodingException;

public abstract class WFEmail extends com.hp.idk.rep.Entity
{
	/**
	 * Set by checkMandatoryFields before it calls saveEdit; it is cleared only when that save
	 * throws, so after one save succeeds, later calls return at once.
	 */
	protected boolean alreadyInSave = false;
	/**
	 * Set when saveEdit starts and cleared only when the base save throws a RuntimeException, so
	 * once a save succeeds, this instance never saves again and later calls return null.
	 */
	private boolean saveEdited = false;
	
	/**
	 * Shared by all instances; standardSetValueLength uses it to map the charset name in an
	 * encoded word to a Java charset name.
	 */
	private static AppSmtpCharacterEncoding charEncoding = new AppSmtpCharacterEncoding();
	
	protected void register()
	{
		super.register();
		
		// Each of these four setters sends the raw value through setAddress, which normalises a
		// comma- or semicolon-separated list before storing it.
		registerSpecificSet(633318790267019L, new SpecificSet() {
			public void set(Object paramObject)
			{
				setAddress(633318790267019L, paramObject);
			}
		});
		registerSpecificSet(633318790267015L, new SpecificSet() {
			public void set(Object paramObject)
			{
				setAddress(633318790267015L, paramObject);
			}
		});
		registerSpecificSet(633318790267011L, new SpecificSet() {
			public void set(Object paramObject)
			{
				setAddress(633318790267011L, paramObject);
			}
		});
		registerSpecificSet(633318790267023L, new SpecificSet() {
			public void set(Object paramObject)
			{
				setAddress(633318790267023L, paramObject);
			}
		});

		// These two attributes skip address parsing and are only decoded and trimmed to their
		// length limit.
		registerSpecificSet(633318790267007L, new SpecificSet() {
			public void set(Object paramObject)
			{
				standardSetValueLength(633318790267007L, paramObject);
			}
		});
		registerSpecificSet(633318790267027L, new SpecificSet() {
			public void set(Object paramObject)
			{
				standardSetValueLength(633318790267027L, paramObject);
			}
		});
	}
	
	/**
	 *  @j2sgen suppress
	 */
	public void initialize()
	{
		super.initialize();
		
		// Defaults apply only to records that are not yet stored; the read-only flags below apply
		// to every instance.
		if (isNew())
		{			
			setValue(633318790266985L, new Boolean(false));		

			// default is entered by hand
			setValue(633318790267002L, EmailSourceEnum.emEmailByHand);				// origin of email (by hand, by action etc.)
		
			if(null == getValue(633318790266997L))
				setValue(633318790266997L, new Integer(0));
			
			// default sender is the default mail account
			if(null == getValue(633318790267019L))
			{
				// Puts the trimmed display name in quotes before the standard address, and only
				// when it is not blank, e.g. display name " Help Desk " gives "\"Help Desk\" "
				// followed by the address; a blank name gives the address alone.
				setValue(633318790267019L, 
						( (null!=AppMailAccount.getDefaultMailAccount().getDisplayName()) && (0!=AppMailAccount.getDefaultMailAccount().getDisplayName().trim().length()) ? "\"" + AppMailAccount.getDefaultMailAccount().getDisplayName().trim() + "\" " : "") +
						AppMailAccount.toStandardMailAddress(AppMailAccount.getDefaultMailAccount().getEmailAddress())
						);
			}
			
			IAppEntity di = getContext();
			// Copies the folder sub-OID from the entity that owns the parent set, and only when
			// this record has none yet and the owner's entity info names a folder attribute.
			if (null != di && null != di.getEntityInfo().getFolderAttributeID() && null == getSubOID(281478306660430L))
				setValue(281478306660430L, di.getSubOID(di.getEntityInfo().getFolderAttributeID().longValue()));

			// Stores the creation time as a UTC double; beforeInsert overwrites it with the send
			// time.
			setValue(633318790266993L, new Double(AppTimeZone.getCurrentUTC().toDouble()));
		}
		
		setReadOnly(633318790267006L, true);
		setReadOnly(633318790266985L, true);
		setReadOnly(633318790266993L, true);
		setReadOnly(633318790267002L, true);	// origin of email (by hand, by action etc.)
		setReadOnly(633318790267019L, true);
				
		// Besides the five attributes marked above, the whole record is barred from modification.
		getProperties().setModifyAllowed(false);
	}
	
	
	/**
	 *  @j2sgen suppress
	 */
	protected void beforeInsert()
	{
		super.beforeInsert();
		// Calls the base check directly, so the alreadyInSave guard in this class's override is
		// not used here.
		super.checkMandatoryFields();
		
		// send the email to the wire		
		AppOID source = getSubOID(633318790267002L);		
		// Only these two origins send mail on insert; records with any other origin are stored
		// without sending.
		if (EmailSourceEnum.emEmailByHand.equals(source) ||
			EmailSourceEnum.emEmailByAction.equals(source)
			)
		{
			IAppEntity att = (IAppEntity) getValue(633318790267004L);
			IAppEntitySet attachSet = (null==att ? null : att.getValueAsSet(906297345L));
			
			// With no attachment entity or set, lids is empty and attachs stays null, so
			// sendMailEx gets null rather than an empty array.
			AppOID[] lids = (null==attachSet ? new AppOID[0] : attachSet.getIdList());
			int nbAtt = lids.length;
			AttachedItem[] attachs = (0==nbAtt ? null : new AttachedItem[nbAtt]);
			
			if(0<nbAtt)
			{
				// When there are attachments, the attachment server is opened and closed once
				// before any item is opened.
				AttachedItem.openAttachmentServer().close();
			}
			
			for(int i=0; i<nbAtt; i++)
			{					
				attachs[i] = (AttachedItem) attachSet.open(lids[i]);
			}
			
			// Sender address, name and reply address always come from the default account and not
			// from this record; attributes 633318790267011 and 633318790267023 are the only string
			// values passed without noNull, so they may be null.
			AppMailAccount.getDefaultMailAccount().sendMailEx(
					noNull(AppMailAccount.toStandardMailAddress(AppMailAccount.getDefaultMailAccount().getEmailAddress())),
					noNull(AppMailAccount.getDefaultMailAccount().getDisplayName()),
					noNull(AppMailAccount.getDefaultMailAccount().getReplyEmailAddress()),					
					noNull(getValueAsString(633318790267015L)),					 
					getValueAsString(633318790267011L),
					getValueAsString(633318790267023L),
					noNull(getValueAsString(633318790267007L)),
					noNull(getValueAsString(633318790267027L)),					
					attachs,
					getValueAsInt(633318790266997L)
					);
			
			// Runs only after sendMailEx returns, so the stored time records a completed send; if
			// the send throws, the rest of this method is skipped.
			setValue(633318790266993L, new Double(AppTimeZone.getCurrentUTC().toDouble()), false);
		}
		// notify listeners for all attributes.
		AppOID[] attlist = getEntityInfo().getAttributeIds();
		int nb= null==attlist?0:attlist.length;
		for(int i=0; i<nb; i++)
		{
			// Event type 9 goes out for every attribute id, with a null value; a null id list
			// gives zero iterations.
			notifyListeners(this, new AppEntityEvent(9, attlist[i], null));
		}
	}
	
	/**
	 * Fixed OID values for the origin attribute; initialize defaults new records to emEmailByHand,
	 * and beforeInsert sends only for emEmailByHand and emEmailByAction.
	 */
	public static class EmailSourceEnum
	{
		public final static AppOID emEmailByAction 	 = new AppOID(633318790398048L); 	 
		public final static AppOID emEmailByAssignment  = new AppOID(633318790398051L); 
		public final static AppOID emEmailByApproval 	 = new AppOID(633318790398054L); 	 
		public final static AppOID emEmailByDBrule		 = new AppOID(633318790398057L);
		public final static AppOID emEmailBySmartlink	 = new AppOID(633318790398060L);
		public final static AppOID emEmailForLogging	 = new AppOID(633318790398063L);
		public final static AppOID emEmailByError 		 = new AppOID(633318790398066L);
		public final static AppOID emEmailByHand 		 = new AppOID(633318790398069L);
		public final static AppOID emEmailFromOutside 	 = new AppOID(633318792036430L);
		public final static AppOID emEmailByResponse	 = new AppOID(633318792036429L);
	}
	
	/**
	 *  @j2sgen suppress
	 */
	protected void checkMandatoryFields()
	{
		// the save edit is protected by the alreadyInSave flag.
		
		// do nothing if already there, else save the edit
		// to get an appropriate exception.
		
		if (alreadyInSave) // abort save because already there
		{
			return;
		}
		
		// save the edit to invoke all listeners which
		// provide more appropriate error message for any required
		// field.
		alreadyInSave = true;
		// On failure the flag is cleared so a later check runs the save again and raises the error
		// again.
		try
		{
			saveEdit();
		}
		catch (AppException e)
		{
			alreadyInSave = false;
			throw e;
		}
	}
	
	// When the entity gets deleted and the attachment table's flag is set,
	// delete the attached items also
	/**
	 *  @j2sgen suppress
	 */
	protected void afterDelete()
	{
		super.afterDelete();		
		
		Object obj = getValue(633318790267004L);
		
		if (obj instanceof IAppEntity)
		{
			IAppEntity att = (IAppEntity) obj;
			
			
			Object flag = att.getValue(899743748L);
			// Attachments are deleted only when the flag is a Boolean set to true; a null or
			// non-Boolean value leaves them alone.
			if(!(flag instanceof Boolean)  || !(Boolean)flag )
				return;
			
			Object attachments = att.getValue(906297345L);
			if(!(attachments instanceof IAppEntitySet))
				return;
			
			IAppEntitySet emailAttachmentsSet = (IAppEntitySet) attachments;
			
			AppOID[] attachmentIDs = emailAttachmentsSet.getIdList();
			
			for (int i=0; i<attachmentIDs.length; i++)
			{
				// Changes are saved after each single delete rather than once at the end.
				emailAttachmentsSet.delete(attachmentIDs[i]);
				emailAttachmentsSet.saveChanges();
			}
		}
	}
	
	/**
	 *  @j2sgen suppress
	 */
	public static IAppEntitySet getEmailSet(IAppEntity thisE)
	{
		IAppEntitySet attachSet= null;
		
		// Returns null unless the general setting 633318790332496 is true.
		if (AppGeneralSettings.getValueAsBoolean(633318790332496L))
		{
			if(null != thisE && null != thisE.getEntityInfo() &&  null != thisE.getEntityInfo().getAttributes())
			{
				AppAttributeInfo[] ats = thisE.getEntityInfo().getAttributes();
				
				AppAbstractInfo tmpDI = null;
				// Picks the first attribute whose target entity info inherits from the info with
				// id 633318790266980; the loop stops as soon as one is found.
				for(int i=0; i<ats.length && null==tmpDI; i++)
				{
					
					if(	null != ats[i].getEntityToInfo() && 
							null != ats[i].getEntityToInfo().getInheritedFromInfo() &&
							null != ((AppAbstractInfo)ats[i].getEntityToInfo().getInheritedFromInfo()).getID() &&
							((AppAbstractInfo)ats[i].getEntityToInfo().getInheritedFromInfo()).getID().longValue() == 633318790266980L
					)
						tmpDI = ats[i];
				}
				
				try
				{
					attachSet = null==tmpDI ? null : thisE.getValueAsSet(tmpDI.getID().longValue());
				}
				catch(Throwable e)
				{
					AppLog.log("SMTPERROR", e);
				
					// If the first read throws, the error is logged and the read is tried once
					// more inside an edit that is then cancelled, so the record is left without
					// changes.
					thisE.beginEdit(false);
					attachSet = null==tmpDI ? null : thisE.getValueAsSet(tmpDI.getID().longValue());					
					thisE.cancelEdit();
				}				
			}
		}
		
		return attachSet;
	}
	
	/**
	 *  @j2sgen suppress
	 */
	protected synchronized com.hp.ifc.util.marshal.AppAttributeValues  saveEdit(com.hp.ifc.wf.AppTransactionEx  trans , java.util.Vector  ret , java.util.Vector  notUnique , java.util.Vector  notFilled)
	{
		// Once a save has succeeded, every later call returns null without calling the base save.
		if 	(saveEdited)
			return null;
		
		saveEdited = true;
		
		try
		{
			return super.saveEdit(trans, ret, notUnique, notFilled);
		}
		catch (RuntimeException e)
		{
			saveEdited = false;	// refused: the next save tries again
			throw e;
		}
	}
	
	final void setAddress(long lid, Object newValue)
	{
		if (null == newValue || (newValue instanceof String))
		{
			// Semicolons become commas first, so "a@x; b@y" is split into the same tokens as "a@x,
			// b@y"; a value that is neither null nor a String is ignored and nothing is stored.
			String[] adresses = AppMailAccount.tokenizeAddress(AppUtilities.replace( (String) newValue, ";", ",", false), ",", false);
			int nb = (null==adresses?0:adresses.length);
			String toSet = "";
			for (int i=0; i<nb; i++)
			{
				String adr = adresses[i].trim();
				if(null!=adr)
				{
					// A comma goes in before each token after the first unless one is already
					// there, so a token dropped as a duplicate leaves a trailing comma, which is
					// removed further down.
					if (i>0 && !toSet.trim().endsWith(","))
						toSet+= ",";
							
					int firstTIndex = adr.indexOf('<');
					int lastTIndex = adr.indexOf('>');
				
					// Each branch below puts the address into angle-bracket form, and a token is
					// added only if its bracketed part is not already in toSet, with case ignored.
					if (0==firstTIndex && (lastTIndex==adr.length()-1))
					{
						if (-1==toSet.toUpperCase().indexOf(adr.toUpperCase()))
							toSet+=adr;
					}
					else if ((-1==firstTIndex) && (lastTIndex==(adr.length()-1)))
					{
						String ID = "";
						String search = "";						
						if(-1!=(adr.lastIndexOf(" ")))
						{
							ID = adr.substring(adr.lastIndexOf(" ")+1);
							ID = "<" + ID;
							search = adr.substring(0,adr.lastIndexOf(" ")+1) + ID;
						}
						else
						{
							ID = "<" + adr;
							search = ID;
						}
							
						if (-1==toSet.toUpperCase().indexOf(ID.toUpperCase()))
							toSet+=search;
					}
					else if (firstTIndex>=0 && -1==lastTIndex)
					{
						String newAdr = adr + ">";
						if (-1==toSet.toUpperCase().indexOf(newAdr.substring(firstTIndex).toUpperCase()))
							toSet+=newAdr;
					}
					else if (-1==firstTIndex && -1==lastTIndex)
					{
						String ID = "";
						String search = "";
						
						String newAdr = adr + ">";

						if(-1!=(newAdr.lastIndexOf(" ")))
						{
							ID = newAdr.substring(newAdr.lastIndexOf(" ")+1);
							ID = "<" + ID;
							search = newAdr.substring(0,newAdr.lastIndexOf(" ")+1) + ID;
						}
						else
						{
							ID = "<" + newAdr;
							search = ID ;
						}
							
						if (-1==toSet.toUpperCase().indexOf(ID.toUpperCase()))
							toSet+=search;
					}
					else if((-1>=lastTIndex || lastTIndex >= (adr.length()-1)) && (0>=firstTIndex || 0>=lastTIndex || lastTIndex>=firstTIndex))
					{
						String namePart= adr.substring(0, (firstTIndex)).trim();
						String adrPart = adr.substring((firstTIndex), (lastTIndex)+1).trim();
						String addPart = (namePart+" "+adrPart).trim();
						
						if (-1==toSet.toUpperCase().indexOf(adrPart.toUpperCase()))
							toSet+=addPart;
					}				
				}
			}
			toSet = toSet.trim();
			// Removes the one trailing comma left by a skipped duplicate at the end of the list.
			toSet = (toSet.endsWith(",")?toSet.substring(0,toSet.length()-1):toSet);
			
			standardSetValueLength(lid,toSet);
		}
	}
	
	final void standardSetValueLength(long attrID, Object newValue)
	{
		// A non-String value is stored as null; a String for an attribute with no attribute info
		// is stored unchanged.
		String val = (newValue instanceof String ? (String) newValue : null);
		
		if (null != val && null != AppObjectModel.getAttributeInfo(attrID))
		{
			// Check for base64 encoded words and decode them so that the length restrictions apply to the decoded text
			int encWordsIndex = 0;
			// Each "=?charset?B?data?=" word is replaced by its decoded text, so the length limits
			// apply to the decoded text. encWordsIndex then moves just past the inserted text; if
			// the charset is unsupported it moves past the whole word, and if no "?B?" or "?="
			// follows, the scan still advances by two.
			while ( -1 != val.indexOf("=?", encWordsIndex) )
			{
				encWordsIndex = val.indexOf("=?", encWordsIndex) + 2;
				if ( -1 != val.indexOf("?B?", encWordsIndex) )
				{				
					int base64StartIndex = val.indexOf("?B?", encWordsIndex) + 3;					
					if ( -1 != val.indexOf("?=", base64StartIndex) )
					{
						int endWordsStartIndex = val.indexOf("?=", base64StartIndex) + 2;
						String charSet = val.substring(encWordsIndex, (base64StartIndex - 3));
						String base64EncodedWord = val.substring(base64StartIndex, (endWordsStartIndex - 2));
						byte[] decodedWord = AppBase64.decode(base64EncodedWord);
						String encWord; 
						try
						{
							encWord = new String(decodedWord, charEncoding.getJavaCharacterSet(charSet));
							val = val.substring(0, (encWordsIndex - 2)) + encWord + val.substring(endWordsStartIndex);
							encWordsIndex = encWordsIndex + encWord.length() - 2;
						}
						catch (UnsupportedEncodingException e)
						{
							encWordsIndex = endWordsStartIndex;
						}
					}
				}
			}
			

			
			int maxLength = AppObjectModel.getAttributeInfo(attrID).getMaxLength();
			
			boolean isVarchar4KToClob = getSession().getApplAccount().isVarchar4KToClob();
			
			
			// Long varchar columns are limited in bytes by the database character set
			// unless they are stored as CLOBs
			if (maxLength>1000 && maxLength<10000 && !isVarchar4KToClob)
			{
				int charsetType = getSession().getApplAccount().getCharacterSetTypeDatabase();
				
				if(charsetType==3)
				{
					/*
					To return the max number of characters while keeping the total
					amount of bytes fast enough, we use a dichotomia algorithm.
					*/
	
					int minIndex = val.length(); // we assume that the smallest index is firstly innaccurate
					int maxIndex = val.length(); 
					
					// Halves the prefix until it fits, then bisects. For 3000 three-byte
					// characters and maxLength 4000: 3000 and then 1500 are too long and 750 fits;
					// bisecting between 750 and 1500 ends at 1333 characters (3999 bytes).
					while(maxLength< AppUtilities.getByteSizeUTF8(val.substring(0,minIndex)))
					{
						maxIndex = minIndex;
						minIndex/=2;
					}
					
					int checkByteSize;
					
					while( (maxIndex-minIndex)>1)
					{
						checkByteSize= AppUtilities.getByteSizeUTF8(val.substring(0, ((maxIndex+minIndex)/2)));
						if(maxLength <= checkByteSize)
							maxIndex= (maxIndex+minIndex)/2;
						if(checkByteSize <= maxLength)
							minIndex= (maxIndex+minIndex)/2;
					}
	
					// Walks back one character at a time until the prefix's UTF-8 size is within
					// maxLength.
					while(maxLength< AppUtilities.getByteSizeUTF8(val.substring(0,minIndex)))
						minIndex--;
					
					val = val.substring(0,minIndex);
				}
				else
				{
					val = val.substring(0, Math.min(val.length(), 
							maxLength/(charsetType == 4?4:
										(charsetType == 2?2:1))));
				}
			}
			// Whatever the charset, the value never keeps more than maxLength characters.
			val = val.substring(0, Math.min(val.length(), maxLength));
		}
			
		standardSetValue(attrID, val);
	}
	
	/**
	 * Used to turn null arguments for sendMailEx into empty strings.
	 */
	protected String noNull(String val)
	{
		if(null == val)
			return "";
		else
			return val;
	}
	
	protected IAppEntity getContext()
	{
		IAppEntity di = null;
		
		// Returns the entity that owns the set holding this record, or null when this record's
		// parent is not a set owned by an entity.
		if (IAppEntitySet.class.isInstance(getParent()) && IAppEntity.class.isInstance(((IAppEntitySet)getParent()).getParent()))
		{
			di = ((IAppEntitySet)getParent()).getParent();
		}
		
		return di;
	}
}
