/*
 * Templates are entities that hold preset values for the attributes of another entity type. This
 * class registers a setter that rejects a non-unique name and a folder filter, and fills in one
 * placeholder value row for each attribute the current role may template. Before a save it deletes
 * empty value rows and checks folder permissions. After an insert, update or delete it keeps the
 * AppTemplates registry in step. On insert it also links the template to the account's roles, and
 * on insert or update it clears the default flag on every other template of the same entity.
 */
package com.hp.idk.rep;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.templates.AppTemplateEntitySetValueInfo;
import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.templates.AppTemplateValueInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.SpecificGetWhere;
import com.hp.ifc.wf.SpecificSet;

import java.util.Vector;

public class Template extends Entity
{
	// version tag
	public static final String REVISION = "$Revision: 63 $";

	/**
	 * Becomes true once placeholder rows are filled, so fillDummyAttributes does the work at most
	 * once per instance; it is reset to false when the value recordset does not yet have its 10
	 * columns, so a later call can try again.
	 */
	private boolean bDummyAttributesLoaded = false;

	/**
	 * Calls super first, then binds handlers by attribute ID: the uniqueness-checked setter for
	 * 81694L, which getName reads, and the folder filter for 633318810911259L, which getFolderID
	 * reads.
	 */
	public void register()
	{
		super.register();

		registerSpecificSet(81694L, new SpecificSet() {
			public void set(Object pV) { setName(pV); }});

		registerSpecificGetWhere(633318810911259L, new SpecificGetWhere() {
			public void get(AppWhere pWhere) { getWhereFolder(pWhere); }});
	}

	// ================================= SPECIFIC SET/GET =======================================

	final void getWhereFolder(AppWhere pWhere)
	{
		// Role info adds the folder criteria to pWhere, based on this template.
		getSession().getRoleInfo().getWhereFolder(this, pWhere);
	}

	final void setName(Object pV)
	{
		// When checkUniqueValue returns false, this method stores nothing and the old value stays.
		if (checkUniqueValue(81694L, pV)) {
			standardSetValue(81694L, pV);
		}
	}

	public void initialize()
	{
		super.initialize();
		// Attribute 81692L, which getEntityID reads as the target entity, is read-only; the
		// default flag can be edited only if the role may modify root-level entries.
		setEnabled(81692L, false);
		setEnabled(281484479693080L, getSession().getRoleInfo().modifyRootAllowed(getEntityInfo()));
		// The template listens to its own events, which is how entityEvent below gets called.
		addEntityListener(this);
	}

	public void entityEvent(IAppEntity pEntity, AppEntityEvent pEvent)
	{
		// Reason 1 triggers placeholder filling before super handles the event;
		// bDummyAttributesLoaded makes repeated events do nothing.
		if (pEvent.reason == 1) {
			fillDummyAttributes();
		}
		super.entityEvent(pEntity, pEvent);
	}

	public void afterQuery()
	{
		super.afterQuery();
		fillDummyAttributes();
	}

	public IAppEntity copy()
	{
		IAppEntity lCopy = super.copy();

		// clear the copied Values; they are copied separately below
		lCopy.clearEntitySet(81795L);

		// copy Values to be copied separately, instead of as entity set
		AppAttributeSelection lSel = TemplateValues.getAttributeSelection();
		// The value selection is extended with nested selections, 152793L then 152674L then
		// 81694L, so each copied link carries the linked template's name, which is the attribute
		// getName reads.
		lSel.putValue(
			152793L,
			new AppAttributeSelection(
				152674L, new AppAttributeSelection(81694L)));

		copyEntitySetAttribute(lCopy, 81795L, 152793L, lSel);
		return lCopy;
	}

	protected void afterInsert()
	{
		super.afterInsert();
		// Adds a snapshot to the shared AppTemplates registry; afterUpdate edits this entry in
		// place and afterDelete removes it.
		AppTemplateInfo lInfo = new AppTemplateInfo(
			getEntityID(), getID(), getName(), getCategoryID(), getDefault(), getTemplateValues(), getFolderID());

		AppTemplates.addTemplate(lInfo);

		// create template links for the roles of the current account
		AppOID lAccount = getSession().getAccountID();
		AppEntityHome lHome = getSession().getEntityHome(222L);
		AppAttributeSelection lSelection = new AppAttributeSelection(2223L);
		AppWhere lWhere = new AppWhere(2222L, lAccount);
		// Only column 2223L is selected, so the role ID is always read from field 0 of each row.
		AppRecordset lRS = lHome.load(lSelection, lWhere);
		if (lRS != null && lRS.getRecordCount()>0) {
			lRS.moveFirst();
			AppField lRoleField = lRS.getField(0);
			while (!lRS.getEOF()) {
				AppOID lRole = new AppOID(lRoleField.getLong());
				// Example: roles 1 and 2 fail the > 2 test and get no link, while role 5 gets one
				// unless it is the excluded ID.
				if (lRole.longValue() > 2 &&	// omit roles 1 and 2
						lRole.longValue() != 633318770737253L) {	// and this excluded role
					IAppEntity lTemplateRole =
						getSession().getEntityHome(2858156056L)
													.openNew(new AppAttributeSelection(2858156059L), false);

					// Each link row stores the role and this template's ID and is saved straight
					// away, one row per role.
					lTemplateRole.setValue(2858156059L, lRole);
					lTemplateRole.setValue(2858156061L, getID());

					lTemplateRole.saveEdit();
				}
				lRS.moveNext();
			}
		}
		// Runs last, so other templates lose their default flag only after this template is
		// registered and linked.
		checkDefault();
	}

