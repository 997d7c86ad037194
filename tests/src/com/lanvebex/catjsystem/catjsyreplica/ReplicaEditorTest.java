/*
 * Drives the replica editor dialog through its widgets and checks the replica and XML value it
 * produces; a second test checks how the XSD parser pulls one type out of a schema. The editor
 * test writes an XSD under a test project and opens the dialog without blocking. It then works the
 * dialog's tree and tab folder inside EclipseTest.ui calls before reading getValue and getReplica.
 * A second editor, with no project, is given a replica directly. The all helper walks the widget
 * tree depth-first, so tests can pick widgets by their position.
 */
package com.lanvebex.catjsystem.catjsyreplica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

import com.lanvebex.catvbteclipse.CATVBTReplicaEditor;
import com.lanvebex.catvbtjbase.CATVBTXSDParser;
import com.lanvebex.tests.EclipseTest;

public class ReplicaEditorTest {

	/** The XSD tab lists the project's replica XSDs and gives a TypeDef; the custom tab gives the XML of its rows and columns. */
	@Test
	public void replicaFromXsdAndCustom() throws Exception {
		IProject project = EclipseTest.project("ReplicaEditorTest");
		// The file goes under intel_a/resources/xsd/ModelerObject in the project location, and the
		// tree is then expected to show exactly one node, named Part after the file.
		ReplicaTest.write(new File(project.getLocation().toFile(), "intel_a/resources/xsd/ModelerObject/Part.xsd"), ReplicaTest.XS
				+ "<xs:complexType name=\"Part\"><xs:sequence><xs:element name=\"id\" type=\"xs:int\"/></xs:sequence></xs:complexType></xs:schema>");
		// Paired with keepDialogs(false) in the finally block, so the setting is restored even
		// when an assertion fails.
		EclipseTest.keepDialogs(true);
		final Shell parent = EclipseTest.ui(() -> new Shell());
		final CATVBTReplicaEditor editor = EclipseTest.ui(() -> {
			CATVBTReplicaEditor e = new CATVBTReplicaEditor(parent, project);
			// With blocking on, JFace's open would run the dialog's event loop and not return the
			// editor until the dialog closed.
			e.setBlockOnOpen(false);
			e.open();
			return e;
		});
		try {
			EclipseTest.ui(() -> {
				// get(0) takes the first Tree in depth-first order under the shell, so a tree
				// added earlier in the layout would change which widget this picks.
				Tree tree = all(editor.getShell(), Tree.class).get(0);
				assertEquals(1, tree.getItemCount());
				assertEquals("Part", tree.getItem(0).getText());
				// expand the file node and select its class, as a user does
				Event e = new Event();
				e.item = tree.getItem(0);
				tree.notifyListeners(SWT.Expand, e);
				// The class item is read only after the Expand event has been sent, so the file
				// node's children must exist by then.
				TreeItem part = tree.getItem(0).getItem(0);
				tree.setSelection(part);
				e.item = part;
				// In SWT, setSelection sends no Selection event, so the listener is notified by
				// hand with the item set on the event.
				tree.notifyListeners(SWT.Selection, e);
				editor.performOkPressed();
				assertEquals("<TypeDef file=\"Part\" elementName=\"Part\"/>", editor.getValue());
				// The id element typed xs:int must come back as an Integer attribute of the Part
				// class.
				assertSame(AttributeType.Integer, editor.getReplica().getClasses().getItem("Part").getAttributes().getItem(0).getAttributeType());

				TabFolder tabs = all(editor.getShell(), TabFolder.class).get(0);
				// Index 1 is the custom tab; two columns and one row are added before its fields
				// are filled.
				tabs.setSelection(1);
				editor.performAddColumn();
				editor.performAddColumn();
				editor.performAddRow();
				// The assertions below expect the columns as Integer then String, with the row
				// holding 7 and "hi", so these Text positions and the second Combo's choice must
				// match the tab's layout.
				List<Text> texts = all(tabs.getItem(1).getControl(), Text.class);
				texts.get(0).setText("n");
				texts.get(1).setText("s");
				all(tabs.getItem(1).getControl(), Combo.class).get(1).select(1);
				texts.get(2).setText("7");
				texts.get(3).setText("hi");
				editor.performOkPressed();
			});
			// Here getValue is XML text that readFromXmlFile accepts, and the custom tab's class
			// is read back under the name CustomReplica.
			ClassDef custom = Replica.readFromXmlFile(editor.getValue()).getClasses().getItem("CustomReplica");
			AttributeDefList atts = custom.getAttributes();
			assertEquals(2, atts.getCount());
			assertSame(AttributeType.Integer, atts.getItem(0).getAttributeType());
			assertSame(AttributeType.String, atts.getItem(1).getAttributeType());
			assertEquals(1, custom.getInstances().getCount());
			// The text "7" comes back as Integer 7 because its column is an Integer column.
			assertEquals(Integer.valueOf(7), custom.getInstances().getItem(0).getValue(atts.getItem(0)));
			assertEquals("hi", custom.getInstances().getItem(0).getValue(atts.getItem(1)));

			// a replica whose class has an attribute and no instance is edited without a project
			final Replica empty = new Replica("Empty");
			// With no instances, the editor must still keep the attribute definition, which is
			// read from getEditedReplica after close.
			empty.createClassDef("Empty").getAttributes().add(new AttributeDef("n", AttributeType.Integer));
			EclipseTest.ui(() -> {
				// A null project is passed, and setReplicaToEdit is called before open.
				CATVBTReplicaEditor e = new CATVBTReplicaEditor(parent, null);
				e.setReplicaToEdit(empty);
				e.setBlockOnOpen(false);
				e.open();
				e.performOkPressed();
				e.close();
				assertEquals("n", e.getEditedReplica().getClasses().getItem(0).getAttributes().getItem(0).getName());
			});
		} finally {
			// The first editor and the parent shell are closed in one UI call, so a failed
			// assertion above leaves no window open.
			EclipseTest.ui(() -> {
				editor.close();
				parent.dispose();
			});
			EclipseTest.keepDialogs(false);
		}
	}

