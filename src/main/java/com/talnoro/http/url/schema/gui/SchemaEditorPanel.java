/*
 * Edits a URL schema in a Swing panel: a name field, a base-path field, a toolbar of template
 * actions and a table of parameterized URL templates. The table is backed by a Glazed Lists event
 * list filled from the schema, and every add, import, edit, copy and remove works on that list
 * rather than on the schema. Nothing reaches the schema until applyChanges copies the fields and
 * list back. While the panel is displayed, a focus-owner listener binds the paste key on non-text
 * components inside the parent to import clipboard text as a new template.
 */
package com.talnoro.http.url.schema.gui;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.swing.EventTableModel;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.url.schema.gui.actions.AddURLTemplateAction;
import com.talnoro.http.url.schema.gui.actions.CopyURLTemplatesAction;
import com.talnoro.http.url.schema.gui.actions.EditURLTemplateAction;
import com.talnoro.http.url.schema.gui.actions.ImportURLTemplateAction;
import com.talnoro.http.url.schema.gui.actions.RemoveURLTemplatesAction;
import com.talnoro.http.url.schema.model.ParameterizedURL;
import com.talnoro.http.url.schema.model.URLSchemaModel;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextFields;
import com.talnoro.utils.UniqueNameGenerator;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.talnoro.utils.genericGUI.ScreenProportion;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;

/**
 * URL Schema Editor Panel
 *
 */
public class SchemaEditorPanel extends JPanel {

