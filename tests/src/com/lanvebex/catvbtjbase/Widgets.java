package com.lanvebex.catvbtjbase;

import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import com.lanvebex.tests.EclipseTest;

/** Finds widgets of an open dialog and waits for the UI to settle (call find/label on the UI thread). */
final class Widgets {

	static <T> T find(Control c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Composite) {
			Control[] children = ((Composite) c).getChildren();
			for (int i = 0; i < children.length; i++) {
				T found = find(children[i], type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static Label label(Control c, String text) {
		if (c instanceof Label && text.equals(((Label) c).getText()))
			return (Label) c;
		if (c instanceof Composite) {
			Control[] children = ((Composite) c).getChildren();
			for (int i = 0; i < children.length; i++) {
				Label found = label(children[i], text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Polls the condition on the UI thread for up to 10 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!EclipseTest.ui(condition).booleanValue()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("UI condition not reached in 10 s");
			Thread.sleep(50);
		}
	}
}
