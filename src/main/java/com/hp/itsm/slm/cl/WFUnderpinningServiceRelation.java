/*
 * Validates a relation entity that links two service entities through two attributes, one written
 * by setServiceFrom and one by setServiceTo. Each setter stores its value and runs
 * checkConsistency once the other side is set, and beforeInsert and beforeUpdate rerun that check
 * on the stored OIDs through beforeSave. checkConsistency finds the relation set via
 * getThisParentSet and works out which side is that set's parent. It then checks the other side's
 * service type and, unless that side is new, looks for duplicates in the set. Every failed check
 * throws an AppMsg.
 */
package com.hp.itsm.slm.cl;

import com.hp.idk.rep.Entity;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.Vector;

public class WFUnderpinningServiceRelation extends Entity {

    public static final String REVISION = "$Revision: 5 $";
    
    protected void register() {
        super.register();
        registerSpecificSet(281484155814222L, new WFUnderpinningServiceRelationClosure(this));
        registerSpecificSet(281484155814215L, new WFUnderpinningServiceRelationClosure2(this));
    }
    
    public void setServiceFrom(Object obj){
        standardSetValue(281484155814215L, obj);
        // While the other side is still unset, only the value is stored; beforeSave checks the
        // full pair later.
        AppOID toServiceOid=getSubOID(281484155814222L);
        if (toServiceOid==null) return;
        checkConsistency(obj, toServiceOid);
    }
    
    public void setServiceTo(Object obj){
        standardSetValue(281484155814222L, obj);
        AppOID fromServiceOid=getSubOID(281484155814215L);
        if (fromServiceOid==null) return;
        checkConsistency(fromServiceOid,obj);
    }
    
    /**
     * Checks that both sides of the relation are consistent: they must differ,
     * one of them must be the parent, and the service type of the other side
     * must be allowed for the parent's service type.
     * fromObj and toObj can be either AppOID or IAppEntity instances.
     * @param fromObj
     * @param toObj
     */
    private void checkConsistency(Object fromObj,Object toObj){
        AppOID fromOID=null;
        AppOID toOID=null;
        if (fromObj==null || toObj==null) 
            throw AppMsg.create(281484575506765L);
        if (fromObj instanceof IAppEntity) fromOID = ((IAppEntity)fromObj).getID();
        else if (fromObj instanceof AppOID) fromOID = (AppOID)fromObj;
        if (toObj instanceof IAppEntity) toOID = ((IAppEntity)toObj).getID();
        else if(toObj instanceof AppOID) toOID = (AppOID)toObj;
        // An argument that is neither an entity nor an OID leaves its OID null. A null fromOID is
        // rejected, and so is a relation whose two sides share one OID.
        if (fromOID==null) 
            throw AppMsg.create(281484381126983L);
        if (fromOID.equals(toOID))
            throw AppMsg.create(281484381126983L);
        // The parent of this set decides which side counts as the other side that gets checked.
        IAppEntitySet relSet = getThisParentSet(fromOID);
        IAppEntity parent = relSet.getParent();
        IAppEntity otherSide = null;
        boolean isNew = false;
        AppOID parentId = parent.getID();
        if (parentId==null) throw AppMsg.create(281484575506763L);
        if (parentId.equals(fromOID)) {
            if (toObj instanceof IAppEntity) {
                otherSide = (IAppEntity)toObj;
                isNew=otherSide.isNew();
            }
            else if (toObj instanceof AppOID) {
                // Only the attribute that checkServiceType reads is selected when the other side
                // is opened by OID.
                AppEntityHome h = getSession().getEntityHome(281478419251378L);
                AppAttributeSelection sel = new AppAttributeSelection();
                sel.putValue(281484135235657L);
                otherSide = h.open((AppOID)toObj, sel);
            }
        } else if (parentId.equals(toOID)) {
            if (fromObj instanceof IAppEntity) {
                otherSide = (IAppEntity)fromObj;
                isNew = otherSide.isNew();
            }
            else if (fromObj instanceof AppOID) {
                AppEntityHome h = getSession().getEntityHome(281478419251378L);
                AppAttributeSelection sel = new AppAttributeSelection();
                sel.putValue(281484135235657L);
                otherSide = h.open((AppOID)fromObj, sel);
            }
        }
        // This happens when the parent matches neither side, for example with parent P, from A and
        // to B.
        if (otherSide ==null ) throw AppMsg.create(281484575506761L);
        checkServiceType(parent, otherSide);
        if (isNew) return;
        checkAlreadyRelated(relSet);
    }
    
