package com.lanvebex.catvbteclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.lanvebex.tests.EclipseTest;

public class CATVBTEclipseOutputWindowTest {

	/**
	 * Text.DELIMITER is the platform's line end, which the output text uses.
	 */
	private static final String NL = Text.DELIMITER;

	/** Lines show while the command runs, Close (and the close box) wait for its end, then "succeeded". */
	@Test
	public void showsOutputThenSucceeded() throws Exception {
		final CATVBTEclipseOutputWindow w = open("sh", "-c", "echo a; sleep 2; echo b");
		try {
			// The sleep keeps the command running after "a", so Close is checked while it is still
			// disabled.
			waitFor(() -> w._output.getText().equals("a" + NL));
			assertFalse(EclipseTest.ui(() -> w._closeButton.isEnabled()));
			waitFor(() -> w._closeButton.isEnabled());
			assertEquals("a" + NL + "b" + NL, EclipseTest.ui(() -> w._output.getText()));
			assertEquals("Comand succeeded...", EclipseTest.ui(() -> w._label.getText()));
		} finally {
			EclipseTest.ui(() -> w.close());
			EclipseTest.keepDialogs(false);
		}
	}

	/** A non-zero exit and a program that cannot start both end as "failed" with Close enabled. */
	@Test
	public void failures() throws Exception {
		// A non-zero exit and a program that cannot start must both end as failed with some output
		// text.
		String[][] commands = { { "sh", "-c", "echo x; exit 3" }, { "/nonexistent/program" } };
		for (int i = 0; i < commands.length; i++) {
			final CATVBTEclipseOutputWindow w = open(commands[i]);
			try {
				waitFor(() -> w._closeButton.isEnabled());
				assertEquals("Comand failed...", EclipseTest.ui(() -> w._label.getText()));
				assertTrue(EclipseTest.ui(() -> w._output.getText().length() > 0));
			} finally {
				EclipseTest.ui(() -> w.close());
				EclipseTest.keepDialogs(false);
			}
		}
	}

	/** Opens the window without blocking; while the command runs its close box is ignored. */
	private static CATVBTEclipseOutputWindow open(final String... command) throws Exception {
		EclipseTest.keepDialogs(true);
		return EclipseTest.ui(() -> {
			CATVBTEclipseOutputWindow w = new CATVBTEclipseOutputWindow(null, "Output", command);
			w.setBlockOnOpen(false);
			w.open();
			// The close box is ignored while the command runs: the shell must still exist
			// afterwards.
			w.getShell().close();
			assertTrue(w.getShell() != null && !w._closeButton.isEnabled());
			return w;
		});
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 50 ms for at most 10 s, evaluating the condition on the UI thread.
		long end = System.currentTimeMillis() + 10000;
		while (!EclipseTest.ui(condition).booleanValue()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("UI condition not reached in 10 s");
			Thread.sleep(50);
		}
	}
}