	protected void afterUpdate()
	{
		super.afterUpdate();
		// An update refreshes only templates already in the registry; if getTemplate returns null,
		// nothing is added here.
		AppTemplateInfo lTemplate = AppTemplates.getTemplate(getID());
		if (lTemplate != null) {
			lTemplate.setEntityID(getEntityID());
			lTemplate.setValues(getTemplateValues());
			lTemplate.setName(getName());
			lTemplate.setCategoryID(getCategoryID());

			lTemplate.setFolderID(getFolderID());
		}
		checkDefault();
	}

	public boolean isInserted()
	{
		// Exposes the inherited inserted flag to other code.
		return inserted;
	}

	protected void afterDelete()
	{
		AppTemplates.removeTemplate(getID());
	}

	/**
	 * Does nothing unless this template is the default. It clears the flag on other templates in
	 * two passes: first the siblings in the parent set, opened with only the flag selected, then
	 * stored templates of the same entity found by query. Each one is saved only if its value
	 * actually changed.
	 */
	private void checkDefault()
	{
		if (getDefault()) {
			AppAttributeSelection lSel = new AppAttributeSelection(281484479693080L);
			// reset all other Templates for this Entity, if we had a parent
			if (getParent() instanceof IAppEntitySet) {

				IAppEntitySet lSet = (IAppEntitySet)getParent();
				AppOID[] lIDList = lSet.getIdList();
				if (lIDList != null && lIDList.length > 0) {
					for (int i=0; i < lIDList.length; i++) {
						if (!lIDList[i].equals(getID())) {
							IAppEntity lEntity = lSet.open(lIDList[i], lSel);
							// Only siblings whose flag is currently true are opened for editing.
							if (lEntity.getValueAsBoolean(281484479693080L)) {
								lEntity.beginEdit();
								lEntity.setValue(281484479693080L, Boolean.FALSE);
								if (lEntity.isChanged())
									lEntity.saveEdit();
							}
						}
					}
				}
			}

			// reset all other Templates with the same Entity
			AppWhere lWhere = new AppWhere(); // find other Templates with same Entity
			lWhere.putValue(1,new AppCriterium(81692L, getEntityID()));
			lWhere.putValue(1,new AppCriterium(281484479693080L, Boolean.TRUE));

			// only set default false for different templates
			AppCriterium lExclCrit = new AppCriterium(21L, getID());
			// Negating the criterion on 21L turns it into "ID differs from this template", so the
			// template just saved keeps its own flag.
			lExclCrit.setNegator(true);
			lWhere.putValue(1,lExclCrit);

			IAppEntitySet lSet = getHome().find(lSel, lWhere);
			AppOID[] lIDList = lSet.getIdList();
			if (lIDList != null && lIDList.length > 0) {
				for (int i=0; i < lIDList.length; i++) {
					IAppEntity lEntity = lSet.open(lIDList[i]);
					lEntity.beginEdit();
					lEntity.setValue(281484479693080L, Boolean.FALSE);
					if (lEntity.isChanged())
						lEntity.saveEdit();
				}
			}
		}
	}

	// ================================= GLOBAL VALUE ACCESS =======================================

	protected AppOID getEntityID()
	{
		return getSubOID(81692L);
	}