	/** A type of a schema comes with the types it refers to, each once, without its meta element. */
	@Test
	public void xsdTypeWithItsTypes() {
		// Tree refers to Node twice and Node refers to itself through next, yet the expected
		// output holds Node once, and NodeMeta is dropped.
		CATVBTXSDParser parser = new CATVBTXSDParser(ReplicaTest.XS
				+ "<xs:complexType name=\"Tree\"><xs:sequence><xs:element name=\"left\" type=\"Node\"/><xs:element name=\"right\" type=\"Node\"/></xs:sequence></xs:complexType>"
				+ "<xs:complexType name=\"Node\"><xs:sequence><xs:element name=\"label\" type=\"xs:string\"/><xs:element name=\"NodeMeta\" type=\"xs:string\"/>"
				+ "<xs:element name=\"next\" type=\"Node\"/></xs:sequence></xs:complexType></xs:schema>");
		// The expected string fixes exact whitespace: Tree's block is indented one space deeper
		// than Node's, and no newline separates the two complexTypes, so any change in the
		// parser's formatting breaks this comparison.
		assertEquals(ReplicaTest.XS + "\n <xs:complexType name=\"Tree\">\n   <xs:sequence>\n     <xs:element name=\"left\" type=\"Node\"/>\n"
				+ "     <xs:element name=\"right\" type=\"Node\"/>\n   </xs:sequence>\n </xs:complexType><xs:complexType name=\"Node\">\n  <xs:sequence>\n"
				+ "    <xs:element name=\"label\" type=\"xs:string\"/>\n    <xs:element name=\"next\" type=\"Node\"/>\n  </xs:sequence>\n</xs:complexType>\n"
				+ "</xs:schema>\n", parser.getXSDType("Tree"));
	}

	/** The widgets of a type under c, in the order of the widget tree. */
	public static <T> List<T> all(Control c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// c itself is checked before its children, so a matching root comes first.
		if (type.isInstance(c))
			found.add(type.cast(c));
		// Only Composites have children; any other control ends the recursion.
		if (c instanceof Composite) {
			Control[] children = ((Composite) c).getChildren();
			for (int i = 0; i < children.length; i++)
				found.addAll(all(children[i], type));
		}
		return found;
	}
}
