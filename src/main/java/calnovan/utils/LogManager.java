/*
 * Keeps one shared registry of loggers keyed by description, created lazily with double-checked
 * locking on a volatile field, and closes them all at shutdown.
 */
package calnovan.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Log Manager.
 */
public class LogManager {

	private volatile static LogManager instance = null;
	
	public static LogManager getManager() {
		if(instance == null) {
			synchronized (LogManager.class) {
				if(instance == null) instance = new LogManager();
			}
		}
		
		return instance;
	}
	

	
	private Map loggers = null;
	
	private LogManager() {
		loggers = Collections.synchronizedMap(new HashMap());  
	}
	
	
	public void addLogger(String desc, Logger log) {
		loggers.put(desc, log);
	}
	
	public int size() { return loggers.size(); }
	
	public Logger getLogger(String desc)  {
		return (Logger) loggers.get(desc);
	}
	
	public synchronized void destroy() {
		
		try {
			Iterator iter = loggers.values().iterator();
			while(iter.hasNext()) {
				Logger l = (Logger) iter.next();
				// A close that throws ends this loop, leaving later loggers open, but the map is
				// still cleared and dropped below.
				l.close();
			}
			System.out.println("LogManager Destroyed.");
		}
		catch(Exception ignore) {}
		
		loggers.clear();
		loggers = null;
		
	}
	
	
}
