package com.hp.idk.rep;

import com.hp.ifc.bus.ps.IAppServerEntity;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppIdSet;
import com.hp.ifc.util.marshal.AppQuery;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;

/**
 * 
 * This entity knows how to delete its associated AttributePerStatus entities.
 * 
 * $Revision: 3 $
 */
public class WFStatus extends WFKernelCodeOrdered {

    public static final String REVISION = "$Revision: 3 $";

    /**
     * Delete attribute per status along with one
     * 
     *
     */
    protected void afterDelete()
    {
        // The parent's delete handling runs before the related rows are looked up.
        super.afterDelete();
        
        // Any failure in the lookup or the delete below is logged and not rethrown, so the
        // caller's delete never fails because of these related rows.
        try
        {
            // first find all items to delete then delete them
            // build query object
            AppQuery query = new AppQuery();
            AppAttributeSelection attrib = new AppAttributeSelection( 21L );
            attrib.putValue(29L);
            attrib.putValue(28L);
            query.setAttributeSelection(attrib);
            query.setEntityID(new AppOID(231626L));
            attrib = null;
            
            // Restricts the lookup to rows tied to this entity's ID.
            AppWhere where = new AppWhere(231631L, this.getID());
            query.setWhere(where);
            query.setAction(1);        
            where = null;
                    
            AppSession session = this.getHome().getSession();
            IAppServerEntity service = (IAppServerEntity)AppORB.proxyOf(IAppServerEntity.class, session.getServerURL());
    
            // call find
            AppRecordset rs = service.find(session.getID(), query);
    
            // No related rows means nothing to delete, so no save call is made.
            if (0 == rs.getRecordCount())
                return;
    
            rs.moveFirst();
                    
            //Get objects, in the order of the attribute selection
            AppField fieldsid[] = rs.getFields();
            // Positions follow the attribute selection built above; reordering the putValue calls
            // changes which field is which.
            AppField attributePerStatusID = fieldsid[0];
            AppField attributePerStatusStatus = fieldsid[1];            
            AppField attributePerStatusUniqueID = fieldsid[2];
            
            //AppOID into an AppIdSet to delete over the quey 
            AppIdSet idString = new AppIdSet();
            
            //Concatenate the AppOID delete
            while (!rs.getEOF())
            {
                //take the AppOID of the table AttributePerStatus
                long identifier = attributePerStatusID.getLong();
    
                //take the value stored along with the identifier
                int iAttributePerStatusStatus = attributePerStatusStatus.getInt();            
                
                //read but not used
                attributePerStatusUniqueID.getLong();
                            
                //add in the idString the identifier of AppOID
                idString.setValue(new AppOID(identifier), iAttributePerStatusStatus);    
                
                rs.moveNext();        
            }
            
            // A fresh query carries the collected IDs and targets the same entity as the lookup,
            // so exactly the rows just found are deleted.
            query = new AppQuery();
            query.setAction(4);
            query.setIdSet(idString);    
            query.setEntityID(new AppOID(231626L));        
            service.save(session.getID(),231626L, null, new AppQuery[]{query});        
        }
        catch( Exception e )
        {
            AppLog.log( "Delete AttributePerStatus", e );
        }
    }
}
