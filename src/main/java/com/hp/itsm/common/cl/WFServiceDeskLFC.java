/*
 * Keeps the audit history of a service desk entity and versions the files attached to its history
 * lines. Audit lines queued with addReverseHistoryItem are written as history lines of their
 * target entities after insert, update or delete, and are dropped on cancel. Deleting the entity
 * finds the attached items of its history lines in beforeDelete, marks them deleted, and saves
 * those deletions in afterDelete. getNextVersion and removeOldAttachmentVersion both search
 * attached items through getHistoryLinesWithAttachment and prepareWhereForAttachedItems.
 * removeOldAttachmentVersion then keeps only the highest version of each file name.
 */
package com.hp.itsm.common.cl;

import com.hp.idk.rep.AttachedItem;
import com.hp.idk.rep.AuditPolicies;
import com.hp.idk.rep.WFHistoryLine;
import com.hp.idk.rep.WFHistoryLineSet;
import com.hp.idk.rep.WFLFC;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppVector;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AttachedItemVersionController;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * A subclass of WFLFC for servicedesk.
 */

public class WFServiceDeskLFC extends WFLFC implements AttachedItemVersionController {

  /**
   * Pending reverse history items, written out by addHistoryItems()
   */
  private Vector reverseHistoryLines = new Vector();

  /**
   * Filled by beforeDelete with attached items already marked deleted; afterDelete saves them and
   * always resets this to null, so it holds a value only between those two callbacks.
   */
  private IAppEntitySet attachedItemsToBeDeleted = null;
  
   /**
    * Entity-set listeners are added to the history line set only for a new entity (state 0) whose
    * template is an OID or an entity, and only when audit applies and a set rule is enabled; they
    * are added before super.setTemplate runs.
    */
   protected void setTemplate(Object obj)
   {
      if(needEntitySetAudit() && getEntityState() == 0 && (obj instanceof AppOID || obj instanceof IAppEntity))
      {
         if(AuditPolicies.hasEnabledSetRule(getEntityInfo()))
         {
            WFHistoryLineSet hl = getHistoryLines();
            if(hl != null){
               hl.addEntitySetListeners(this, getEntityInfo().getAttributes());
            }
         }
      }
      super.setTemplate(obj);
   }

   /**
    * True only when the entity has an ID and either has no parent attribute, or its parent is an
    * entity that is detail-only and has no parent attribute itself; any other parent gives false.
    */
   private boolean needEntitySetAudit()
   {
      return getID()!=null &&
             (getParentAttribute() != null ? ((getParent() instanceof IAppEntity)?(( ((IAppEntity)getParent()).getEntityInfo().isOnlyDetail() && ((IAppEntity)getParent()).getParentAttribute() == null )?true:false):false):true);
   }
   
  /**
   * Registers the same entity-set listeners as setTemplate, but for every entity state, after the
   * superclass has initialized.
   */
  public void initialize()
  {
    super.initialize();
    // The attribute that afterCreate fills with the current person, or with a caller entity,
    // cannot be edited by the user.
    setReadOnly(281479024083305L, true);
    if(needEntitySetAudit())
    {
      if(AuditPolicies.hasEnabledSetRule(getEntityInfo()))
      {
        WFHistoryLineSet hl = getHistoryLines();
        if(hl != null)
          hl.addEntitySetListeners(this, getEntityInfo().getAttributes());
        if(getEntityState() != 0)
          reverseHistoryLines.removeAllElements(); //Needed because there might have occured setValue-calls in previous LFC
      }
    }
  }

  /**
   * Returns null when there is no entity info, no history line attribute, or a value that is not a
   * WFHistoryLineSet, so every caller must check for null.
   */
  public WFHistoryLineSet getHistoryLines()
  {
    if(getEntityInfo() != null && getEntityInfo().getHistoryLineAttributeID() != null)
    {
      IAppEntitySet cs = getValueAsSet(getEntityInfo().getHistoryLineAttributeID().longValue(), false);
      if(cs instanceof WFHistoryLineSet)
      {
        return (WFHistoryLineSet) cs;
      }
    }
    return null;
  }

  /**
   * Only queues the line; nothing is written until addHistoryItems runs after an insert, update or
   * delete, and afterCancel discards the queue.
   */
  public void addReverseHistoryItem(String auditline,AppAttributeInfo attr, IAppEntity entity, double time)
  {
    reverseHistoryLines.addElement(new ReverseHistoryItem(auditline, attr, entity, time));
  }

