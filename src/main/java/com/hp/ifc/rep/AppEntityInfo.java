/*
 * Holds the repository definition of one entity type: its serialized settings, its own attribute
 * definitions, and a link to a parent entity whose settings fill in whatever this one leaves
 * unset. Instances come from load or a constructor; setRedundantInfo must then run over the whole
 * set to resolve parent links, fill child and referenced-by arrays, mark special attributes and
 * compute the only-detail flag, since many getters depend on that pass. Most getters fall back
 * along the eInheritedFrom chain, and several cache results in transient fields that
 * addToAttributes partly resets. A static initializer registers a listener instance with
 * AppCacheManager, and cacheUpdate reacts to changes under OID 102.
 */
package com.hp.ifc.rep;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.ext.extr.AppSortOrderEnum;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.AppList;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.IAppIterator;
import com.hp.ifc.wf.AppWorkflowManager;

import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

public final class AppEntityInfo extends AppAbstractInfo implements IAppCacheUpdateListener {
   /**
    * Module OID that isUsedInDesigner compares against; entities in this module are excluded from
    * isMaster.
    */
   public static final long KERNEL_MODULE = 281478385500256L;
   public static final long APPLICATION_MODULE = 281478385500257L;
   /**
    * Entity IDs that isOnlyOneRefEntity tests by a linear scan.
    */
   private static final long[] onlyOneReferencablEntities = new long[]{899743745L, 555024385L, 555155499L, 396748L, 81687L};
   private String sName;
   private AppOID iLabel;
   private AppOID iCartridge;
   private AppOID iInheritedFrom;
   /**
    * Own ordering attribute; null means getOrderingAttributeID asks the parent instead.
    */
   private AppOID iOrderingAttributeId;
   private AppOID iDefaultShowAttributeId;
   private AppOID iSearchAttributeId;
   private AppOID iParentAttributeId;
   private AppOID iChildAttributeId;
   private AppOID iFindResultTableViewID;
   private AppOID iModule;
   private boolean bCached;
   private boolean bCustomEntity;
   private boolean bCustomEntityActivate;
   private boolean bCode;
   private boolean bAbstract;
   private boolean bOnlyDetail;
   private boolean bTrackVersion;
   private boolean bShowInCodeScreen;
   private boolean bAuthorizable;
   private boolean bUsedByApi;
   /**
    * Stored and streamed as a plain int; this class attaches no range check to it.
    */
   private int iQueryRestriction;
   /**
    * Only written in stream version 7 and later; older streams and the no-arg constructor leave it
    * 0, the short constructor passes -1, and the setter accepts only values that
    * AppSortOrderEnum.valid approves.
    */
   private long lQueryRestrictionDirection;
   private String sHomeClass;
   private String sEntityClass;
   private String sEntitySetClass;
   private String sServerEntityClass;
   private String sIconName;
   /**
    * Attribute OIDs marked required for this entity beyond those always required; may be null
    * until setRequired creates it.
    */
   private Vector vRequiredFields;
   private Vector vShowRelatedDataInLookup;
   /**
    * Filled by setRedundantInfo with entities whose parent is this one, then copied into sChilds;
    * transient, so it is rebuilt after loading rather than streamed.
    */
   private transient Vector vChilds;
   private transient Vector vReferencedBy;
   private transient Vector vReferencedAttributeBy;
   /**
    * Only the attributes declared on this entity; streamed with a count prefix, and null when the
    * stream count was negative.
    */
   private AppAttributeInfo[] sAttributes;
   /**
    * Cache of inherited plus own active attributes built by getAttributes; cleared by
    * addToAttributes.
    */
   private transient AppAttributeInfo[] sAttributesWithParentAttributes;
   /**
    * Cache of inherited then own attribute IDs built by getAttributeIds; unlike the attribute
    * cache it is neither filtered nor sorted, so order and contents can differ.
    */
   private transient AppOID[] aIdsWithParentAttributes;
   /**
    * Package-visible and transient, so other classes in this package set it after loading;
    * getFunctionalIDAttributeID falls back to the parent while it is null.
    */
   transient AppOID iFunctionalId;
   private transient AppEntityInfo eInheritedFrom;
   /**
    * Package-visible like iPrimaryKey and iItemTypeAttributeID; when null, the getter copies the
    * parent's value in here on first use.
    */
   transient AppOID iLockseq;
   transient AppOID iPrimaryKey;
   transient AppOID iItemTypeAttributeID;
   transient AppOID iIconAttributeId;
   /**
    * Set by setRedundantInfo to the attribute pointing at entity 899743745; the same pass fills
    * the registration, folder and history-line fields from other target entities.
    */
   private transient AppOID iAttachmentAttribute;
   private transient AppOID iRegistrationAttribute;
   private transient AppOID iFolderAttribute;
   private transient AppOID iHistoryLineAttribute;
   private transient AppEntityInfo[] sChilds;
   private transient AppEntityInfo[] sReferencedBy;
   private transient AppAttributeInfo[] sReferencedAttributeBy;
   private AppFieldInfo[] sStandardSearch;
   private AppFieldInfo[] sQuickView;
   /**
    * Lazily resolved from sHomeClass or the parent; the other three Class fields follow the same
    * pattern.
    */
   private transient Class cHomeClass;
   private transient Class cEntityClass;
   private transient Class cEntitySetClass;
   private transient Class cServerEntityClass;
   /**
    * load rejects stream versions above this; save writes the literal 7, so both must change
    * together.
    */
   private static final int CLASSVERSION = 7;
   public static final String REVISION = "$Revision: 107 $";
   // Class references resolved on first use
   static Class attributeInfoClass;
   static Class entityHomeClass;
   static Class appEntityClass;
   static Class appEntitySetClass;
   static Class appMemoTextClass;

   /**
    * Leaves the entity without ID or attributes; load is expected to fill it, and the static
    * initializer uses such an instance only as a cache listener.
    */
   public AppEntityInfo() {
      this.vChilds = new Vector();
      this.vReferencedBy = new Vector();
      this.vReferencedAttributeBy = new Vector();
   }

   /**
    * Reads fields in exactly the order save writes them, so any change to one must be mirrored in
    * the other. Each attribute is built with this entity as its owner while the stream is
    * positioned at it, so the count and attribute records must precede the later fields.
    */
   public void load(IAppDataStream stream) {
      int version = stream.readInt();
      // Newer stream versions are refused with AppClassVersionException rather than read
      // partially.
      if(version > 7) {
         throw new AppClassVersionException();
      } else {
         super.setID(AppStreamer.readOID(stream));
         this.sName = stream.readString();
         this.sIconName = AppStreamer.readString(stream);
         this.iLabel = AppStreamer.readOID(stream);
         this.iCartridge = AppStreamer.readOID(stream);
         this.iInheritedFrom = AppStreamer.readOID(stream);
         this.iOrderingAttributeId = AppStreamer.readOID(stream);
         this.iDefaultShowAttributeId = AppStreamer.readOID(stream);
         this.iSearchAttributeId = AppStreamer.readOID(stream);
         this.iParentAttributeId = AppStreamer.readOID(stream);
         this.iChildAttributeId = AppStreamer.readOID(stream);
         this.bCached = stream.readBoolean();
         this.bCustomEntity = stream.readBoolean();
         this.bCustomEntityActivate = stream.readBoolean();
         this.bCode = stream.readBoolean();
         this.bShowInCodeScreen = stream.readBoolean();
         this.bAbstract = stream.readBoolean();
         this.iModule = AppStreamer.readOID(stream);
         this.bOnlyDetail = stream.readBoolean();
         this.bTrackVersion = stream.readBoolean();
         this.bAuthorizable = stream.readBoolean();
         this.bUsedByApi = stream.readBoolean();
         this.iQueryRestriction = stream.readInt();
         this.sHomeClass = AppStreamer.readString(stream);
         this.sEntityClass = AppStreamer.readString(stream);
         this.sEntitySetClass = AppStreamer.readString(stream);
         this.sServerEntityClass = AppStreamer.readString(stream);
         this.sStandardSearch = (AppFieldInfo[])AppStreamer.readValue(stream);
         this.sQuickView = (AppFieldInfo[])AppStreamer.readValue(stream);
         int attributeCount = stream.readInt();
         // A negative count is the marker save writes for a null attribute array; sAttributes then
         // stays null, and later calls such as getAttributeIds and addToAttributes dereference it.
         if(attributeCount >= 0) {
            this.sAttributes = new AppAttributeInfo[attributeCount];

            for(int i = 0; i < attributeCount; ++i) {
               this.sAttributes[i] = new AppAttributeInfo(this, stream);
            }
         }

         this.iFindResultTableViewID = AppStreamer.readOID(stream);
         this.vRequiredFields = (Vector)AppStreamer.readValue(stream);
         this.vShowRelatedDataInLookup = (Vector)AppStreamer.readValue(stream);
         // Version 6 and earlier streams end before the direction, which then keeps its default of
         // 0.
         if(version >= 7) {
            this.lQueryRestrictionDirection = stream.readLong();
         }

      }
   }

