/*
 * A Swing panel in the data import flow that lists the variables found in a file or the clipboard,
 * lets the user reshape them into one variable per column or per row, previews the selected one,
 * and asks before overwriting workspace variables on finish. The constructor builds the radio
 * buttons and the table/preview split, loads the variable data through reinitialize, then
 * registers a workspace observer that records current workspace names for the overwrite check.
 * Radio actions rebuild the table model from the stored "true" arrays, and table selection
 * replaces the preview panel's single child. Model updates run on the event dispatch thread,
 * reposting themselves with invokeLater otherwise; cleanup detaches the observer and nulls the
 * fields, so the panel cannot be used afterwards.
 */
package com.mathworks.mde.dataimport;

import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WorkspaceChange;
import com.mathworks.mlwidgets.workspace.WorkspaceObserver;
import com.mathworks.mlwidgets.workspace.WorkspaceTable;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.services.ColorPrefs;
import com.mathworks.widgets.recordlist.ObserverAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements ActionListener so the three style radio buttons can route their clicks to
 * actionPerformed.
 */
class VariableSourceSelectionPanel extends MJPanel implements ActionListener {

    /**
     * Action commands set on the radio buttons and compared in actionPerformed; each must stay
     * unique so a click maps to one style.
     */
    private static final String RADIO_PREVIEW = "PREVIEW";

    private static final String RADIO_COL = "COL";

    private static final String RADIO_ROW = "ROW";

    private static final int BY = 120;

    private static final String[] EMPTY = new String[0];

    /**
     * Receives the finish request and is handed to each contents viewer; set to null by cleanup.
     */
    private ImportProxy fImportProxy;

    private MJRadioButton fPreviewButton, fColButton, fRowButton;

    /** variable names and sizes that are actually in the file */
    private String[] fTrueVars = EMPTY;

    /**
     * variable names and sizes that are actually in the file
     */
    private String[] fTrueSizes = EMPTY;

    /** Sizes in bytes */
    private long[] fTrueBytes = null;

    /** Classes */
    private String[] fTrueClasses = EMPTY;

    /** variables names currently in the workspace */
    private String[] fExistingMatlabVariables = EMPTY;

    /**
     * Model behind the table; setData replaces its rows whenever the style or the source changes.
     */
    private ImportVariableListModel fListModel;

    private WorkspaceTable fWorkspaceTable;

    private MJScrollPane fWorkspaceScrollPane;

    /**
     * Always holds exactly one child, either the placeholder text area or a contents viewer,
     * because resetColors reads component 0.
     */
    private MJPanel fVariablePreviewPanel;

    /**
     * The file we're currently importing from (null for the clipboard)
     */
    private File fFileToImport = null;

    private MJPanel fPreviewPanel;

    /**
     * Null when the source has no headers for that direction, which disables the matching radio
     * button.
     */
    private String[] fColHeaders = EMPTY;

    private String[] fRowHeaders = EMPTY;

    /**
     * Passed through unchanged to requestFinish; set by the constructor and by
     * setCodeGenerationRequested.
     */
    private boolean fGenerateCodeRequested;

    private LocalWO fWorkspaceObserver;

    /**
     * Builds the UI before reinitialize runs, because reinitialize needs fPreviewPanel for its
     * border and fListModel for the table data. The observer is registered only after the first
     * load, and the code-generation flag is stored last.
     */
    VariableSourceSelectionPanel(ImportProxy importProxy,
            File fileToImport,
            String[] shownVarNames,
            String[] shownVarSizes,
            long[] shownVarBytes,
            String[] shownVarClasses,
            String[] colHeaders,
            String[] rowHeaders,
            boolean generateCode) {
        fImportProxy = importProxy;
        setLayout(new BorderLayout());

        // createDataPreviewPanel sets its border from fFileToImport while it is still null, so the
        // clipboard title shows briefly until reinitialize replaces it.
        MJPanel styleSelectionPanel = createVariableStyleSelectionPanel();
        MJPanel dataPreviewPanel = createDataPreviewPanel();

        add(styleSelectionPanel, BorderLayout.NORTH);
        add(dataPreviewPanel, BorderLayout.CENTER);

        reinitialize(fileToImport,
                shownVarNames,
                shownVarSizes,
                shownVarBytes,
                shownVarClasses,
                colHeaders,
                rowHeaders);

        fWorkspaceObserver = new LocalWO();
        MatlabWorkspaceListener.addWorkspaceChangeObserver(fWorkspaceObserver);

        setCodeGenerationRequested(generateCode);
    }

