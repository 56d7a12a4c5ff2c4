/*
 * Collects named timings in one shared static table and prints them as a report grouped by name
 * prefix. addTime records a timing. show fills a StringBuffer through print, one pass per prefix
 * group and then a pass for the rest, and prints totals measured from globalStart. marshal writes
 * the table to a stream and empties it, and unmarshal merges such a stream back into the table.
 * All methods except marshal and unmarshal do nothing unless AppCompilerDirectives.TIMEDEBUG is
 * set.
 */
package com.hp.ifc.util;

import com.hp.ifc.io.AppMemoryStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class AppTimeStats {
    private static Hashtable times = new Hashtable();
    /**
     * Start of the reported window, set when the class loads and reset by clear; show reports all
     * wall time from here.
     */
    private static long globalStart = System.currentTimeMillis();
    private static long globalEnd = 0;
    private static long measuredTotal = 0;
    private static long notPrintedTotal = 0;
    private static long nrNotPrinted = 0;
	private static StringBuffer output = null;

    public static synchronized void addTime(String name, long start, long end) {
        if (AppCompilerDirectives.TIMEDEBUG) {
            addTime(name, end-start);
        }
    }
    
    
    public static synchronized void addTime(String name, long time) {
        if (AppCompilerDirectives.TIMEDEBUG) {
            // create a long with the upper 32 bit's containing the number of times called and the
            // lower 32 bit's containing the aggregated time
            Long transaction = (Long)times.get(name);
            // A first call stores a count of one plus the time, so a time of 40 gives count 1 and
            // total 40.
            if (transaction == null)
                times.put(name, new Long(0x100000000L + time));
            else {
                long l = transaction.longValue();
                // Adds one to the count and the time to the total, so count 2 and total 100 plus
                // 30 ms becomes count 3 and total 130.
                times.put(name, new Long((((long)((int)(l>>>32)+1))<<32) + (int)(l & 0xFFFFFFFF) + time));
            }            
        }
    }
    


    public static synchronized void clear() {
        if (AppCompilerDirectives.TIMEDEBUG) {
            times.clear();
            globalStart = System.currentTimeMillis();
        }
    }



    public static void show() {
    	show("");
    }


    public static void show(String topLevelPrefix) {
        if (AppCompilerDirectives.TIMEDEBUG) {
            globalEnd = System.currentTimeMillis();
            measuredTotal = 0;
            notPrintedTotal = 0;
            nrNotPrinted = 0;

            // The entry named exactly by the prefix supplies the total that percentages and
            // unmeasured time are based on; with the default "" that is the entry named "".
            if (topLevelPrefix != null) {
                Long transaction = (Long)times.get(topLevelPrefix);
                if (transaction != null) 
                	measuredTotal = (int)(transaction.longValue() & 0xFFFFFFFF);
            }

			output = new StringBuffer("\nTime Statistics\n===============\n");
			output.append("   Transaction name                                          Time  Calls  Perc.\n");
			output.append("   ---------------------------------------------------  ---------  -----  -----\n");

            if (times.size() > 0) {
     	       // Each group pass lists the names starting with "ITSM" plus the group name,
     	       // indented two spaces per level.
     	       print("UI", 1);
      	       print("WF", 2);
       	       print("DCOM", 3);
      	       print("Query", 4);
       	       // The null pass lists every name that does not start with "ITSM".
       	       print(null, 1);
            }

            System.out.println(output.toString());

            System.out.println(nrNotPrinted + " measures with a total of " + notPrintedTotal + " ms were not " +
            	"printed above.\n");

            if (measuredTotal > 0) {
           	    System.out.println("Total measured time             : " +
           	    	AppUtilities.prefill("" + measuredTotal, ' ', 6) + " ms");
          	    // Wall time since globalStart that no measured total accounts for.
          	    System.out.println("Total unmeasered time           : " +
          	    	AppUtilities.prefill("" + (globalEnd-globalStart-measuredTotal), ' ', 6) + " ms");
            }
          	System.out.println("Total time                      : " +
          		AppUtilities.prefill("" + (globalEnd-globalStart), ' ', 6) + " ms\n");
        }
    }
    

    static private void print(String prefix, int nr) {
        if (AppCompilerDirectives.TIMEDEBUG) {
            int indent = nr * 2;

            for (Enumeration keys = times.keys(); keys.hasMoreElements(); ) {
                String level = (String)keys.nextElement();
                if (prefix == null ? level.startsWith("ITSM") : !level.startsWith("ITSM" + prefix))
                     continue;

	            long l = ((Long)times.get(level)).longValue();
	            int time = (int)(l & 0xFFFFFFFF);
                int calls = (int)(l >>> 32);

                // Entries of 50 ms or less are left out of the table and only added to the
                // not-printed count and total.
                if (time > 50) {
					output.append(" " + AppUtilities.postfill(
						AppUtilities.prefill(" ", ' ', indent)+level, ' ', 52));
					output.append(AppUtilities.prefill("" + time, ' ', 9));
  		        	output.append(" ms  "); 
					output.append(AppUtilities.prefill("" + calls, ' ', 5));
					// Integer percentage of the measured total, so 250 ms of 1000 prints 25; left
					// blank when there is no measured total.
					output.append(AppUtilities.prefill(measuredTotal == 0 ? "" : 
							("" + (time*100/measuredTotal)), ' ', 7));
					output.append("\n");
                }
                else {
                    notPrintedTotal += time;
                    nrNotPrinted++;
                }
            }
        }
    }





    /**
     * Reads the count and key/value pairs in the layout marshal writes. A key already present has
     * its call counts and times added separately.
     */
    public static void unmarshal(AppMemoryStream a) throws IOException, ClassNotFoundException {
        for (int nrKeys = a.readInt(); nrKeys > 0; nrKeys--) {
            String key = a.readUTF();
            long value = a.readLong();
            Long transaction = (Long)times.get(key); 
            if (transaction == null)
                times.put(key, new Long(value));
            else {
                long existingValue = transaction.longValue();
                times.put(key, 
                	new Long(
                      (((long)((int)(existingValue>>>32) + (int)(value>>>32)))<<32) + 
                      (int)(existingValue & 0xFFFFFFFF) + (int)(value & 0xFFFFFFFF)));
            }
		}
    }
    
    

    public static void marshal(AppMemoryStream a) throws IOException {
		a.writeInt(times.size());
	    for (Enumeration keys = times.keys(); keys.hasMoreElements(); ) {
	        String key = (String)keys.nextElement();
	        a.writeUTF(key);
	        a.writeLong(((Long)times.get(key)).longValue());
		}
        // Emptying the table after writing means each timing is sent only once; the receiver
        // accumulates it through unmarshal.
        times.clear();
    } 
}
