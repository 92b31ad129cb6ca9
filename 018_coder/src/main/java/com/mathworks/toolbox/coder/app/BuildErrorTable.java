package com.mathworks.toolbox.coder.app;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.toolbox.coder.app.ide.SelectionEvent;
import com.mathworks.toolbox.coder.app.ide.SelectionListener;
import com.mathworks.toolbox.coder.app.ide.Selector;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.CodableEntity;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.screener.StoppableVisitor;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Table listing build errors.</p>
 */
public final class BuildErrorTable implements Selector {
    /**
     * Light grey used for both the grid lines and the scroll pane border.
     */
    public static final Color BORDER_COLOR = new Color(200, 200, 200);
    /**
     * Scaled for DPI so the initial message column keeps its visual width on high-resolution
     * displays.
     */
    private static final int PREFERRED_MESSAGE_COLUMN_WIDTH = GuiUtils.scaleForDPI(600);
    private static final int PADDING = GuiUtils.scaleForDPI(3);
    private static final Border PADDING_BORDER = new EmptyBorder(PADDING, PADDING, PADDING, PADDING);
    /**
     * Shown in the function and line columns when the error has no value for them.
     */
    private static final String NO_VALUE_STRING = CoderResources.getString("build.error.unknown");

    private final JScrollPane fScrollPane;
    private final JTable fTable;
    private final List<BuildError> fErrors;
    private final ParameterRunnable<BuildError> fShowError;
    /**
     * Gives errors without a parsed ordinal their position in fErrors, so ordinal display and
     * sorting still work for them.
     */
    private final Map<BuildError, Integer> fFakeOrdinals;
    private final int fMessageColumnIndex;
    private final HyperlinkTextLabel fDummyMessageTextLabel;
    private ParameterRunnable<BuildError> fShowInEditor;

    // State for dynamic row height calculation
    private int[] fRowHeights;
    /**
     * Last message column width used for row heights; doLayout recalculates only when the current
     * width differs.
     */
    private int fPreviousMessageColumnWidth;

    /**
     * Set while a row is selected programmatically, so the selection model does not call
     * showError.
     */
    private boolean fSuppress;

