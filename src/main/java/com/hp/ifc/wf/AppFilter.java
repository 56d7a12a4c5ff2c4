/*
 * Collects entity OIDs and turns them into one recordset filter on a single field, which
 * AppEntitySet re-applies to its recordset after clearing the filter.
 */
package com.hp.ifc.wf;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.recordset.AppRecordsetFilter;

import java.util.Enumeration;
import java.util.Vector;

final class AppFilter
{
  private Vector filters;
  private String fieldName;

  AppFilter(String fieldName)
  {
    filters = new Vector();
    this.fieldName = fieldName;
  }

  void addFilter(AppOID oid)
  {
    filters.addElement(oid);
  }

  void removeFilter(AppOID oid)
  {
    // Only the first matching OID is removed, so an OID added twice needs two removals.
    if ( filters.contains(oid) )
      filters.removeElement(oid);
  }

  AppOID[] getIds()
  {
    AppOID ids[] = new AppOID[filters.size()];
    filters.copyInto(ids);
    return ids;
  }

  AppRecordsetFilter getFilter()
  {
    // With no OIDs the result is null and the loop adds nothing; for example, two OIDs give one
    // parent filter holding two sub-filters on fieldName.
    AppRecordsetFilter filter
        = filters.size() == 0 ? null
        : new AppRecordsetFilter(1);
    for ( Enumeration filterList = filters.elements(); filterList.hasMoreElements() ;)
    {
      AppOID oid = (AppOID)filterList.nextElement();
      filter.addFilter(new AppRecordsetFilter(fieldName, 2, oid.toLong()));
    }
    return filter;
  }
}
