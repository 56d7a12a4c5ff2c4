package com.hp.itsm.servicedesk.cl;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.Vector;

/**
 * The predecessor relations of the work orders: a work order starts when its
 * predecessors have ended. Updating a work order moves its successors, and
 * theirs, that would start before it ends.
 */
public final class PredecessorRelUtilities
{
  /** Predecessor relation: its entity, the predecessor, the successor. */
  private static final long RELATION = 281478685589508L, PREDECESSOR = 281478685589511L, SUCCESSOR = 281478685589509L;

  /** Work order: planned start and end. */
  private static final long START = 70371L, END = 70372L;

  private static final long WORKORDER = 556859410L;

  /** The work orders the last update moved. */
  private static IAppEntity[] changedEntities = new IAppEntity[0];

  private PredecessorRelUtilities()
  {
  }

  /**
   * @return the work orders the last update moved
   */
  public static IAppEntity[] getChangedEntities()
  {
    return changedEntities;
  }

  /**
   * Moves the successors of the work order, and theirs, that start before
   * their predecessor ends: each starts when it ends and keeps its duration.
   * Each moved work order is saved.
   */
  public static void updateEntities(IAppEntity workorder)
  {
    Vector changed = new Vector();
    AppSession session = workorder.getSession();
    AppEntityHome relations = session.getEntityHome(RELATION);
    AppEntityHome workorders = session.getEntityHome(WORKORDER);
    AppAttributeSelection dates = new AppAttributeSelection(START);
    dates.putValue(END);
    Vector predecessors = new Vector();
    // the dates as saved: the item of a view holds its columns only
    predecessors.addElement(workorder.getID() == null ? workorder : workorders.open(workorder.getID(), dates, false));
    while (!predecessors.isEmpty())
    {
      IAppEntity predecessor = (IAppEntity) predecessors.remove(0);
      Double end = (Double) predecessor.getValue(END);
      if (end == null || predecessor.getID() == null)
        continue;
      AppRecordset rs = relations.load(new AppAttributeSelection(SUCCESSOR), new AppWhere(PREDECESSOR, predecessor.getID()));
      rs.moveFirst();
      while (!rs.getEOF())
      {
        AppOID id = rs.getField(0).getValue() == null ? null : new AppOID(rs.getField(0).getLong());
        rs.moveNext();
        if (id == null)
          continue;
        IAppEntity successor = workorders.open(id, dates, false);
        Double start = (Double) successor.getValue(START);
        if (start == null || start.doubleValue() >= end.doubleValue())
          continue;
        Double oldEnd = (Double) successor.getValue(END);
        successor.beginEdit();
        successor.setValue(START, end);
        if (oldEnd != null)
          successor.setValue(END, new Double(end.doubleValue() + oldEnd.doubleValue() - start.doubleValue()));
        successor.saveEdit();
        changed.addElement(successor);
        predecessors.addElement(successor);
      }
    }
    changedEntities = new IAppEntity[changed.size()];
    changed.copyInto(changedEntities);
  }
}