    private void checkServiceType(IAppEntity entity1, IAppEntity entity2) {
        if (entity1==null || entity2==null) 
            throw AppMsg.create(281484575506765L);
        // The second entity's service type OID must be in the allowed list of the first entity's
        // type. An unknown first type or a missing second type throws the same error as a
        // mismatch, so with allowed {T1, T2} and other type T3 the loop runs twice and then
        // throws.
        AppOID otherServiceTypeOID = entity2.getSubOID(281484135235657L);
        IServiceType type = com.hp.itsm.slm.cl.WFServiceType.getType(entity1.getSubOID(281484135235657L));
        if (type != null && otherServiceTypeOID!=null) {
            AppOID[] allowedServiceTypeOIDs = type.getAllowedServiceTypesForRelations();
            for (int i = 0;i<allowedServiceTypeOIDs.length;i++){
                if (otherServiceTypeOID.equals(allowedServiceTypeOIDs[i])) return;
            }        
        }
        throw AppMsg.create(281484575506767L);
    }
    
    private void checkAlreadyRelated(IAppEntitySet relSet){
        AppOID[] idList=relSet.getIdList();
        if (idList!=null && idList.length>0){
            // When the set's parent attribute is the pooled OID for 281484158894392L, each
            // relation's setServiceTo attribute is compared; otherwise its setServiceFrom
            // attribute is used.
            AppOID attMapping = relSet.getParentAttribute();
            Vector v = new Vector(idList.length);
            for (int i = 0;i<idList.length;i++){
                IAppEntity rel = relSet.open(idList[i]);
                AppOID serviceOid=null;
                if (attMapping.equals(AppOIDPool.getOID(281484158894392L))){
                    serviceOid = rel.getSubOID(281484155814222L);
                } else {
                    serviceOid = rel.getSubOID(281484155814215L);
                }
                // v grows by one on each pass, so index i is always its end. Relations to S, T and
                // S throw on the third.
                if (v.contains(serviceOid)) 
                    throw AppMsg.create(281484575506771L);
                else 
                    v.insertElementAt(serviceOid, i);
            }
        }
    }
    
    public void beforeInsert(){
        super.beforeInsert();
        beforeSave();
    }
    
    public void beforeUpdate(){
        super.beforeUpdate();
        beforeSave();
    }
    
    public void beforeSave(){
        checkConsistency(getSubOID(281484155814215L),
            getSubOID(281484155814222L));
    }
    
    private IAppEntitySet getThisParentSet(AppOID idOfParent){
        IAppEntitySet relSet = null;
        IAppEntity parent = null;
        // The opened entity must have the service type equal to pooled OID 281484180390194L, or
        // the type error is thrown. Its set attribute is selected so it can serve as the fallback
        // below.
        if (idOfParent!=null){ 
           AppEntityHome h = getSession().getEntityHome(281478419251378L);
           AppAttributeSelection sel = new AppAttributeSelection();
           sel.putValue(281484135235657L);
           sel.putValue(281484158894392L, new AppAttributeSelection());
           parent = h.open(idOfParent,sel);
           if (!parent.getSubOID(281484135235657L).equals(AppOIDPool.getOID(281484180390194L))){
               throw AppMsg.create(281484575506767L);
           }
        }
        // This entity's own parent set is preferred. With a null idOfParent, getParent() is the
        // only source.
        relSet = (IAppEntitySet)getParent();
        if (relSet==null && parent!=null) relSet=parent.getValueAsSet(281484158894392L);
        return relSet;
    }
    
}
