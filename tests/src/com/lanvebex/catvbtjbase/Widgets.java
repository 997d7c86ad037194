package com.lanvebex.catvbtjbase;

import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import com.lanvebex.catjsystem.catjsyreplica.ReplicaEditorTest;
import com.lanvebex.tests.EclipseTest;

/** Finds widgets of an open dialog and waits for the UI to settle (call find/label on the UI thread). */
final class Widgets {

	/**
	 * Returns the first match in traversal order, or null when there is none.
	 */
	static <T> T find(Control c, Class<T> type) {
		List<T> found = ReplicaEditorTest.all(c, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Matches the label text exactly; the first match wins.
	 */
	static Label label(Control c, String text) {
		for (Label label : ReplicaEditorTest.all(c, Label.class))
			if (text.equals(label.getText()))
				return label;
		return null;
	}

	/** Polls the condition on the UI thread for up to 10 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!EclipseTest.ui(condition).booleanValue()) {
			// The condition is checked before the deadline, so a true result always returns even
			// on a slow first call.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("UI condition not reached in 10 s");
			Thread.sleep(50);
		}
	}
}
