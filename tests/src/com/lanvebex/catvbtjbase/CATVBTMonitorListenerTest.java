/*
 * Tests that the plug-in's monitor writes traces through a file listener, and checks the order in
 * which the notification dispatcher delivers to its subscribers.
 */
package com.lanvebex.catvbtjbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.lanvebex.catjsystem.catjsymonitor.CATIMonitor;
import com.lanvebex.catjsystem.catjsymonitor.CATMonitorManager;
import com.lanvebex.catvbteclipse.IApplicationProxy;

public class CATVBTMonitorListenerTest {

	/** The plug-in's monitor traces into a listener's file, up to its level and only while the listener is registered. */
	@Test
	public void monitorTracesToFile() throws Exception {
		File file = File.createTempFile("trace", ".txt");
		CATVBTMonitorListener listener = new CATVBTMonitorListener(file.getPath());
		CATIMonitor mon = CATMonitorManager.get("CATVBTEclipsePluginBase");
		mon.setTraceLevel(1);
		try {
			// Level 1 is set, but nothing traces until a listener is registered.
			assertFalse(mon.isTracing(1));
			mon.addListener(listener);
			assertTrue(listener.isActive());
			assertTrue(mon.isTracing(1));
			// Level 10 is above the set level of 1, so it does not trace.
			assertFalse(mon.isTracing(10));
			// Constructing the proxy writes its own entry trace, which is the first expected line.
			new IApplicationProxy();
			mon.traceText("done");
			mon.removeListener(listener);
			// This text is written after the listener is removed, so it must not appear in the
			// file.
			mon.traceText("lost");
		} finally {
			mon.setTraceLevel(0);
			// In the normal path the listener was already removed, so a second removal must do no
			// harm.
			mon.removeListener(listener);
		}
		assertFalse(listener.isActive());
		// The constructor's line has no level prefix, while the traceText line is prefixed with
		// its level, 1.
		assertEquals("CATVBTEclipsePluginBase: > IApplicationProxy()\n1: CATVBTEclipsePluginBase: done\n",
				new String(Files.readAllBytes(file.toPath())));
	}

	/** Each subscriber is notified once, in the order added; a removed one no more, and one removing itself misses none of the others. */
	@Test
	public void dispatcherNotifiesInOrder() {
		final List<String> got = new ArrayList<String>();
		final CATVBTNotificationDispatcher dispatcher = new CATVBTNotificationDispatcher();
		CATVBTINotificationSubscriber a = new CATVBTINotificationSubscriber() {
			public void receiveNotification(CATVBTNotification n) {
				got.add("a " + n);
			}
		};
		CATVBTINotificationSubscriber b = new CATVBTINotificationSubscriber() {
			public void receiveNotification(CATVBTNotification n) {
				got.add("b " + n);
			}
		};
		// With no subscribers yet, nothing is recorded.
		dispatcher.dispatchNotification(new CATVBTNotification("none"));
		dispatcher.addSubscriber(b);
		dispatcher.addSubscriber(new CATVBTINotificationSubscriber() {
			public void receiveNotification(CATVBTNotification n) {
				got.add("once " + n);
				dispatcher.removeSubscriber(this);
			}
		});
		dispatcher.addSubscriber(a);
		// b is added a second time, yet the expected list has b once and still first, so a
		// repeated add neither duplicates it nor moves it.
		dispatcher.addSubscriber(b);
		dispatcher.dispatchNotification(new CATVBTNotification("x"));
		dispatcher.removeSubscriber(b);
		dispatcher.dispatchNotification(new CATVBTNotification("y"));
		// For x the order is b, then the self-removing subscriber, then a; for y only a remains,
		// since b and the self-removing one are gone.
		assertEquals("[b CATVBTNotification: x, once CATVBTNotification: x, a CATVBTNotification: x, a CATVBTNotification: y]", got.toString());
	}
}
