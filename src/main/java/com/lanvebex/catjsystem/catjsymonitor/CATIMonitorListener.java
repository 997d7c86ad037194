package com.lanvebex.catjsystem.catjsymonitor;

/**
 * Receives the text a monitor traces. A monitor activates its listener when the listener is added
 * and deactivates it when it is removed; only active listeners are written to.
 */
public interface CATIMonitorListener {

	/**
	 * One piece of trace text, ending with its own line break.
	 */
	public void writeToClient(String msg);

	/**
	 * Called once, when the listener is added to a monitor; adding it again does nothing.
	 */
	public void activate();

	public void deactivate();

	/**
	 * Monitors skip a listener that is registered but inactive.
	 */
	public boolean isActive();
}
