/*
 * Builds a small workspace in a temp directory and checks how CATVBTFileTreeStructure lists
 * frameworks, modules and packages in it, and that missing directories raise
 * FileNotFoundException.
 */
package com.lanvebex.catvbteclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class CATVBTFileTreeStructureTest {

	/** Frameworks hold an IdentityCard entry; modules end in .mj/.mjext; packages sit under src, empty ones left out. */
	@Test
	public void workspaceLayout() throws Exception {
		File ws = Files.createTempDirectory("ws").toFile();
		new File(ws, "FwA/IdentityCard").mkdirs();
		new File(ws, "FwA/ModA.mj/src/com/a/b").mkdirs();
		new File(ws, "FwA/ModA.mj/src/com/a/X.java").createNewFile();
		new File(ws, "FwA/ModA.mj/src/com/a/b/Y.java").createNewFile();
		new File(ws, "FwA/ModB.mjext").mkdirs();
		// ModC.m lacks the .mj or .mjext ending, so it is not among FwA's modules.
		new File(ws, "FwA/ModC.m").mkdirs();
		// FwB counts with only a directory named IdentityCard.h.IdentityCard, while NotFw has no
		// IdentityCard entry and is left out despite holding a .mj module.
		new File(ws, "FwB/IdentityCard.h.IdentityCard").mkdirs();
		new File(ws, "NotFw/ModD.mj").mkdirs();

		CATVBTFileTreeStructure tree = new CATVBTFileTreeStructure(ws);
		assertEquals(Arrays.asList("FwA", "FwB"), tree.GetFrameworks());
		assertEquals(Arrays.asList("ModA.mj", "ModB.mjext"), tree.GetJavaModules("FwA"));
		// Packages use backslash separators; with false, com is left out because it holds no file,
		// and with true it is listed.
		assertEquals(Arrays.asList("com\\a", "com\\a\\b"), tree.GetJavaPackages("FwA", "ModA.mj", false));
		assertEquals(Arrays.asList("com", "com\\a", "com\\a\\b"), tree.GetJavaPackages("FwA", "ModA.mj", true));
		try {
			tree.GetJavaModules("Missing");
			fail();
		} catch (FileNotFoundException e) {
		}
		try {
			new CATVBTFileTreeStructure(new File(ws, "Missing"));
			fail();
		} catch (FileNotFoundException e) {
		}
	}
}
