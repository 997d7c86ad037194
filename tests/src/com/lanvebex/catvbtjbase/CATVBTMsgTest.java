/*
 * Checks message catalog lookup: the server install path, two catalogs loaded by name, one known
 * key from each, the !key! form for an unknown key, and the failure on an unknown catalog.
 */
package com.lanvebex.catvbtjbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.MissingResourceException;

import org.junit.Test;

import com.lanvebex.tests.EclipseTest;

public class CATVBTMsgTest {

	/** The catalogs come from <install>/resources/msgcatalog; a missing key shows as !key!, a missing catalog fails. */
	@Test
	public void catalogLookup() throws Exception {
		// The install path is a URL whose file part is the install folder with a trailing slash.
		assertEquals(EclipseTest.install().getAbsolutePath() + "/", CATVBTPluginUtilities.getServerInstallationPath().getFile());
		CATVBTMsg.addNLSFile("CATVBTEclipsePlugin");
		CATVBTMsg.addNLSFile("JavaToolsMessages");
		assertEquals("Toolkit server error", CATVBTMsg.get("CAAServerError.title"));
		assertEquals("Project creation failed", CATVBTMsg.get("CATEclipseProjectGenerator.title.wspCreationFailed"));
		assertEquals("!No.Such.Key!", CATVBTMsg.get("No.Such.Key"));
		try {
			CATVBTMsg.addNLSFile("NoSuchCatalog");
			// This is reached only if no exception was thrown.
			fail();
		} catch (MissingResourceException e) {
		}
	}
}