  /**
   * @see com.hp.ifc.wf.AppEntity#beforeUpdate()
   */
  protected void beforeUpdate()
  {
    super.beforeUpdate();
  }

  /**
   * The queued reverse history lines are flushed only after the superclass insert has finished.
   */
  protected void afterInsert()
  {
    super.afterInsert();
    addHistoryItems();
  }

  /**
   * @see com.hp.ifc.wf.AppEntity#afterUpdate()
   */
  protected void afterUpdate()
  {
    super.afterUpdate();
    addHistoryItems();
  }

  /**
   * If the read-only attribute already holds an entity, that entity is put into edit mode and gets
   * the current person and person name; otherwise the attribute itself is set to the current
   * person.
   */
  protected void afterCreate()
  {
    super.afterCreate();
    Object caller = getObject(281479024083305L);
    if(caller instanceof IAppEntity)
    {
        IAppEntity ae = (IAppEntity) caller;
        ae.beginEdit(false);

        ae.setValue(21L, ITSMUtilities.getCurrentPerson(getSession()), false);
        ae.setValue(735969299L, ITSMUtilities.getCurrentPersonName(getSession()), false);
    }
    else
    {
      setValue(281479024083305L, ITSMUtilities.getCurrentPerson(getSession()), false);
    }
  }

  /**
   * Audit is switched for this entity's ID on its own history line set; without a history line set
   * the call does nothing.
   */
  public void setAuditDisabled(boolean auditDisabled)
  {
    WFHistoryLineSet hr = getHistoryLines();
    if(hr!=null)
    {
      hr.setAuditDisabled(auditDisabled,getID());
    }
  }

  public boolean getAuditDisabled()
  {
    return false;
  }

  /**
   * Each queued item becomes a new history line on the history set of the item's entity, not of
   * this one, and the queue is emptied at the end.
   */
  protected void addHistoryItems()
  {
    Enumeration enumEntities = reverseHistoryLines.elements();
    while(enumEntities.hasMoreElements())
    {
	    ReverseHistoryItem item = (ReverseHistoryItem) enumEntities.nextElement();

      // The second argument is a set of delimiter characters, not one string; for example "A&B"
      // splits into "A" and "B" and becomes "A" + description + "B", and only the first two tokens
      // are kept.
      StringTokenizer tokenizer = new StringTokenizer(item.getAuditline(), "&%###@*");

      // An audit line split by the delimiter characters gets this entity's description inserted after its first part
      int tokenCount = tokenizer.countTokens();
      if (tokenCount > 1) {
        if(getHistoryLines()!=null)
          item.setAuditline(tokenizer.nextToken() + getHistoryLines().getEntityDescription(this, null) + tokenizer.nextToken());
        else
          item.setAuditline(tokenizer.nextToken() + this.toString() + tokenizer.nextToken());
      }
	    IAppEntity rentity = item.getEntity();
      // A null set means the history lines were not in the entity's selection, so the entity is
      // opened again with the history attribute added to its selection and the set is read from
      // that copy.
      IAppEntitySet val = rentity.getValueAsSet(rentity.getEntityInfo().getHistoryLineAttributeID().longValue());
      if(val==null)
      {
        AppAttributeSelection as = rentity.getSelection();
        as.putValue(rentity.getEntityInfo().getHistoryLineAttributeID(), new AppAttributeSelection(571146243L));
        rentity = rentity.getHome().open(rentity.getID(), as);
        val = rentity.getValueAsSet(rentity.getEntityInfo().getHistoryLineAttributeID().longValue());
      }
      WFHistoryLineSet hr = getHistoryLines();
      // Audit is off for the target entity while the line is added and saved, and turned on again
      // afterwards.
      if(hr!=null)
        hr.setAuditDisabled(true,rentity.getID());
      WFHistoryLine hl = (WFHistoryLine) val.addNew(null, false);
      hl.setValues(item.getAuditline(), "", item.getAttribute().getID(), null, rentity,item.getAttribute()+"");
      // Both the creation time and the original time of the history line are set to the item's time
      hl.setValue(new AppOID[] {AppOIDPool.getOID(555155514L),AppOIDPool.getOID(555024388L)}, new Double(item.getTime()), false);
      hl.saveEdit();
      if(hr!=null)
        hr.setAuditDisabled(false,rentity.getID());
    }
    // Clearing after the loop means every item is written once, even when this method runs again
    // after a later update.
    reverseHistoryLines.removeAllElements();
  }