   /**
    * Always writes the current format, version 7, including the query direction, so re-saving an
    * old stream upgrades it.
    */
   public void save(IAppDataStream stream) {
      stream.writeInt(7);
      AppStreamer.writeOID(stream, super.getID());
      stream.writeString(this.sName);
      AppStreamer.writeString(stream, this.sIconName);
      AppStreamer.writeOID(stream, this.iLabel);
      AppStreamer.writeOID(stream, this.iCartridge);
      AppStreamer.writeOID(stream, this.iInheritedFrom);
      AppStreamer.writeOID(stream, this.iOrderingAttributeId);
      AppStreamer.writeOID(stream, this.iDefaultShowAttributeId);
      AppStreamer.writeOID(stream, this.iSearchAttributeId);
      AppStreamer.writeOID(stream, this.iParentAttributeId);
      AppStreamer.writeOID(stream, this.iChildAttributeId);
      stream.writeBoolean(this.bCached);
      stream.writeBoolean(this.bCustomEntity);
      stream.writeBoolean(this.bCustomEntityActivate);
      stream.writeBoolean(this.bCode);
      stream.writeBoolean(this.bShowInCodeScreen);
      stream.writeBoolean(this.bAbstract);
      AppStreamer.writeOID(stream, this.iModule);
      stream.writeBoolean(this.bOnlyDetail);
      stream.writeBoolean(this.bTrackVersion);
      stream.writeBoolean(this.bAuthorizable);
      stream.writeBoolean(this.bUsedByApi);
      stream.writeInt(this.iQueryRestriction);
      AppStreamer.writeString(stream, this.sHomeClass);
      AppStreamer.writeString(stream, this.sEntityClass);
      AppStreamer.writeString(stream, this.sEntitySetClass);
      AppStreamer.writeString(stream, this.sServerEntityClass);
      AppStreamer.writeValue(stream, this.sStandardSearch);
      AppStreamer.writeValue(stream, this.sQuickView);
      // Writes -1 for a null attribute array so load can restore null instead of an empty array.
      if(this.sAttributes != null) {
         stream.writeInt(this.sAttributes.length);

         for(int i = 0; i < this.sAttributes.length; ++i) {
            this.sAttributes[i].save(stream);
         }
      } else {
         stream.writeInt(-1);
      }

      AppStreamer.writeOID(stream, this.iFindResultTableViewID);
      AppStreamer.writeValue(stream, this.vRequiredFields);
      AppStreamer.writeValue(stream, this.vShowRelatedDataInLookup);
      stream.writeLong(this.lQueryRestrictionDirection);
   }

   public AppEntityInfo(AppOID oid, String sName, AppOID inheritedFrom, boolean bCached, int iQueryRestriction, AppOID iModule, String sHomeClass, String sEntityClass, String sServerEntityClass, AppOID iLabel, AppOID cartridge, String sEntitySetClass, boolean bAbstract, AppOID parentAttribute, AppOID searchAttribute, boolean bCode, boolean bTrackVersion, boolean bShowInCodeScreen, AppOID findResultTableView, boolean bAuthorizable, String sIconName, Vector vRequiredFields, Vector vShowRelatedDataInLookup, boolean bUsedByApi) {
      // Delegates with a query restriction direction of -1.
      this(oid, sName, inheritedFrom, bCached, iQueryRestriction, -1L, iModule, sHomeClass, sEntityClass, sServerEntityClass, iLabel, cartridge, sEntitySetClass, bAbstract, parentAttribute, searchAttribute, bCode, bTrackVersion, bShowInCodeScreen, findResultTableView, bAuthorizable, sIconName, vRequiredFields, vShowRelatedDataInLookup, bUsedByApi);
   }

   /**
    * Zero-valued OIDs for parent, cartridge, parent attribute, search attribute and find view are
    * stored as null, so the getters fall back to the parent; these arguments must therefore be
    * non-null. Label and module are stored as given, and isUsedInDesigner later dereferences the
    * module.
    */
   public AppEntityInfo(AppOID oid, String sName, AppOID inheritedFrom, boolean bCached, int iQueryRestriction, long lQueryRestrictionDirection, AppOID iModule, String sHomeClass, String sEntityClass, String sServerEntityClass, AppOID iLabel, AppOID cartridge, String sEntitySetClass, boolean bAbstract, AppOID parentAttribute, AppOID searchAttribute, boolean bCode, boolean bTrackVersion, boolean bShowInCodeScreen, AppOID findResultTableView, boolean bAuthorizable, String sIconName, Vector vRequiredFields, Vector vShowRelatedDataInLookup, boolean bUsedByApi) {
      this.vChilds = new Vector();
      this.vReferencedBy = new Vector();
      this.vReferencedAttributeBy = new Vector();
      super.setID(oid);
      this.sName = sName;
      this.iInheritedFrom = inheritedFrom.longValue() == 0L?null:inheritedFrom;
      this.bAbstract = bAbstract;
      this.bCached = bCached;
      this.bCode = bCode;
      this.iQueryRestriction = iQueryRestriction;
      this.lQueryRestrictionDirection = lQueryRestrictionDirection;
      this.sHomeClass = sHomeClass;
      this.sEntityClass = sEntityClass;
      this.sServerEntityClass = sServerEntityClass;
      this.sEntitySetClass = sEntitySetClass;
      this.iLabel = iLabel;
      this.iCartridge = cartridge.longValue() == 0L?null:cartridge;
      this.iParentAttributeId = parentAttribute.longValue() == 0L?null:parentAttribute;
      this.iSearchAttributeId = searchAttribute.longValue() == 0L?null:searchAttribute;
      this.iModule = iModule;
      this.bTrackVersion = bTrackVersion;
      this.bShowInCodeScreen = bShowInCodeScreen;
      this.bAuthorizable = bAuthorizable;
      this.iFindResultTableViewID = findResultTableView.longValue() == 0L?null:findResultTableView;
      this.sIconName = sIconName;
      this.vRequiredFields = vRequiredFields;
      this.vShowRelatedDataInLookup = vShowRelatedDataInLookup;
      this.bUsedByApi = bUsedByApi;
   }

   public String getName() {
      return this.sName;
   }

   public String getIconName() {
      // Both null and zero-length names count as unset and defer to the parent; the root of the
      // chain returns null.
      if(this.sIconName != null && this.sIconName.length() > 0) {
         return this.sIconName;
      } else {
         return this.getInheritedFromInfo() != null?this.getInheritedFromInfo().getIconName():null;
      }
   }

   public void setIconName(String sIconName) {
      this.sIconName = sIconName;
   }

   public String toString() {
      // Looks the label OID up in the dictionary and strips the ampersand accelerator marker from
      // the caption.
      return AppUtilities.toCaptionWithoutAmpersand(AppDictionary.getInstance().getLabelText(this.getLabelID()));
   }

   public String getText() {
      return this.toString();
   }

   private AppOID getLabelID() {
      return this.iLabel;
   }

   public AppOID getOrderingAttributeID() {
      // Recurses up the chain on every call without caching; the first entity with a non-null
      // value wins.
      if(this.iOrderingAttributeId != null) {
         return this.iOrderingAttributeId;
      } else {
         return this.eInheritedFrom != null?this.eInheritedFrom.getOrderingAttributeID():null;
      }
   }

