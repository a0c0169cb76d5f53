/*
 * Exercises the Web URL schema editor and its segment and import panels directly through their
 * Swing components. Private fields are reached by reflection, values are set on them and panel
 * actions are called. Results are then checked on the ParameterizedURL objects or on the model
 * saved back into the definition. The two tests that edit lists run their bodies through onEdt.
 */
package com.talnoro.http.url.schema.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.http.HttpPlugin;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.http.url.schema.model.ParameterizedURL;
import com.talnoro.http.url.schema.model.PathSegment;
import com.talnoro.http.url.schema.model.URLSchemaModel;
import com.talnoro.http.url.schema.model.WebURLSchemaSourceDefinition;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** rest.resource: the Web URL schema editor and the segment editors behind its dialogs. */
class WebURLSchemaEditorTest {
	private final Project project = new Project();

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	private static ParameterizedURL url(String name, String... path) {
		ParameterizedURL.Builder b = new ParameterizedURL.Builder(name, "");
		for (String p : path) {
			b.literalPath(p);
		}
		return b.build();
	}

	private static List<String> literals(ParameterizedURL url) {
		List<String> out = new ArrayList<>();
		for (PathSegment s : url.getPathSegments()) {
			// Parameterized segments are rendered as "{name}" so literals and parameters can be
			// compared in one list.
			out.add(s.isParameterized() ? "{" + s.getParameterName() + "}" : s.getLiteral());
		}
		return out;
	}

	/** The editors' glazed lists take changes on the event dispatch thread only. */
	private static void onEdt(Body body) throws Exception {
		// The one-element array lets the lambda hand an exception out, since it cannot assign a
		// local; throwables that are not Exceptions, such as assertion errors, reach
		// invokeAndWait, which rethrows them wrapped in InvocationTargetException.
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				body.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		// The captured exception is rethrown on the test thread, so JUnit reports the original
		// failure.
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	private interface Body {
		void run() throws Exception;
	}

	@Test
	void editorCopiesRemovesRenamesAndSavesThroughDefinition() throws Exception {
		onEdt(this::editorBody);
	}

	private void editorBody() throws Exception {
		WebURLSchemaSourceDefinition definition = (WebURLSchemaSourceDefinition) ((EditableResourcePlugin) new HttpPlugin().getInstance("rest.resource"))
				.getFactory().create(project);
		URLSchemaModel seed = new URLSchemaModel();
		seed.setSchemaName("shop");
		seed.setURLs(List.of(url("orders", "orders"), url("items", "items")));
		// The seed is saved into the definition first, so the editor opens with two rows.
		WebURLSchemaSourceDefinition.saveModel(definition, seed);

		WebURLResourceViewer viewer = (WebURLResourceViewer) definition.getResourceViewer();
		SchemaEditorPanel editor = (SchemaEditorPanel) viewer.getComponent(new JPanel());
		JTable table = field(editor, "table");
		assertEquals(2, table.getRowCount());
		table.getSelectionModel().setSelectionInterval(0, 0);
		// Copying the selected row 0 raises the row count from 2 to 3.
		editor.copyURLTemplates();
		assertEquals(3, table.getRowCount());
		// The saved result shows the copy lands after "items" (rows orders, items, copy), so
		// removing row 1 drops "items".
		table.getSelectionModel().setSelectionInterval(1, 1);
		editor.removeURLTemplates();
		((JTextField) field(editor, "nameField")).setText("shop2");
		// The edits must mark the viewer dirty before doSave writes the model back to the
		// definition.
		assertTrue(viewer.isDirty());
		viewer.doSave();

		URLSchemaModel saved = WebURLSchemaSourceDefinition.loadModel(definition);
		assertEquals("shop2", saved.getSchemaName());
		assertEquals(2, saved.getURLs().size());
		assertEquals("orders", saved.getURLs().get(0).getName());
		// The copy keeps the "orders" path but must get a name other than "orders".
		assertFalse(saved.getURLs().get(1).getName().equals("orders"));
		assertEquals(List.of("orders"), literals(saved.getURLs().get(1)));
	}

	@Test
	void segmentListMovesAndRemovesKeepOrder() throws Exception {
		onEdt(this::segmentBody);
	}

	private void segmentBody() throws Exception {
		ParameterizedURL u = url("u", "a", "b", "c", "d");
		EditParameterizedURLPanel panel = new EditParameterizedURLPanel(u, project);
		JList<?> list = field(panel, "pathSegmentsList");
		// a block at the top stays, the row below a gap moves up
		list.setSelectedIndices(new int[] { 0, 1, 3 });
		panel.movePathUp();
		assertEquals(List.of("a", "b", "d", "c"), literals(u));
		// Rows 2 and 3 already sit at the bottom, so moving them down leaves the order unchanged.
		list.setSelectedIndices(new int[] { 2, 3 });
		panel.movePathDown();
		assertEquals(List.of("a", "b", "d", "c"), literals(u));
		list.setSelectedIndices(new int[] { 0, 2 });
		// Removing rows 0 and 2 (a and d) leaves b and c; moves and removals change u at once,
		// while the new name is checked only after applyChanges.
		panel.removePath();
		((JTextField) field(panel, "nameField")).setText("renamed");
		panel.applyChanges();
		assertEquals(List.of("b", "c"), literals(u));
		assertEquals("renamed", u.getName());
	}

	@Test
	void pathSegmentEditorMakesParameterAndImportSplitsOnLiterals() throws Exception {
		// This test runs off the event dispatch thread and starts from the literal segment "x".
		EditPathSegmentPanel seg = new EditPathSegmentPanel(PathSegment.literal("x"));
		((JRadioButton) field(seg, "parameterized")).setSelected(true);
		((JTextField) field(seg, "parameterNameField")).setText("id");
		PathSegment s = seg.getSegment();
		assertTrue(s.isParameterized());
		assertEquals("id", s.getParameterName());

		ImportPanel imp = new ImportPanel("http://h/shop/a;b");
		// "/" splits as a literal without being added, and adding ";" splits "a;b" into {a}, ";",
		// {b}; the host "h" does not appear in the result.
		DefaultListModel<String> lits = field(imp, "m_literalListModel");
		lits.addElement(";");
		assertEquals(List.of("/", "{shop}", "/", "{a}", ";", "{b}"), literals(imp.getParameterizedURL()));
	}
}
