/*
 * start registers this object as the workbench's test harness, then runs the IDE workbench
 * application, which calls runTests once it is up. runTests collects the fragment's test classes,
 * runs them with JUnit and stores the failure count in failed. start turns that count into the
 * exit code after the workbench application returns.
 */
package com.lanvebex.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;

/**
 * Starts the IDE workbench and, once it is up, runs every class of this fragment whose name ends
 * in Test under JUnit 4, then closes the workbench. The exit code is 1 unless all tests passed.
 */
public class TestApplication implements IApplication, ITestHarness {

	private TestableObject testable;
	/**
	 * This stays -1 if the run never completes, so start then exits with 1.
	 */
	private int failed = -1;

	public Object start(IApplicationContext context) throws Exception {
		// This is the IDE workbench's run element, whose class attribute names the application to
		// start.
		IConfigurationElement workbench = Platform.getExtensionRegistry()
				.getExtension(Platform.PI_RUNTIME, Platform.PT_APPLICATIONS, "org.eclipse.ui.ide.workbench")
				.getConfigurationElements()[0].getChildren("run")[0];
		testable = PlatformUI.getTestableObject();
		// The harness is set before the workbench starts, so the workbench can call runTests.
		testable.setTestHarness(this);
		((IApplication) workbench.createExecutableExtension("class")).start(context);
		return failed == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	public void stop() {
	}

	/** Runs on a thread of its own, not the UI thread. */
	public void runTests() {
		testable.testingStarting();
		try {
			Bundle fragment = Platform.getBundle("com.lanvebex.InfraTools.tests");
			List<Class<?>> classes = new ArrayList<Class<?>>();
			Enumeration<URL> entries = fragment.findEntries("/", "*Test.class", true);
			while (entries != null && entries.hasMoreElements()) {
				String path = entries.nextElement().getPath();
				// A path such as /pa/ATest.class loses its leading slash and the six characters of
				// .class, then slashes become dots, giving pa.ATest.
				Class<?> c = Class.forName(path.substring(1, path.length() - 6).replace('/', '.'));
				// Nested classes, whose names hold $, and EclipseTest are loaded but not run.
				if (path.indexOf('$') < 0 && c != EclipseTest.class)
					classes.add(c);
			}
			EclipseTest.watch(PlatformUI.getWorkbench().getDisplay());
			JUnitCore junit = new JUnitCore();
			junit.addListener(new RunListener() {
				public void testFailure(Failure f) {
					System.out.println("FAILED " + f.getTestHeader() + "\n" + f.getTrace());
				}
			});
			Result result = junit.run(classes.toArray(new Class<?>[0]));
			failed = result.getFailureCount();
			System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Tells the workbench that testing has ended so it can shut down.
		testable.testingFinished();
	}
}
