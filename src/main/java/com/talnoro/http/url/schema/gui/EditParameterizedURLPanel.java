package com.talnoro.http.url.schema.gui;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.swing.EventListModel;

import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.http.nls.GHMessages;
import com.talnoro.http.url.schema.gui.actions.AddPathSegmentAction;
import com.talnoro.http.url.schema.gui.actions.AddQuerySegmentAction;
import com.talnoro.http.url.schema.gui.actions.EditPathSegmentAction;
import com.talnoro.http.url.schema.gui.actions.EditQuerySegmentAction;
import com.talnoro.http.url.schema.gui.actions.MovePathSegmentsDownAction;
import com.talnoro.http.url.schema.gui.actions.MovePathSegmentsUpAction;
import com.talnoro.http.url.schema.gui.actions.MoveQuerySegmentsDownAction;
import com.talnoro.http.url.schema.gui.actions.MoveQuerySegmentsUpAction;
import com.talnoro.http.url.schema.gui.actions.RemovePathSegmentsAction;
import com.talnoro.http.url.schema.gui.actions.RemoveQuerySegmentsAction;
import com.talnoro.http.url.schema.model.ParameterizedURL;
import com.talnoro.http.url.schema.model.PathSegment;
import com.talnoro.http.url.schema.model.QuerySegment;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Edits a working copy of a URL's path and query segments in two lists; the name is written back
 * only by applyChanges.
 */
public class EditParameterizedURLPanel extends JPanel {

    private final JTextField urlField;
    private final JTextField nameField;
    private final JList pathSegmentsList;
    private final JList querySegmentsList;
    private final EventList<PathSegment> pathSegments;
    private final EventList<QuerySegment> querySegments;
    private final ParameterizedURL url;
    private AddPathSegmentAction addPathAction;
    private EditPathSegmentAction editPathAction;
    private RemovePathSegmentsAction removePathAction;
    private MovePathSegmentsUpAction pathUpAction;
    private MovePathSegmentsDownAction pathDownAction;
    private AddQuerySegmentAction addQueryAction;
    private EditQuerySegmentAction editQueryAction;
    private RemoveQuerySegmentsAction removeQueryAction;
    private MoveQuerySegmentsUpAction queryUpAction;
    private MoveQuerySegmentsDownAction queryDownAction;
    /**
     * While set, selection changes made by a move do not recompute the toolbar state; the move
     * recomputes it once when done.
     */
    private volatile boolean ignorePathMenuBarUpdates = false;
    private volatile boolean ignoreQueryMenuBarUpdates = false;
    private final Project project;

