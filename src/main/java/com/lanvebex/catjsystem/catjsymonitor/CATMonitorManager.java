/*
 * Keeps one trace monitor per name in a static table, so every request for a name returns the same
 * instance. Each monitor turns entry, exit and text traces into lines prefixed by its name and
 * hands them to its active listeners. isTracing holds only while the asked level is within the set
 * level and a listener is registered.
 */
package com.lanvebex.catjsystem.catjsymonitor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Hands out one monitor per name, created on first request.
 */
public class CATMonitorManager {

	private static Hashtable _monitors = new Hashtable();

	private CATMonitorManager() {
	}

	/**
	 * Synchronized so two first requests for one name cannot create two monitors.
	 */
	public static synchronized CATIMonitor get(String name) {
		CATIMonitor mon = (CATIMonitor) _monitors.get(name);
		if (mon == null) {
			mon = new Monitor(name);
			_monitors.put(name, mon);
		}
		return mon;
	}

	/**
	 * Writes every trace as one line "<name>: <text>" to each active listener.
	 */
	private static final class Monitor implements CATIMonitor {

		private String _name;
		private int _level = 0;
		private Vector _listeners = new Vector();

		Monitor(String name) {
			_name = name;
		}

		public boolean isTracing(int level) {
			return level <= _level && !_listeners.isEmpty();
		}

		public void setTraceLevel(int level) {
			_level = level;
		}

		public void traceEntry(String method, Object[] args) {
			StringBuffer buf = new StringBuffer("> ").append(method).append('(');
			// Null args gives "> run()"; args {"a", 2} gives "> run(a, 2)".
			for (int i = 0; args != null && i < args.length; i++) {
				if (i > 0) buf.append(", ");
				buf.append(args[i]);
			}
			write(buf.append(')').toString());
		}

		public void traceExit(String method, Object result) {
			write("< " + method + (result == null ? "" : " = " + result));
		}

		public void traceText(String text) {
			write(text);
		}

		public void addListener(CATIMonitorListener listener) {
			// A listener added twice is activated and stored once.
			if (!_listeners.contains(listener)) {
				listener.activate();
				_listeners.addElement(listener);
			}
		}

		public void removeListener(CATIMonitorListener listener) {
			if (_listeners.removeElement(listener)) listener.deactivate();
		}

		private void write(String text) {
			String line = _name + ": " + text + "\n";
			// Enumerates a copy, so a listener added or removed from writeToClient does not
			// disturb this loop.
			for (Enumeration e = ((Vector) _listeners.clone()).elements(); e.hasMoreElements();) {
				CATIMonitorListener listener = (CATIMonitorListener) e.nextElement();
				if (listener.isActive()) listener.writeToClient(line);
			}
		}
	}
}
