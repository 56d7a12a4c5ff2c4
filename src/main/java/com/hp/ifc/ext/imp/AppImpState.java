/*
 * Holds the progress of one import run (task and chunk counters, millisecond timestamps for each
 * phase, reconciliation progress) and bounded logs of errors and warnings, and pushes each change
 * to GUI listeners. Every timestamp or progress setter stores its value and then calls
 * notifyListeners with its own event code; each listener gets impStateEvent, and every fifth
 * notification also triggers processEventQue on all listeners. The listener list is static, so all
 * instances share it, and the concurrent servant loop stops when it is empty. Recording an error
 * sets a flag that ends the parser loops until forgetErrors clears it.
 */
package com.hp.ifc.ext.imp;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Maintains the current state of the import. Also provides feedback to the
 * GUI.
 *
 *
 *
 */

public class AppImpState  {

    public static final String REVISION = "$Revision: 1 $";

    // Will update listeners for every N events to reduce CPU
    private static final int           updateListenerFrequency = 5;
    // The number of events encountered from the last time listeners were updated
    private int           updateListenerFrequencyCount = 0;

    private int       totalTasks             = 0;
    private int       taskNr                 = 0;

    /**
     * Starts as master; only setServant and setmaster change it.
     */
    private boolean   master                 = true;   // Master or servant

    private String    xmlName                = "";
    /**
     * All the time fields hold milliseconds since the epoch taken from new Date(), and stay 0
     * until their setter runs.
     */
    private long      xmlStartTime           = 0;
    private long      xmlEndTime             = 0;
    /**
     * Used as the divisor in getEstimatedTimeLeft, so it must be set to a positive count before an
     * estimate is requested.
     */
    private int       totalXmlChunks         = 0;

    private String    chunkName              = "";
    /**
     * getEstimatedTimeLeft adds one to this, so it is read as the zero-based index of the chunk
     * that has just finished.
     */
    private int       chunkNr                = 0;
    private long      chunkStartTime         = 0;
    private long      chunkStartParseTime    = 0;
    private long      chunkEndParseTime      = 0;
    private long      chunkStartInstancesTime = 0;
    private long      chunkEndInstancesTime  = 0;
    private long      chunkStartRelationsTime= 0;
    private long      chunkEndRelationsTime  = 0;
    private long      chunkEndTime           = 0;

    private int       chunkNrOfInstances     = 0;
    private int       chunkInstanceNr        = 0;
    private int       chunkNrOfRelations     = 0;
    private int       chunkRelationNr        = 0;

    private String    recoFileName           = "";
    private long      recoStartSortTime      = 0;
    private String    recoSortFileName       = "";
    private int       recoSortProgress       = 0;
    private long      recoEndSortTime        = 0;
    private long      recoStartDeltaTime     = 0;
    private int       recoDeltaProgress      = 0;
    private long      recoEndDeltaTime       = 0;
    private boolean   logAvailable           = false;

    /**
     * Declared before the two arrays because Java runs field initializers in order and the arrays
     * are sized from these values; reordering them would size the arrays from 0.
     */
    private int       maxNrOfErrors          = 100;
    private int       maxNrOfWarnings        = 100;
    private String[]  warnings               = new String[maxNrOfWarnings];
    private int       nrOfWarnings           = 0;
    /**
     * nrOfErrors is both the number of filled slots before the first wrap and the index of the
     * next slot to write.
     */
    private String[]  errors                 = new String[maxNrOfErrors];
    private int       nrOfErrors             = 0;
    /**
     * Stays true after the first addError until forgetErrors is called, even though the stored
     * messages remain.
     */
    private boolean   errorsIssued           = false;
    /**
     * Static, so a listener added through any instance receives events from every instance.
     */
    public  static final Vector listeners    = new Vector();
    
    // Login status code, set through setLoginError
    public int loginError = 0;

    AppImpState() {
    }

    /**
     * Registers the listener at construction, which also points the listener at this state.
     */
    AppImpState(IAppImpStateListener listener) {
        addListener(listener);
    }

    /**
     * A listener already in the list is not added again, but setState still runs, so re-adding it
     * to another instance moves its state reference there. A null listener is ignored.
     */
    public void addListener(IAppImpStateListener listener) {
        if(listener != null) {
            if(!listeners.contains(listener)) {
                listeners.addElement(listener);
            }
            listener.setState(this);
        }
    }

