/*
 * An entity that links a 2222 value to a 2223 value and writes an audit line when a link is
 * inserted or deleted. register adds a where-builder for 2223 that calls back into getWhereRole.
 * afterInsert and beforeDelete share two paths. When the row sits in an IAppEntitySet owned by an
 * AppEntity, the text names the owner's field and uses toString to show the linked record. When
 * the row has no parent, both linked records are opened and their names written.
 */
package com.hp.idk.rep;

import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

public class RolesPerAccount extends Entity
{
  public static final String REVISION =
	"$Revision: 11 $";

  // Cached class objects for the instance checks below:
  static Class appEntitySetClass; static Class appEntityClass;


  public void
  register	()
  {
    // Base registration runs first; the 2223 where-builder is then added on top.
    super.register();
    registerSpecificGetWhere(2223L, new RolesPerAccountWhere(this));
  }

  // access only in same package:
  final void
  getWhereRole	(AppWhere where)
  {
    // Reached through RolesPerAccountWhere.get.
    makeWhereUniqueAttribute(where, 2223L);
  }

  public String
  toString	()
  {

      // Stays empty unless the row is in an IAppEntitySet that has a parent.
      String t="";
      // Class objects are loaded once and cached in the static fields, so later calls skip
      // Class.forName.
      if((getParent() != null) && (appEntitySetClass == null ? appEntitySetClass = loadClass("com.hp.ifc.wf.IAppEntitySet") : appEntitySetClass).isInstance(getParent()) &&
	 ((IAppEntitySet)getParent()).getParent() != null) {

	// True when the set's owner has entity ID 202. The link then shows its 2222 side; otherwise it
	// shows its 2223 side, the one opposite the owner.
	boolean	isFromAccount =
	((AppAbstractInfo)((IAppEntitySet)getParent()).getParent().getEntityInfo()).getID().equals(202L);

	// 2222: account attribute, 2223: role attribute
	AppOID subOID = isFromAccount ? getSubOID(2222L) : getSubOID(2223L);

	// Same pairing as afterInsert: 2222 is opened in home 201 reading 71343, and 2223 in home 202
	// reading 2022.
	long	entity = isFromAccount ? 201 : 202;
	long    attr = isFromAccount ? 71343 : 2022;

	// Opens the linked record with only that attribute selected, so each toString call performs a
	// session lookup.
	IAppEntity	rel = getSession().getEntityHome(entity).
	    open(subOID, new AppAttributeSelection(attr));

	t += rel.getEntityInfo().getText() + " '" + rel + "'";
  }
      return(t);
  }

  protected void
  afterInsert	()
  {
    super.afterInsert();


       // When a parent exists but is not an IAppEntitySet whose owner is an AppEntity, neither
       // branch runs and nothing is audited.
       if(getParent() != null && (appEntitySetClass == null ? appEntitySetClass = loadClass("com.hp.ifc.wf.IAppEntitySet") : appEntitySetClass).isInstance(getParent()) &&
	 ((IAppEntitySet)getParent()).getParent() != null &&
	 (appEntityClass == null ? appEntityClass = loadClass("com.hp.ifc.wf.AppEntity") : appEntityClass).isInstance(((IAppEntitySet)getParent()).getParent())) {

    AppEntity	parent = (AppEntity)((IAppEntitySet)getParent()).getParent();

    // Only owners in state 0 or 1 get the field-change line.
    if (parent.getEntityState() == 0 ||
	parent.getEntityState() == 1) {

      AppOID	parentField = ((IAppEntitySet)getParent()).getParentAttribute();

      // Concatenating this calls toString, which opens the linked record.
      String	txt = "Field '" +
			  AppAudit.getFieldName(parent.getID(), parentField) +
			  "' of " + parent.getEntityInfo().getText() + " '"
			  + parent
                          + "' changed; " +
			  this + " selected." ;

      // The line is recorded under the OID for 202 with this row's ID. It is marked CREATED if the
      // owner is transferred, otherwise MODIFIED.
      AppAudit.audit(getSession(), AppOIDPool.getOID(202L),
		     getID(), parent.isTransfered() ? AppAudit.CREATED : AppAudit.MODIFIED,
			txt);
     }
   }
   else if (null == getParent()) {
			// No parent: the row stands alone, so both sides are resolved from its own values.
			Object oRole = getValue(2223L);
			AppOID oidRole = null; String textRole;
			// The value may be the entity itself or just its OID. null or any other type ends the
			// method with no audit.
			if( oRole instanceof AppEntity)
				oidRole = ((AppEntity)oRole).getID();
			else if( oRole instanceof AppOID)
				oidRole = (AppOID)oRole;
			else
				return;
			// Opened with an empty attribute selection; 2022 is then read for the text.
			IAppEntity entRole = getSession().getEntityHome(202L).open( oidRole,
				new AppAttributeSelection());
			textRole = entRole.getValueAsString(2022L);

			Object oAccount = getValue(2222L);
			AppOID oidAccount = null; String textAccount;
			if( oAccount instanceof AppEntity)
				oidAccount = ((AppEntity)oAccount).getID();
			else if( oAccount instanceof AppOID)
				oidAccount = (AppOID)oAccount;
			else
				return;
			// Only 2012 is selected, and then read as the display text.
			IAppEntity entAccount = getSession().getEntityHome(201L).open( oidAccount,
				new AppAttributeSelection(2012L));
			textAccount = entAccount.getValueAsString(2012L);

      String textForAudit = "Account: " + textAccount + " is related to Role: " + textRole;
		// Uses this row's own transferred state, not a parent's, to choose CREATED or MODIFIED.
		AppAudit.audit(getSession(), AppOIDPool.getOID(202L),
		getID(), isTransfered() ? AppAudit.CREATED : AppAudit.MODIFIED,
		textForAudit);
   }
  }