    EditParameterizedURLPanel(ParameterizedURL url, Project project) {
        this.url = url;
        this.project = project;
        nameField = new JTextField();
        nameField.setText(url.getName());
        urlField = new JTextField();
        urlField.setEditable(false);

        // The segments are copied into event lists so each JList updates as they change.
        pathSegments = new BasicEventList<PathSegment>();
        pathSegments.addAll(url.getPathSegments());
        pathSegmentsList = createPathList(pathSegments);
        pathSegmentsList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                updatePathMenuBar();
            }
        });
        pathSegmentsList.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent paramMouseEvent) {
                if (paramMouseEvent.getClickCount() == 2) {
                    editPath();
                }
            }
        });

        querySegments = new BasicEventList<QuerySegment>();
        querySegments.addAll(url.getQuerySegments());
        querySegmentsList = createQueryList(querySegments);
        querySegmentsList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateQueryMenuBar();
            }
        });
        querySegmentsList.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent paramMouseEvent) {
                if (paramMouseEvent.getClickCount() == 2) {
                    editQuery();
                }
            }
        });

        initActions();
        buildGUI();
        // Fills the template field and sets the initial enabled state; this must follow
        // initActions, since the updates call setEnabled on the actions.
        refreshURLTemplate();
        updatePathMenuBar();
        updateQueryMenuBar();
    }

    void applyChanges() {
        url.setName(nameField.getText());
        url.setPathSegments(pathSegments);
        url.setQuerySegments(querySegments);
    }

    /**
     * Writes the working segment lists into url so the template text matches them, which means
     * url's segments change before applyChanges is called.
     */
    private void refreshURLTemplate() {
        url.setPathSegments(pathSegments);
        url.setQuerySegments(querySegments);
        urlField.setText(ParameterizedURL.getAsString(url));
    }

    private void initActions() {
        addPathAction = new AddPathSegmentAction("addPathSegment", GeneralGUIUtils.getIcon("com.talnoro.http", "com/talnoro/ghTester/images/add.png"), this);
        editPathAction = new EditPathSegmentAction("editPathSegment", GeneralGUIUtils.getIcon("com.talnoro.http", "com/talnoro/ghTester/images/edit.png"), this);
        removePathAction = new RemovePathSegmentsAction("removePathSegments", GeneralGUIUtils.getIcon("com.talnoro.http", "com/talnoro/ghTester/images/remove.png"), this);
        pathUpAction = new MovePathSegmentsUpAction("movePathUp", GeneralGUIUtils.getIcon("com.talnoro.http", "com/talnoro/ghTester/images/up.png"), this);
        pathDownAction = new MovePathSegmentsDownAction("movePathDown", GeneralGUIUtils.getIcon("com.talnoro.http", "com/talnoro/ghTester/images/down.png"), this);
        addQueryAction = new AddQuerySegmentAction("addQuerySegment", GeneralGUIUtils.getIcon("com.talnoro.http", "com/talnoro/ghTester/images/add.png"), this);
        editQueryAction = new EditQuerySegmentAction("editQuerySegment", GeneralGUIUtils.getIcon("com.talnoro.http", "com/talnoro/ghTester/images/edit.png"), this);
        removeQueryAction = new RemoveQuerySegmentsAction("removeQuerySegments", GeneralGUIUtils.getIcon("com.talnoro.http", "com/talnoro/ghTester/images/remove.png"), this);
        queryUpAction = new MoveQuerySegmentsUpAction("moveQueryUp", GeneralGUIUtils.getIcon("com.talnoro.http", "com/talnoro/ghTester/images/up.png"), this);
        queryDownAction = new MoveQuerySegmentsDownAction("moveQueryDown", GeneralGUIUtils.getIcon("com.talnoro.http", "com/talnoro/ghTester/images/down.png"), this);
    }

    private void buildGUI() {
        pathSegmentsList.setMinimumSize(new Dimension(200, 0));
        querySegmentsList.setMinimumSize(new Dimension(200, 0));

        setLayout(new TableLayout(new double[][]{
                {TableLayout.PREFERRED,
            5,
            TableLayout.FILL,
            5,
            TableLayout.PREFERRED,
            5,
            TableLayout.FILL},
                {TableLayout.PREFERRED,
            5,
            TableLayout.PREFERRED,
            5,
            TableLayout.FILL}}));

        add(new JLabel(GHMessages.EditParameterizedURLPanel_templateName), "0,0");
        add(nameField, "2,0,6,0");
        add(new JLabel(GHMessages.EditParameterizedURLPanel_paramTerised), "0,2");
        add(urlField, "2,2,6,2");

        JPanel jp = new JPanel();
        jp.setLayout(new GridLayout(1, 2));
        jp.add(createPathsPanel());
        jp.add(createQueryPanel());
        add(jp, "0,4,6,4");
    }

    /**
     * Remove needs a selection and edit needs exactly one row. Up stays enabled unless the
     * selection is a block starting at row 0; down stays enabled unless it is a block ending at
     * the last row.
     */
    private void updatePathMenuBar() {
        if (ignorePathMenuBarUpdates) {
            return;
        }

        int[] selected = pathSegmentsList.getSelectedIndices();
        int numEntriesSelected = selected.length;
        boolean anySelected = numEntriesSelected > 0;
        removePathAction.setEnabled(anySelected);

        if (anySelected) {
            int prevSel = selected[0];
            // Rows 0,1,2 selected means nothing can move up; rows 0,1,3 can, because row 3 has a
            // free row above it.
            if (prevSel == 0) {
                boolean canMove = false;
                for (int i = 1; i < selected.length; ++i) {
                    if (selected[i] - 1 != prevSel) {
                        canMove = true;
                        break;
                    }
                    ++prevSel;
                }

                pathUpAction.setEnabled(canMove);
            } else {
                pathUpAction.setEnabled(true);
            }

            prevSel = selected[selected.length - 1];
            if (prevSel == pathSegments.size() - 1) {
                boolean canMove = false;
                // This mirrors the up check, walking back from the last row, which is already at
                // the end.
                for (int i = selected.length - 2; i >= 0; --i) {
                    if (selected[i] + 1 != prevSel) {
                        canMove = true;
                        break;
                    }
                    --prevSel;
                }

                pathDownAction.setEnabled(canMove);
            } else {
                pathDownAction.setEnabled(true);
            }
        } else {
            pathUpAction.setEnabled(false);
            pathDownAction.setEnabled(false);
        }

        editPathAction.setEnabled(numEntriesSelected == 1);
    }

    /**
     * This follows the same rules as updatePathMenuBar, applied to the query list.
     */
    private void updateQueryMenuBar() {
        if (ignoreQueryMenuBarUpdates) {
            return;
        }

        int[] selected = querySegmentsList.getSelectedIndices();
        int numEntriesSelected = selected.length;
        boolean anySelected = numEntriesSelected > 0;
        removeQueryAction.setEnabled(anySelected);

        if (anySelected) {
            int prevSel = selected[0];
            if (prevSel == 0) {
                boolean canMove = false;
                for (int i = 1; i < selected.length; ++i) {
                    if (selected[i] - 1 != prevSel) {
                        canMove = true;
                        break;
                    }
                    ++prevSel;
                }

                queryUpAction.setEnabled(canMove);
            } else {
                queryUpAction.setEnabled(true);
            }

            prevSel = selected[selected.length - 1];
            if (prevSel == querySegments.size() - 1) {
                boolean canMove = false;
                for (int i = selected.length - 2; i >= 0; --i) {
                    if (selected[i] + 1 != prevSel) {
                        canMove = true;
                        break;
                    }
                    --prevSel;
                }

                queryDownAction.setEnabled(canMove);
            } else {
                queryDownAction.setEnabled(true);
            }
        } else {
            queryUpAction.setEnabled(false);
            queryDownAction.setEnabled(false);
        }

        editQueryAction.setEnabled(numEntriesSelected == 1);
    }

    private JPanel createPathsPanel() {
        JPanel pathsPanel = new JPanel(new TableLayout(new double[][]{
                {TableLayout.FILL},
                {TableLayout.PREFERRED,
                    5,
                    TableLayout.FILL}}));

        pathsPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.EditParameterizedURLPanel_pathSeg, true));
        CommandBar cb = new CommandBar();
        cb.setFloatable(false);
        cb.add(addPathAction);
        cb.add(editPathAction);
        cb.add(removePathAction);
        cb.add(pathUpAction);
        cb.add(pathDownAction);

        pathsPanel.setMinimumSize(new Dimension(200, 0));
        pathsPanel.add(cb, "0,0");
        pathsPanel.add(new JScrollPane(pathSegmentsList), "0,2");
        return pathsPanel;
    }

    private JPanel createQueryPanel() {
        JPanel queryPanel = new JPanel(new TableLayout(new double[][]{
                {TableLayout.FILL},
                {TableLayout.PREFERRED,
                    5,
                    TableLayout.FILL}}));
        queryPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.EditParameterizedURLPanel_querySeg, true));

        // Only the query panel sets a preferred size; the path panel sets a minimum size instead.
        queryPanel.setPreferredSize(new Dimension(200, 0));
        CommandBar cb = new CommandBar();
        cb.setFloatable(false);
        cb.add(addQueryAction);
        cb.add(editQueryAction);
        cb.add(removeQueryAction);
        cb.add(queryUpAction);
        cb.add(queryDownAction);

        queryPanel.add(cb, "0,0");
        queryPanel.add(new JScrollPane(querySegmentsList), "0,2");
        return queryPanel;
    }

    public void addPath() {
        // A new segment starts as an empty literal.
        EditPathSegmentPanel panel = new EditPathSegmentPanel(PathSegment.literal(""));
        if (GHGenericDialog.showAsOKCancelDialog(EditParameterizedURLPanel.this, panel, GHMessages.EditParameterizedURLPanel_newPathSeg, null)) {
            PathSegment segment = panel.getSegment();
            pathSegments.add(segment);
            refreshURLTemplate();
        }
    }

    public void editPath() {
        int selectedIndex = pathSegmentsList.getSelectedIndex();
        // When there is no selection, -1 is returned and nothing is done; this is how a
        // double-click on an empty list is ignored.
        if (selectedIndex != -1) {
            PathSegment segment = pathSegments.get(selectedIndex);
            EditPathSegmentPanel panel = new EditPathSegmentPanel(segment);
            if (GHGenericDialog.showAsOKCancelDialog(EditParameterizedURLPanel.this, panel, GHMessages.EditParameterizedURLPanel_editPathSeg, null)) {
                pathSegments.set(selectedIndex, panel.getSegment());
                refreshURLTemplate();
            }
        }

    }

    /**
     * Removing a row shifts and trims the list selection, so the selected indices are read again
     * after every removal until none are left.
     */
    public void removePath() {
        int[] rows = pathSegmentsList.getSelectedIndices();
        while (rows.length > 0) {
            pathSegments.remove(rows[0]);
            rows = pathSegmentsList.getSelectedIndices();
        }
        refreshURLTemplate();
    }

    public void movePathUp() {
        ignorePathMenuBarUpdates = true;
        try {
            // ensure selections are processed top-down so we're selecting
            // contiguous selections too
            int[] rows = pathSegmentsList.getSelectedIndices();
            int[] newSelection = new int[rows.length];

            int sel;
            // Used to determine if there is a contiguous selection. If the
            // next selection when moved is the same as the last one kept
            // where it is then don't move it either.
            int previousSelectionNoMoveIndex = -1;
            // Rows come in ascending order. A row directly below a row that could not move stays
            // put too, so a block at the top keeps its order. For example, with rows 0,1,3
            // selected, rows 0 and 1 stay and row 3 moves to 2.
            for (int i = 0; i < rows.length; ++i) {
                sel = rows[i];
                if (sel - 1 == previousSelectionNoMoveIndex) {
                    // there is already an item where this one would move to,
                    // so don't move it in the model and also record for keeping
                    // contiguous selections the index of where it would have moved
                    // to in case the NEXT selection is still contiguous.
                    previousSelectionNoMoveIndex = sel;
                    newSelection[i] = sel;
                    continue;
                }
                // Removing the row and inserting it one higher swaps it with the row above, which
                // is not selected.
                PathSegment segment = pathSegments.remove(sel);
                pathSegments.add(sel - 1, segment);
                // Set the next location for selection.
                newSelection[i] = sel - 1;
            }
            // The selection is restored at the new positions so that pressing again keeps moving
            // the same rows.
            pathSegmentsList.setSelectedIndices(newSelection);

            refreshURLTemplate();
        } finally {
            ignorePathMenuBarUpdates = false;
            // since we're avoiding updates during the move process
            // ensure these statuses are appropriately reset after move complete.
            updatePathMenuBar();
        }
    }

    public void movePathDown() {
        ignorePathMenuBarUpdates = true;
        try {
            // ensure selections are processed bottom-up so we're selecting
            // contiguous selections too
            int[] rows = pathSegmentsList.getSelectedIndices();
            int[] newSelection = new int[rows.length];

            int sel;
            // Used to determine if there is a contiguous selection. If the
            // next selection when moved is the same as the last one kept
            // where it is then don't move it either.
            int previousSelectionNoMoveIndex = pathSegments.size();
            // Rows are walked from the bottom so that a block ending at the last row stays in
            // place. For example, in a list of 5 with rows 3,4 selected, nothing moves.
            for (int i = rows.length - 1; i >= 0; --i) {
                sel = rows[i];
                if (sel + 1 == previousSelectionNoMoveIndex) {
                    // there is already an item where this one would move to,
                    // so don't move it in the model and also record for keeping
                    // contiguous selections the index of where it would have moved
                    // to in case the NEXT selection is still contiguous.
                    previousSelectionNoMoveIndex = sel;
                    newSelection[i] = sel;
                    continue;
                }
                PathSegment segment = pathSegments.remove(sel);
                pathSegments.add(sel + 1, segment);
                // Set the next location for selection.
                newSelection[i] = sel + 1;
            }
            pathSegmentsList.setSelectedIndices(newSelection);
            refreshURLTemplate();
        } finally {
            ignorePathMenuBarUpdates = false;
            // since we're avoiding updates during the move process
            // ensure these statuses are appropriately reset after move complete.
            updatePathMenuBar();
        }
    }

    public void addQuery() {
        EditQuerySegmentPanel panel = new EditQuerySegmentPanel(QuerySegment.literal(""), project);
        GHGenericDialog dialog = GHGenericDialog.createOKCancelDialog(EditParameterizedURLPanel.this, panel, GHMessages.EditParameterizedURLPanel_newQuesySeg, null);
        // The panel is given its dialog before the dialog is shown, so the panel can use it while
        // the modal dialog is open.
        panel.setOwningDialog(dialog);
        dialog.setVisible(true);
        // Query dialogs are created and then shown, rather than going through
        // showAsOKCancelDialog, so that setOwningDialog can run first.
        if (!dialog.wasCancelled()) {
            QuerySegment segment = panel.getSegment();
            querySegments.add(segment);
            refreshURLTemplate();
        }
    }

    public void editQuery() {
        int selectedIndex = querySegmentsList.getSelectedIndex();
        if (selectedIndex != -1) {
            QuerySegment segment = querySegments.get(selectedIndex);
            EditQuerySegmentPanel panel = new EditQuerySegmentPanel(segment, project);
            GHGenericDialog dialog = GHGenericDialog.createOKCancelDialog(EditParameterizedURLPanel.this, panel, GHMessages.EditParameterizedURLPanel_editQuerySeg, null);
            panel.setOwningDialog(dialog);
            dialog.setVisible(true);
            if (!dialog.wasCancelled()) {
                querySegments.set(selectedIndex, panel.getSegment());
                refreshURLTemplate();
            }
        }
    }

    /**
     * This works the same way as removePath, applied to the query list.
     */
    public void removeQuery() {
        int[] rows = querySegmentsList.getSelectedIndices();
        while (rows.length > 0) {
            querySegments.remove(rows[0]);
            rows = querySegmentsList.getSelectedIndices();
        }
        refreshURLTemplate();
    }

    /**
     * This follows the same top-down rule as movePathUp.
     */
    public void moveQueryUp() {
        ignoreQueryMenuBarUpdates = true;
        try {
            // ensure selections are processed top-down so we're selecting
            // contiguous selections too
            int[] rows = querySegmentsList.getSelectedIndices();
            int[] newSelection = new int[rows.length];

            int sel;
            // Used to determine if there is a contiguous selection. If the
            // next selection when moved is the same as the last one kept
            // where it is then don't move it either.
            int previousSelectionNoMoveIndex = -1;
            for (int i = 0; i < rows.length; ++i) {
                sel = rows[i];
                if (sel - 1 == previousSelectionNoMoveIndex) {
                    // there is already an item where this one would move to,
                    // so don't move it in the model and also record for keeping
                    // contiguous selections the index of where it would have moved
                    // to in case the NEXT selection is still contiguous.
                    previousSelectionNoMoveIndex = sel;
                    newSelection[i] = sel;
                    continue;
                }
                QuerySegment segment = querySegments.remove(sel);
                querySegments.add(sel - 1, segment);
                // Set the next location for selection.
                newSelection[i] = sel - 1;
            }
            querySegmentsList.setSelectedIndices(newSelection);
            refreshURLTemplate();
        } finally {
            ignoreQueryMenuBarUpdates = false;
            // since we're avoiding updates during the move process
            // ensure these statuses are appropriately reset after move complete.
            updateQueryMenuBar();
        }
    }

    /**
     * This follows the same bottom-up rule as movePathDown.
     */
    public void moveQueryDown() {
        ignoreQueryMenuBarUpdates = true;
        try {
            // ensure selections are processed bottom-up so we're selecting
            // contiguous selections too
            int[] rows = querySegmentsList.getSelectedIndices();
            int[] newSelection = new int[rows.length];

            int sel;
            // Used to determine if there is a contiguous selection. If the
            // next selection when moved is the same as the last one kept
            // where it is then don't move it either.
            int previousSelectionNoMoveIndex = querySegments.size();
            for (int i = rows.length - 1; i >= 0; --i) {
                sel = rows[i];
                if (sel + 1 == previousSelectionNoMoveIndex) {
                    // there is already an item where this one would move to,
                    // so don't move it in the model and also record for keeping
                    // contiguous selections the index of where it would have moved
                    // to in case the NEXT selection is still contiguous.
                    previousSelectionNoMoveIndex = sel;
                    newSelection[i] = sel;
                    continue;
                }
                QuerySegment segment = querySegments.remove(sel);
                querySegments.add(sel + 1, segment);
                // Set the next location for selection.
                newSelection[i] = sel + 1;
            }
            querySegmentsList.setSelectedIndices(newSelection);
            refreshURLTemplate();
        } finally {
            ignoreQueryMenuBarUpdates = false;
            // since we're avoiding updates during the move process
            // ensure these statuses are appropriately reset after move complete.

            updateQueryMenuBar();
        }
    }

    private static JList createPathList(EventList<PathSegment> pathSegments) {
        ListModel listModel = new EventListModel<PathSegment>(pathSegments);
        return new JList(listModel);

    }

    private static JList createQueryList(EventList<QuerySegment> querySegments) {
        ListModel listModel = new EventListModel<QuerySegment>(querySegments);
        return new JList(listModel);
    }
}
