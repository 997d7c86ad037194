package com.lanvebex.catjsystem.catjsymonitor;

/**
 * A named trace channel. It traces at the levels up to its trace level (0, the start value,
 * traces nothing) and only while a listener is registered. Level 1 is used for method entry and
 * exit, level 10 for payload text.
 */
public interface CATIMonitor {

	/**
	 * The trace methods do not check the level; callers test this first. With trace level 10,
	 * levels 1 and 10 both trace.
	 */
	public boolean isTracing(int level);

	public void setTraceLevel(int level);

	public void traceEntry(String method, Object[] args);

	public void traceExit(String method, Object result);

	public void traceText(String text);

	public void addListener(CATIMonitorListener listener);

	public void removeListener(CATIMonitorListener listener);
}