  /**
   * @see com.hp.ifc.wf.AppEntity#afterCancel()
   */
  protected void afterCancel()
  {
  	super.afterCancel();
    // The superclass cancel runs first; then lines queued during the cancelled edit are dropped so
    // a later save cannot write them.
    reverseHistoryLines.removeAllElements();
  }

  /**
   * Saves the attached-item deletions that beforeDelete prepared, and then writes the queued
   * history lines.
   */
  protected void afterDelete()
  {
    super.afterDelete();
    try {
      if (null != attachedItemsToBeDeleted && attachedItemsToBeDeleted.isChanged())
        attachedItemsToBeDeleted.saveChanges();
    } finally {
      // Resetting in finally keeps a failed save from leaving a stale set for the next delete.
      attachedItemsToBeDeleted = null;
    }
    addHistoryItems();
  }

  /**
   * @see com.hp.ifc.wf.AppEntity#beforeDelete()
   */
  protected void beforeDelete(){
    super.beforeDelete();
    // Any error while preparing the attachments is printed and swallowed, so the delete still goes
    // ahead; the field may then stay null, which afterDelete checks for.
    try {
      prepareAttachmentsOnHistoryLinesTobeDeleted();
    } catch (Throwable th) {
      AppDebug.printStackTrace(th);
    }
  }

  /**
   * Finds the attached items whose history-line attribute matches one of this entity's history
   * lines with an attachment, and marks each as deleted in the set held in the field; nothing is
   * saved here.
   */
  private void prepareAttachmentsOnHistoryLinesTobeDeleted(){
    if (AppCompilerDirectives.DEBUG) AppDebug.println("[WFServiceDeskLFC] beforeDelete");
    AppOID[] historyLines = getHistoryLinesWithAttachment();
  
    if (AppCompilerDirectives.DEBUG) AppDebug.println("[WFServiceDeskLFC] Get " + historyLines.length + " historylines with attachment");
  
    AppEntityHome attachedItemHome = getSession().getEntityHome(899743750L);
    AppWhere attachedItemWhere = new AppWhere();
    attachedItemWhere.putValue(1, new AppCriterium(906297349L, historyLines));
  
    AppAttributeSelection selection = new AppAttributeSelection();
    selection.putValue(906297349L);
    selection.putValue(281479567769727L);
    selection.putValue(899743755L);
    selection.putValue(281479588020351L);
  
    attachedItemsToBeDeleted = attachedItemHome.find(selection, attachedItemWhere);
    AppOID[] attachedItems = attachedItemsToBeDeleted.getIdList();
    for(int i=0; i<attachedItems.length; i++)
      attachedItemsToBeDeleted.delete(attachedItems[i]);
  }

  /**
   * Uses the object model to find the entity type the history line attribute points to, then asks
   * that home for lines whose parent relation equals this entity's ID and which match a nested
   * criterion that the flag attribute is true; only their IDs are returned.
   */
  private AppOID[] getHistoryLinesWithAttachment(){

    AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(getEntityInfo().getHistoryLineAttributeID());
    AppEntityHome entityHome= getSession().getEntityHome(((AppAbstractInfo)attrInfo.getEntityToInfo()).getID());
  
    if (AppCompilerDirectives.DEBUG)
      AppDebug.println("[WFServiceDeskLFC] Get Entity Home : "
      + entityHome + " for entity " + entityHome.getEntityInfo());
  
    AppWhere where= new AppWhere();
    AppWhere tmpWhere= new AppWhere();
    tmpWhere.putValue(1, new AppCriterium(899743748L, Boolean.TRUE));
    where.putValue(AppOIDPool.getOID(633318815629861L), tmpWhere);
    where.putValue(1, new
    AppCriterium(attrInfo.getRelationToParent().longValue(), getID()));
    if (AppCompilerDirectives.DEBUG) AppDebug.println(
      "[WFServiceDeskLFC] to retrieve history lines : " + where);
  
    AppAttributeSelection selection = new AppAttributeSelection();
    // The selection is empty because only the ID list of the result is used.
    IAppEntitySet entitySet= entityHome.find(selection, where, false);
    return entitySet.getIdList();
  }

