/*
 * Runs toolkit commands end to end. Each test sends a script to an add-in type through
 * CAAAddinCommandAction.SendCommand, polls the toolkit's log for the matching done line, and
 * checks the calls and answers it recorded. The log's length is taken before sending, so Tail and
 * Await see only what that command wrote. The tests cover the order in which commands reach the
 * add-ins, a refused WAC licence, printed lines becoming view text and task markers, and the
 * answers to script calls that read workspace and editor state.
 */
package com.lanvebex.catvbteclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvebex.RPC.CATString;
import com.lanvebex.ServerBridge.CATIAAddin;
import com.lanvebex.ServerBridge.DispatchProxy;
import com.lanvebex.catvbtjbase.CATVBTLicenceManager;
import com.lanvebex.catvbtjbase.CATVBTMsg;
import com.lanvebex.tests.EclipseTest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/**
 * Toolkit jobs run from their start: a command line sent to an add-in as the add-in action sends
 * it; the toolkit stand-in plays it back into Eclipse and logs every call and answer.
 */
public class ToolkitTest {

	/**
	 * The log lives in the EclipseTest install directory and grows across tests, so callers record
	 * its length before they act.
	 */
	static File Log() {
		return new File(EclipseTest.install(), "ToolkitStandIn.log");
	}

	static String Tail(long from) throws Exception {
		RandomAccessFile f = new RandomAccessFile(Log(), "r");
		try {
			// If from lies past the end, the size is clamped to 0 and an empty string comes back.
			byte[] bytes = new byte[(int) Math.max(0, f.length() - from)];
			f.seek(from);
			f.readFully(bytes);
			return new String(bytes, "UTF-8");
		} finally {
			f.close();
		}
	}

	static String Await(long from, String end) throws Exception {
		// Polls up to 600 times at 100 ms, about 60 seconds, then fails with the text seen so far.
		for (int i = 0; i < 600; i++) {
			String text = Tail(from);
			if (text.contains(end))
				return text;
			Thread.sleep(100);
		}
		fail("no '" + end + "' in:\n" + Tail(from));
		// fail throws, so this return only satisfies the method's return type.
		return null;
	}

	/** Sends the script to the add-in of the type and returns the stand-in's log of it. */
	static String Run(final String type, final String script) throws Exception {
		// Taking the length before sending keeps earlier commands' lines out of the result.
		long from = Log().length();
		assertTrue(EclipseTest.ui(() -> CAAAddinCommandAction.SendCommand(type, script)));
		// The marker names the type, so a done line from another add-in does not end the wait.
		return Await(from, type + " ExecuteCommand done");
	}

	static IApplicationProxy App() {
		return CAAProjectsPlugin.getDefault().getApplicationProxy();
	}