	/**
	 * Maps each ParameterizedURL to two String columns, the template name and its string form,
	 * sorted with a locale-sensitive comparator. Any column index other than 0 or 1 throws
	 * IllegalArgumentException.
	 */
	private static final class URLTableFormat implements AdvancedTableFormat<ParameterizedURL> {

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return GHMessages.SchemaEditorPanel_templateName;
			case 1:
				return GHMessages.SchemaEditorPanel_paramURL;
			default:
				throw new IllegalArgumentException(GHMessages.SchemaEditorPanel_invalidColIndex1+column);
			}
		}

		@Override
		public Object getColumnValue(ParameterizedURL url, int column) {
			switch (column) {
			case 0:
				return url.getName();
			case 1:
				return ParameterizedURL.getAsString(url);
			default:
				throw new IllegalArgumentException(GHMessages.SchemaEditorPanel_invalidColIndex2+column);
			}
		}

		@Override
		public Class<String> getColumnClass(int column) {
			return String.class;
		}

		@Override
		public Comparator<String> getColumnComparator(int column) {
			return LocaleSensitiveStringComparator.get();
		}

	}

	private final Component parent;
	private final Project project;
	private final JTextField nameField;
	private final ScrollingTagAwareTextField basePathField;
	private final JTable table;
	/**
	 * Working copy of the templates that the table displays; row indices in the table are indices
	 * into this list, since no sorting or filtering list sits between them.
	 */
	private final EventList<ParameterizedURL> underlyingList = new BasicEventList<>();
	private final URLSchemaModel schema;

	private AddURLTemplateAction addAction;
	private ImportURLTemplateAction importAction;
	private EditURLTemplateAction editAction;
	private CopyURLTemplatesAction copyAction;
	private RemoveURLTemplatesAction removeAction;
	private PropertyChangeListener copyListener;

	/**
	 * Create a new Schema Editor Panel
	 */
	SchemaEditorPanel(Component parent, URLSchemaModel schema,
			Envelope<MessageFieldNode> message, Project project) {
		this.parent = parent;
		this.schema = schema;
		this.nameField = new JTextField(schema.getSchemaName());

		basePathField = ScrollingTagAwareTextFields.createTextField(new ProjectTagDataStore(project));
		basePathField.setText(schema.getBasePath());

		this.project = project;
		underlyingList.addAll(schema.getURLs());
		// The name-filling listener is attached only when the schema starts with no templates.
		// After that, every insert made while the name field is blank copies the inserted
		// template's name into it, so the first template added becomes the schema's default name.
		if (underlyingList.isEmpty()) {
	        underlyingList.addListEventListener(new ListEventListener<ParameterizedURL>() {
	            @Override
	            public void listChanged(ListEvent<ParameterizedURL> event) {
	                while (event.hasNext() && event.next()) {
	                    int index = event.getIndex();
	                    if (event.getType() == ListEvent.INSERT && StringUtils.isBlank( nameField.getText() ) ) {
	                        ParameterizedURL newValue = event.getSourceList().get(index);
	                        if( newValue != null) {
	                            nameField.setText( newValue.getName() );
	                        }
	                    }
	                }
	            }

	        });
		}

		table = createURLTable(underlyingList);
		// A double click opens the edit dialog for the selected row; the no-argument edit method
		// returns without effect if no row is selected.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				if (event.getClickCount() == 2) {
					editURLTemplate();
				}
			}
		});

		// initActions must run before buildGUI and updateMenuBar, because both read the action
		// fields. updateMenuBar then sets the starting state, which with no selection disables
		// copy, remove and edit.
		initActions(message);
		buildGUI();
		buildCopyListener();
		updateMenuBar();
	}

	/**
	 * Writes the panel's state back into the schema model; until this is called, all edits exist
	 * only in the panel's fields and list.
	 */
	void applyChanges() {
		schema.setSchemaName(nameField.getText());
		schema.setBasePath(basePathField.getText());
		schema.setURLs(underlyingList);
	}

	private JTable createURLTable(EventList<ParameterizedURL> urls) {
		EventTableModel<ParameterizedURL> tableModel = new EventTableModel<>(
				urls, new URLTableFormat());
		JTable table = new JTable(tableModel);
		table.setFocusable(true);
		// Re-evaluates which actions are enabled on every selection change.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateMenuBar();
			}
		});
		return table;
	}

	private void initActions(Envelope<MessageFieldNode> message) {

		addAction = new AddURLTemplateAction("addTemplate", //$NON-NLS-1$
				GeneralGUIUtils.getIcon("com.talnoro.http", URLGUIConstants.ADD_ICON_PATH), this); //$NON-NLS-1$

		importAction = new ImportURLTemplateAction("importTemplate", //$NON-NLS-1$
				GeneralGUIUtils.getIcon("com.talnoro.http", URLGUIConstants.IMPORT_ICON_PATH), this, message); //$NON-NLS-1$

		editAction = new EditURLTemplateAction("editTemplate", //$NON-NLS-1$
				GeneralGUIUtils.getIcon("com.talnoro.http", URLGUIConstants.EDIT_ICON_PATH), this); //$NON-NLS-1$

		copyAction = new CopyURLTemplatesAction("copyTemplate", //$NON-NLS-1$
				GeneralGUIUtils.getIcon("com.talnoro.http", URLGUIConstants.COPY_ICON_PATH), this); //$NON-NLS-1$

		removeAction = new RemoveURLTemplatesAction("removeTemplates", //$NON-NLS-1$
				GeneralGUIUtils.getIcon("com.talnoro.http", URLGUIConstants.REMOVE_ICON_PATH), this); //$NON-NLS-1$
	}

	private void buildGUI() {
		// Columns are label, a 5-pixel gap, then a filling field column; rows are name, base path,
		// toolbar and table, separated by 5-pixel gaps. Constraint strings are "column,row", or
		// "col1,row1,col2,row2" to span both columns.
		setLayout(new TableLayout(new double[][] {
				{ TableLayout.PREFERRED, 5, TableLayout.FILL },
				{
					// 0
					TableLayout.PREFERRED,
					5,
					// 2
					TableLayout.PREFERRED,
					5,
					// 4
					TableLayout.PREFERRED,
					5,
					// 6
					TableLayout.FILL }
	    }));

		CommandBar cb = new CommandBar();
		cb.setFloatable(false);

		cb.add( addAction );
		cb.add( importAction );
		cb.add( editAction );
		cb.add( copyAction );
		cb.add( removeAction );

		add(new JLabel(GHMessages.SchemaEditorPanel_schemaName), "0,0"); //$NON-NLS-1$
		add(nameField, "2,0"); //$NON-NLS-1$

		add(new JLabel("Base Path"), "0,2"); //$NON-NLS-1$
		add(basePathField, "2,2"); //$NON-NLS-1$

		add(cb, "0,4,2,4"); //$NON-NLS-1$

		add(new JScrollPane(table), "0,6,2,6"); //$NON-NLS-1$
	}

	/**
	 * Copy and remove need at least one selected row, and edit needs exactly one; for example,
	 * three selected rows enable copy and remove but disable edit.
	 */
	private void updateMenuBar() {
		int numRowsSelected = table.getSelectedRowCount();
		boolean anyRowsSelected = numRowsSelected > 0;
		copyAction.setEnabled(anyRowsSelected);
		removeAction.setEnabled(anyRowsSelected);
		editAction.setEnabled(numRowsSelected == 1);
	}

	public void addNewTemplate() {

		// The new template starts from the schema's current base path. It is added only if the
		// dialog is confirmed, with its name made unique among existing templates, and is then
		// selected as the last row.
		ParameterizedURL url = newParameterizedUrl();
		EditParameterizedURLPanel panel = new EditParameterizedURLPanel(url, project);

		if (GHGenericDialog.showAsOKCancelDialog(
				GeneralGUIUtils.getWindowForParent(this),
				panel,
				GHMessages.SchemaEditorPanel_createNewURL, null)) {
			panel.applyChanges();
			Set<String> names = getTemplateNames();
			url.setName(UniqueNameGenerator.generateIndexed(url.getName(),
					names));
			underlyingList.add(url);
			int s = underlyingList.size() - 1;
			table.getSelectionModel().setSelectionInterval(s, s);
		}
	}

	/**
	 * Form-urlencoded content is parsed straight into a template. Any other content type,
	 * including null from the paste binding, first shows an ImportPanel, and cancelling that
	 * dialog adds nothing. A MalformedURLException falls back to a blank template seeded with the
	 * base path. The result always goes through the edit dialog before being appended.
	 */
	public void importUrlTemplate(String url, String contentType) {
		ParameterizedURL parameterizedURL;

		if (StringUtils.startsWith(contentType, "application/x-www-form-urlencoded")) { //$NON-NLS-1$
			try {
				parameterizedURL = ParameterizedURL.createFromURL( url, true );
			} catch (MalformedURLException e) {
				e.printStackTrace();
				parameterizedURL = newParameterizedUrl();
			}
		} else {

			ImportPanel importPanel = new ImportPanel( url );
			if (!GHGenericDialog.showAsOKCancelDialog(
					GeneralGUIUtils.getWindowForParent(this),
					importPanel.getPanel(),
					GHMessages.SchemaEditorPanel_importURLTemplate, null, ScreenProportion.HALF, ScreenProportion.QUARTER)) {


				return;
			}

			try {
				parameterizedURL = importPanel.getParameterizedURL();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				parameterizedURL = newParameterizedUrl();
			}


		}

		editURLTemplate(parameterizedURL, contentType);


	}

	/**
	 * Used for imported templates: on confirmation the template is renamed to a unique name and
	 * appended as a new last row, which is then selected.
	 */
	private void editURLTemplate(final ParameterizedURL parameterizedURL, final String contentType) {
		EditParameterizedURLPanel panel = new EditParameterizedURLPanel( parameterizedURL, project );

		if (GHGenericDialog.showAsOKCancelDialog(
				GeneralGUIUtils.getWindowForParent(this),
				panel, GHMessages.SchemaEditorPanel_editURLTemplate, null)) {
			panel.applyChanges();

			// Make sure URL name is unique
			Set<String> names = getTemplateNames();
			parameterizedURL.setName(UniqueNameGenerator.generateIndexed( parameterizedURL.getName(), names ));

			underlyingList.add(parameterizedURL);
			int s = underlyingList.size() - 1;
			table.getSelectionModel().setSelectionInterval(s, s);
		}
	}

	/**
	 * Edits a copy, so cancelling leaves the row untouched.
	 */
	public void editURLTemplate() {
		int row = table.getSelectedRow();
		if (row != -1) {
			ParameterizedURL url = underlyingList.get(row);
			ParameterizedURL editableURL = newParameterizedUrl();

			url.copyTo(editableURL);

			EditParameterizedURLPanel panel = new EditParameterizedURLPanel( editableURL, project );

			if (GHGenericDialog.showAsOKCancelDialog(
					GeneralGUIUtils.getWindowForParent(this),
					panel, GHMessages.SchemaEditorPanel_editURL2, null)) {
				panel.applyChanges();

				// Make sure URL name is unique
				String newName = editableURL.getName();
				// Uniqueness is checked only when the name changed, because getTemplateNames still
				// contains the row's own name, and an unchanged name would otherwise collide with
				// itself and gain an index.
				if (!url.getName().equals(newName)) {
					Set<String> names = getTemplateNames();
					newName = UniqueNameGenerator.generateIndexed(newName,
							names);
				}

				// The edited values are copied back into the same object, and set(row, url) makes
				// the event list notify the table so the row repaints.
				editableURL.copyTo(url);
				url.setName(newName);
				underlyingList.set(row, url);
			}
		}
	}

	public void copyURLTemplates() {

		int[] is = table.getSelectedRows();

		// Copies are appended at the end, so the selected indices read before the loop still point
		// at the original rows. The name set is rebuilt on each pass so that copies made earlier
		// in the same pass are counted.
		for (int i : is) {

			ParameterizedURL url = underlyingList.get(i);
			ParameterizedURL copy = newParameterizedUrl();
			url.copyTo(copy);

			// Make sure URL name is unique
			Set<String> names = getTemplateNames();
			copy.setName(UniqueNameGenerator.generateIndexed(copy.getName(),
					names));

			underlyingList.add(copy);
		}
	}

	private ParameterizedURL newParameterizedUrl() {
		return new ParameterizedURL( schema.getBasePath() );
	}

	public void removeURLTemplates() {
		// The selection is re-read after each removal, and the first selected row is removed each
		// time. This avoids using indices that shifted when an earlier row was deleted, and the
		// loop ends once the table reports no selected rows.
		for (int[] rows = table.getSelectedRows(); rows.length > 0; rows = table
				.getSelectedRows()) {
			underlyingList.remove(rows[0]);
		}
	}

	/**
	 * Names are collected into a set, so duplicate names collapse to one entry.
	 */
	private Set<String> getTemplateNames() {
		Set<String> names = new HashSet<>();
		for (ParameterizedURL url : underlyingList) {
			names.add(url.getName());
		}
		return names;
	}

	private void buildCopyListener() {
		copyListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Fires on every change of the permanent focus owner. Text components are skipped
				// so their normal paste still works, and only components under the parent are
				// rebound.
				if (evt.getNewValue() instanceof JComponent) {
					JComponent comp = (JComponent) evt.getNewValue();
					if (SwingUtilities.isDescendingFrom(comp, parent)
							&& !(comp instanceof JTextComponent)) {
						comp.getActionMap().put("paste", new AbstractAction() { //$NON-NLS-1$
							@Override
							public void actionPerformed(ActionEvent e) {

								String s = null;

								try {
									// Any clipboard failure, such as non-text content, ends the
									// paste silently without importing anything.
									s = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null).getTransferData(DataFlavor.stringFlavor);
								} catch (Exception e1) {
									return;
								}

								importUrlTemplate(s, null);

							}
						});
						// The portable control mask makes the paste key follow the platform's
						// usual modifier.
						comp.getInputMap().put(
								KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyUtils.getPortableControlMask()),"paste"); //$NON-NLS-1$
					}
				}
			}
		};
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// The listener is registered on the global focus manager only while the panel is
		// displayed. removeNotify takes it off again so that focus changes elsewhere stop
		// rebinding paste and the manager no longer holds this panel.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", copyListener); //$NON-NLS-1$
	}

	@Override
	public void removeNotify() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", copyListener); //$NON-NLS-1$
		super.removeNotify();
	}
}