  /**
   * @see com.hp.ifc.wf.AttachedItemVersionController#getNextVersion(String)
   */
  public int getNextVersion(String fileName) {
    // The next version is one more than the highest version among attached items with this file
    // name on this entity's history lines.
    if (AppCompilerDirectives.DEBUG) AppDebug.println("[WFServiceDeskLFC] To getAttachedItemVersion for " + fileName);
    AppOID[] historyLines = getHistoryLinesWithAttachment();
    AppWhere where = prepareWhereForAttachedItems(historyLines);
    where.putValue(1, new AppCriterium(281479567769727L, fileName));

    if (AppCompilerDirectives.DEBUG) {
      AppDebug.println("[WFServiceDeskLFC] getAttachedItemVersion - .num HistoryLine with Attachment : "
							+ historyLines.length);
      AppDebug.println("[WFServiceDeskLFC] getAttachedItemVersion - where is " + where);
    }

    AppEntityHome attachedItemHome = getSession().getEntityHome(899743750L);
    AppAttributeSelection attachedItemSelection = new AppAttributeSelection();
    attachedItemSelection.putValue(281485924696141L);
    attachedItemSelection.putValue(906297349L);
    attachedItemSelection.putValue(281479588020351L);
    IAppEntitySet attachedItemSet = attachedItemHome.find(attachedItemSelection, where);
    AppOID[] attachedItems = attachedItemSet.getIdList();

    // Starts at 0 so that with no matching items the result is 1; with versions 1, 3 and 2 the
    // result is 4.
    int biggestVersionNo = 0;

    for(int i=0; i<attachedItems.length; i++){
      IAppEntity item = attachedItemSet.open(attachedItems[i]);
      int versionNo = item.getValueAsInt(281485924696141L);
      if (biggestVersionNo<versionNo) biggestVersionNo = versionNo;
    }

    return biggestVersionNo+1;
  }

  /**
   * Builds the condition that limits attached items to the given history-line IDs, nested in a
   * criterium stored under key 1; callers may add more criteria to the returned where.
   */
  private AppWhere prepareWhereForAttachedItems(AppOID[] historyLines){
    AppWhere where = new AppWhere();

    AppCriterium crit = new AppCriterium();
    AppWhere tmpWhere = new AppWhere();
    tmpWhere.putValue(2, new AppCriterium(906297349L, getID()));
    AppCriterium hisLineId = new AppCriterium(906297349L, historyLines);
    hisLineId.setCriteriumOperator(8);
    tmpWhere.putValue(2, hisLineId);
    crit.putValue(tmpWhere);
    where.putValue(1, crit);
    return where;
  }

  /**
   * Groups the attached items of this entity's history lines by file name and deletes all but the
   * highest version of each group, writing a history line before each delete.
   */
  public void removeOldAttachmentVersion() {
    AppOID[] historyLines = getHistoryLinesWithAttachment();
    AppWhere where = prepareWhereForAttachedItems(historyLines);
    if (AppCompilerDirectives.DEBUG) AppDebug.println("[WFServiceDeskLFC] removeOldAttachmentVersion - where is " + where);

    AppEntityHome attachedItemHome = getSession().getEntityHome(899743750L);
    AppAttributeSelection attachedItemSelection = new AppAttributeSelection();
    attachedItemSelection.putValue(281485924696141L);
    attachedItemSelection.putValue(281479567769727L);
    attachedItemSelection.putValue(906297349L);
    attachedItemSelection.putValue(281479588020351L);

    IAppEntitySet attachedItemSet = attachedItemHome.find(attachedItemSelection, where);

    AppOID[] attachedItems = attachedItemSet.getIdList();
    // group the attached items by file name
    Hashtable table = new Hashtable();
    // Each item is wrapped to read its file name and version; a group is created the first time a
    // file name is seen, so every group holds at least one item.
    for(int i=0; i<attachedItems.length; i++){
      IAppEntity item = attachedItemSet.open(attachedItems[i]);
      VersionedAttachedItem versionedAttachedItem = new VersionedAttachedItem(item);
      VersionedAttachedItems versionedAttachedItems = (VersionedAttachedItems) table.get(versionedAttachedItem.baseName);
      if (null == versionedAttachedItems) {
          versionedAttachedItems = new VersionedAttachedItems(versionedAttachedItem.baseName);
          table.put(versionedAttachedItem.baseName, versionedAttachedItems);
      }
      versionedAttachedItems.versions.putValue(versionedAttachedItem);
    }

    // delete all but the newest version of each file
    Enumeration keySet = table.elements();
    while(keySet.hasMoreElements()){
      VersionedAttachedItems versioningAttachedItems = (VersionedAttachedItems) keySet.nextElement();
      // For example, file "a" with versions 1 and 2 and file "b" with version 1 give version 1 of
      // "a" here and nothing for "b".
      VersionedAttachedItem[] versioningAttachedItem = versioningAttachedItems.getOlderVersions();
      for(int i=0; i<versioningAttachedItem.length; i++){
        AttachedItem ai = (AttachedItem) attachedItemSet.open(versioningAttachedItem[i].inner.getID());
        AttachedItem.HistoryLineByRemoveOldVersions hl = new AttachedItem.HistoryLineByRemoveOldVersions(ai);
        // The history line for the removal is run while the item still exists, before it is marked
        // deleted.
        hl.run();
        attachedItemSet.delete(versioningAttachedItem[i].inner.getID());
      }
    }

    // Deletions are saved in one call, and only when something was deleted.
    if (attachedItemSet.isChanged())
      attachedItemSet.saveChanges();
  }