    /**
     * <p>Constructor for code generation error reports.</p>
     *
     * @param errors Errors to report.
     * @param showError Command to show reported error.
     */
    public BuildErrorTable(List<BuildError> errors,
                           final ParameterRunnable<BuildError> showError) {
        fErrors = new ArrayList<>(errors.size());
        fFakeOrdinals = new HashMap<>();

        // Reorder errors so ordinal errors come first, in ordinal order
        final boolean forceOrdinals = forceOrdinalSort(errors, (ArrayList<BuildError>) fErrors);

        fShowError = showError;

        // Build the table model
        final int numColumns = forceOrdinals ? 5 : 4;
        // One height per row; the table has exactly fErrors.size() rows.
        fRowHeights = new int[fErrors.size()];
        final Vector<Vector<Object>> data = new Vector<>();
        for (int idx = 0; idx < fErrors.size(); idx++) {
            final BuildError error = fErrors.get(idx);
            final Vector<Object> row = new Vector<>();
            // Every cell in a row holds the same BuildError; each column's renderer picks the
            // field it shows.
            for (int col = 0; col < numColumns; col++) {
                row.addElement(error);
            }
            data.addElement(row);

            // Some errors won't have ordinals.  We'll use array positions as fake ordinals.
            if (!error.hasOrdinal()) {
                // idx is the position after reordering, so unordered errors follow the ordered
                // ones. With two ordinal errors first, the error at idx 2 shows as ordinal 3.
                fFakeOrdinals.put(error, idx);
            }
        }

        // The table uses custom per-column renderers but shares a single model
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        int colIdx = 0;

        // Calculate the ideal column widths
        final int iconWidth = 2 * BuildErrorSeverity.ERROR.getIcon().getIconWidth();
        final Vector<String> names = new Vector<>();
        if (forceOrdinals) {
            final String ordinalHeader = CoderResources.getString("build.error.column.severity");
            final TableColumn ordinalColumn =
                new TableColumn(colIdx++, iconWidth, new OrdinalCellRenderer(), null);
            ordinalColumn.setHeaderValue(ordinalHeader);
            ordinalColumn.setPreferredWidth(iconWidth);
            columnModel.addColumn(ordinalColumn);
            names.addElement(ordinalHeader);
        }

        final String severityHeader = CoderResources.getString("build.error.column.severity");
        final TableColumn severityColumn =
            new TableColumn(colIdx++, iconWidth, new SeverityCellRenderer(), null);
        severityColumn.setHeaderValue(severityHeader);
        severityColumn.setPreferredWidth(iconWidth);
        columnModel.addColumn(severityColumn);
        names.addElement(severityHeader);

        final String functionHeader = CoderResources.getString("build.error.column.function");
        // Twice the header label width, leaving room for function names.
        final int functionWidth = (int) (2.0 * new JLabel(functionHeader).getPreferredSize().getWidth());
        final TableColumn functionColumn =
            new TableColumn(colIdx++, functionWidth, new FunctionNameCellRenderer(), null);
        functionColumn.setHeaderValue(functionHeader);
        functionColumn.setPreferredWidth(functionWidth);
        columnModel.addColumn(functionColumn);
        names.addElement(functionHeader);

        final String lineHeader = CoderResources.getString("build.error.column.line");
        final int lineWidth = (int) (1.4 * new JLabel(lineHeader).getPreferredSize().getWidth());
        final TableColumn lineColumn =
            new TableColumn(colIdx++, lineWidth, new LineNumberCellRenderer(), null);
        lineColumn.setHeaderValue(lineHeader);
        lineColumn.setPreferredWidth(lineWidth);
        columnModel.addColumn(lineColumn);
        names.addElement(lineHeader);

        // The message column is always last: index 4 with the ordinal column, 3 without.
        fMessageColumnIndex = colIdx;
        final String messageHeader = CoderResources.getString("build.error.column.message");
        final TableColumn description = new TableColumn(colIdx);
        description.setHeaderValue(messageHeader);
        columnModel.addColumn(description);
        names.addElement(messageHeader);

        final TableModel tModel = new DefaultTableModel(data, names) {
            public boolean isCellEditable(final int row, final int col) {
                return false;
            }
        };

        // Custom JTable with dynamic row height on resize/refresh
        fTable = new MJTable(tModel) {

            // Guards against re-entry, because setting row heights triggers layout again.
            private boolean fSuppressValidation;

            /**
             * Resize any rows where the message width changes.
             */
            public void doLayout() {
                if (!fSuppressValidation) {
                    super.doLayout();
                    if (fPreviousMessageColumnWidth != getColumnModel().getColumn(fMessageColumnIndex).getWidth()) {
                        fPreviousMessageColumnWidth = getColumnModel().getColumn(fMessageColumnIndex).getWidth();
                        // Suppress nested layout while row heights change; the finally block
                        // always clears the flag and repaints.
                        fSuppressValidation = true;
                        try {
                            MessageCellRenderer.configureMessageTextLabel(fDummyMessageTextLabel, getFont());
                            // Every height is computed before any is applied.
                            for (int row = 0; row < getRowCount(); row++) {
                                fRowHeights[row] = calculateRowHeight(row);
                            }
                            for (int row = 0; row < getRowCount(); row++) {
                                setRowHeight(row, fRowHeights[row]);
                            }
                        } finally {
                            fSuppressValidation = false;
                            resizeAndRepaint();
                        }
                    }
                }
            }

            /**
             * Resize any rows after font changes.
             *
             * @param aFont The font
             */
            public void setFont(final Font aFont) {
                // This will force heights to be recalculated
                fPreviousMessageColumnWidth = 0;
                super.setFont(aFont);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override public void run() {
                        resizeAndRepaint();
                    }
                });
            }
        };

        // The renderer calls back with the mouse event so the message column can select the row
        // and open the context menu.
        description.setCellRenderer(new MessageCellRenderer(fTable, fMessageColumnIndex, new ParameterRunnable<MouseEvent>() {
            @Override public void run(MouseEvent event) {
                selectRowAndShowContextMenu(event.getPoint());
            }
        }) {
            @Override String getText(int row, int column) {
                return ((BuildError) fTable.getValueAt(row, column)).getMessage();
            }
        });
        description.setPreferredWidth(PREFERRED_MESSAGE_COLUMN_WIDTH);
        // A single off-screen label is reused for measuring every row's message height.
        fDummyMessageTextLabel = MessageCellRenderer.createMessageTextLabel();

        // Configure column widths
        fTable.setColumnModel(columnModel);
        fTable.getTableHeader().setResizingAllowed(true);

        // Configure the rest of the table
        fTable.setGridColor(BORDER_COLOR);
        fTable.setName("error.table");
        // Stores this object on the table so it can be found from the Swing component.
        fTable.putClientProperty("BuildErrorTable", this);
        fTable.setSelectionModel(new DefaultListSelectionModel() {
            @Override
            public void setSelectionInterval(final int aMin, final int aMax) {
                super.setSelectionInterval(aMin, aMax);
                // aMin is -1 when the selection is cleared. getValueAt takes view rows, so the
                // error shown matches the row clicked even when sorted.
                if (!fSuppress && aMin > -1) {
                    showError((BuildError) fTable.getValueAt(aMin, 0));
                }
            }
        });
        fTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Add a row sorter to control sort by ordinal, function name, and message
        final TableRowSorter<TableModel> rowSorter = new TableRowSorter<>(tModel);

        // Sorter columns: with ordinals, 0 ordinal, 1 severity (default order), 2 function, 3 line
        // (not sortable), 4 message; without ordinals each index is one lower.
        int sortColIdx = 0;
        if (forceOrdinals) {
            rowSorter.setComparator(sortColIdx++, new OrdinalComparator());
        }
        sortColIdx++;
        rowSorter.setComparator(sortColIdx++, new FunctionNameComparator());
        rowSorter.setSortable(sortColIdx++, false);
        rowSorter.setComparator(sortColIdx, new MessageComparator());
        fTable.setRowSorter(rowSorter);

        // Put the table inside a scroll pane
        fScrollPane = new JScrollPane(fTable);
        fScrollPane.setBorder(new LineBorder(BORDER_COLOR));
        // Lets the table be found from its scroll pane, keyed by this class name.
        fScrollPane.putClientProperty(getClass().getName(), this);

        // Default behavior until another handler is set
        setShowInEditor(new ParameterRunnable<BuildError>() {
            @Override
            public void run(BuildError error) {
                if (error.getFunction().getFile().exists()) {
                    GuiUtils.openInMatlabEditor(error.getFunction().getFile(), error.getLine());
                }
            }
        });
    }

    private void selectRowAndShowContextMenu(Point point) {
        int row = fTable.rowAtPoint(point);
        // rowAtPoint returns -1 outside any row; no menu is shown then.
        if (row > -1) {
            fTable.setRowSelectionInterval(row, row);
            // Selects the row first, so the error acted on matches the visible selection.
            createContextMenu((BuildError) fTable.getValueAt(row, 0), fShowInEditor).show(fTable, point.x, point.y);
        }
    }

    @NotNull
    private static MJPopupMenu createContextMenu(@NotNull final BuildError error,
                                                 @Nullable final ParameterRunnable<BuildError> showInEditor) {
        final MJPopupMenu menu = new MJPopupMenu();
        menu.add(new MJAbstractAction(CoderResources.getString("f2f.action.copyErrorMessage")) {
            @Override
            public void actionPerformed(ActionEvent aEvent) {
                MJClipboard.getMJClipboard().setContents(error.getMessage(), null);
            }
        });
        // Open in Editor is offered only when there is a handler and the error is bound to a
        // function.
        if (showInEditor != null && error.isBoundToFunction()) {
            menu.add(new MJAbstractAction(CoderResources.getString("f2f.action.openInEditor")) {
                @Override public void actionPerformed(ActionEvent event) {
                    showInEditor.run(error);
                }
            });
        }
        menu.setName("error.table.contextMenu");
        return menu;
    }

    /**
     * <p>Copies the errors into the output list.</p>
     * <p>If ordinal errors are present, they are placed first, sorted, followed by the remaining
     * errors in their original order.  Duplicate errors are dropped in that case.</p>
     * <p>If no ordinal errors are present, all errors are copied unchanged and false is
     * returned.</p>
     *
     * @param errors Input list.
     * @param result Initially empty output list.
     * @return True if an ordinal sort was applied.
     */
    private static boolean forceOrdinalSort(final List<BuildError> errors,
                                            final ArrayList<BuildError> result) {
        // Shortcut:  If there are no ordinals here, we don't need to do any juggling.
        if (!hasOrdinals(errors)) {
            result.addAll(errors);
            return false;
        } else {
            // First, copy the original list to avoid messing with the user's data
            final Set<BuildError> remaining = new LinkedHashSet<>(errors);

            // Extract all ordinals from the list and place them into the output list.
            for (Iterator<BuildError> iter = remaining.iterator(); iter.hasNext(); ) {
                final BuildError msg = iter.next();
                if (msg.hasOrdinal()) {
                    result.add(msg);
                    iter.remove();
                }
            }

            // Sort just the ordinals...
            Collections.sort(result);

            // ...and add the remaining messages
            result.addAll(remaining);

            return true;
        }
    }

    /**
     * <p>Determine whether any ordinals are present in a list of build errors.</p>
     *
     * @return True if there is at least one ordinal in the list.
     */
    private static boolean hasOrdinals(final Collection<BuildError> errors) {
        for (BuildError msg : errors) {
            if (msg.hasOrdinal()) {
                return true;
            }
        }

        return false;
    }

    public void dispose() {
        // No-op
    }

    /**
     * <p>Show the first error in the table.</p>
     *
     * @param aDefaultToFirst Whether to default to first row if no error present.
     */
    public void showFirstError(final boolean aDefaultToFirst) {
        // Find the first error
        for (BuildError error : fErrors) {
            if (error.getSeverity() == BuildErrorSeverity.FATAL || error.getSeverity() == BuildErrorSeverity.ERROR) {
                showError(error);
                return;
            }
        }

        // If we're defaulting to the first row, show it
        if (aDefaultToFirst) {
            // Requires a non-empty list here; get(0) throws when there are no errors.
            showError(fErrors.get(0));
        }
    }

    public void showError(BuildError aBuildError) {
        fShowError.run(aBuildError);
    }

    public JComponent getComponent() {
        return fScrollPane;
    }

    public void clearSelection() {
        fTable.getSelectionModel().clearSelection();
    }

    public void setShowInEditor(@Nullable ParameterRunnable<BuildError> showInEditor) {
        fShowInEditor = showInEditor;
    }

    @Override
    public void addSelectionListener(SelectionListener l) {
    }

    @Override
    public void removeSelectionListener(SelectionListener l) {
    }

    @Override
    public void select(SelectionEvent event) {
        if (event.getCodableEntityType() == CodableEntity.Type.BUILD_ERROR) {
            if (fTable.getSelectedRow() >= 0) {
                // Don't programmatically select rows more than once
                if (((BuildError) fTable.getValueAt(fTable.getSelectedRow(), 0)).equals(event.getSelectedValue()))
                    return;
            }

            BuildError selection = (BuildError) event.getSelectedValue();
            Iterator<BuildError> iter = fErrors.iterator();
            for (int idx = 0; idx < fErrors.size(); idx++) {
                BuildError item = iter.next();
                if (item.equals(selection)) {
                    // Select without calling showError, because the selection came from elsewhere.
                    fSuppress = true;
                    int viewRow = fTable.convertRowIndexToView(idx);
                    fTable.setRowSelectionInterval(viewRow, viewRow);
                    fSuppress = false;
                    break;
                }
            }
        }

        // Follow the user's selection in the error table if we can
        if (event.getFunction() != null) {
            // The visitor only tests for a match; any error in the event's function keeps the
            // current selection and nothing more is selected.
            if (visitErrorList(new StoppableVisitor<BuildError>() {
                @Override public boolean visit(BuildError target) {
                    return target.getFunction() != null && target.getFunction().equals(event.getFunction());
                }
            })) {
                return;
            }
        }

        if (event.getFile() != null) {
            if (visitErrorList(new StoppableVisitor<BuildError>() {
                @Override public boolean visit(BuildError target) {
                    return target.getFunction() != null && target.getFunction().getFile().equals(event.getFile());
                }
            })) {
                return;
            }
        }

        // Reached when no error matches the event's function or file.
        clearSelection();
    }

    /**
     * <p>Apply a visitor to every error in the error list.  Iteration stops when
     * the visitor's visit() method returns true.</p>
     *
     * @param visitor Visitor to apply to errors.
     * @return True iff the visit was stopped early.
     */
    private boolean visitErrorList(StoppableVisitor<BuildError> visitor) {
        for (BuildError error : fErrors) {
            if (visitor.visit(error)) {
                return true;
            }
        }

        return false;
    }

    /**
     * <p>Compare errors by their ordinals.</p>
     */
    private class OrdinalComparator implements Comparator<BuildError> {
        @Override
        public int compare(BuildError error1, BuildError error2) {
            return Integer.compare(getOrdinal(error1), getOrdinal(error2));
        }
    }

    /**
     * <p>Determine the ordinal position for a build error, falling back to its list position
     * when there isn't a parsed ordinal.</p>
     *
     * @param error Error.
     * @return Ordinal or a synthesized replacement.
     */
    private Integer getOrdinal(BuildError error) {
        // Fake ordinals come from list positions, so they are only meaningful within this table.
        return error.hasOrdinal() ? error.getOrdinal() : fFakeOrdinals.get(error);
    }

    /**
     * <p>Return a 2D array representing the table contents as text.</p>
     *
     * @return Table contents.
     */
    public String[][] getModelText() {
        String[][] modelText = new String[fTable.getRowCount()][fTable.getColumnCount()];
        for (int row = 0; row < fTable.getRowCount(); row++) {
            for (int column = 0; column < fTable.getColumnCount(); column++) {
                modelText[row][column] = getModelCellText(row, column);
            }
        }
        return modelText;
    }

    /**
     * <p>Get the text model value at a specific cell.</p>
     *
     * @param row    Row to target.
     * @param column Column to target.
     * @return The value at that location.
     */
    public String getModelCellText(int row, int column) {
        final BuildError message = (BuildError) fTable.getValueAt(row, column);
        final String text;
        // Maps the view column to a logical column: without the ordinal column, column 0 is
        // severity. Columns past 4 give null.
        final int displayedColumns = hasOrdinals(fErrors) ? column : column + 1;
        switch (displayedColumns) {
            case 0:
                // Ordinals are shown one-based, so ordinal 0 reads "1".
                text = Integer.toString(getOrdinal(message) + 1);
                break;

            case 1:
                text = message.getSeverity().toString();
                break;

            case 2:
                text = textForErrorFunction(message);
                break;

            case 3:
                text = textForErrorLine(message);
                break;

            case 4:
                text = message.getMessage();
                break;

            default:
                text = null;
        }

        return text;
    }

    /**
     * <p>Compute error function text.</p>
     * <p>
     * <p>When errors originate from an unknown function, we need to return an appropriate
     * error message.</p>
     *
     * @param error Error.
     * @return Function text.
     */
    @NotNull
    private static String textForErrorFunction(@NotNull BuildError error) {
        // Try to get function name first
        if (error.getFunction() != null) {
            return error.getFunction().getName();
        }
        // Try to get function code second
        else if (error.getErrorSourceCode() != null) {
            // Falls back to the error's source code text when no function is known.
            return error.getErrorSourceCode();
        }
        // Fall back on "unknown" text
        else {
            return NO_VALUE_STRING;
        }
    }

    /**
     * <p>Compute error line text.</p>
     * <p>
     * <p>When errors originate from an unknown line, we need to return an appropriate
     * error message.</p>
     *
     * @param error Error.
     * @return Line text.
     */
    @NotNull
    private static String textForErrorLine(@NotNull BuildError error) {
        // A line of 0 or less means no line is known.
        if (error.getLine() > 0) {
            return Integer.toString(error.getLine());
        } else {
            return NO_VALUE_STRING;
        }
    }

    /**
     * <p>Calculate the height required to display a message at specified row.</p>
     *
     * @param row Row to evaluate.
     */
    private int calculateRowHeight(int row) {
        BuildError message = (BuildError) fTable.getValueAt(row, fMessageColumnIndex);
        TableColumn column = fTable.getColumnModel().getColumn(fMessageColumnIndex);
        // Lays out the message in the shared label at the current column width; the HTML pane's
        // preferred height becomes the row height.
        MessageCellRenderer.constrainSize(fDummyMessageTextLabel, message.getMessage(), column.getWidth());
        return (int) fDummyMessageTextLabel.getHTMLPane().getPreferredSize().getHeight();
    }

    /**
     * <p>Column renderer for ordinals.</p>
     */
    private class OrdinalCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(final JTable aTable,
                                                       final Object aValue,
                                                       final boolean aIsSelected,
                                                       final boolean aHasFocus,
                                                       final int aRow,
                                                       final int aCol) {
            final BuildError message = (BuildError) aValue;

            // Configure with specific ordinal
            final JLabel component = (JLabel) super.getTableCellRendererComponent(aTable, aValue, aIsSelected, aHasFocus, aRow, aCol);
            // Shown one-based, matching getModelCellText.
            component.setText(Integer.toString(getOrdinal(message) + 1));
            component.setBorder(PADDING_BORDER);
            return component;
        }
    }

    /**
     * <p>Column renderer for severity icons.</p>
     */
    private static class SeverityCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(final JTable aTable,
                                                       final Object aValue,
                                                       final boolean aIsSelected,
                                                       final boolean aHasFocus,
                                                       final int aRow,
                                                       final int aCol) {
            final BuildError message = (BuildError) aValue;

            // Configure with severity icon
            JLabel componenet = (JLabel) super.getTableCellRendererComponent(aTable, aValue, aIsSelected, aHasFocus, aRow, aCol);
            // Text is cleared so the cell shows only the severity icon.
            componenet.setText(null);
            componenet.setIcon(message.getSeverity().getIcon());
            componenet.setHorizontalAlignment(SwingConstants.CENTER);
            componenet.setBorder(PADDING_BORDER);
            return componenet;
        }
    }

    /**
     * <p>Column renderer for function name.</p>
     */
    private static class FunctionNameCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(final JTable aTable,
                                                       final Object aValue,
                                                       final boolean aIsSelected,
                                                       final boolean aHasFocus,
                                                       final int aRow,
                                                       final int aCol) {
            final BuildError message = (BuildError) aValue;
            JLabel component = (JLabel) super.getTableCellRendererComponent(aTable, aValue, aIsSelected, aHasFocus, aRow, aCol);
            component.setText(textForErrorFunction(message));
            component.setBorder(PADDING_BORDER);
            return component;
        }
    }

    /**
     * <p>Column renderer for line number.</p>
     */
    private static class LineNumberCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(final JTable aTable,
                                                       final Object aValue,
                                                       final boolean aIsSelected,
                                                       final boolean aHasFocus,
                                                       final int aRow,
                                                       final int aCol) {
            final BuildError message = (BuildError) aValue;
            JLabel component = (JLabel) super.getTableCellRendererComponent(aTable, aValue, aIsSelected, aHasFocus, aRow, aCol);
            component.setText(textForErrorLine(message));
            component.setBorder(PADDING_BORDER);
            return component;
        }
    }

    /**
     * <p>Compare errors by function name.</p>
     */
    private static class FunctionNameComparator implements Comparator<BuildError> {

        @Override
        public int compare(BuildError o1, BuildError o2) {
            return textForErrorFunction(o1).compareTo(textForErrorFunction(o2));
        }
    }

    /**
     * <p>Compare errors by their message text.</p>
     */
    private static class MessageComparator implements Comparator<BuildError> {

        @Override
        public int compare(BuildError o1, BuildError o2) {
            return o1.getMessage().compareTo(o2.getMessage());
        }
    }
}