  /**
   * Runs the same checks as afterInsert before the row is removed, while its values can still be
   * read, and writes "deselected"/"unrelated" text.
   */
  protected void
  beforeDelete	()
  {
    super.beforeDelete();


 // As in afterInsert, a parent of another kind produces no audit.
 if(getParent() != null && (appEntitySetClass == null ? appEntitySetClass = loadClass("com.hp.ifc.wf.IAppEntitySet") : appEntitySetClass).isInstance(getParent()) &&
	 ((IAppEntitySet)getParent()).getParent() != null &&
	 (appEntityClass == null ? appEntityClass = loadClass("com.hp.ifc.wf.AppEntity") : appEntityClass).isInstance(((IAppEntitySet)getParent()).getParent())) {


    AppEntity	parent = (AppEntity)((IAppEntitySet)getParent()).getParent();

    if (parent.getEntityState() == 0 ||
	parent.getEntityState() == 1) {

      AppOID	parentField = ((IAppEntitySet)getParent()).getParentAttribute();

      String	txt = "Field '" +
			  AppAudit.getFieldName(parent.getID(), parentField) +
			  "' of " + parent.getEntityInfo().getText() + " '"
			  + parent
                          + "' changed; " +
			  this + " deselected.";

      AppAudit.audit(getSession(), AppOIDPool.getOID(202L),
		     getID(), parent.isTransfered() ? AppAudit.CREATED : AppAudit.MODIFIED,
		     txt);
    }
  }
   else if (null == getParent()) {
		// The same resolution as afterInsert: null or another type returns without auditing.
		Object oRole = getValue(2223L);
		AppOID oidRole = null; String textRole;
		if( oRole instanceof AppEntity)
			oidRole = ((AppEntity)oRole).getID();
		else if( oRole instanceof AppOID)
			oidRole = (AppOID)oRole;
		else
			return;
		IAppEntity entRole = getSession().getEntityHome(202L).open( oidRole,	new AppAttributeSelection());
		textRole = entRole.getValueAsString(2022L);

		Object oAccount = getValue(2222L);
		AppOID oidAccount = null; String textAccount;
		if( oAccount instanceof AppEntity)
			oidAccount = ((AppEntity)oAccount).getID();
		else if( oAccount instanceof AppOID)
			oidAccount = (AppOID)oAccount;
		else
			return;
		IAppEntity entAccount = getSession().getEntityHome(201L).open( oidAccount,
			new AppAttributeSelection(2012L));
		textAccount = entAccount.getValueAsString(2012L);

	String textForAudit = "Account: " + textAccount + " is unrelated to Role: " + textRole;
		AppAudit.audit(getSession(), AppOIDPool.getOID(202L), getID(),
		isTransfered() ? AppAudit.CREATED : AppAudit.MODIFIED,
			textForAudit);
    }
  }

 /**
  * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the inline lazy loads
  * need no try block.
  */
 static Class loadClass(String clsName)
    {
	Class cls;

 	try {cls = Class.forName(clsName);} catch (ClassNotFoundException e)
 		{throw new NoClassDefFoundError(e.getMessage());}

	return cls;
    }

}