  /* -------------------------------------------------
   * Versioning attached items
   * ---------------------------------------------- */

  private static class VersionedAttachedItems {
    /**
     * The file name shared by every version in this group, used as its key in the table.
     */
    private String baseName;
    private AppVector versions;

    public VersionedAttachedItems(String baseName) {
      this.baseName = baseName;
      versions = new AppVector();
    }

    /**
     * Sorts the versions in ascending order and returns all but the last, so the highest version
     * is always left out.
     */
    public VersionedAttachedItem[] getOlderVersions(){
      VersionedAttachedItem[] items = (VersionedAttachedItem[])
        versions.getAllItems(VersionedAttachedItem.class);
      int newIndex = items.length;
		  // A group with one version has nothing older.
		  if (newIndex==1) return new VersionedAttachedItem[0];
      VersionedAttachedItem[] oldItems = new VersionedAttachedItem[newIndex-1];
      AppArrays.sort(items);
      if (AppCompilerDirectives.DEBUG) {
			  AppDebug.println("[VersioningAttachedItem] getOldVersions - " + AppUtilities.toString(items));
      }
	    System.arraycopy(items, 0, oldItems, 0, newIndex-1);
      return oldItems;
    }
  }

  /**
   * Wraps an attached item with its file name and version, read once at construction, so versions
   * can be sorted with AppArrays.
   */
  private static class VersionedAttachedItem implements IAppComparable{

    private IAppEntity inner;
    private String baseName;
    private int version;
	
    public VersionedAttachedItem(IAppEntity t){
      inner = t;

      baseName = inner.getValueAsString(281479567769727L);
      version = inner.getValueAsInt(281485924696141L);
    }

    public String toString(){
      return "[" + baseName + ":" + version + "]";
    }

    /**
     * Orders by version number only; equal versions compare as 0, and null or a different type
     * throws IllegalArgumentException.
     */
    public int compareTo(Object obj){
      if (obj==null) {
			  throw new IllegalArgumentException("Comparing target is null");
      }
      if (!(obj instanceof VersionedAttachedItem)) {
			  throw new IllegalArgumentException("Comparing target is not VersionedAttachedItem");
      }
      VersionedAttachedItem item = (VersionedAttachedItem) obj;
      if (this.version>item.version) {
			  return 1;
      }
      if (this.version<item.version) {
			  return -1;
      }
      return 0;
    }
  }

  /* -------------------------------------------------
   * Inner class representing a (reverse) history item,
   * including the audit line, attribute, entity and time stamp.
   * ---------------------------------------------- */
  private class ReverseHistoryItem
  {
    /**
     * Holds one queued audit line with its attribute, target entity and time, as stored by
     * addReverseHistoryItem until addHistoryItems writes it.
     */
    private String auditline;
    private AppAttributeInfo attribute;
    private IAppEntity entity;
    private double time;

    public ReverseHistoryItem(String auditline,AppAttributeInfo attr, IAppEntity entity, double time)
    {
      this.auditline = auditline;
      this.attribute = attr;
      this.entity = entity;
      this.time = time;
    }

    public AppAttributeInfo getAttribute() {
      return attribute;
    }
    public String getAuditline() {
      return auditline;
    }
    public IAppEntity getEntity() {
      return entity;
    }
    public double getTime() {
      return time;
    }
    public void setAttribute(AppAttributeInfo newValue) {
      attribute = newValue;
    }
    /**
     * addHistoryItems uses this to replace the line with the version that carries the entity
     * description.
     */
    public void setAuditline(String newValue) {
      auditline = newValue;
    }
    public void setEntity(IAppEntity newValue) {
      entity = newValue;
    }
    public void setTime(double newValue) {
      time = newValue;
    }
    public String toString()
    {
      return getEntity()+" - "+getAttribute()+" - "+getAuditline();
    }
  }
}