    public void removeListener(IAppImpStateListener listener) {
        if(listeners.contains(listener)) {
            listeners.removeElement(listener);
        }
    }

    /**
     * Exceptions from a listener are swallowed so one failing listener can neither stop the others
     * from being told nor abort the import step that raised the event.
     */
    private void notifyListeners(AppImpStateEvent event) {
        Enumeration enm = listeners.elements();
        while(enm.hasMoreElements()) {
            try {
                ((IAppImpStateListener)enm.nextElement()).impStateEvent(event);
            }
            catch(Exception ex) {
            }
        }
        // Each notification counts toward the periodic forced refresh in updateListeners.
        updateListeners();
    }

    /**
     * The concurrent servant loop stops when this returns 0 and no chunk could be locked.
     */
    public static int getListenerCount() {
        return listeners.size();
    }

    public void    setTotalNrOfTasks(int nrOfTasks) { totalTasks = nrOfTasks;  }
    public int     getTotalNrOfTasks()              { return totalTasks;        }

    public void    setTaskNr(int taskNr_)           { this.taskNr = taskNr_;    }
    public int     getTaskNr()                      { return taskNr;            }

    public void    setServant()                     { master = false;           }
    public void    setmaster()                      { master = true;            }
    public boolean isMaster()                       { return master;            }

    public void    setXmlname(String name)          { xmlName = name;           }
    public String  getXmlName()                     { return xmlName;           }
    /**
     * Each timing setter sends a fixed event code, letting listeners tell which phase changed
     * without comparing fields.
     */
    public void    setXmlStartTime()                {xmlStartTime = (new Date()).getTime();
                                                        notifyListeners(new AppImpStateEvent(1));}
    public long    getXmlStartTime()                { return xmlStartTime;      }
    public void    setXmlEndTime()                  {xmlEndTime = (new Date()).getTime();
                                                        notifyListeners(new AppImpStateEvent(2));}
    public long    getXmlEndTime()                  { return xmlEndTime;        }

    public void    setTotalXmlChunks(int nr)        { totalXmlChunks = nr;      }
    public int     getTotalXmlChunks()              { return totalXmlChunks;    }

    /**
     * Example: chunkNr 3 and 10 chunks give (4*100)/10 = 40 percent; with 60000 ms between xml
     * start and chunk end the result is 100*60000/40 - 60000 = 90000 ms left.
     */
    public long getEstimatedTimeLeft() {
        long timeLeft = 0;
        long percentChunksProcessed = ((getChunkNr() + 1) * 100) /
            getTotalXmlChunks();
        // Integer division can give 0 early on, for example chunkNr 0 of 200 chunks gives 100/200
        // = 0, and then 0 is returned instead of dividing by zero.
        if (percentChunksProcessed != 0) {
            timeLeft = (100 * (getChunkEndTime() - getXmlStartTime()) /
                percentChunksProcessed) - (getChunkEndTime() - getXmlStartTime());
        }
        return timeLeft;
    }

    public void    setChunkName(String name_)       { chunkName = name_;        }
    public String  getChunkName()                   { return chunkName;         }

    public void setChunkNr(int nr)                  { chunkNr = nr;             }
    public int getChunkNr()                         { return chunkNr;           }

    public void setChunkStartTime()                 {chunkStartTime = (new Date()).getTime();
                                                 notifyListeners(new AppImpStateEvent(3));}
    public long getChunkStartTime()                 { return chunkStartTime;    }

    public void setChunkEndTime()                   {this.chunkEndTime = (new Date()).getTime();
                                                    notifyListeners(new AppImpStateEvent(4));}
    public long getChunkEndTime()                   { return chunkEndTime;      }

    public void setChunkStartParseTime()            {chunkStartParseTime = (new Date()).getTime();
                                                    notifyListeners(new AppImpStateEvent(5));}
    public long getChunkStartParseTime()            { return chunkStartParseTime; }

    public void setChunkEndParseTime()              {chunkEndParseTime = (new Date()).getTime();
                                                    notifyListeners(new AppImpStateEvent(7));}
    public long getChunkEndParseTime()              { return chunkEndParseTime;   }