   public boolean isOrdered() {
      AppOID orderingAttributeID = this.getOrderingAttributeID();
      if(orderingAttributeID != null) {
         AppAttributeInfo attributeInfo = AppObjectModel.getAttributeInfo(orderingAttributeID);
         // Only an attribute with primitive type 0 whose system type is not 372965382 counts as an
         // ordering attribute; getAttributeInfo must return non-null for the inherited ID.
         if(attributeInfo.getPrimitiveType() == 0 && attributeInfo.getSystemType() != 372965382L) {
            return true;
         }
      }

      return false;
   }

   public AppOID getFunctionalIDAttributeID() {
      if(this.iFunctionalId != null) {
         return this.iFunctionalId;
      } else {
         return this.eInheritedFrom != null?this.eInheritedFrom.getFunctionalIDAttributeID():null;
      }
   }

   public AppOID getDefaultShowAttributeID() {
      if(this.iDefaultShowAttributeId != null) {
         return this.iDefaultShowAttributeId;
      } else {
         return this.eInheritedFrom != null?this.eInheritedFrom.getDefaultShowAttributeID():null;
      }
   }

   public AppOID getParentAttributeID() {
      if(this.iParentAttributeId != null) {
         return this.iParentAttributeId;
      } else {
         return this.eInheritedFrom != null?this.eInheritedFrom.getParentAttributeID():null;
      }
   }

   public AppOID getChildAttributeID() {
      if(this.iChildAttributeId != null) {
         return this.iChildAttributeId;
      } else {
         return this.eInheritedFrom != null?this.eInheritedFrom.getChildAttributeID():null;
      }
   }

   public AppOID getIconAttributeID() {
      if(this.iIconAttributeId != null) {
         return this.iIconAttributeId;
      } else {
         return this.eInheritedFrom != null?this.eInheritedFrom.getIconAttributeID():null;
      }
   }

   public AppOID getLockseqID() {
      // Copies the parent's value into this entity on first use, so a value later set on the
      // parent is not seen here once copied; a null parent result is looked up again on each call.
      if(this.iLockseq == null && this.eInheritedFrom != null) {
         this.iLockseq = this.eInheritedFrom.getLockseqID();
      }

      return this.iLockseq;
   }

   public AppOID getPrimaryKeyID() {
      if(this.iPrimaryKey == null && this.eInheritedFrom != null) {
         this.iPrimaryKey = this.eInheritedFrom.getPrimaryKeyID();
      }

      return this.iPrimaryKey;
   }

   public AppOID getItemTypeAttributeID() {
      if(this.iItemTypeAttributeID == null && this.eInheritedFrom != null) {
         this.iItemTypeAttributeID = this.eInheritedFrom.getItemTypeAttributeID();
      }

      return this.iItemTypeAttributeID;
   }

   public AppOID getAttachmentAttributeID() {
      if(this.iAttachmentAttribute == null && this.eInheritedFrom != null) {
         this.iAttachmentAttribute = this.eInheritedFrom.getAttachmentAttributeID();
      }

      return this.iAttachmentAttribute;
   }

   public AppOID getTemplateAttributeID() {
      // Yields the pooled OID 25 only when a primary key is known, either locally or through the
      // parent chain.
      return this.getPrimaryKeyID() != null?AppOIDPool.getOID(25L):null;
   }

   public boolean isHistoryLine() {
      // Checks this entity and its direct parent only; a grandchild of 555155499 answers false.
      return super.getID().longValue() == 555155499L || this.getInheritedFromInfo() != null && this.getInheritedFromInfo().getID().longValue() == 555155499L;
   }

   public AppOID getRegistrationAttributeID() {
      if(this.iRegistrationAttribute == null && this.eInheritedFrom != null) {
         this.iRegistrationAttribute = this.eInheritedFrom.getRegistrationAttributeID();
      }

      return this.iRegistrationAttribute;
   }

   public AppOID getFolderAttributeID() {
      if(this.iFolderAttribute == null && this.eInheritedFrom != null) {
         this.iFolderAttribute = this.eInheritedFrom.getFolderAttributeID();
      }

      return this.iFolderAttribute;
   }

   public AppOID getHistoryLineAttributeID() {
      if(this.iHistoryLineAttribute == null && this.eInheritedFrom != null) {
         this.iHistoryLineAttribute = this.eInheritedFrom.getHistoryLineAttributeID();
      }

      return this.iHistoryLineAttribute;
   }

   /**
    * Takes the own value, else the parent's; if both are null it stores the default show attribute
    * into iSearchAttributeId, so later calls return that stored value even if the default show
    * attribute changes.
    */
   public AppOID getSearchAttributeID() {
      AppOID searchAttributeID = null;
      if(this.iSearchAttributeId != null) {
         searchAttributeID = this.iSearchAttributeId;
      } else if(this.eInheritedFrom != null) {
         searchAttributeID = this.eInheritedFrom.getSearchAttributeID();
      }

      if(searchAttributeID == null) {
         this.iSearchAttributeId = this.getDefaultShowAttributeID();
         searchAttributeID = this.iSearchAttributeId;
      }

      return searchAttributeID;
   }

   /**
    * Accepts only an ID already present in the cached full ID list. A null argument, or a call
    * before getAttributeIds has built that list, clears the value; an ID not in the list leaves
    * the previous value unchanged.
    */
   public void setSearchAttributeID(AppOID iSearchAttributeId) {
      if(this.aIdsWithParentAttributes != null && iSearchAttributeId != null) {
         for(int i = 0; i < this.aIdsWithParentAttributes.length; ++i) {
            if(this.aIdsWithParentAttributes[i].equals(iSearchAttributeId)) {
               this.iSearchAttributeId = iSearchAttributeId;
               return;
            }
         }

      } else {
         this.iSearchAttributeId = null;
      }
   }

   public AppEntityInfo getInheritedFromInfo() {
      return this.eInheritedFrom;
   }

   /**
    * True when oid is this entity or any ancestor; for C inheriting from B from A, C answers true
    * for A, but A answers false for C.
    */
   public boolean isAssignableFrom(AppOID oid) {
      if(oid == null) {
         return false;
      } else if(oid.equals(super.getID())) {
         return true;
      } else if(this.eInheritedFrom == null) {
         return false;
      } else {
         return this.eInheritedFrom.isAssignableFrom(oid);
      }
   }

   public boolean isCustomEntity() {
      // A custom entity is either flagged so or a direct child of one of the two fixed parents
      // isCustomCode checks.
      return this.bCustomEntity || this.isCustomCode();
   }

   public boolean isCustomCode() {
      if(this.iInheritedFrom != null) {
         // Only the direct parent ID is compared, not the wider chain.
         return this.iInheritedFrom.equals(633318811041876L)?true:this.iInheritedFrom.equals(633318811041872L);
      } else {
         return false;
      }
   }

   public boolean isCustomEntityActivate() {
      return this.bCustomEntityActivate;
   }

   public boolean isRequired(AppAttributeInfo info) {
      // The attribute's own always-required flag takes precedence; otherwise membership of its ID
      // in this entity's required list decides.
      return info.isAllwaysRequired() || this.vRequiredFields != null && this.vRequiredFields.contains(info.getID());
   }

   /**
    * Creates the list on demand and toggles membership so the ID appears at most once.
    */
   public void setRequired(AppOID oid, boolean required) {
      if(this.vRequiredFields == null) {
         this.vRequiredFields = new Vector();
      }

      boolean contains = this.vRequiredFields.contains(oid);
      if(contains && !required) {
         this.vRequiredFields.removeElement(oid);
      } else if(!contains && required) {
         this.vRequiredFields.addElement(oid);
      }

   }

   public boolean getShowRelatedDataInLookup(AppAttributeInfo info) {
      return this.vShowRelatedDataInLookup != null && this.vShowRelatedDataInLookup.contains(info.getID());
   }

   /**
    * Same toggle logic as setRequired, applied to the lookup related-data list.
    */
   public void setShowRelatedDataInLookup(AppOID oid, boolean show) {
      if(this.vShowRelatedDataInLookup == null) {
         this.vShowRelatedDataInLookup = new Vector();
      }

      boolean contains = this.vShowRelatedDataInLookup.contains(oid);
      if(contains && !show) {
         this.vShowRelatedDataInLookup.removeElement(oid);
      } else if(!contains && show) {
         this.vShowRelatedDataInLookup.addElement(oid);
      }

   }