    /**
     * Builds the radio buttons choosing between matching the preview,
     * one variable per column, or one variable per row.
     */
    private MJPanel createVariableStyleSelectionPanel() {
        MJPanel panel = new MJPanel();

        // Preview style starts selected; reinitialize selects it again on every reload.
        MJRadioButton preview = new MJRadioButton(ImportUtils.getResource("vssp.createMatching"));
        preview.setMnemonic('P');
        preview.setActionCommand(RADIO_PREVIEW);
        preview.addActionListener(this);
        preview.setSelected(true);
        preview.setName("MatchPreview");
        fPreviewButton = preview;

        MJRadioButton cols = new MJRadioButton(ImportUtils.getResource("vssp.createColumns"));
        cols.setMnemonic('C');
        cols.setActionCommand(RADIO_COL);
        cols.addActionListener(this);
        cols.setName("CreateColumns");
        fColButton = cols;

        MJRadioButton rows = new MJRadioButton(ImportUtils.getResource("vssp.createRows"));
        rows.setMnemonic('R');
        rows.setActionCommand(RADIO_ROW);
        rows.addActionListener(this);
        rows.setName("CreateRows");
        fRowButton = rows;

        // The group makes the three styles mutually exclusive, which getStyle and
        // setShownVariableList rely on when they test one button at a time.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(fPreviewButton);
        buttonGroup.add(fColButton);
        buttonGroup.add(fRowButton);

        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new GridLayout(3, 1));
        filterPanel.add(fPreviewButton);
        filterPanel.add(fColButton);
        filterPanel.add(fRowButton);

        panel.setLayout(new BorderLayout());
        panel.add(filterPanel, BorderLayout.WEST);

        panel.setBorder(BorderFactory.createTitledBorder(ImportUtils.getResource("vssp.checkboxBorder")));

