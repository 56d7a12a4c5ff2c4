package com.hp.itsm.servicedesk.cl;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppAbstractEntitySet;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppFreeEntitySet;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.itsm.common.cl.WFWorkFlow;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The entity class of the work orders. A work order names the configuration
 * items it changes (WFWorkorderCi) with the values planned for their
 * attributes (WFPlannedCIValue); the CMDB update writes the planned values
 * into the configuration items.
 */
public class WFWorkorder extends WFWorkFlow
{
  public static final String REVISION = "$Revision: 1 $";

  /** Work order CI: the work order, the configuration item. */
  private static final long WORKORDERCI_ENTITY = 1135280134L, WORKORDER = 1135280137L, CI = 1135280139L;

  /** Planned CI value: its work order CI, attribute, part, value, clear, days from today. */
  private static final long PLANNED_ENTITY = 100155L, WORKORDERCI = 100156L, ATTRIBUTE = 281484190089490L,
      AGGREGATION = 281484265914370L, PLANNEDVALUE = 281484187009030L, CLEAR = 281484260737654L,
      RELATIVE = 281484290818050L;

  private static final long CI_ENTITY = 796000260L;

  /**
   * @return whether a configuration item of the saved work order has a
   *         planned value: a value or the clearing of one.
   */
  public boolean hasPlannedCiValues()
  {
    return getPlannedValues().size() > 0;
  }

  /**
   * Writes the planned values into the configuration items of the work
   * order, each item saved on its own.
   *
   * @return the configuration items that could not be updated, each with
   *         its message; null if all were.
   */
  public IAppEntitySet executeCMDBUpdate()
  {
    AppEntityHome ciHome = getSession().getEntityHome(CI_ENTITY);
    AppEntityInfo ciInfo = ciHome.getEntityInfo();
    AppAttributeSelection quickView = AppAbstractEntitySet.getQuickView(ciInfo);
    AppRecordset errors = new AppRecordset();
    quickView.constructRecordset(errors);
    AppField[] fields = errors.getFields();
    AppField[] newFields = new AppField[fields.length + 1];
    System.arraycopy(fields, 0, newFields, 0, fields.length);
    newFields[fields.length] = AppFieldFactory.getInstance().createField(7, "Message", 500); //$NON-NLS-1$
    newFields[fields.length].setNullable(true);
    errors.setFields(newFields);
    errors.open();

    Hashtable perCi = getPlannedValues();
    for (Enumeration e = perCi.keys(); e.hasMoreElements();)
    {
      AppOID ciID = (AppOID) e.nextElement();
      Vector planned = (Vector) perCi.get(ciID);
      AppAttributeSelection selection = (AppAttributeSelection) quickView.clone();
      for (int i = 0; i < planned.size(); i++)
        selection.putValueIfNotExists(((PlannedValue) planned.elementAt(i)).path);
      IAppEntity ci = ciHome.open(ciID, selection, false);
      ci.beginEdit();
      for (int i = 0; i < planned.size(); i++)
      {
        PlannedValue value = (PlannedValue) planned.elementAt(i);
        try
        {
          ((AppEntity) ci).setValue(value.path, value.value, true);
        }
        catch (AppException ex)
        {
          addError(errors, quickView, ci, value.path[value.path.length - 1], ex.getMessage(getSession().getDictionary()));
        }
      }
      try
      {
        if (ci.isChanged())
          ci.saveEdit();
      }
      catch (AppException ex)
      {
        ci.cancelEdit();
        addError(errors, quickView, ci, null, ex.getMessage(getSession().getDictionary()));
      }
    }
    if (errors.getRecordCount() == 0)
      return null;
    return new AppFreeEntitySet(ciHome, ciInfo.getID(), quickView, new AppWhere(), errors);
  }

  /**
   * @return the planned values (PlannedValue) of the saved work order per
   *         configuration item (AppOID).
   */
  private Hashtable getPlannedValues()
  {
    Hashtable perCi = new Hashtable();
    if (getID() == null)
      return perCi;
    IAppEntitySet cis = getSession().getEntityHome(WORKORDERCI_ENTITY).find(new AppAttributeSelection(CI),
        new AppWhere(WORKORDER, getID()), false);
    AppOID[] ids = (cis == null) ? null : cis.getIdList();
    if (ids == null || ids.length == 0)
      return perCi;
    AppAttributeSelection selection = new AppAttributeSelection(WORKORDERCI);
    selection.putValue(ATTRIBUTE);
    selection.putValue(AGGREGATION);
    selection.putValue(PLANNEDVALUE);
    selection.putValue(CLEAR);
    selection.putValue(RELATIVE);
    IAppEntitySet values = getSession().getEntityHome(PLANNED_ENTITY).find(selection, new AppWhere(WORKORDERCI, ids), false);
    AppOID[] valueIDs = (values == null) ? new AppOID[0] : values.getIdList();
    for (int i = 0; i < valueIDs.length; i++)
    {
      boolean clear = Boolean.TRUE.equals(values.getAttributeValue(valueIDs[i], CLEAR));
      String text = (String) values.getAttributeValue(valueIDs[i], PLANNEDVALUE);
      AppOID ciID = (AppOID) cis.getAttributeValue((AppOID) values.getAttributeValue(valueIDs[i], WORKORDERCI), CI);
      AppOID attribute = (AppOID) values.getAttributeValue(valueIDs[i], ATTRIBUTE);
      if (ciID == null || attribute == null || (!clear && (text == null || text.length() == 0)))
        continue;
      AppOID part = (AppOID) values.getAttributeValue(valueIDs[i], AGGREGATION);
      Object value = null;
      if (!clear)
      {
        value = text;
        AppAttributeInfo info = AppObjectModel.getAttributeInfo(attribute);
        if (info != null && info.getPrimitiveType() == 1 && Boolean.TRUE.equals(values.getAttributeValue(valueIDs[i], RELATIVE)))
        {
          AppCalendar day = AppTimeZone.getCurrentUTC();
          day.addDays(Long.parseLong(text.trim()));
          value = day;
        }
      }
      Vector planned = (Vector) perCi.get(ciID);
      if (planned == null)
      {
        planned = new Vector();
        perCi.put(ciID, planned);
      }
      planned.addElement(new PlannedValue(part == null ? new AppOID[] { attribute } : new AppOID[] { part, attribute }, value));
    }
    return perCi;
  }

  private static void addError(AppRecordset errors, AppAttributeSelection quickView, IAppEntity ci, AppOID attribute, String message)
  {
    if (attribute != null)
    {
      AppAttributeInfo info = AppObjectModel.getAttributeInfo(attribute);
      message = (info == null ? attribute.toString() : info.getText()) + ": " + message; //$NON-NLS-1$
    }
    AppField[] fields = errors.getFields();
    errors.addNew();
    for (int i = 0; i < quickView.getSize(); i++)
    {
      Object value = ci.getValue(quickView.getAttributeId(i));
      fields[i].setValue(value instanceof IAppEntity ? ((IAppEntity) value).getID() : value);
    }
    fields[fields.length - 1].setValue(message);
  }

  /** A planned value: the attribute path in the configuration item and the value, null to clear. */
  private static final class PlannedValue
  {
    final AppOID[] path;
    final Object value;

    PlannedValue(AppOID[] path, Object value)
    {
      this.path = path;
      this.value = value;
    }
  }
}