   public AppEntityInfo[] getChildren() {
      // Direct children only; null, not empty, when no entity names this one as parent, because
      // setRedundantInfo builds the array only for a non-empty list.
      return this.sChilds;
   }

   /**
    * Collects descendants depth-first in pre-order: with A having children B and C, and B having
    * child D, the result is B, D, C, or A, B, D, C when includeSelf is set.
    */
   public AppEntityInfo[] getChildrenRecursive(boolean includeSelf) {
      Vector children = new Vector();
      if(includeSelf) {
         children.addElement(this);
      }

      addChildrenRecursive(this.sChilds, children);
      AppEntityInfo[] result = new AppEntityInfo[children.size()];
      children.copyInto(result);
      return result;
   }

   public AppEntityInfo[] getChildrenRecursive() {
      return this.getChildrenRecursive(false);
   }

   private static void addChildrenRecursive(AppEntityInfo[] infos, Vector children) {
      if(infos != null) {
         for(int i = 0; i < infos.length; ++i) {
            children.addElement(infos[i]);
            addChildrenRecursive(infos[i].getChildren(), children);
         }
      }

   }

   public boolean isInheritedFrom(AppEntityInfo info) {
      // Walks the parent chain iteratively starting with this entity itself, so an entity counts
      // as inherited from itself.
      for(AppEntityInfo current = this; current != null; current = current.getInheritedFromInfo()) {
         if(current.getID().equals(info.getID())) {
            return true;
         }
      }

      return false;
   }

   public boolean isInheritedFrom(AppOID oid) {
      for(AppEntityInfo current = this; current != null; current = current.getInheritedFromInfo()) {
         if(current.getID().equals(oid)) {
            return true;
         }
      }

      return false;
   }

   public AppEntityInfo[] getReferencedBy() {
      return this.sReferencedBy;
   }

   public AppAttributeInfo[] getReferencedAttributeBy() {
      return this.sReferencedAttributeBy;
   }

   /**
    * Scans every association in the object model and keeps owners whose association targets this
    * entity. Self-references are skipped and each owner appears once, in scan order.
    */
   public AppEntityInfo[] getUsedBy() {
      Vector usedBy = new Vector();
      AppAttributeInfo[] associations = AppObjectModel.getAllAssociations();

      for(int i = 0; i < associations.length; ++i) {
         AppAttributeInfo info = associations[i];
         AppAbstractInfo entityInfo = info.getEntityInfo();
         if(this.getID().equals(info.getEntityToInfo().getID()) && !this.getID().equals(entityInfo.getID()) && !usedBy.contains(entityInfo)) {
            usedBy.addElement(entityInfo);
         }
      }

      AppEntityInfo[] result = new AppEntityInfo[usedBy.size()];
      usedBy.copyInto(result);
      return result;
   }

   public AppCartridgeInfo getCartridgeInfo() {
      // An own cartridge is looked up in the object model; otherwise the parent's cartridge is
      // used, and null at the root.
      if(this.iCartridge != null) {
         return AppObjectModel.getCartridgeInfo(this.iCartridge);
      } else {
         return this.getInheritedFromInfo() != null?this.getInheritedFromInfo().getCartridgeInfo():null;
      }
   }

   public boolean isUsedInDesigner() {
      return this.iModule.longValue() == KERNEL_MODULE;
   }

   public AppOID getModule() {
      return this.iModule;
   }

   public boolean isAbstract() {
      return this.bAbstract;
   }

   public boolean isOnlyDetail() {
      return this.bOnlyDetail;
   }

   /**
    * Computes the flag that setRedundantInfo stores in bOnlyDetail. It is true when at least one
    * referencing attribute is dependent and none is a system-type 372965377 reference that is
    * neither an aggregation nor part of a parent relation. Any such reference returns false at
    * once, and an entity nobody references is not a detail.
    */
   private boolean _isOnlyDetail() {
      if(this.sReferencedAttributeBy != null && this.sReferencedAttributeBy.length > 0) {
         boolean dependent = false;

         for(int i = 0; i < this.sReferencedAttributeBy.length; ++i) {
            AppAttributeInfo info = this.sReferencedAttributeBy[i];
            if(info.isDependent()) {
               dependent = true;
            }

            if(info.getSystemType() == 372965377L && !info.isAggregation() && info.getParentOfRelation() == null) {
               return false;
            }
         }

         return dependent;
      } else {
         return false;
      }
   }

   public boolean isMaster() {
      // A master entity is concrete, not a code entity, not only-detail and outside the kernel
      // module.
      return !this.bAbstract && !this.bCode && !this.isOnlyDetail() && !this.isUsedInDesigner();
   }

   public boolean isCached() {
      // The NOCACHE compiler directive forces every entity to report uncached regardless of the
      // stored flag.
      return AppCompilerDirectives.NOCACHE?false:this.bCached;
   }

   public boolean trackVersion() {
      // Cached entities always track versions, even when bTrackVersion is false.
      return this.bTrackVersion || this.isCached();
   }

   public boolean isCode() {
      return this.bCode;
   }

   public boolean isShowInCodeScreen() {
      return this.bShowInCodeScreen;
   }

   public boolean isAuthorizable() {
      return this.bAuthorizable;
   }

   public boolean isLocalized() {
      // Localized means inheriting, directly or not, from entity 281478465519707; that entity must
      // resolve through the object model.
      return this.isInheritedFrom(AppObjectModel.getEntityInfo(281478465519707L));
   }

   /**
    * Identifies a pure link entity: only-detail, and every attribute declared on this entity
    * itself is a system-type 372965377 reference taking part in a parent relation. Exactly two
    * such attributes must exist; any other own attribute, or a different count, yields null.
    */
   public AppAttributeInfo[] isRelatingEntity() {
      if(!this.isOnlyDetail()) {
         return null;
      } else {
         AppAttributeInfo[] attributes = this.getAttributes();
         Vector relations = new Vector();

         for(int i = 0; i < attributes.length; ++i) {
            if(attributes[i].getEntityInfo().getID().equals(this.getID().longValue())) {
               if(attributes[i].getSystemType() != 372965377L || attributes[i].getParentOfRelation() == null) {
                  return null;
               }

               relations.addElement(attributes[i]);
            }
         }

         if(relations.size() != 2) {
            return null;
         } else {
            AppAttributeInfo[] result = new AppAttributeInfo[2];
            relations.copyInto(result);
            return result;
         }
      }
   }

   public int getQueryRestriction() {
      return this.iQueryRestriction;
   }

   public void setQueryRestriction(int iQueryRestriction) {
      this.iQueryRestriction = iQueryRestriction;
   }

   public long getQueryRestrictionDirection() {
      return this.lQueryRestrictionDirection;
   }

   public void setQueryRestrictionDirection(long lQueryRestrictionDirection) {
      // Invalid directions are ignored silently, keeping the previous value.
      if(AppSortOrderEnum.valid(lQueryRestrictionDirection)) {
         this.lQueryRestrictionDirection = lQueryRestrictionDirection;
      }

   }

   public boolean getUsedByAPI() {
      return this.bUsedByApi;
   }

   /**
    * Uses the full inherited-plus-own ID list, so inactive custom fields are included, unlike the
    * filtered array from getAttributes.
    */
   public AppAttributeInfo[] getCustomFieldAttributes() {
      AppList list = new AppList();
      AppOID[] attributeIds = this.getAttributeIds();

      for(int i = 0; i < attributeIds.length; ++i) {
         AppAttributeInfo attributeInfo = AppObjectModel.getAttributeInfo(attributeIds[i]);
         if(attributeInfo.isCustomField()) {
            list.addItem(attributeInfo);
         }
      }

      return (AppAttributeInfo[])list.getAllItems(attributeInfoClass != null?attributeInfoClass:(attributeInfoClass = loadClass("com.hp.ifc.rep.AppAttributeInfo")));
   }

   public AppAttributeInfo[] getOwnAttributes() {
      return this.sAttributes;
   }