	static CAAView ShowView() {
		return EclipseTest.ui(() -> (CAAView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(CAAView.CAAView_ID));
	}

	static String ViewText(final CAAView view) throws Exception {
		// _output is private in CAAView, so reflection gets the Text widget, and its text is read
		// inside EclipseTest.ui.
		final Field output = CAAView.class.getDeclaredField("_output");
		output.setAccessible(true);
		return EclipseTest.ui(() -> ((Text) output.get(view)).getText());
	}

	public static IFile File(IProject p, String path, String text) throws Exception {
		IFile file = p.getFile(path);
		// The folders are made with java.io, so the refresh lets the workspace know of them before
		// create is called under them.
		file.getParent().getLocation().toFile().mkdirs();
		p.refreshLocal(IResource.DEPTH_INFINITE, null);
		file.create(new ByteArrayInputStream(text.getBytes("UTF-8")), true, null);
		return file;
	}

	@Test
	public void startAndCommandsToEachAddinInOrder() throws Exception {
		assertNotNull(App());
		// The title must resolve to real text, not a value starting with "!".
		assertFalse(CATVBTMsg.get("CAAServerError.title").startsWith("!"));
		long from = Log().length();
		// All four are sent back to back, each sleeping 200 before printing, so the log order
		// below shows they ran one after another in the order sent.
		for (final String type : new String[] { "Mkmk", "Adele", "CodeGenerator", "Enovia" })
			assertTrue(EclipseTest.ui(() -> CAAAddinCommandAction.SendCommand(type, "sleep 200; print from " + type)));
		String log = Await(from, "Enovia ExecuteCommand done");
		int mkmk = log.indexOf("Mkmk ExecuteCommand sleep");
		int adele = log.indexOf("Adele ExecuteCommand sleep");
		int generator = log.indexOf("CodeGenerator ExecuteCommand sleep");
		assertTrue(log, 0 <= mkmk && mkmk < adele && adele < generator && generator < log.indexOf("Enovia ExecuteCommand sleep"));
		assertFalse(log, log.contains("while another runs"));
		assertTrue(log, log.contains("app.36 from Enovia => | 0"));

		// A command's files are in the workspace once it ends, before the next command runs.
		IProject p = EclipseTest.project("RefreshJob");
		Run("Mkmk", "write " + p.getLocation().append("made.txt").toOSString() + " made");
		// exists() reads the workspace's resource tree, so it passes only if the workspace was
		// refreshed after the Mkmk command.
		Run("Adele", "print next");
		assertTrue(p.getFile("made.txt").exists());
	}

	@Test
	public void wacLicenceRefusedBeforeAnyWacCommand() throws Exception {
		long from = Log().length();
		// dialogs() is read once before the command and again after it, and the second result must
		// contain the server error title.
		EclipseTest.dialogs();
		assertFalse(EclipseTest.ui(() -> CAAAddinCommandAction.SendCommand("WACAddin", "print wac")));
		assertTrue(EclipseTest.dialogs().contains(CATVBTMsg.get("CAAServerError.title")));
		String log = Tail(from);
		// The request for one type-4 licence is logged as refused, and neither the WAC command nor
		// the proxy factory appears.
		assertTrue(log, log.contains("RequestLicense") && log.contains("type=4 count=1: refused"));
		assertFalse(log, log.contains("WAC ExecuteCommand") || log.contains("CATIAWACAddinProxyFactory"));
		CATVBTLicenceManager manager = CATVBTLicenceManager.getDefault();
		// The licence manager must still report 1 from isAlive; the licence is released before the
		// test ends.
		assertEquals(1, manager.isAlive());
		manager.ReleaseLicence();
	}

	@Test
	public void printedTraceGoesToViewAndMarkers() throws Exception {
		IProject p = EclipseTest.project("PrintJob");
		IFile a = File(p, "src/A.java", "class A {\n int i;\n}\n");
		CAAView view = ShowView();
		App().SetActiveProject(new IGenericProjectProxy(p));
		String log = Run("Mkmk", "print hello view; print src/A.java:1:before; print mkmk ## begin; print Building: module; print a.h:3:short name; "
				+ "print src/A.java:2:bad field; print all Command done; print src/A.java:3:after");
		assertTrue(log, log.contains("Mkmk ExecuteCommand done 0"));
		assertTrue(ViewText(view).contains("hello view"));
		// With includeSubtypes false and depth 0, only TASK markers on A.java itself are found.
		IMarker[] markers = a.findMarkers(IMarker.TASK, false, 0);
		assertEquals(1, markers.length);
		assertEquals("bad field", markers[0].getAttribute(IMarker.MESSAGE));
		assertEquals(2, markers[0].getAttribute(IMarker.LINE_NUMBER, 0));
		// With no active project, the same kind of line must still let the command finish with
		// code 0.
		App().SetActiveProject(null);
		log = Run("Mkmk", "print mkmk ## begin; print src/A.java:3:no project; print all Command done");
		assertTrue(log, log.contains("Mkmk ExecuteCommand done 0"));
	}

	/**
	 * Opens doc.txt in an editor and makes the project active, so the script calls that read the
	 * active project and document find them.
	 */
	static IProject ProjectWithEditor(String name) throws Exception {
		final IProject p = EclipseTest.project(name);
		final IFile file = File(p, "doc.txt", "text\n");
		EclipseTest.ui(() -> IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file));
		App().SetActiveProject(new IGenericProjectProxy(p));
		return p;
	}