        return panel;
    }

    /**
     * Reloads the panel for a new source: updates the border title, forces preview style, then
     * stores the new arrays. Callable after construction, for example when the user goes back and
     * picks another source.
     */
    void reinitialize(File fileToImport,
            String[] shownVarNames,
            String[] shownVarSizes,
            long[] shownVarBytes,
            String[] shownVarClasses,
            String[] colHeaders,
            String[] rowHeaders) {
        fFileToImport = fileToImport;
        refreshPreviewBorder();

        // Forcing preview before storing the arrays avoids showing column or row style against
        // headers from the previous source.
        fPreviewButton.setSelected(true);
        setTrueVariableList(shownVarNames,
                shownVarSizes,
                shownVarBytes,
                shownVarClasses,
                colHeaders,
                rowHeaders);
    }

    /**
     * Titles the preview area with the file's absolute path, or with the clipboard text when
     * fFileToImport is null; the border itself is empty, so only the title shows.
     */
    private void refreshPreviewBorder() {
        String tail;
        if (fFileToImport == null) { // clipboard
            tail = ImportUtils.getResource("vssp.varsInClipboard");
        } else {
            tail = ImportUtils.getResource("vssp.varsInArg", fFileToImport.getAbsolutePath());
        }
        fPreviewPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEmptyBorder(),
                tail));
    }

    /**
     * Stores the true variable arrays and resets the table to them, but only on the event dispatch
     * thread; from any other thread it posts a VariableListUpdater that calls this method again on
     * that thread with the same arguments. The arrays are kept by reference, not copied.
     */
    private void setTrueVariableList(final String[] trueVarNames,
            final String[] trueVarSizes,
            final long[] trueVarBytes,
            final String[] trueVarClasses,
            final String[] colHeaders,
            final String[] rowHeaders) {
        if (SwingUtilities.isEventDispatchThread()) {
            String[] defaultValues = new String[trueVarNames.length];
            for (int i = 0; i < trueVarNames.length; i++) {
                defaultValues[i] = "64";
            }

            // The table always shows the true variables after a reload, whichever style is
            // selected at that point.
            fListModel.setData(trueVarNames, trueVarSizes, trueVarBytes, trueVarClasses);
            fTrueVars = trueVarNames;
            fTrueSizes = trueVarSizes;
            fTrueBytes = trueVarBytes;
            fTrueClasses = trueVarClasses;
            fColHeaders = colHeaders;
            fRowHeaders = rowHeaders;

            // Fall back to the preview style when the chosen style has no headers
            for (int i = 0; i < trueVarNames.length; i++) {
                // When this check runs, column style falls back to preview if no column headers
                // exist; with zero variables the loop body never runs, so the check is skipped.
                if (colHeaders == null && fColButton.isSelected()) {
                    fPreviewButton.setSelected(true);
                }
            }

            if (rowHeaders == null && fRowButton.isSelected()) {
                fPreviewButton.setSelected(true);
            }
            // Disabling a style whose headers are null keeps setShownVariableList from reading a
            // null header array.
            fColButton.setEnabled(colHeaders != null);
            fRowButton.setEnabled(rowHeaders != null);
        } else {
            SwingUtilities.invokeLater(new VariableListUpdater(trueVarNames,
                    trueVarSizes,
                    trueVarBytes,
                    trueVarClasses,
                    colHeaders,
                    rowHeaders));
        }
    }

    /**
     * runnable object to do variable list updating in event handling thread
     */
    private class VariableListUpdater implements Runnable {
        /**
         * Captured arguments, forwarded unchanged to setTrueVariableList when run.
         */
        private String[] varNames;

        private String[] sizes;

        private long[] bytes;

        private String[] classes;

        private String[] colHeaders;

        private String[] rowHeaders;

        VariableListUpdater(final String[] myVarNames,
                final String[] mySizes,
                final long[] myBytes,
                final String[] myClasses,
                final String[] myColHeaders,
                final String[] myRowHeaders) {
            varNames = myVarNames;
            sizes = mySizes;
            bytes = myBytes;
            classes = myClasses;
            colHeaders = myColHeaders;
            rowHeaders = myRowHeaders;
        }

        public void run() {
            VariableSourceSelectionPanel.this.setTrueVariableList(varNames,
                    sizes,
                    bytes,
                    classes,
                    colHeaders,
                    rowHeaders);
        }
    }

    /**
     * Rebuilds the table from the stored arrays for the selected style; off the event dispatch
     * thread it reposts itself through ShownVariableListUpdater. Column and row styles derive
     * every entry from the first true variable's size, bytes and class.
     */
    private void setShownVariableList() {
        if (SwingUtilities.isEventDispatchThread()) {
            if (fColButton.isSelected()) {
                int cols = fColHeaders.length;
                long[] bytes = new long[cols];
                String[] classes = new String[cols];
                String[] sizes = new String[cols];

                // Column style keeps the row count and sets one column: a size of "100x3" becomes
                // "100x1".
                String preSize = fTrueSizes[0];
                preSize = preSize.substring(0, preSize.indexOf('x'));
                String sizestr = preSize + "x1";

                for (int i = 0; i < cols; i++) {
                    // Bytes are split evenly with integer division: 2400 bytes over 3 headers
                    // gives 800 each, and 100 bytes over 3 gives 33, dropping the remainder.
                    bytes[i] = fTrueBytes[0] / cols;
                    classes[i] = fTrueClasses[0];
                    sizes[i] = sizestr;
                }
                fListModel.setData(fColHeaders, sizes, bytes, classes);
            }

            if (fRowButton.isSelected()) {
                int rows = fRowHeaders.length;
                long[] bytes = new long[rows];
                String[] classes = new String[rows];
                String[] sizes = new String[rows];

                String preSize = fTrueSizes[0];
                // Row style keeps everything from the 'x' onward and sets one row: "100x3" becomes
                // "1x3".
                String sizestr = '1' + preSize.substring(preSize.indexOf('x'));

                for (int i = 0; i < rows; i++) {
                    bytes[i] = fTrueBytes[0] / rows;
                    classes[i] = fTrueClasses[0];
                    sizes[i] = sizestr;
                }
                fListModel.setData(fRowHeaders, sizes, bytes, classes);
            }

            // Preview style restores the arrays exactly as read from the source.
            if (fPreviewButton.isSelected())
                fListModel.setData(fTrueVars, fTrueSizes, fTrueBytes, fTrueClasses);
        } else {
            SwingUtilities.invokeLater(new ShownVariableListUpdater());
        }
    }

    private class ShownVariableListUpdater implements Runnable {
        public void run() {
            VariableSourceSelectionPanel.this.setShownVariableList();
        }
    }

    /**
     * All three commands trigger the same rebuild; Swing has already updated the selection by the
     * time the action fires, so setShownVariableList sees the new style.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals(RADIO_PREVIEW)) {
            setShownVariableList();
        }

        if (command.equals(RADIO_COL)) {
            setShownVariableList();
        }
        if (command.equals(RADIO_ROW)) {
            setShownVariableList();
        }
    }

    /**
     * Creates the model, table, scroll pane and preview area and wires table selection to the
     * preview. It also assigns fPreviewPanel, fListModel and fVariablePreviewPanel, which later
     * methods assume are non-null.
     */
    private MJPanel createDataPreviewPanel() {
        fPreviewPanel = new MJPanel();
        fPreviewPanel.setLayout(new BorderLayout());

        fListModel = new ImportVariableListModel();
        fWorkspaceTable = new ImportWorkspaceTable(fListModel);
        fWorkspaceTable.setName("VariableTable");
        // Initial sort is on column 1, the same column the selection listener reads the display
        // name from.
        fWorkspaceTable.sortByColumn(1, 0);
        fWorkspaceScrollPane = new MJScrollPane(fWorkspaceTable);
        fWorkspaceScrollPane.setName("VariableTableScrollPane");

        fVariablePreviewPanel = new MJPanel();
        fVariablePreviewPanel.setLayout(new BorderLayout());

        // Add some stand-in text in the variable preview panel
        MJTextArea noVariableSelectedArea = new MJTextArea(ImportUtils.getResource("vssp.noVarSelectedPreview"));
        noVariableSelectedArea.setName("NoVariableTextArea");
        noVariableSelectedArea.setForeground(ColorPrefs.getTextColor());
        noVariableSelectedArea.setBackground(ColorPrefs.getBackgroundColor());
        noVariableSelectedArea.setEditable(false);
        // Must be added before resetColors below, which reads component 0 of this panel.
        fVariablePreviewPanel.add(noVariableSelectedArea);

        refreshPreviewBorder();

        MJSplitPane pane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                fWorkspaceScrollPane,
                fVariablePreviewPanel);
        pane.setName("VariableSelectionSplitPane");
        fPreviewPanel.add(pane, BorderLayout.CENTER);

        pane.setDividerLocation(0.5); // set the splitter between equal widths
        pane.setResizeWeight(0.5); // if the frame gets bigger, keep equal width

        // Applies the color preferences once the table, viewport and placeholder all exist.
        resetColors();

        fWorkspaceTable.getSelectionModel().addListSelectionListener(new VariableSelectionListener());
        return fPreviewPanel;
    }

    // Return orig names of vars in workspace
    private String[] getOrigNamesOfVarsToImport() {
        // Original names are what requestFinish receives alongside the new names, so both must
        // come from the same model state.
        return fListModel.getApprovedVariables();
    }

    // Return new names of vars in workspace
    private String[] getNewNamesOfVarsToImport() {
        return fListModel.getApprovedNewVariables();
    }

    /**
     * Compares the approved new names with the last known workspace names and, if any clash, asks
     * the user; only on confirmation does it pass the style, original names, new names and
     * code-generation flag to requestFinish. Returns false when the user cancels, without
     * requesting a finish.
     */
    boolean finish() {
        boolean really = getProceedConfirmation(findMatchingStrings(fExistingMatlabVariables,
                getNewNamesOfVarsToImport()));
        if (really) {
            fImportProxy.requestFinish(getStyle(),
                    null,
                    getOrigNamesOfVarsToImport(),
                    getNewNamesOfVarsToImport(),
                    fGenerateCodeRequested);
        }
        return really;
    }

    /**
     * Only stores the flag; it takes effect at the next finish.
     */
    void setCodeGenerationRequested(boolean b) {
        fGenerateCodeRequested = b;
    }

    /**
     * @return 1 for rows, 2 for columns, 0 to match the preview
     */
    int getStyle() {
        // Rows are checked before columns, but the button group allows at most one to be selected
        // at a time.
        if (fRowButton.isSelected())
            return 1;
        if (fColButton.isSelected())
            return 2;
        return 0;
    }

    // return a list of the strings which match between a list of x and a list
    // of y.
    private static String[] findMatchingStrings(String[] xlist, String[] ylist) {
        // For each x it scans y and stops at the first equal entry, so a name is added once per
        // occurrence in xlist however often it appears in ylist: x={a,b,a}, y={a,a} gives {a,a}.
        // Order follows xlist, and empty input gives an empty array.
        List<String> matches = new Vector<String>();
        for (int i = 0; i < xlist.length; i++) {
            for (int j = 0; j < ylist.length; j++) {
                if (xlist[i].equals(ylist[j])) {
                    matches.add(xlist[i]);
                    break;
                }
            }
        }
        String[] ret = new String[matches.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (String) matches.get(i);
        }
        return ret;
    }

    /**
     * The given string array holds the names of vars in the workspace which
     * match the names of vars that are about to be imported. Asks the user
     * whether to overwrite them and returns the answer.
     */
    private boolean getProceedConfirmation(String[] intersection) {
        // Returns true without a dialog when there is no clash. One clash names the variable, two
        // clashes name both, three or more use a general message with no names.
        String message1;
        String message2;
        String overwriteMsg = "";
        boolean overwrite = true;

        if (intersection.length > 0) {

            switch (intersection.length) {
                case 1:
                    message1 = ImportUtils.getResource("vssp.overwrite.start.one", intersection[0]);
                    message2 = ImportUtils.getResource("vssp.overwrite.finish.single");
                    break;
                case 2:
                    message1 = ImportUtils.getResource("vssp.overwrite.start.two",
                            intersection[0],
                            intersection[1]);
                    message2 = ImportUtils.getResource("vssp.overwrite.finish.plural");
                    break;
                default:
                    message1 = ImportUtils.getResource("vssp.overwrite.start.many");
                    message2 = ImportUtils.getResource("vssp.overwrite.finish.plural");
                    break;
            }
            // The two parts are joined with blank lines between them before being shown in an
            // OK/Cancel question dialog.
            overwriteMsg = message1 + "\n\n" + message2 + "\n\n";

            // Only an explicit OK counts as consent; Cancel or closing the dialog yields false.
            overwrite = (MJOptionPane.showConfirmDialog(VariableSourceSelectionPanel.this,
                    overwriteMsg,
                    ImportUtils.getResource("dialog.title"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION);
        }
        return overwrite;
    }

    /**
     * Applies ColorPrefs text and background colors to the table and its viewport, then to the
     * preview child: a contents viewer recolors itself, while the placeholder text area is colored
     * directly.
     */
    void resetColors() {
        Color foreground = ColorPrefs.getTextColor();
        Color background = ColorPrefs.getBackgroundColor();

        Component wstViewport = fWorkspaceScrollPane.getViewport();
        fWorkspaceTable.setForeground(foreground);
        wstViewport.setForeground(foreground);
        fWorkspaceTable.setBackground(background);
        wstViewport.setBackground(background);

        // Reset the colors in the contents viewer
        Component contentsView = fVariablePreviewPanel.getComponent(0);
        if (contentsView instanceof VariableContentsViewer) {
            ((VariableContentsViewer) contentsView).resetColors();
        } else {
            contentsView.setForeground(foreground);
            contentsView.setBackground(background);
        }
    }

    /**
     * Workspace table for the import variable list, with an editing observer
     * and a popup menu holding a single editing action.
     */
    private static class ImportWorkspaceTable extends WorkspaceTable {
        ImportWorkspaceTable(ImportVariableListModel model) {
            super(model);

            // The adapter links table edits to the model and shows a dialog titled with the import
            // title when an edit fails.
            ObserverAdapter o = new ObserverAdapter(model);
            setEditingObserver(o);
            o.enableEditingFailureDialog(this, ImportUtils.getResource("dialog.title"));

            // Popup menu offering only the second editing action
            MJPopupMenu pm = new MJPopupMenu();
            // Uses index 1 of getEditingActions, so that array must hold at least two actions.
            pm.add(this.getEditingActions()[1]);

            setSelectionPopupMenu(pm);
        }

        /**
         * Lays out the table again once it joins a displayed hierarchy.
         */
        public void addNotify() {
            super.addNotify();
            doLayout();
        }
    } // end ImportWorkspaceTable

    /**
     * Swaps the preview panel's contents each time the table selection settles: a contents viewer
     * for the selected variable, or a "no variable selected" message when the selection is empty.
     */
    private class VariableSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Need to filter on value-is-adjusting. Otherwise, multiple events
            // for each state shift appear.
            if (!e.getValueIsAdjusting()) {
                // Get the currently-selected variable.
                int viewRow = fWorkspaceTable.getSelectedRow();

                // Remove the contents viewer/"no variable selected" text
                // area from the preview panel
                cleanupVariablePreviewPanel(fVariablePreviewPanel);

                // If there's a valid selection, add the appropriate contents viewer
                // otherwise, throw up some text to indicate that nothing is selected.
                if (viewRow != -1) {
                    // getValueAt takes view indices, so model column 1 is converted to its view
                    // position before reading the display name of the selected view row.
                    String selectedDisplayName = (String) fWorkspaceTable.getValueAt(viewRow,
                            fWorkspaceTable.convertColumnIndexToView(1));
                    // The display name may differ from the name in the source, so the model maps
                    // it back before anything is looked up.
                    String selectedTrueName = fListModel.getTrueName(selectedDisplayName);

                    // In column or row style, show the matching column or row of "data"
                    String trueString = selectedTrueName;
                    // 1-based position of the header within "data"; it stays -1 in preview style,
                    // so the viewer receives the true name with row and column both -1.
                    int theCol = -1, theRow = -1;

                    if (fColButton.isSelected()) {
                        trueString = "data";
                        for (int i = 0; i < fColHeaders.length; i++) {
                            // No break here, so if a header name repeats, the last match wins:
                            // headers {a,b,a} selecting a give theCol 3.
                            if (fColHeaders[i].equals(selectedTrueName)) {
                                theCol = i + 1;
                            }
                        }
                    }
                    if (fRowButton.isSelected()) {
                        trueString = "data";
                        for (int i = 0; i < fRowHeaders.length; i++) {
                            if (fRowHeaders[i].equals(selectedTrueName)) {
                                theRow = i + 1;
                            }
                        }
                    }

                    // A new viewer is created for every selection; the previous one was cleaned up
                    // by cleanupVariablePreviewPanel above.
                    VariableContentsViewer contentsViewer = new VariableContentsViewer(fImportProxy,
                            new ValueSpecification(trueString, theRow, theCol));
                    contentsViewer.setName("VariablecontentsViewer");
                    fVariablePreviewPanel.add(contentsViewer, BorderLayout.CENTER);
                } else {
                    MJTextArea noVariableSelectedArea = new MJTextArea(ImportUtils.getResource("vssp.noVarSelected"));
                    noVariableSelectedArea.setEditable(false);
                    noVariableSelectedArea.setName("NoVariableTextArea");
                    fVariablePreviewPanel.add(noVariableSelectedArea);
                }
                // Needed because children were swapped after the panel was already shown.
                fVariablePreviewPanel.revalidate();
                fVariablePreviewPanel.repaint();
            }
        }
    } // end VariableSelectionListener

    boolean isBackAvailable() {
        // You can do back from this import-options panel. Return true.
        return true;
    }

    /**
     * Unregisters the observer before invalidating it, so an update already in progress is
     * ignored, then clears components and nulls the fields. The panel must not be used afterwards,
     * since most methods dereference these fields.
     */
    public void cleanup() {
        // Remove WS observer
        MatlabWorkspaceListener.removeWorkspaceChangeObserver(fWorkspaceObserver);
        // Marks the observer invalid so that any later workspaceUpdate no longer writes
        // fExistingMatlabVariables.
        fWorkspaceObserver.cleanup();
        fWorkspaceObserver = null;

        removeAll();

        // Clean up the ImportProxy reference
        fImportProxy = null;

        // Clean up the workspace table
        fWorkspaceTable.cleanup();
        fWorkspaceTable = null;
        // Detaches the table from the scroll pane.
        fWorkspaceScrollPane.setViewportView(null);
        fWorkspaceScrollPane = null;

        // Clean up the list model
        fListModel = null;

        // Clean up the data preview panel
        cleanupVariablePreviewPanel(fVariablePreviewPanel);
        fVariablePreviewPanel = null;
    }

    // Utility method to clean up VariableContentsViewer instances.
    private static void cleanupVariablePreviewPanel(MJPanel panelToClean) {
        if (panelToClean != null) {
            Component[] components = panelToClean.getComponents();
            for (int i = 0; i < components.length; i++) {
                Component thisComp = components[i];
                if (thisComp instanceof VariableContentsViewer) {
                    ((VariableContentsViewer) thisComp).cleanup();
                }
            }
            panelToClean.removeAll();
        }
    }

    /**
     * Keeps fExistingMatlabVariables in step with the workspace by copying every name reported by
     * whos into a new array on each update.
     */
    private class LocalWO implements WorkspaceObserver {
        /**
         * Cleared by cleanup; once false, updates are ignored.
         */
        private transient boolean valid = true;

        public void workspaceUpdate(WorkspaceChange change, WhosInformation whosInfo) {
            if (valid) {
                int count = whosInfo.size();
                String[] shownNames = new String[count];
                for (int i = 0; i < count; i++) {
                    shownNames[i] = whosInfo.getName(i);
                }
                // A fresh array replaces the field in one assignment instead of changing the old
                // array in place.
                fExistingMatlabVariables = shownNames;
            }
        }

        void cleanup() {
            valid = false;
        }
    }
}
