/*
 * Drives one model through its commands on a workspace project: first the structure goes into the
 * .emx, then the classes are added and checked, then the model is written back to
 * ToolsData/Eclipse/Fw.xml; each step is checked by reading the written file back.
 */
package com.lanvebex.CATVBTUMLPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileReader;
import java.io.StringReader;

import org.eclipse.core.resources.IProject;
import org.junit.Test;

import com.lanvebex.catjsystem.CATXMLNode;
import com.lanvebex.tests.EclipseTest;

public class CATVBTUMLNewModelTest {

	static CATXMLNode xml(String s) {
		return CATXMLNode.createNode(new StringReader(s));
	}

	/** Structure, then classes into the .emx, check, then the model built back for the toolkit; faults are counted. */
	@Test
	public void modelCommands() throws Exception {
		IProject p = EclipseTest.project("UmlTest");
		CATVBTUMLNewModel model = new CATVBTUMLNewModel("UmlTest", "Fw");
		CATXMLNode data = xml("<ROOT><Package name=\"com.a\"><Class name=\"Order\"><Attribute name=\"id\" type=\"String\"/></Class></Package></ROOT>");
		model.CreateBlankModel();
		model.CreateStructure(data);
		assertTrue(p.getFile("Fw/PublicInterfaces/Fw.emx").exists());
		CATXMLNode emx = CATXMLNode.createNode(new FileReader(p.getFile("Fw/PublicInterfaces/Fw.emx").getLocation().toFile()));
		// At this step the .emx holds only the package; the class comes with CreateClass.
		assertEquals("<Model name=\"Fw\">\n  <Package name=\"com.a\"/>\n</Model>", emx.toString(true, ""));

		model.CreateClass(data);
		// A second identical CreateClass leaves the written-back tree equal to the input.
		model.CreateClass(data);
		assertEquals(0, model.CheckXMLModel("Fw"));
		model.BuildXMLModel(new CATXMLNode("ROOT"), 0, "Fw");
		assertEquals(data.toString(true, ""), CATXMLNode.createNode(new FileReader(
				p.getFile("ToolsData/Eclipse/Fw.xml").getLocation().toFile())).toString(true, ""));
		// Mode 1 writes the package without its class.
		model.BuildXMLModel(new CATXMLNode("ROOT"), 1, "Fw");
		assertNull(CATXMLNode.createNode(new FileReader(p.getFile("ToolsData/Eclipse/Fw.xml").getLocation().toFile()))
				.getFirstChild().getFirstChild());

		// This input has a class name starting with a digit, an untyped attribute and a package
		// name with an empty segment; the check then gives 3.
		model.CreateClass(xml("<ROOT><Package name=\"com.a\"><Class name=\"1Bad\"><Attribute name=\"x\"/></Class></Package>"
				+ "<Package name=\"com..b\"/></ROOT>"));
		assertEquals(3, model.CheckXMLModel("Fw"));
		assertEquals(-1, model.CheckXMLModel("NoModel"));
	}
}