   /**
    * Builds once and caches: inherited attributes first, then own ones, each skipping custom
    * fields that are not activated, then sorted through IAppComparable. At the root the own array
    * itself is reused without filtering. Calling this before setRedundantInfo resolves
    * eInheritedFrom caches only the own attributes.
    */
   public AppAttributeInfo[] getAttributes() {
      if(this.sAttributesWithParentAttributes != null) {
         return this.sAttributesWithParentAttributes;
      } else if(this.eInheritedFrom != null) {
         // Inherited and own attributes, skipping inactive custom fields
         AppList list = new AppList();
         AppAttributeInfo[] inherited = this.eInheritedFrom.getAttributes();

         int i;
         for(i = 0; i < inherited.length; ++i) {
            if(!inherited[i].isCustomField() || inherited[i].isCustomFieldActivate()) {
               list.addItem(inherited[i]);
            }
         }

         for(i = 0; i < this.sAttributes.length; ++i) {
            if(!this.sAttributes[i].isCustomField() || this.sAttributes[i].isCustomFieldActivate()) {
               list.addItem(this.sAttributes[i]);
            }
         }

         // AppList needs the component class to produce a typed AppAttributeInfo array, so the
         // cast that follows holds.
         this.sAttributesWithParentAttributes = (AppAttributeInfo[])list.getAllItems(attributeInfoClass != null?attributeInfoClass:(attributeInfoClass = loadClass("com.hp.ifc.rep.AppAttributeInfo")));
         AppArrays.sort((IAppComparable[])this.sAttributesWithParentAttributes);
         return this.sAttributesWithParentAttributes;
      } else {
         this.sAttributesWithParentAttributes = this.sAttributes;
         return this.sAttributesWithParentAttributes;
      }
   }

   /**
    * Concatenates inherited IDs then own IDs, without sorting or filtering; for a parent with IDs
    * p1 and p2 and own ID o1 the result is p1, p2, o1. Needs sAttributes non-null, and
    * eInheritedFrom resolved whenever iInheritedFrom is set.
    */
   public AppOID[] getAttributeIds() {
      if(this.aIdsWithParentAttributes != null) {
         return this.aIdsWithParentAttributes;
      } else {
         AppOID[] ownIds = new AppOID[this.sAttributes.length];

         int index;
         for(index = 0; index < ownIds.length; ++index) {
            ownIds[index] = this.sAttributes[index].getID();
         }

         if(this.iInheritedFrom != null) {
            index = 0;
            AppOID[] inheritedIds = this.eInheritedFrom.getAttributeIds();
            AppOID[] allIds = new AppOID[inheritedIds.length + ownIds.length];

            int i;
            for(i = 0; i < inheritedIds.length; ++i) {
               allIds[index++] = inheritedIds[i];
            }

            for(i = 0; i < ownIds.length; ++i) {
               allIds[index + i] = ownIds[i];
            }

            this.aIdsWithParentAttributes = allIds;
            return this.aIdsWithParentAttributes;
         } else {
            this.aIdsWithParentAttributes = ownIds;
            return this.aIdsWithParentAttributes;
         }
      }
   }

   public AppOID[] getAttribute(String path) {
      return this.getAttribute(path, ";");
   }

   /**
    * Resolves a delimited attribute path entity by entity, returning one OID per step. For
    * "Customer;Name", Customer matches a reference attribute, lookup moves to its target entity,
    * where Name is found, giving two OIDs. A token that matches neither alone nor with a trailing
    * dot stays in the buffer and joins the next token, so with delimiter "." the path "A.B.C" can
    * match an attribute named "A.B" and then C. A trailing unmatched token, or a non-reference
    * step with tokens left, gives null.
    */
   public AppOID[] getAttribute(String path, String delimiters) {
      StringTokenizer tokenizer = new StringTokenizer(path, delimiters);
      boolean found = false;
      StringBuffer buffer = new StringBuffer();
      Vector ids = new Vector();
      AppEntityInfo info = this;

      while(tokenizer.hasMoreTokens() && info != null) {
         buffer.append(tokenizer.nextToken());
         AppAttributeInfo attributeInfo = info.getAttributeInfo(buffer.toString(), true);
         if(attributeInfo == null) {
            buffer.append(".");
            attributeInfo = info.getAttributeInfo(buffer.toString(), true);
         }

         if(attributeInfo == null) {
            found = false;
         } else {
            ids.addElement(attributeInfo.getID());
            info = attributeInfo.getEntityToInfo();
            buffer = new StringBuffer();
            found = true;
         }
      }

      if(found && !tokenizer.hasMoreTokens() && ids.size() > 0) {
         AppOID[] result = new AppOID[ids.size()];
         ids.copyInto(result);
         return result;
      } else {
         return null;
      }
   }

   public AppAttributeInfo getAttributeInfo(String name) {
      return this.getAttributeInfo(name, false);
   }

   private AppAttributeInfo getAttributeInfo(String name, boolean preferFieldSelector) {
      AppAttributeInfo result = null;
      if(name != null) {
         AppAttributeInfo[] attributes = this.getAttributes();
         int length = attributes.length;
         Vector matches = new Vector();

         for(int i = 0; i < length; ++i) {
            // Matches by internal name or by display text, ignoring case, so several attributes
            // can qualify.
            if(attributes[i].getName().equalsIgnoreCase(name) || attributes[i].getText().equalsIgnoreCase(name)) {
               matches.addElement(attributes[i]);
            }
         }

         if(!matches.isEmpty()) {
            int selected = -1;
            int size = matches.size();

            int i;
            for(i = 0; i < size; ++i) {
               if(((AppAttributeInfo)matches.elementAt(i)).isShowInFieldSelector()) {
                  selected = i;
                  break;
               }
            }

            // With preference on, the first match shown in the field selector wins; otherwise, or
            // when none is shown, the first match in attribute order.
            if(preferFieldSelector && selected > -1) {
               i = selected;
               result = (AppAttributeInfo)matches.elementAt(i);
            } else {
               result = (AppAttributeInfo)matches.elementAt(0);
            }
         }
      }

      return result;
   }

   public Class getHomeClass() {
      // Resolves once and caches: the named class, the parent's class when no name is set, or the
      // AppEntityHome default at the root. An unknown name is logged and replaced by the default,
      // not rethrown.
      if(this.cHomeClass == null) {
         if(this.sHomeClass != null) {
            try {
               this.cHomeClass = Class.forName(this.sHomeClass);
            } catch (ClassNotFoundException e) {
               AppDebug.println("Unknown home class \'" + this.sHomeClass + "\' for entity \'" + this.getName() + "\'");
               this.cHomeClass = entityHomeClass != null?entityHomeClass:(entityHomeClass = loadClass("com.hp.ifc.wf.AppEntityHome"));
            }
         } else if(this.eInheritedFrom != null) {
            this.cHomeClass = this.eInheritedFrom.getHomeClass();
         } else {
            this.cHomeClass = entityHomeClass != null?entityHomeClass:(entityHomeClass = loadClass("com.hp.ifc.wf.AppEntityHome"));
         }
      }

      return this.cHomeClass;
   }

   public Class getEntityClass() {
      // Same resolution as getHomeClass, with AppEntity as the default.
      if(this.cEntityClass == null) {
         if(this.sEntityClass != null) {
            try {
               this.cEntityClass = Class.forName(this.sEntityClass);
            } catch (ClassNotFoundException e) {
               AppDebug.println("Unknown entity class \'" + this.sEntityClass + "\' for entity \'" + this.getName() + "\'");
               this.cEntityClass = appEntityClass != null?appEntityClass:(appEntityClass = loadClass("com.hp.ifc.wf.AppEntity"));
            }
         } else if(this.eInheritedFrom != null) {
            this.cEntityClass = this.eInheritedFrom.getEntityClass();
         } else {
            this.cEntityClass = appEntityClass != null?appEntityClass:(appEntityClass = loadClass("com.hp.ifc.wf.AppEntity"));
         }
      }

      return this.cEntityClass;
   }

