package com.hp.itsm.servicedesk.cl;

import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppTimeZoneInfo;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.SpecificSet;
import com.hp.itsm.slm.cl.WFServiceLevel;
import com.hp.itsm.slm.cl.WFServiceLevelAgreement;

import java.util.Vector;

/**
 *
 * WFOccasionalOutage class.<br>
 */
public class WFOccasionalOutage
    extends com.hp.itsm.common.cl.WFOutage
{
  // attribute ids

  private long lOutageStart = 281481180872720L;
  /**
   * Each of these ids repeats a literal used elsewhere in this class (for example 281481324003330L
   * in getPlanningPeriod and register), so a changed id has to be changed in every place.
   */
  private long lOutageEnd = 281481180872727L;
  private long lAvailablePeriodStart = 281484064129032L;
  private long lAvailablePeriodEnd = 281484064129035L;
  private long lSuggestedPeriodStart = 281484064129026L;
  private long lSuggestedPeriodEnd = 281484064129029L;
  private long lPlanningPeriodStart = 281481324003330L;
  private long lPlanningPeriodEnd = 281481324003337L;

  /**
   * Throws if the planning start, planning end or requested length is unset, if the planning end
   * is before the start, or if the requested length exceeds the planning period.
   */
  public void checkFieldsForPlanningSuggestion()
  {

    Vector vRequiredFields = new Vector();

    AppOID[] requiredFields =
    {
      AppOIDPool.getOID(281481324003330L),
      AppOIDPool.getOID(281481324003337L),
      AppOIDPool.getOID(281481180872713L)
    };

    // All missing fields are collected first, so one message reports every empty field rather than
    // only the first.
    for ( int i = 0; i < requiredFields.length; i++ )
    {
      if ( getValue(requiredFields[i]) == null )
      {
        vRequiredFields.addElement(requiredFields[i]);
      }
    }

    if ( ! vRequiredFields.isEmpty() )
    {
      AppOID[] missingFields = new AppOID[vRequiredFields.size()];
      vRequiredFields.copyInto(missingFields);
      throw AppMsg.create(281481383182338L, this.getEntity(), missingFields);
    }

    Double dblPlanningStart = (Double) getValue(requiredFields[0]);
    Double dblPlanningEnd = (Double) getValue(requiredFields[1]);
    Double dblSuggestionLength = (Double) getValue(requiredFields[2]);

    // Dates and lengths are in days, so a start of 10.0 and an end of 12.5 give a 2.5-day period.
    double dblPlanningPeriod = (dblPlanningEnd).doubleValue() - (dblPlanningStart).doubleValue();
    double dblSuggestedPeriod = (dblSuggestionLength).doubleValue();

    if ( dblPlanningPeriod < 0.0D )
    {
      throw AppMsg.create(281478833045505L,  getEntity(), requiredFields);
    }
    else if ( dblSuggestedPeriod > dblPlanningPeriod )
    {
      throw AppMsg.create(281484092964873L, this.getEntity(), requiredFields);
    }

    return;

  }

  /**
   * Returns 0 when either end is unset, which cannot be told apart from a zero-length period.
   */
  public double getPlanningPeriod()
  {
    Double dblPlanningStart = (Double) getValue(281481324003330L);
    Double dblPlanningEnd = (Double) getValue(281481324003337L);
    if (dblPlanningStart != null && dblPlanningEnd != null)
      return (double) dblPlanningEnd - (double) dblPlanningStart;
    else
      return 0.0;
  }

  /**
   * Compares only the whole-day parts, so a calendar entry marks its entire day as free regardless
   * of the time of day.
   */
  public boolean isFreeDay(IAppEntitySet iCalSet, double dMinute)
  {
    boolean bRetVal = false;
    if (iCalSet != null)
    {
      AppOID[] dayList = iCalSet.getIdList();
      for (int i = 0; i < dayList.length; i++)
      {
        Object objTmp = iCalSet.getAttributeValue(dayList[i], 2662137868L);
        if (objTmp instanceof Double)
        {
          Double dblTmp = (Double) objTmp;
          if (Math.floor(dblTmp.doubleValue()) == Math.floor(dMinute))
          {
            bRetVal = true;
            break;
          }
        }
      }
    }
    return bRetVal;
  }

  /**
   * Returns false only when service levels were checked and every window of the requested length
   * overlaps service time. Without selected object types or matching agreements, the suggestion
   * starts at the planning start and it returns true.
   */
  public boolean calculatePlanningSuggestion()
  {

    // check constraints

    checkFieldsForPlanningSuggestion();

    AppOID[] oidOTs = null;

    boolean bIsInSLAPeriod = true;

    Double requestedDowntimeLength = (Double) ((AppEntity) this).getValue(281481180872713L);
    Double dblPlanningStart = (Double) ((AppEntity) this).getValue(281481324003330L);
    Double dblPlanningEnd = (Double) ((AppEntity) this).getValue(281481324003337L);
    double dblMaxStartDate = dblPlanningStart.doubleValue();
    double dblMinEndDate = dblPlanningEnd.doubleValue();
    double dblDowntimeLength = requestedDowntimeLength.doubleValue();

    // without matching service levels the suggestion starts at the beginning of the planning period
    double dblPlanStartDate = dblMaxStartDate;
    double dblAvailableEndDate = dblMaxStartDate + dblDowntimeLength;

    // collect the selected object types of the parent
    if (((AppEntity) this).getParent() instanceof IAppEntity)
    {
      Object objArticleAffected = ((IAppEntity) ((AppEntity) this).getParent()).getValue(1135280141L);
      if (objArticleAffected instanceof IAppEntitySet)
      {
        IAppEntitySet iSet = (IAppEntitySet) objArticleAffected;
        Vector vOTs = new Vector();
        AppOID[] oidList = iSet.getIdList();
        // try to optimize access
        if (iSet.getAttributeSelection().contains(AppOIDPool.getOID(281484025135137L)))
        {
          // iterate over set
          for (int i = 0; i < oidList.length; i++)
          {
            // check the selected flag
            Object flagValue = iSet.getAttributeValue(oidList[i], 281484025135137L);
            if (flagValue instanceof Boolean && ((Boolean) flagValue).booleanValue())
            {
              // collect objecttypes
              IAppEntity iSetEntry = iSet.open(oidList[i], new AppAttributeSelection(1135280139L), false);
              vOTs.addElement(iSetEntry.getSubOID(1135280139L));
            }
          }
        }
        else
        {
          // iterate over set
          for (int i = 0; i < oidList.length; i++)
          {
            // check the selected flag
            AppAttributeSelection asFlagSelection = new AppAttributeSelection(1135280139L);
            asFlagSelection.putValue(281484025135137L);
            IAppEntity iSetEntry = iSet.open(oidList[i], asFlagSelection, false);
            if (iSetEntry.getValueAsBoolean(281484025135137L))
            {
              // collect objecttypes
              vOTs.addElement(iSetEntry.getSubOID(1135280139L));
            }
          }
        }
        // No flagged entries leaves an empty array, which skips the agreement search below.
        oidOTs = new AppOID[vOTs.size()];
        vOTs.copyInto(oidOTs);
      }
    }

    // only if a OT list is given (otherwise ignore all)
    if (oidOTs != null && oidOTs.length > 0)
    {
      AppEntityHome iSLA_Home = ((AppEntity) this).getSession().getEntityHome(AppOIDPool.getOID(281478453133419L));

      AppOID[] oidAttributes = new AppOID[]
      {
        AppOIDPool.getOID(281478510018672L),
        AppOIDPool.getOID(281478419251391L),
        AppOIDPool.getOID(281478419251387L)
      };

      // search the agreements for the given OTs
      AppCriterium criterium = new AppCriterium(oidAttributes, oidOTs);

      AppWhere where = new AppWhere();

      AppAttributeSelection attSelection = new AppAttributeSelection();
      attSelection.putValue(281478432555126L);
      attSelection.putValue(281478432555127L);
      // The nested selection loads the service level with each agreement, so it can be read later
      // without a further lookup.
      attSelection.putValue(281478453133424L, new AppAttributeSelection());

      where.putValue(1, criterium);

      IAppEntitySet iSLAs = iSLA_Home.find(attSelection, where, false);
      // is the result empty?
      AppOID[] slaOIDs = iSLAs.getIdList();
      if (slaOIDs != null && slaOIDs.length > 0)
      {
        // get the exception days (vacation)
        AppEntityHome iCalendar = ((AppEntity) this).getSession().getEntityHome(AppOIDPool.getOID(2662137862L));
        // The calendar is loaded once with only the day attribute, outside the minute loop that
        // consults it.
        IAppEntitySet iCalendarList = iCalendar.find(new AppAttributeSelection(2662137868L), null, false, false);
        WFServiceLevelAgreement[] SLAs = new WFServiceLevelAgreement[slaOIDs.length];
        for (int s = 0; s < slaOIDs.length; s++)
        {
          SLAs[s] = (WFServiceLevelAgreement) iSLAs.open(slaOIDs[s], attSelection, false);
        }

        // activities are done in minute slots. Each slot has a counter to find the best slot to place the suggestion.
        int iActivityLength =  Math.round((new Double(requestedDowntimeLength.doubleValue() * (double)24*60)).floatValue()); // convert to minutes

        // get the planning period in minutes for a counter array
        double dblPlanningPeriod = dblMinEndDate - dblMaxStartDate;
        // For example, a 2.5-day period gives 2.5 * 1440 = 3600 one-minute slots.
        int iPlanningPeriod =  Math.round((new Double( dblPlanningPeriod * (double)24*60)).floatValue()); // convert to minutes

        // create an integer array for the counter (preinitialized with 0)
        int[] iCounter = new  int[iPlanningPeriod];
        for (int i = 0; i<iCounter.length; i++) iCounter[i]=0;

        // now fill the array with the service level agreements
        double dblSLAStartDate = dblMaxStartDate;
        // iterate over the counter slots
        for (int i = 0; i<iPlanningPeriod; i++)
        {
          // if active slas found the counter slot is increased
          dblSLAStartDate = dblMaxStartDate + (double) i/1440;
          // iterate over the slas
          for (int indexSLA = 0; indexSLA < SLAs.length; indexSLA++)
          {
            WFServiceLevelAgreement CurrentSlA = SLAs[indexSLA];
            // check if effective
            if (CurrentSlA.isEffective(dblSLAStartDate) && !CurrentSlA.isExpired(dblSLAStartDate))
            {
              WFServiceLevel iServiceLevel = (WFServiceLevel) ((AppEntity) CurrentSlA).getValue(281478453133424L);
              // get the time zones at the receiver
              String[] sTimeZones = CurrentSlA.getSlaReceiverTimeZones();

              // without receiver time zones use the standard time zone, or UTC if none is set
              if (sTimeZones == null)
              {
                // get the standard time zone
                AppOID oidTimezone = AppGeneralSettings.getValueAsOID(2735931395L);
                if (oidTimezone != null)
                {
                  sTimeZones = new String[] { AppTimeZoneInfo.getTimeZoneInfo(oidTimezone).getShortName() };
                }
                else
                {
                  sTimeZones = new String[] { "UTC" };
                }
              }

              boolean bIsRelevant = false;
              // Each agreement adds at most 1 to a slot. It counts if service is provided, on a
              // day that is not free, in any one of the receiver time zones.
              for (int l = 0; l < sTimeZones.length; l++)
              {
                double dblLocalDateTime = AppTimeZone.toLocalTime(sTimeZones[l], new Double(dblSLAStartDate));
                if (iServiceLevel != null && iServiceLevel.providesService(dblLocalDateTime))
                {
                  if (!isFreeDay(iCalendarList, dblLocalDateTime)) // finally check if holiday
                  {
                    bIsRelevant=true;
                    break;
                  }
                }
              }

              if (bIsRelevant)
                iCounter[i]++;
            }
          } // iterate over slas
        } // iterate over minute slots

        // find the window of iActivityLength slots with the smallest sum of counters;
        // a sum of 0 means the activity does not touch any service time
        int leftPos = 0;
        // The window holds iActivityLength slots, from leftPos to rightPos inclusive. A zero
        // length leaves it empty with a sum of 0.
        int rightPos = iActivityLength - 1;
        int countIndex = leftPos;
        // build the sum of counters for the time slots where the activity fits
        int currentSum = 0;
        int minSum = 0;
        for (int i = 0; i < iActivityLength; i++) currentSum += iCounter[i];
        minSum = currentSum;
        int bestPos=countIndex;
        // while sum of values is unequal 0 and there are still elements to the right
        while (minSum != 0 && rightPos < iCounter.length - 1)
        {
          currentSum -= iCounter[leftPos++];
          currentSum += iCounter[++rightPos];
          if (currentSum < minSum)
          {
            minSum=currentSum;
            bestPos=leftPos;
          }
        }

        bIsInSLAPeriod = minSum == 0;
        // calculate start time
        double dblIntervalStart = dblMaxStartDate + (new Integer(bestPos)).doubleValue() / 1440;
        double dblIntervalEnd = dblMaxStartDate;

        int posActivityStop = bestPos + iActivityLength ;
        // counter of the last slot of the activity
        int activitySpaceNeeded= iActivityLength > 0 ? iCounter[posActivityStop-1] : 0;

        int leftToRight = posActivityStop;
        // extend to the right while the slots are not more occupied than the last activity slot
        while  ( leftToRight < iCounter.length && iCounter[leftToRight] <= activitySpaceNeeded ) leftToRight++;
        dblIntervalEnd = dblMaxStartDate + (new Integer(leftToRight)).doubleValue() / 1440;
        if (dblIntervalEnd > dblMinEndDate)
        {
          dblIntervalEnd = dblMinEndDate;
        }
        dblPlanStartDate = dblIntervalStart;
        dblAvailableEndDate = dblIntervalEnd;
      }
    }
    // the suggestion ends after the requested length, within the planning period
    double dblPlanEndDate = dblPlanStartDate + dblDowntimeLength;
    if ( dblPlanEndDate > dblMinEndDate )
    {
        dblPlanEndDate = dblMinEndDate;
    }
    double dblAvailableStartDate = dblPlanStartDate;
    // place suggestions in output attributes
    ((AppEntity) this).setValue(281484064129026L, new Double(dblPlanStartDate), false);
    ((AppEntity) this).setValue(281484064129029L, new Double(dblPlanEndDate), false);
    ((AppEntity) this).setValue(281484064129032L, new Double(dblAvailableStartDate), false);
    ((AppEntity) this).setValue(281484064129035L, new Double(dblAvailableEndDate), false);


    return bIsInSLAPeriod;
  }

  public void register()
  {
     super.register();
     ((AppEntity)this).registerSpecificSet(281481180872727L, new SpecificSet()
     {
       public void set(Object value)
       {
         setOutageEnd(value);
       }
     });
     ((AppEntity)this).registerSpecificSet(281481180872720L, new SpecificSet()
     {
       public void set(Object value)
       {
         setOutageStart(value);
       }
     });
     ((AppEntity)this).registerSpecificSet(281484064129029L, new SpecificSet()
     {
       public void set(Object value)
       {
         setSuggestedPeriodEnd(value);
       }
     });
     ((AppEntity)this).registerSpecificSet(281484064129026L, new SpecificSet()
     {
       public void set(Object value)
       {
         setSuggestedPeriodStart(value);
       }
     });
     ((AppEntity)this).registerSpecificSet(281481324003337L, new SpecificSet()
     {
       public void set(Object value)
       {
         setPlanningPeriodEnd(value);
       }
     });
     ((AppEntity)this).registerSpecificSet(281481324003330L, new SpecificSet()
     {
       public void set(Object value)
       {
         setPlanningPeriodStart(value);
       }
     });
 }

   public void afterCreate()
   {
     super.afterCreate();
   }

  public void initialize()
  {
    super.initialize();

    // The available period is only written by calculatePlanningSuggestion.
    this.setReadOnly(281484064129032L, true);
    this.setReadOnly(281484064129035L, true);

  }

  public void beginEdit()
  {
    super.beginEdit();
  }

  protected void checkMandatoryFields()
  {
    // outage start and end are required together as soon as one of them is set
    Object objStartDate = ((AppEntity)this).getValue(lOutageStart);
    Object objEndDate = ((AppEntity)this).getValue(lOutageEnd);
    // Once either date is set, both become required. When both are empty, neither is.
    boolean bRequired = objStartDate != null || objEndDate != null;

    ((AppEntity)this).setRequired(lOutageStart, bRequired);
    ((AppEntity)this).setRequired(lOutageEnd, bRequired);

    // The required flags are set first so that the superclass check sees the current state.
    super.checkMandatoryFields();
  }

  /**
   * Check constraints for specific set.
   */
  final void setOutageEnd(Object value) {
    setOutageEnd((Double) value, lOutageStart, lOutageEnd);
    return;
  }

  /**
   * Check constraints for specific set.
   */
  final void setOutageStart(Object value) {
    setOutageStart((Double) value, lOutageStart, lOutageEnd);
    return;
  }

    /**
   * Check constraints for specific set.
   */
  final void setSuggestedPeriodEnd(Object value) {
    setOutageEnd((Double) value, lSuggestedPeriodStart, lSuggestedPeriodEnd);
    return;
  }

  /**
   * Check constraints for specific set.
   */
  final void setSuggestedPeriodStart(Object value) {
    setOutageStart((Double) value, lSuggestedPeriodStart, lSuggestedPeriodEnd);
    return;
  }

    /**
   * Check constraints for specific set.
   */
  final void setPlanningPeriodEnd(Object value) {
    setOutageEnd((Double) value, lPlanningPeriodStart, lPlanningPeriodEnd);
    return;
  }

  /**
   * Check constraints for specific set.
   */
  final void setPlanningPeriodStart(Object value) {
    setOutageStart((Double) value, lPlanningPeriodStart, lPlanningPeriodEnd);
    return;
  }

  /**
   * Rejects an end before the stored start, while an equal value is allowed. A null value, or a
   * missing start, always passes and is stored.
   */
  protected void setOutageEnd(Double dValue, long lStartDate, long lEndDate)
  {
    if (dValue != null)
    {
      Double dStartDate = (Double) ((AppEntity)this).getValue(lStartDate);
      if (dStartDate != null && dValue.doubleValue() < dStartDate.doubleValue())
      {
        throw AppMsg.create(155878L,
           AppObjectModel.getAttributeInfo(new AppOID(lStartDate)).getText(),
           AppObjectModel.getAttributeInfo(new AppOID(lEndDate)).getText());
      }
    }
    ((AppEntity)this).standardSetValue(new AppOID(lEndDate), dValue, true);
    return;
  }

  /**
   * Rejects a start after the stored end. Null values are stored without any check.
   */
  protected void setOutageStart(Double dValue, long lStartDate, long lEndDate)
  {
    if (dValue != null)
    {
      Double dEndDate = (Double) ((AppEntity)this).getValue(lEndDate);
      if (dEndDate != null && dValue.doubleValue() > dEndDate.doubleValue())
      {
        throw AppMsg.create(155879L,
           AppObjectModel.getAttributeInfo(new AppOID(lStartDate)).getText(),
           AppObjectModel.getAttributeInfo(new AppOID(lEndDate)).getText());
      }
    }
    ((AppEntity)this).standardSetValue(new AppOID(lStartDate), dValue, true);
    return;
  }

  /** Revision of the entity. */
  public static final String REVISION = "$Revision: 11 $";

}