    /**
     * Resetting the instance counter goes through setInstanceNr, so listeners see event 9 before
     * event 8; the relations setter below does the same with events 12 and 11.
     */
    public void setChunkStartInstancesTime()        {chunkStartInstancesTime = (new Date()).getTime(); setInstanceNr(0);
                                                    notifyListeners(new AppImpStateEvent(8));}
    public long getChunkStartInstancesTime()        { return chunkStartInstancesTime; }

    public void setChunkEndInstancesTime()          {chunkEndInstancesTime = (new Date()).getTime();
                                                    notifyListeners(new AppImpStateEvent(10));}
    public long getChunkEndInstancesTime()          { return chunkEndInstancesTime;   }

    public void setChunkStartRelationsTime()        {chunkStartRelationsTime = (new Date()).getTime(); setRelationNr(0);
                                                    notifyListeners(new AppImpStateEvent(11));}
    public long getChunkStartRelationsTime()        { return chunkStartRelationsTime; }

    public void setChunkEndRelationsTime()          {chunkEndRelationsTime = (new Date()).getTime();
                                                    notifyListeners(new AppImpStateEvent(13));}
    public long getChunkEndRelationsTime()          { return chunkEndRelationsTime;   }

    public void setNrOfInstances(int nr)            { chunkNrOfInstances = nr;        }
    public int  getNrOfInstances()                  { return chunkNrOfInstances;      }

    public void setInstanceNr(int nr)               { chunkInstanceNr = nr;
                                                      notifyListeners(new AppImpStateEvent(9)); }
    public int  getInstanceNr()                     { return chunkInstanceNr;         }

    public void setNrOfRelations(int nr)            { chunkNrOfRelations = nr;        }
    public int  getNrOfRelations()                  { return chunkNrOfRelations;      }

    public void setRelationNr(int nr)               { chunkRelationNr = nr;
                                                      notifyListeners(new AppImpStateEvent(12)); }
    public int  getRelationNr()                     { return chunkRelationNr;         }

    public void setRecoFileName(String name)        { recoFileName = name;            }
    public String getRecoFileName()                 { return recoFileName;            }

    /**
     * Unlike the other reconciliation setters, this one sends no event, so listeners only see the
     * new name at the next notification.
     */
    public void setRecoSortFileName(String name)    { recoSortFileName = name;
                                                       }
    public String getRecoSortFileName()             { return recoSortFileName;        }

    public void setRecoSortStartTime()              { recoStartSortTime = (new Date()).getTime();
                                                      notifyListeners(new AppImpStateEvent(16)); }
    public long getRecoSortStartTime()              { return recoStartSortTime;       }

    public void setRecoSortProgress(int progress)   { recoSortProgress = progress;
                                                      notifyListeners(new AppImpStateEvent(17)); }
    public int  getRecoSortProgress()               { return recoSortProgress;        }

    public void setRecoSortStopTime()               { recoEndSortTime = (new Date()).getTime();
                                                    notifyListeners(new AppImpStateEvent(18)); }
    public long getRecoSortStopTime()               { return recoEndSortTime;         }

    public void setRecoDeltaStartTime()             { recoStartDeltaTime = (new Date()).getTime();
                                                      notifyListeners(new AppImpStateEvent(19)); }
    public long getRecoDeltaStartTime()             { return recoStartDeltaTime;      }

    public void setRecoDeltaProgress(int progress)  { recoDeltaProgress = progress;
                                                      notifyListeners(new AppImpStateEvent(20)); }
    public int  getRecoDeltaProgress()              { return recoDeltaProgress;       }

    public void setRecoDeltaStopTime()              { recoEndDeltaTime = (new Date()).getTime();
                                                    notifyListeners(new AppImpStateEvent(21)); }
    public long getRecoDeltaStopTime()              { return recoEndDeltaTime;        }

    public  void setLogAvailable()                  { logAvailable = true;      }
    public  boolean getLogAvailable()               { return logAvailable;      }

    /**
     * Ring buffer of maxNrOfErrors slots: after 100 errors nrOfErrors is 100, the 101st resets it
     * to 0, overwrites slot 0 and leaves nrOfErrors at 1, so getNrOfErrors no longer gives the
     * total once the buffer has wrapped.
     */
    public void addError(String error) {
        if(nrOfErrors > (maxNrOfErrors-1)) {
            nrOfErrors = 0;
        }
        errors[nrOfErrors] = error;
        nrOfErrors++;
        errorsIssued = true;
        notifyListeners(new AppImpStateEvent(15));
    }