   public Class getEntitySetClass() {
      // Same resolution as getHomeClass, with AppEntitySet as the default.
      if(this.cEntitySetClass == null) {
         if(this.sEntitySetClass != null) {
            try {
               this.cEntitySetClass = Class.forName(this.sEntitySetClass);
            } catch (ClassNotFoundException e) {
               AppDebug.println("Unknown entitySet class \'" + this.sEntitySetClass + "\' for entity \'" + this.getName() + "\'");
               this.cEntitySetClass = appEntitySetClass != null?appEntitySetClass:(appEntitySetClass = loadClass("com.hp.ifc.wf.AppEntitySet"));
            }
         } else if(this.eInheritedFrom != null) {
            this.cEntitySetClass = this.eInheritedFrom.getEntitySetClass();
         } else {
            this.cEntitySetClass = appEntitySetClass != null?appEntitySetClass:(appEntitySetClass = loadClass("com.hp.ifc.wf.AppEntitySet"));
         }
      }

      return this.cEntitySetClass;
   }

   public Class getServerEntityClass() {
      // Like the other class getters, but the default AppServerEntity is loaded with Class.forName
      // and left null if absent; a null result is not cached, so resolution is retried on each
      // call.
      if(this.cServerEntityClass == null) {
         if(this.sServerEntityClass != null) {
            try {
               this.cServerEntityClass = Class.forName(this.sServerEntityClass);
            } catch (ClassNotFoundException e) {
               AppDebug.println("Unknown entity class \'" + this.sServerEntityClass + "\' for entity \'" + this.getName() + "\'");

               try {
                  this.cServerEntityClass = Class.forName("com.hp.ifc.bus.AppServerEntity");
               } catch (ClassNotFoundException e1) {
                  this.cServerEntityClass = null;
               }
            }
         } else if(this.eInheritedFrom != null) {
            this.cServerEntityClass = this.eInheritedFrom.getServerEntityClass();
         } else {
            try {
               this.cServerEntityClass = Class.forName("com.hp.ifc.bus.AppServerEntity");
            } catch (ClassNotFoundException e) {
               this.cServerEntityClass = null;
            }
         }
      }

      return this.cServerEntityClass;
   }

   public String getDataViewsContextTopicString() {
      // Builds a help topic key from the entity name; forms use a different prefix below.
      return "IDH_DVW_" + this.getName();
   }

   public String getFormsContextTopicString() {
      return "IDH_FRM_" + this.getName();
   }

   public AppOID getLocalizedAttributeID() {
      // A localized entity uses its default show attribute as the localized text attribute.
      return this.isLocalized()?this.getDefaultShowAttributeID():null;
   }

