package com.hp.ifc.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
* This class allows to create containers which have the same behaviour like a hashtable containing weak references.
* However weak references keep objects in memory if they are used. They would not always be turned weak and the  
* referenced objects will stay around for quite a long time although they were not used for ages. This class here 
* however will turn some or all available objects back to a weak state.
*/
public final class AppWeakReferences {

	/**
	* The references kept by this class.
	*/
	private Hashtable references = new Hashtable();

	/**
	* This value indicates how much time must pass without access to a reference before the background thread 
	* removes it.
	*/
	private long delay;

	/**
	* This thread checks for outdated references and will try to minimize them if it would be safe to do so.
	*/
	private Thread plumber;

	/**
	* This is the amount of time the plumber sleeps between runs.
	*/
	private long interval;

	
	
	
	/**
	* This creates a new list of weak references.
	* 
	*/
	public AppWeakReferences() {
		// A delay of 0 starts no plumber, so entries stay until removed or the map is closed.
		this(0);
	}
	



	/**
	* This creates a new list of weak references. These references are checked after a given amount of time and will  
	* turn objects to a weak reference if possible. 
	* 
	* @param delay The amount of time the plumber will use to sleep.
	*/
	public AppWeakReferences(long delay) {
		// The plumber then sleeps as long as the idle period it checks for.
		this(delay, delay);
	}
	



	/**
	* This creates a new list of weak references. These references are checked after a given amount of time and will  
	* turn objects to a weak reference if possible. 
	* 
	* @param delay The amount of time that must pass by within two calls on the same reference for a larger part of a 
	* container to be turned weak.
	* @param interval The amount of time the plumber will use to sleep.
	*/
	public AppWeakReferences(long delay, long interval) {
		setDelayTime(delay, interval);
	}
	



	public synchronized void setDelayTime(long delay, long interval) {
		this.interval = interval;
		setDelayTime(delay);
	}




	public synchronized void setDelayTime(long delay) {
		this.delay = delay;
		// Only one plumber is ever started; a delay of zero or less interrupts and drops it.
		if (delay > 0) {
			if (plumber == null) {
				// any positive value will activate a plumber running only in background
				plumber = new Thread(new Plumber(), "WeakReference Plumber");
				plumber.setDaemon(true);
				plumber.setPriority(Thread.MIN_PRIORITY);
				plumber.start();
			}
		}
		else
			if (plumber != null) {
				plumber.interrupt();
				plumber = null;
			}
	}
	



	public int getSize() {
		return references.size();
	}
	



	public void setValue(Object key, Object value) {
		references.put(key, new Ref(key, value));
	}
	



	public Object getValue(Object key) {
		Object value = references.get(key);
		if (value != null) {
			((Ref)value).lastAccessTime = System.currentTimeMillis();
			value = ((Ref)value).value;
		}
		return value;
	}
	



	/**
	* Removes an entry from this map.
	* 
	* @param key The key.
	* @return The value belonging to this key.
	*/
	public Object removeValue(Object key) {
		Ref ref = (Ref)references.remove(key);
		return ref == null ? null : ref.value;
	}
	



	/**
	* Close the reference map, remove all references and terminate the plumber thread.
	*/
	public void close() {
		references.clear();
		if (plumber != null)
			plumber.interrupt();
	}
	



	class Plumber implements Runnable {
	
		public void run() {
			long now = 0;
			
			try {
				try {
					while(true) {
						Thread.sleep(interval);

						// Cutoff: entries last read before this moment are dropped, e.g. with a
						// delay of 60000 ms anything untouched for over a minute.
						now = System.currentTimeMillis()-delay;

						// Hashtable methods lock on the table itself, so holding it here makes
						// setValue, getValue and removeValue wait until the sweep ends.
						synchronized (references) {
							for (Enumeration elements = references.elements(); elements.hasMoreElements(); ) {
								Ref ref = (Ref)elements.nextElement();
									
								if (ref.lastAccessTime < now) {
									// Values that support it are told to turn weak before the map
									// lets go of them.
									if (ref.value instanceof IAppCanTurnWeak)
										((IAppCanTurnWeak)ref.value).turnWeak();
									references.remove(ref.key);
								}
							}
						}
					}
				}
				catch (InterruptedException ie) {
				  	// Interruption from close or setDelayTime is the normal way this loop ends.
				  	AppDebug.println("AppWeakReferences.Plumber interrupted. Thread stopped.");
				}
			}
			catch (Throwable t) {
				AppLog.log(t);
			}
		}
	}



	


	static class Ref {
		Object key;
		Object value;
		long lastAccessTime;
	
	
		Ref(Object key, Object value) {
			// Null keys and values are rejected only in debug builds.
			if (AppCompilerDirectives.DEBUG) {
				if (key == null) throw new NullPointerException("Key cannot be null");
				if (value == null) throw new NullPointerException("Value cannot be null");
			}
			
			this.key = key;
			this.value = value;
			this.lastAccessTime = System.currentTimeMillis();
		}
	}
}