	@Test
	public void toolkitReadsEclipse() throws Exception {
		IProject p = ProjectWithEditor("ReadJob");
		IProject closed = EclipseTest.project("ReadJobClosed");
		closed.close(null);
		List<IProject> all = Arrays.asList(ResourcesPlugin.getWorkspace().getRoot().getProjects());
		// item is the project's 1-based position in getProjects; #0 gets -1, as checked below.
		int item = all.indexOf(p) + 1;
		String log = Run("Mkmk", "9 > s; 11 > s; 28 > i; 33 > i; 30 > o=ap; ap.1 > s; ap.2 > s; ap.5 > s; "
				+ "25 > o=ps; ps.1 > i; ps.5 #" + item + " > o=pn; pn.1 > s; ps.5 #0 > o=none; ps.5 #" + (all.indexOf(closed) + 1) + " > o=cp; cp.2 > s; "
				+ "18 > o=doc; doc.1 > s; doc.2 > s; 20 > o=docs; docs.1 > i");
		// The closed project is deleted along with its contents once the script has run.
		closed.delete(true, true, null);
		// Expected paths use backslashes, so the location's slashes are swapped.
		String full = p.getLocation().toString().replace('/', '\\');
		for (String answer : new String[] { "9 > s => Eclipse | 0", "11 > s => 3.0.0 | 0", "28 > i => 1 | 0", "33 > i => 1 | 0",
				"ap.1 > s => ReadJob | 0", "ap.2 > s => " + full + " | 0", "ap.5 > s => Build | 0", "ps.1 > i => " + all.size() + " | 0",
				"pn.1 > s => ReadJob | 0", "ps.5 #0 > o=none => o=none | -1", "cp.2 > s =>  | -1", "doc.1 > s => doc.txt | 0",
				"doc.2 > s => " + full + "\\doc.txt | 0", "docs.1 > i => 0 | 0" })
			assertTrue(answer + " in\n" + log, log.contains(answer));

		final File outside = File.createTempFile("outside", ".txt");
		// A file outside the workspace is opened by URI in the default text editor, and the same
		// document call then answers 1 instead of 0.
		EclipseTest.ui(() -> IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), outside.toURI(), "org.eclipse.ui.DefaultTextEditor", true));
		log = Run("Mkmk", "18 > o=doc");
		assertTrue(log, log.contains("18 > o=doc => o=doc | 1"));
	}

	@Test
	public void eventAndRemainingHandlersStayInStep() throws Exception {
		CATIAAddin addin = new CATIAAddin("CodeGenerator");
		assertEquals(0, addin.CreateInstance());
		long from = Log().length();
		// The event goes to the add-in directly, and its last argument, 1, is logged as async=1.
		assertEquals(0, addin.Event(new CATString("DocumentSaved"), App(), new DispatchProxy(), 1));
		assertTrue(Tail(from).contains("CodeGenerator Event DocumentSaved async=1"));
		addin.DestroyInstance();

		ProjectWithEditor("EventJob");
		// Every listed call must be answered, including the 99 calls with 0 on sel, doc and the
		// top level and -1 on ps, and the final print must still come through.
		String log = Run("Adele", "44 Cmd Tip #1 #2 > i; 38 #1 Button #2; 39 Ctrl+K Cmd Editor; 1 > i; 2 #7; 3 > i; 4 #7; 5 > i; 6 #7; 7 > i; 8 #7; "
				+ "18 > o=doc; doc.20 > o=sel; sel.1 text; sel.36 #3; sel.2; sel.99; doc.99; 99; 25 > o=ps; ps.99; print still in step");
		for (String answer : new String[] { "44 Cmd Tip #1 #2 > i => 1 | 0", "39 Ctrl+K Cmd Editor => | 0", "8 #7 => | 0", "sel.36 #3 => | 0",
				"sel.99 => | 0", "doc.99 => | 0", "99 => | 0", "ps.99 => | -1", "app.36 still in step => | 0" })
			assertTrue(answer + " in\n" + log, log.contains(answer));
	}
}