   public AppOID getAttributeIDLocalizedData() {
      if(this.isLocalized()) {
         AppAttributeInfo[] attributes = this.getAttributes();

         for(int i = 0; i < attributes.length; ++i) {
            // Looks for the first system-type 372965378 attribute with a concrete target whose
            // attributes include one pointing at entity 204, and returns the outer attribute's ID.
            if(attributes[i].getSystemType() == 372965378L && attributes[i].getEntityToInfo() != null && !attributes[i].getEntityToInfo().isAbstract()) {
               AppAttributeInfo[] childAttributes = attributes[i].getEntityToInfo().getAttributes();

               for(int j = 0; j < childAttributes.length; ++j) {
                  if(childAttributes[j].getEntityToInfo() != null && childAttributes[j].getEntityToInfo().getID().longValue() == 204L) {
                     return attributes[i].getID();
                  }
               }
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * An explicit quick view wins; code entities with a parent reuse the parent's selection;
    * otherwise one is built from functional ID, default show attribute and the visible,
    * non-computed attributes that pass the filters below.
    */
   public AppAttributeSelection getQuickViewSelection() {
      if(this.sQuickView != null && this.sQuickView.length > 0) {
         return AppFieldInfo.toAttributeSelection(this.sQuickView);
      } else if(this.isCode() && this.eInheritedFrom != null) {
         return this.eInheritedFrom.getQuickViewSelection();
      } else {
         AppOID lockseqID = this.getLockseqID();
         AppOID defaultShowAttributeID = this.getDefaultShowAttributeID();
         AppOID primaryKeyID = this.getPrimaryKeyID();
         AppAttributeSelection selection = new AppAttributeSelection();
         if(this.getFunctionalIDAttributeID() != null) {
            selection.putValue(this.getFunctionalIDAttributeID());
         }

         if(defaultShowAttributeID != null) {
            selection.putValueIfNotExists(defaultShowAttributeID);
         }

         AppAttributeInfo[] attributes = this.getAttributes();

         for(int i = 0; i < attributes.length; ++i) {
            AppAttributeInfo info = attributes[i];
            AppOID id = info.getID();
            // Primary key, lock sequence and default show attributes are compared as object
            // references here, and the template attribute by equals; several system types are
            // excluded.
            if(id != primaryKeyID && id != lockseqID && id != defaultShowAttributeID && info.getSystemType() != 372965378L && info.getSystemType() != 157308L && info.getSystemType() != 372965385L && !id.equals(this.getTemplateAttributeID()) && info.isShowInFieldSelector() && !info.isComputed()) {
               // System-type 372965377 references appear as a nested selection holding only the
               // target's default show attribute, skipped for target 899743745 or a target without
               // one.
               if(info.getSystemType() == 372965377L) {
                  if(info.getEntityToInfo() != null && info.getEntityToInfo().getID().longValue() != 899743745L && info.getEntityToInfo().getDefaultShowAttributeID() != null) {
                     AppAttributeSelection subSelection = new AppAttributeSelection();
                     subSelection.putValue(info.getEntityToInfo().getDefaultShowAttributeID());
                     selection.putValue(id, subSelection);
                  }
               } else {
                  selection.putValueIfNotExists(id);
               }
            }
         }

         return selection;
      }
   }

   /**
    * Finds every attribute path whose display texts, joined with ";" and stripped of ampersands,
    * equal the given name ignoring case; "Customer;Name;" is trimmed to two parts, so candidates
    * come from a depth-1 selection. Null is returned when nothing matches.
    */
   public AppOID[][] getAttribsSetFromAttributeName(String name) {
      AppOID[][] result = null;
      if(!AppUtilities.stringsEqual(name, "")) {
         if(name != null && name.endsWith(";")) {
            name = name.substring(0, name.length() - 1);
         }

         String[] parts = AppUtilities.parseStringList(name, ";", false);
         // The part count sets the depth, so only paths of exactly that many steps are candidates.
         AppOID[][] attribsSet = this.getMatchingAttributesSelection(parts.length - 1).getAttribsSet();
         if(attribsSet != null) {
            AppList list = new AppList();

            for(int i = 0; i < attribsSet.length; ++i) {
               if(attribsSet[i] != null) {
                  AppOID[] path = new AppOID[parts.length];
                  StringBuffer buffer = new StringBuffer();

                  for(int j = 0; j < attribsSet[i].length && j < parts.length; ++j) {
                     AppAttributeInfo attributeInfo = AppObjectModel.getAttributeInfo(attribsSet[i][j]);
                     if(attributeInfo != null || !AppUtilities.stringsEqualIgnoreCase(AppUtilities.toCaptionWithoutAmpersand(attributeInfo.getText()), parts[j])) {
                        buffer.append(attributeInfo.getText());
                        buffer.append(";");
                        path[j] = attribsSet[i][j];
                     }
                  }

                  String text = buffer.toString();
                  // Drops the trailing separator added after the last text so the comparison below
                  // sees the same shape as the trimmed name.
                  if(text.endsWith(";")) {
                     text = text.substring(0, text.length() - 1);
                  }

                  if(name.endsWith(";")) {
                     name = name.substring(0, name.length() - 1);
                  }

                  if(AppUtilities.stringsEqualIgnoreCase(AppUtilities.toCaptionWithoutAmpersand(text), name)) {
                     list.addItem(path);
                  }
               }
            }

            if(!list.isEmpty()) {
               int size = list.getSize();
               result = new AppOID[size][];

               for(int i = 0; i < size; ++i) {
                  result[i] = (AppOID[])list.getItem(i);
               }
            }
         }
      }

      return result;
   }

   /**
    * Builds a selection tree depth levels deep: at depth 0 every attribute is a leaf; at a
    * positive depth only attributes with a target entity appear, each holding the target's
    * selection one level shallower; a negative depth yields null. The depth bound also stops
    * cycles between referencing entities.
    */
   private AppAttributeSelection getMatchingAttributesSelection(int depth) {
      AppAttributeSelection selection = depth >= 0?new AppAttributeSelection():null;
      if(selection != null) {
         AppAttributeInfo[] attributes = this.getAttributes();
         if(attributes != null) {
            for(int i = 0; i < attributes.length; ++i) {
               if(attributes[i].getEntityToInfo() != null && depth > 0) {
                  AppAttributeSelection subSelection = attributes[i].getEntityToInfo().getMatchingAttributesSelection(depth - 1);
                  selection.putValue(attributes[i].getID(), subSelection);
               } else if(depth == 0) {
                  selection.putValue(attributes[i].getID());
               }
            }

            return selection;
         }
      }

      return selection;
   }

   /**
    * Selects every stored attribute by full ID list, skipping computed ones and those whose type
    * info reports system type 372965378.
    */
   public AppAttributeSelection getAllAttributesSelection() {
      AppAttributeSelection selection = new AppAttributeSelection();
      AppOID[] attributeIds = this.getAttributeIds();

      for(int i = 0; i < attributeIds.length; ++i) {
         AppAttributeInfo attributeInfo = AppObjectModel.getAttributeInfo(attributeIds[i]);
         int systemType = attributeInfo.getAttributeTypeInfo().getSystemType();
         if(!attributeInfo.isComputed() && systemType != 372965378L) {
            selection.putValue(attributeIds[i]);
         }
      }

      return selection;
   }

   public AppOID getFindTableViewID() {
      return this.iFindResultTableViewID;
   }

   public void setFindTableViewID(AppOID iFindResultTableViewID) {
      this.iFindResultTableViewID = iFindResultTableViewID;
   }

   /**
    * Same priority as getQuickViewSelection: explicit fields, then the parent for code entities,
    * then a built selection seeded with functional ID, search attribute and default show
    * attribute.
    */
   public AppAttributeSelection getStandardSearchSelection() {
      if(this.sStandardSearch != null && this.sStandardSearch.length > 0) {
         return AppFieldInfo.toAttributeSelection(this.sStandardSearch);
      } else if(this.isCode() && this.eInheritedFrom != null) {
         return this.eInheritedFrom.getStandardSearchSelection();
      } else {
         AppAttributeSelection selection = new AppAttributeSelection();
         if(this.getFunctionalIDAttributeID() != null) {
            selection.putValue(this.getFunctionalIDAttributeID());
         }

         if(this.getSearchAttributeID() != null) {
            selection.putValue(this.getSearchAttributeID());
         }

         if(this.getDefaultShowAttributeID() != null) {
            selection.putValueIfNotExists(this.getDefaultShowAttributeID());
         }

         AppOID lockseqID = this.getLockseqID();
         AppAttributeInfo[] attributes = this.getAttributes();

         for(int i = 0; i < attributes.length; ++i) {
            AppAttributeInfo info = attributes[i];
            AppOID id = info.getID();
            // Beyond the type and visibility filters, a reference is kept only if its target is
            // not 899743745 and it is not dependent; general setting 281476954390605 must be true
            // for any attribute here to be added; memo text fields need no session, no account, or
            // an account allowing 64k finds.
            if(id != lockseqID && info.getSystemType() != 372965378L && info.getSystemType() != 372965381L && info.getSystemType() != 157308L && info.getSystemType() != 372965380L && info.getSystemType() != 372965385L && info.isShowInFieldSelector() && !info.isComputed() && (info.getSystemType() != 372965377L || info.getEntityToInfo() == null || info.getEntityToInfo().getID().longValue() != 899743745L && !info.isDependent()) && AppGeneralSettings.getValueAsBoolean(281476954390605L) && (AppWorkflowManager.getCurrentSession() == null || AppWorkflowManager.getCurrentSession().getApplAccount() == null || AppWorkflowManager.getCurrentSession().getApplAccount().isAllow64kFind() || !(appMemoTextClass != null?appMemoTextClass:(appMemoTextClass = loadClass("com.hp.ifc.types.AppMemoText"))).equals(info.getTypeClass()))) {
               selection.putValueIfNotExists(id);
            }
         }

         return selection;
      }
   }

   public void setStandardSearchSelection(AppFieldInfo[] sStandardSearch) {
      this.sStandardSearch = sStandardSearch;
   }

   public void setQuickViewSelection(AppFieldInfo[] sQuickView) {
      this.sQuickView = sQuickView;
   }

   /**
    * Used by setRedundantInfo; the entry reaches sReferencedBy only when that pass snapshots the
    * vector.
    */
   void addReferencedBy(AppEntityInfo info) {
      this.vReferencedBy.addElement(info);
   }

   void addReferencedAttributeBy(AppAttributeInfo info) {
      this.vReferencedAttributeBy.addElement(info);
   }

   /**
    * Appends the attribute unless one with the same long ID exists, then clears this entity's
    * merged caches so the next calls rebuild them. Caches already built in child entities are not
    * cleared here. Needs sAttributes non-null.
    */
   void addToAttributes(AppAttributeInfo info) {
      boolean exists = false;

      int i;
      for(i = 0; i < this.sAttributes.length; ++i) {
         if(info.getID().longValue() == this.sAttributes[i].getID().longValue()) {
            exists = true;
            break;
         }
      }

      if(!exists) {
         AppAttributeInfo[] attributes = new AppAttributeInfo[this.sAttributes.length + 1];

         for(i = 0; i < this.sAttributes.length; ++i) {
            attributes[i] = this.sAttributes[i];
         }

         attributes[this.sAttributes.length] = info;
         this.sAttributes = attributes;
      }

      this.sAttributesWithParentAttributes = null;
      this.aIdsWithParentAttributes = null;
   }

   void setCustomEntityActivate(boolean bCustomEntityActivate) {
      this.bCustomEntityActivate = bCustomEntityActivate;
   }

   public void setDefaultShowAttributeID(AppOID iDefaultShowAttributeId) {
      this.iDefaultShowAttributeId = iDefaultShowAttributeId;
   }

   public void setOrderingAttributeID(AppOID iOrderingAttributeId) {
      this.iOrderingAttributeId = iOrderingAttributeId;
   }

   /**
    * Sorts the new own attributes but leaves the merged caches untouched, unlike addToAttributes.
    */
   public void setAttributes(AppAttributeInfo[] sAttributes) {
      this.sAttributes = sAttributes;
      AppArrays.sort((IAppComparable[])this.sAttributes);
   }

   public void setQuickView(AppFieldInfo[] sQuickView) {
      this.sQuickView = sQuickView;
   }

   public void setStandardSearch(AppFieldInfo[] sStandardSearch) {
      this.sStandardSearch = sStandardSearch;
   }

   /**
    * Links a freshly loaded set of entities in ordered phases: register attributes and resolve
    * parents; derive special attributes, referenced-by lists and reference partners; mark custom
    * code entities and computed-field dependants; warm caches and snapshot vectors into arrays;
    * finally compute the only-detail flag, which needs the referenced-attribute arrays built just
    * before.
    */
   static synchronized void setRedundantInfo(AppEntityInfo[] infos, AppHashTable attributeTable, AppHashTable referenceTable) {
      int i;
      int j;
      for(i = 0; i < infos.length; ++i) {
         AppEntityInfo info = infos[i];
         if(info.sAttributes != null) {
            for(j = 0; j < info.sAttributes.length; ++j) {
               AppAttributeInfo attribute = info.sAttributes[j];
               attributeTable.put(attribute.getID(), attribute);
               // Only attributes with a target entity go into the reference table.
               if(attribute.getEntityToInfo() != null) {
                  referenceTable.put(attribute.getID(), attribute);
               }
            }
         }

         if(info.iInheritedFrom != null) {
            // The parent must already resolve through AppObjectModel.getEntityInfo, since it is
            // dereferenced at once to register this entity as its child.
            info.eInheritedFrom = AppObjectModel.getEntityInfo(info.iInheritedFrom);
            info.eInheritedFrom.vChilds.addElement(info);
         }
      }

      IAppIterator iterator = attributeTable.getIterator();

      boolean onlyDetail;
      while(!iterator.atEnd()) {
         AppAttributeInfo attribute = (AppAttributeInfo)iterator.value();
         AppEntityInfo entityTo = attribute.getEntityToInfo();
         if(entityTo != null) {
            if(entityTo.getID().equals(899743745L)) {
               attribute.getEntityInfo().iAttachmentAttribute = attribute.getID();
            }

            if(entityTo.getID().equals(555024385L)) {
               attribute.getEntityInfo().iRegistrationAttribute = attribute.getID();
            }

            // The folder attribute is not recorded on entity 396748 itself or on entity 224.
            if(entityTo.getID().longValue() == 396748L && attribute.getEntityInfo().getID().longValue() != 396748L && attribute.getEntityInfo().getID().longValue() != 224L) {
               attribute.getEntityInfo().iFolderAttribute = attribute.getID();
            }

            // Targets that are 555155499 or directly inherit from it mark the owner's history-line
            // attribute.
            if(entityTo.getID().longValue() == 555155499L || entityTo.getInheritedFromInfo() != null && entityTo.getInheritedFromInfo().getID().longValue() == 555155499L) {
               attribute.getEntityInfo().iHistoryLineAttribute = attribute.getID();
            }

            // Self-references are excluded from the referenced-by data; only system-type 372965377
            // attributes add the owner to the entity list, while every referencing attribute is
            // recorded.
            if(!entityTo.getID().equals(attribute.getEntityInfo().getID())) {
               if(attribute.getSystemType() == 372965377L) {
                  entityTo.addReferencedBy(attribute.getEntityInfo());
               }

               entityTo.addReferencedAttributeBy(attribute);
            }

            // A system-type 372965378 attribute pointing back at its own entity becomes that
            // entity's child attribute.
            if(attribute.getSystemType() == 372965378L && entityTo.getID().equals(attribute.getEntityInfo().getID())) {
               entityTo.iChildAttributeId = attribute.getID();
            }

            AppOID referenceId = null;
            if(attribute.getSystemType() == 372965378L) {
               // Without an explicit relation to parent, the partner is the target's attribute
               // pointing back at the owner; the loop does not stop, so the last such attribute
               // wins.
               if(attribute.getRelationToParent() == null) {
                  AppAttributeInfo[] targetAttributes = entityTo.getAttributes();

                  for(int k = 0; k < targetAttributes.length; ++k) {
                     AppAttributeInfo target = targetAttributes[k];
                     if(target.getEntityToInfo() != null && target.getEntityToInfo().getID().equals(attribute.getEntityInfo().getID())) {
                        referenceId = target.getID();
                     }
                  }
               } else {
                  referenceId = attribute.getRelationToParent();
               }
            }

            if(referenceId != null) {
               // The partner is looked up in the attribute table filled in the first phase.
               attribute.setReferenceAttribute((AppAttributeInfo)attributeTable.get(referenceId));
            }
         }

         iterator.advance();
      }

      iterator = attributeTable.getIterator();

      while(!iterator.atEnd()) {
         AppAttributeInfo attribute = (AppAttributeInfo)iterator.value();
         // A custom field referencing a code entity marks that entity custom, and also activated
         // when the field is.
         if(attribute.isCustomField() && attribute.getEntityToInfo() != null && attribute.getEntityToInfo().isCode()) {
            attribute.getEntityToInfo().bCustomEntity = true;
            if(attribute.isCustomFieldActivate()) {
               attribute.getEntityToInfo().bCustomEntityActivate = true;
            }
         }

         if(attribute.getCalculationBasedOnAttributeID() != null) {
            // Registers this computed attribute on the attribute it is calculated from, when that
            // one is in the table.
            AppAttributeInfo basedOn = (AppAttributeInfo)attributeTable.get(attribute.getCalculationBasedOnAttributeID());
            if(basedOn != null) {
               basedOn.vDependantComputedFields.addElement(attribute.getID());
            }
         }

         iterator.advance();
      }

      for(i = 0; i < infos.length; ++i) {
         AppEntityInfo info = infos[i];
         // Building the ID list first lets setSearchAttributeID validate IDs; both caches are
         // built only now that every parent is resolved, each recursing into its parent's caches.
         info.getAttributeIds();
         info.getAttributes();
         // Arrays are created only for non-empty vectors, which is why getChildren and the
         // referenced-by getters can return null.
         if(info.vChilds.size() > 0) {
            info.sChilds = new AppEntityInfo[info.vChilds.size()];
            info.vChilds.copyInto(info.sChilds);
         }

         if(info.vReferencedBy.size() > 0) {
            info.sReferencedBy = new AppEntityInfo[info.vReferencedBy.size()];
            info.vReferencedBy.copyInto(info.sReferencedBy);
         }

         if(info.vReferencedAttributeBy.size() > 0) {
            info.sReferencedAttributeBy = new AppAttributeInfo[info.vReferencedAttributeBy.size()];
            info.vReferencedAttributeBy.copyInto(info.sReferencedAttributeBy);
         }
      }

      for(i = 0; i < infos.length; ++i) {
         AppEntityInfo info = infos[i];
         // Runs after all referenced-attribute arrays exist, because _isOnlyDetail reads them.
         onlyDetail = info._isOnlyDetail();
         info.bOnlyDetail = onlyDetail;
      }

   }

   public void setRequiredFields(Vector vRequiredFields) {
      this.vRequiredFields = vRequiredFields;
   }

   public void setShowRelatedDataInLookup(Vector vShowRelatedDataInLookup) {
      this.vShowRelatedDataInLookup = vShowRelatedDataInLookup;
   }

   /**
    * Reacts only to OID 102 on a three-tier server, calling the static reloadCustomEntitySettings
    * of AppSrvRepository by reflection; any failure, including a missing class, is logged and not
    * rethrown.
    */
   public void cacheUpdate(AppOID oid, Object value) {
      if(oid.equals(102L) && AppSystem.is3TierServer()) {
         try {
            Class repositoryClass = Class.forName("com.hp.ifc.bus.AppSrvRepository");
            Method reloadMethod = repositoryClass.getMethod("reloadCustomEntitySettings", (Class[])null);
            reloadMethod.invoke(repositoryClass, (Object[])null);
         } catch (Throwable e) {
            AppLog.log(e);
         }
      }

   }

   private static final void showNoSetWhenEntityRef() {
      if(AppCompilerDirectives.DEBUG) {
         AppEntityInfo[] entities = AppObjectModel.getAllEntities();
         int entityIndex = 0;

         while(true) {
            if(entityIndex >= entities.length) {
               AppDebug.println("");
               return;
            }

            AppEntityInfo entity = entities[entityIndex];
            if(!entity.isUsedInDesigner()) {
               AppAttributeInfo[] attributes = entity.getAttributes();

               for(int i = 0; i < attributes.length; ++i) {
                  AppAttributeInfo attribute = attributes[i];
                  if(attribute.getSystemType() == 372965377L && attribute.getEntityToInfo() != null && attribute.getEntityToInfo().getID().longValue() != 81687L && !attribute.getEntityToInfo().isCode() && !attribute.isCustomField() && !attribute.isDependent()) {
                     AppAttributeInfo counterpart = null;
                     AppAttributeInfo[] targetAttributes = attribute.getEntityToInfo().getAttributes();

                     for(int j = 0; j < targetAttributes.length; ++j) {
                        if(targetAttributes[j].getRelationToParent() != null && targetAttributes[j].getRelationToParent().equals(attribute.getID()) && targetAttributes[j].getEntityToInfo().getID().equals(attribute.getEntityInfo().getID())) {
                           counterpart = targetAttributes[j];
                           break;
                        }
                     }

                     String target = counterpart == null?">" + attribute.getEntityToInfo().getText():counterpart.getEntityInfo().getText() + "." + counterpart.getText();
                     AppDebug.println(entity.getText() + "." + attribute.getText() + "             -  " + target);
                  }
               }
            }

            ++entityIndex;
         }
      }
   }

   /**
    * Compares the entity's long ID against each fixed entry; the info argument must be non-null.
    */
   public static boolean isOnlyOneRefEntity(AppEntityInfo info) {
      for(int i = 0; i < onlyOneReferencablEntities.length; ++i) {
         if(onlyOneReferencablEntities[i] == info.getID().longValue()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Turns a missing class into NoClassDefFoundError, so the lazy Class fields fail as unchecked
    * errors instead of checked exceptions.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   static {
      // Registers an otherwise empty instance so cacheUpdate runs as soon as this class is
      // initialized.
      AppCacheManager.addListener(new AppEntityInfo());
   }
}
