/*
 * Holds one planned attribute value: an aggregation reference (281484265914370), an attribute
 * reference (281484190089490) and the planned value kept as a string. Display text and a required
 * flag are derived from the object model's attribute info. register binds both references to
 * specific setters and three derived ids to specific getters through closure objects.
 * getAttributeSelection lists the attributes a caller loads so those derived values can be
 * computed from one read.
 */
package com.hp.itsm.servicedesk.cl;

import com.hp.idk.rep.Entity;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

public class WFPlannedCIValue extends Entity
{

  /*------------------------------------------------------------ REGISTER-INIT */
  protected void register()
  {
    // The superclass registrations run first; the closures below are added on top of them.
    super.register();
    registerSpecificSet(281484265914370L, new WFPlannedCIValueClosure(this));
    registerSpecificSet(281484190089490L, new WFPlannedCIValueClosure2(this));

    registerSpecificGet(281484191072258L, new WFPlannedCIValueClosure3(this));

    registerSpecificGet(281484191072259L, new WFPlannedCIValueClosure4(this));
    registerSpecificGet(281484260737653L, new WFPlannedCIValueClosure5(this));

}


  /**
   * Builds a caption from the aggregation's text, then ", " and the attribute's text when both
   * exist. With only one of them, that text is used alone; with neither, the caption is an empty
   * string. Ampersands are stripped before returning.
   */
  final Object getShowAttribute()
  {
    String sValue = "";
    AppOID oidAttribute = getSubOID(281484190089490L);
    AppOID oidMOT = getSubOID(281484265914370L);

    AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(oidAttribute);

    if (oidMOT != null)
    {
      sValue = AppObjectModel.getAttributeInfo(oidMOT).getText();
      if (attrInfo != null)
      {
        sValue += ", ";
        sValue += attrInfo.getText();
      }
    }
    else if (attrInfo != null)
    {
      sValue = attrInfo.getText();
    }
    return AppUtilities.toCaptionWithoutAmpersand(sValue);
  }


  /**
   * Returns null when the attribute has no info. Otherwise the flag 281484260737654 yields a
   * dictionary label in angle brackets. Without that flag, the planned string is formatted by
   * type, with a single space as the default.
   */
  final Object getShowPlannedValue()
  {
    String sValue = null;

    AppOID oidAttribute = getSubOID(281484190089490L);
    AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(oidAttribute);
    if (attrInfo != null)
    {
      if (getValueAsBoolean(281484260737654L))
      {
        sValue = "<" + AppDictionary.getInstance().getLabelText(281478934495233L) + ">";
      }
      else
      {
        String sPlannedValue = (String) getValue(281484187009030L);
        sValue = " ";
        // For primitive type 1 with flag 281484290818050 set, the text is a label, a colon, the
        // value and a trailing label. The trailing label is 4553900033 for "1" or "-1" and 171013
        // for anything else, so "3" takes 171013.
        if ((attrInfo.getPrimitiveType() == 1) && getValueAsBoolean(281484290818050L))
        {
          if (sPlannedValue != null)
          {
            sValue = getSession().getDictionary().getLabelText(151911L) + ": " + sPlannedValue + " ";
            if (sPlannedValue.equals("1") || sPlannedValue.equals("-1"))
            {
              sValue += getSession().getDictionary().getLabelText(4553900033L);
            }
            else
            {
              sValue += getSession().getDictionary().getLabelText(171013L);
            }
          }
        }
        else if (attrInfo.getSystemType() == 372965378L)
        {
          // For this system type only the presence of a planned value is shown, as a fixed label;
          // the value itself is not printed.
          if (sPlannedValue != null)
          {
            sValue = getSession().getDictionary().getLabelText(1116405761L);
          }
        }
        else
        {
          // Double and float type classes are parsed from the string so valueToString formats
          // them. A null or empty string falls through to the generic toObject conversion below.
          if ((sPlannedValue != null) && !"".equals(sPlannedValue) && "com.hp.ifc.types.AppDouble".equals(attrInfo.getTypeClass().getName()))
          {
            // formated return.
            sValue = attrInfo.valueToString(getSession(), new Double (sPlannedValue));
          }
          else if ((sPlannedValue != null) && !"".equals(sPlannedValue) && "com.hp.ifc.types.AppFloat".equals(attrInfo.getTypeClass().getName()))
          {
            // formated return.
            sValue = attrInfo.valueToString(getSession(), new Float (sPlannedValue));
          }
          else
          {
            Object info = attrInfo.toObject(getSession(), sPlannedValue);
            sValue = attrInfo.valueToString(getSession(), info);
          }
        }
      }
    }
    return sValue;
  }


