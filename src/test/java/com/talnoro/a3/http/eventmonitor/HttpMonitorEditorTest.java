/*
 * Checks the editor that the monitorable.source.http plugin instance builds for an
 * HttpMonitorEntry. A config holds a URL and, in a child named transportSettings, a saved
 * HttpTransportConfiguration. The test restores that config into the editor, lays the editor out
 * into an empty panel and walks the resulting Swing tree. It checks that the resource, port and
 * host appear as text, that the first radio button reflects the entry's ON filter, and that
 * clicking the second radio writes OFF back into the entry.
 */
package com.talnoro.a3.http.eventmonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.http.HttpPlugin;
import com.talnoro.a3.http.utils.HttpTransportConfiguration;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.EventMonitorConfigEditor;
import com.talnoro.eventmonitor.HttpMonitorEntry;
import com.talnoro.ghTester.recordingstudio.extensions.MonitorableSourcePlugin;
import com.talnoro.utils.http.HostFilterType;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** monitorable.source.http: the editor shows resource, host and port and sets the host filter. */
class HttpMonitorEditorTest {

	/**
	 * Depth-first, pre-order walk: the component itself is tested before its children, and
	 * children are visited in getComponents order, so the list follows the layout's nesting order.
	 * The same list is passed down every call and returned, so callers pass an empty list and use
	 * the return value directly.
	 */
	private static <T> List<T> find(Component c, Class<T> type, List<T> found) {
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				find(child, type, found);
			}
		}
		return found;
	}

	@Test
	void showsMonitoredResourceAndSetsHostFilter() {
		Config cfg = new SimpleXMLConfig();
		cfg.set("URL", "/orders");
		HttpTransportConfiguration htc = new HttpTransportConfiguration();
		htc.getCommonSettings().setHost("svc.local");
		htc.getCommonSettings().setPort("8443");
		Config transport = cfg.createNew();
		htc.saveState(transport);
		// The child is named before it is added; the host and port the editor later shows come
		// from this child.
		transport.setName("transportSettings");
		cfg.addChild(transport);

		HttpMonitorEntry entry = new HttpMonitorEntry();
		// Starting from ON lets the test check both that the first radio shows the stored value
		// and that clicking the second one changes it.
		entry.setFilter(HostFilterType.ON);
		EventMonitorConfigEditor editor = ((MonitorableSourcePlugin) new HttpPlugin().getInstance("monitorable.source.http")).getEditorFactory().createEditor(entry);
		editor.restoreState(cfg);
		JPanel panel = new JPanel();
		editor.layoutPanel(panel);

		List<String> texts = new ArrayList<>();
		for (JTextComponent t : find(panel, JTextComponent.class, new ArrayList<>())) {
			texts.add(t.getText());
		}
		// Port comes before host because find returns text components in layout order, not in the
		// order the values were set.
		assertEquals(List.of("/orders", "8443", "svc.local"), texts);
		List<JRadioButton> radios = find(panel, JRadioButton.class, new ArrayList<>());
		// Radio order also follows layout order: index 0 must be the ON choice and index 1 the OFF
		// choice.
		assertTrue(radios.get(0).isSelected());
		radios.get(1).doClick();
		assertEquals(HostFilterType.OFF, entry.getFilter());
	}
}