	/**
	 * Builds one AppTemplateValueInfo per value row, each holding an array of its template links.
	 * Example: three rows, where only the second has two links, give an array of three; the second
	 * entry has two link infos and the others have zero-length arrays. A missing or empty value
	 * set returns null, not an empty array.
	 */
	protected AppTemplateValueInfo[] getTemplateValues()
	{
		IAppEntitySet lValues = getValueAsSet(81795L);
		if (lValues != null) {
			AppOID[] lIDList = lValues.getIdList();
			if (lIDList != null && lIDList.length > 0) {
				Vector lVector = new Vector();
				for (int i=0; i < lIDList.length; i++) {
					IAppEntity lValue = lValues.open(lIDList[i], TemplateValues.getAttributeSelection());
					AppOID lValueID = lValue.getID();
					AppOID lAttribute = lValue.getSubOID(81771L);
					AppOID lDepAttribute = lValue.getSubOID(151676L);

					String lCaption = (String)lValue.getValue(81776L);
					String lDescription = (String)lValue.getValue(281478300958846L);
					AppOID lFieldFillSource = lValue.getSubOID(281478711672833L);
					// now add up the Values-Values links for this TemplateValue
					IAppEntitySet lVVSet = lValue.getValueAsSet(152793L);
					Vector lVVVector = new Vector();
					if (lVVSet != null) {
						AppOID[] lVVIDList = lVVSet.getIdList();
						if (lVVIDList != null) {
							for (int j=0; j < lVVIDList.length; j++) {
								IAppEntity lVV = lVVSet.open(lVVIDList[j]);
								AppOID lTemplateEntity = lVV.getSubOID(152674L);
								lVVVector.addElement(new AppTemplateEntitySetValueInfo(lVV.getID(), lTemplateEntity));
							}
						}
					}
					// lVVVector may be empty, which gives a zero-length array rather than null.
					AppTemplateEntitySetValueInfo[] lVVValues = new AppTemplateEntitySetValueInfo[lVVVector.size()];
					lVVVector.copyInto(lVVValues);
					lVector.addElement(
						new AppTemplateValueInfo(lValueID, lAttribute, lDepAttribute, lCaption, lDescription, lFieldFillSource, lVVValues));
				}
				AppTemplateValueInfo[] lRC = new AppTemplateValueInfo[lVector.size()];
				lVector.copyInto(lRC);
				return lRC;
			}
		}
		return null;
	}

	protected String getName()
	{
		return (String)getValue(81694L);
	}

	private AppOID getCategoryID()
	{
		return getSubOID(281480851816637L);
	}

	private boolean getDefault()
	{
		return getValueAsBoolean(281484479693080L);
	}

	private AppOID getFolderID()
	{
		// The folder value may be loaded as a WFFolder object or as a bare AppOID; any other
		// value, including null, gives null, which beforeSave treats as the root.
		Object lFolder = getValue(633318810911259L);
		if (lFolder instanceof WFFolder)
			return ((WFFolder)lFolder).getID();
		else if (lFolder instanceof AppOID)
			return (AppOID)lFolder;
		else
			return null;
	}

	private AppOID getOriginalFolderID()
	{
		// Same conversion as getFolderID, applied to the value from before the current edit.
		Object lFolder = getOriginalValue(633318810911259L);
		if (lFolder instanceof WFFolder)
			return ((WFFolder)lFolder).getID();
		else if (lFolder instanceof AppOID)
			return (AppOID)lFolder;
		else
			return null;
	}

	// =======================================================================

	protected void beforeDelete()
	{
		// Deletion stops with an error when the role does not allow it.
		if (!(getSession().getRoleInfo().deleteAllowed(getEntityInfo(), this)))
			throw (AppMsg.create(1011417089L, getEntity()));
	}

	protected void beforeUpdate()
	{
		beforeSave();
	}

	 protected void beforeInsert()
	 {
		beforeSave();
	}

	/* Checks mandatory fields, removes empty Values and checks whether the Template
	 * may be saved without a folder. */

	private void beforeSave()
	{
		// Mandatory fields are checked first; if this throws, no value rows are deleted.
		super.checkMandatoryFields();

		IAppEntitySet lValues = getValueAsSet(81795L);
		AppRecordset lRS = lValues.getRecordset();
		// Cleanup runs only when the recordset has exactly 10 columns, the layout read here by
		// fixed position: 2 is the row ID, 5 the fill source, 6 the caption and 7 the description.
		if (lRS != null && lRS.getRecordCount() > 0 && lRS.getFields().length == 10) {
			// check all Values for empty lines; delete any that are empty
			lRS.moveFirst();
			Vector lVector = new Vector();
			AppField lIDField = lRS.getField(2);
			AppField lCaptionField = lRS.getField(6);
			AppField lDescriptionField = lRS.getField(7);
			AppField lFieldFillSourceField = lRS.getField(5);
			while (!lRS.getEOF()) {
				String lCaption = lCaptionField.getString();
				String lDescription = lDescriptionField.getString();
				long lFieldFillSource = lFieldFillSourceField.getLong();
				// Example: a caption of "", a null description and a fill source of 0 mark the row
				// for deletion; a fill source of 4 or any text keeps it.
				if ((lCaption == null || lCaption.length() == 0) &&
						lFieldFillSource < 1 &&
						(lDescription == null || lDescription.length() == 0)) {
					lVector.addElement(new AppOID(lIDField.getLong()));
				}
				lRS.moveNext();
			}
			// now delete those empty TemplateValues
			for (int i =  0; i < lVector.size(); i++) {
				lValues.delete((AppOID)lVector.elementAt(i));
			}
		}

		if (getFolderID() == null) {
			// An existing template that was already at the root may stay there if the role may
			// modify root entries. A new template always falls through to the root-insert check,
			// which throws an error when that is not allowed.
			if (!(isNew()) && getOriginalFolderID() == null &&
					getSession().getRoleInfo().modifyRootAllowed(getEntityInfo())) {
				return;
			}
			if (!(getSession().getRoleInfo().insertRootAllowed(getEntityInfo())))
				throw (AppMsg.create(633318815563857L));
		}
	}