    /**
     * Only clears the flag that stops the parser loops; the stored messages and counter are kept.
     */
    public void forgetErrors() { errorsIssued = false; }

    public int getNrOfErrors() {
        return nrOfErrors;
    }

    /**
     * With no errors yet the position wraps to the last slot, which is still null, so an empty
     * string is returned.
     */
    public String getLastError() {
        int position = nrOfErrors - 1;
        String err = "";
        if(position < 0) {
            position = maxNrOfErrors-1;
        }
        if(errors[position] != null) {
            err = errors[position];
        }
        return err;
    }

    /**
     * Returns messages oldest first: after 102 errors, slots 2 to 99 (errors 3 to 100) are copied
     * before slots 0 and 1 (errors 101 and 102). Null and empty entries are skipped in both the
     * count and the copy.
     */
    public String[] getAllErrors() {
        int js = 0;
        for(int i = 0; i < maxNrOfErrors; i++) {
            if(errors[i] != null && !errors[i].equals("")) {
                js++;
            }
        }
        String s[] = new String[js];
        js = 0;
        for(int k = nrOfErrors; k < maxNrOfErrors; k++) {
            if(errors[k] != null && !errors[k].equals("")) {
                s[js] = errors[k];
                js++;
            }
        }
        for (int m = 0; m < nrOfErrors; m++) {
            if(errors[m] != null && !errors[m].equals("")) {
                s[js] = errors[m];
                js++;
            }
        }
        return s;
    }

    public void addWarning(String s) {
        if(nrOfWarnings > (maxNrOfWarnings-1)) {
            nrOfWarnings = 0;
        }
        warnings[nrOfWarnings] = s;
        nrOfWarnings++;
        notifyListeners(new AppImpStateEvent(14));
    }

    public int getNrOfWarnings() { return nrOfWarnings; }

    /**
     * Same wrap rule as getLastError, but with no warnings it returns the null in the last slot
     * rather than an empty string.
     */
    public String getLastWarning() {
        int pos = nrOfWarnings - 1;
        if(pos < 0) {
            pos = maxNrOfWarnings - 1;
        }
        return warnings[pos];
    }

    /**
     * Same oldest-first ordering and skipping of null or empty entries as getAllErrors.
     */
    public String[] getAllWarnings() {
        int js = 0;
        for(int i = 0; i < maxNrOfWarnings; i++) {
            if(warnings[i] != null && !warnings[i].equals("")) {
                js++;
            }
        }
        String s[] = new String[js];
        js = 0;
        for(int k = nrOfWarnings; k < maxNrOfWarnings; k++) {
            if(warnings[k] != null && !warnings[k].equals("")) {
                s[js] = warnings[k];
                js++;
            }
        }
        for (int m = 0; m < nrOfWarnings; m++) {
            if(warnings[m] != null && !warnings[m].equals("")) {
                s[js] = warnings[m];
                js++;
            }
        }
        return s;
    }


    public boolean errorsIssued() { return errorsIssued; }
    /**
     * The concurrent master and servant loops run only while this is true, so any addError ends
     * them.
     */
    public boolean noErrorsIssued() { return !errorsIssued; }

    /**
     * Example: the first four notifications only reach impStateEvent; the fifth also calls
     * forceScreenUpdate and resets the count to 0.
     */
    private void updateListeners () {
        updateListenerFrequencyCount++;
        if (updateListenerFrequencyCount == updateListenerFrequency) {
            updateListenerFrequencyCount = 0;
            forceScreenUpdate();
        }
    }

    /**
     * Called directly by the parser's poll wait every 100 ms, so listeners drain their queued
     * events even when no state change occurs.
     */
    public void forceScreenUpdate () {    
        Enumeration enm = listeners.elements();
        while(enm.hasMoreElements()) {
            try {
                ((IAppImpStateListener)enm.nextElement()).processEventQue();
            }
            catch(Exception ex) {
            }
        }
    }
    
    /**
     * Only stores the code; no listener is notified.
     */
    public void setLoginError(int loginError) {
        this.loginError = loginError;
    }
    
    public int getLoginError() {
        return this.loginError;
    }

}
