package com.lanvebex.tests;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * What tests use of the running workbench. Tests run on a non-UI thread; a watcher on the UI
 * thread closes every modal dialog that opens, innermost first, progress dialogs and shells with
 * data "keep" aside (unless keepDialogs is on), and records its title.
 */
public class EclipseTest {

	/**
	 * Written on the UI thread and read by tests, so every access locks on the list.
	 */
	private static final List<String> closed = new ArrayList<String>();
	/**
	 * Set by test threads and read on the UI thread.
	 */
	private static volatile boolean keep;

	/** Runs r on the UI thread; what it throws is thrown here. */
	public static void ui(final Runnable r) {
		ui(new Callable<Object>() {
			public Object call() {
				r.run();
				return null;
			}
		});
	}

	/** Runs c on the UI thread and returns its result; what it throws is thrown here. */
	@SuppressWarnings("unchecked")
	public static <T> T ui(final Callable<T> c) {
		// Slot 0 holds the result and slot 1 what was thrown; syncExec blocks, so both are set
		// before they are read.
		final Object[] result = new Object[2];
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				try {
					result[0] = c.call();
				} catch (Throwable t) {
					result[1] = t;
				}
			}
		});
		if (result[1] != null)
			EclipseTest.<RuntimeException>rethrow((Throwable) result[1]);
		return (T) result[0];
	}

	/** A fresh, open project of the workspace; an old one of that name is deleted first. */
	public static IProject project(String name) {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		try {
			if (p.exists())
				p.delete(true, true, null);
			p.create(null);
			p.open(null);
		} catch (CoreException e) {
			EclipseTest.<RuntimeException>rethrow(e);
		}
		return p;
	}

	/** Titles of the dialogs the watcher closed since the last call. */
	public static List<String> dialogs() {
		synchronized (closed) {
			// Copy and clear happen under one lock, so each title is reported once.
			List<String> titles = new ArrayList<String>(closed);
			closed.clear();
			return titles;
		}
	}

	/** While true, the watcher leaves dialogs open. */
	public static void keepDialogs(boolean keepThem) {
		keep = keepThem;
	}

	/** The toolkit installation folder. */
	public static File install() {
		// The system property wins over the environment variable; if neither is set, new
		// File(null) throws NullPointerException.
		return new File(System.getProperty("caa.server.install", System.getenv("CAA_SERVER_INSTALL")));
	}

	static void watch(final Display display) {
		ErrorDialog.AUTOMATED_MODE = false;
		display.asyncExec(new Runnable() {
			public void run() {
				if (!keep)
					for (Shell s : display.getShells())
						if (!s.isDisposed() && s.isVisible() && !isWindow(s) && !(s.getData() instanceof ProgressMonitorDialog)
								&& s.getData("keep") == null && s.getShells().length == 0
								&& (s.getStyle() & (SWT.APPLICATION_MODAL | SWT.SYSTEM_MODAL | SWT.PRIMARY_MODAL)) != 0) {
							synchronized (closed) {
								closed.add(s.getText());
							}
							s.close();
						}
				// Reschedules itself every 200 ms for the display's lifetime, even while keep is
				// on.
				display.timerExec(200, this);
			}
		});
	}

	private static boolean isWindow(Shell s) {
		for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows())
			if (w.getShell() == s)
				return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> void rethrow(Throwable t) throws E {
		// The cast is erased, so any Throwable passes through unchecked.
		throw (E) t;
	}
}