	/**
	 * Adds a value row for each attribute of the target entity that is licensed, templatable,
	 * visible to the role and not yet present. A dependent attribute of type 372965377L is
	 * expanded into rows for its own templatable attributes, and each such row records the parent
	 * attribute in 151676L. Nothing happens without a target entity or a value set.
	 */
	protected void fillDummyAttributes()
	{
	 	if (!bDummyAttributesLoaded) {
			AppOID lEntityID = getSubOID(81692L);
			IAppEntitySet lValues = getValueAsSet(81795L);
			if (lValues != null && lEntityID != null) {
				bDummyAttributesLoaded = true; // prevent recursion from happening
				/*
				 * Fill only those Attributes that are licensed, templatable and
				 * visible for the current role.
				 */
				// find all attributes to be used from above
				Vector lTemplateAttributes = new Vector();
				AppRecordset lRS = lValues.getRecordset();
				if (lRS.getFields().length == 10) {
					bDummyAttributesLoaded = true; // prevent recursion from happening
					if (lRS.getRecordCount() > 0) {
						lRS.moveFirst();
						while (!lRS.getEOF()) {
							// Column 3 holds the attribute ID of each existing row; the contains
							// checks below compare against these IDs.
							lTemplateAttributes.addElement(new AppOID(lRS.getField(3).getLong()));
							lRS.moveNext();
						}
					}
				} else {
					bDummyAttributesLoaded = false; // allow filling once the value set is complete
					return; // value set is incomplete, don't fill it
				}

				AppAttributeInfo[] lAttributes = AppObjectModel.getEntityInfo(lEntityID).getAttributes();
				AppEntityHome lHome = getSession().getEntityHome(lEntityID);
				AppEntityInfo lEntityInfo = lHome.getEntityInfo();
				for (int i=0; i < lAttributes.length; i++) {
					AppAttributeInfo lAttribute = lAttributes[i];

					if (!getSession().getRoleInfo().isLicensedForThisAttribute(lAttribute)) {
						continue; // don't deal with unlicensed attributes
					}

					if (!AppTemplates.isTemplatable(lAttribute, lHome)) {
						continue; // skip attributes that can't be templated
					}
					if (!getSession().getRoleInfo().viewAllowed(lEntityInfo, lAttribute))
						continue; // skip attributes I must not see
					long lType = lAttribute.getSystemType();
					if ((lType == 372965377L && lAttribute.isDependent())) {
						if (lType == 372965377L && lAttribute.isDependent()) {
							// make individual attributes of dependent Entities templatable
							AppAttributeInfo[] lDepAttr = lAttribute.getEntityToInfo().getAttributes();
							for (int j=0; j < lDepAttr.length; j++) {
								AppAttributeInfo lDA = lDepAttr[j];
								long lDepType = lDA.getSystemType();
								if (AppTemplates.isTemplatable(lDA, lHome) &&
										(lDepType != 372965377L || !lDA.isDependent())) {
									if (!lTemplateAttributes.contains(lDA.getID())) { // not found
										IAppEntity lValue = lValues.addNew(TemplateValues.getAttributeSelection());
										// The new row gets defaults, not edits, for the attribute
										// and its parent; its computed fields are derived from
										// these before transferChanges is called.
										lValue.setDefault(AppOIDPool.getOID(81771L), lDA.getID());
										lValue.setDefault(AppOIDPool.getOID(151676L), lAttribute.getID());
										TemplateValues.calculateComputedFields(lValue);
										lValue.transferChanges();
									}
								}
							}
						}
					} else {
						if (!lTemplateAttributes.contains(lAttribute.getID())) { // not found
							IAppEntity lValue = lValues.addNew(TemplateValues.getAttributeSelection());
							lValue.setDefault(AppOIDPool.getOID(81771L), lAttribute.getID());
							TemplateValues.calculateComputedFields(lValue);
							lValue.transferChanges();
						}
					}
				}
			}
		}
	}
}