  final Object getRequired()
  {
    AppOID oidAttribute = (AppOID) getValue(281484190089490L);
    AppOID oidMOT = (AppOID) getValue(281484265914370L);

    // The required flag stays false when the attribute id has no info.
    AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(oidAttribute);
    boolean isRequired = false;
    if (attrInfo != null)
    {
      AppEntityInfo entityInfo = null;
      // With an aggregation set, the attribute's own entity info decides; otherwise the info of
      // the entity type 796000260 decides.
      if (oidMOT != null)
      {
        entityInfo = attrInfo.getEntityInfo();
      }
      else
      {
        entityInfo = AppObjectModel.getEntityInfo(AppOIDPool.getOID(796000260L));
      }

      // && binds tighter than ||, so this reads: always required, or entity info present and
      // marking the attribute required.
      isRequired = attrInfo.isAllwaysRequired() || entityInfo != null && entityInfo.isRequired(attrInfo);
      // Primitive type 3 is never reported as required, whatever the checks above gave.
      isRequired = (isRequired && (attrInfo.getPrimitiveType() != 3));
    }

    return new Boolean(isRequired);
  }


  //-----------------------------------------------------------------------------
  /**
   *  Used to set the aggregation link.
   *
   */
  //-----------------------------------------------------------------------------
  final void setAggregationAttribute(Object value)
    {
      // An entity is stored as given. An AppOID is stored only when the object model knows it as
      // an attribute. Unknown ids and any other value type are ignored without error.
      if (value instanceof IAppEntity)
      {
        standardSetValue(AppOIDPool.getOID(281484265914370L), value, false);
      }
      else if (value instanceof AppOID)
      {
        if (AppObjectModel.getAttributeInfo((AppOID) value) != null)
        setObject(281484265914370L, value, false);
      }
      return;
    }

  //-----------------------------------------------------------------------------
  /**
   *  Used to set the reference link.
   *
   */
  //-----------------------------------------------------------------------------
  final void setReferenceAttribute(Object value)
  {
    // Same rule as the aggregation setter, applied to the attribute reference.
    if (value instanceof IAppEntity)
    {
      standardSetValue(AppOIDPool.getOID(281484190089490L), value, false);
    }
    else if (value instanceof AppOID)
    {
      if (AppObjectModel.getAttributeInfo((AppOID) value) != null)
        setObject(281484190089490L, value, false);
    }
    return;
  }


     public static AppAttributeSelection getAttributeSelection()
  {
      // Includes the three getter ids bound in register, together with the references, the planned
      // value and the flags those getters read.
      AppAttributeSelection as = new AppAttributeSelection();
      as.putValue(281484191072258L); // show attribute
      as.putValue(281484260737659L);
      as.putValue(281484191072259L); // show planned value
      as.putValue(281484265914370L); //  Aggregation
      as.putValue(281484190089490L); //  Attribute
      as.putValue(281484187009030L); //  attribute value
      as.putValue(281484260737653L); //  Attribute is required
      as.putValue(281484260737654L);
      as.putValue(281484290818050L);
    	as.putValue(21L);
    	as.putValue(29L);
      return as;
  }

  /** Revision of the entity. */
  public static final String REVISION = "$Revision: 6 $";
}
