package com.mathworks.toolbox.distcomp.admincenter.testing.view;

import com.jidesoft.grid.SortableTable;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultData;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultDataFilter;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultsContainer;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class is a {@link JPanel} that contains a {@link SortableTable} using a {@link TestResultsDataTableModel} as the
 * model. Used to display a list of {@link TestResultData}.
 */
public class LogReport extends StyleGuidePanel {

    /**
     * The fields displayed on the table in the results log.
     */
    private static enum LogColumn {
        /**
         * Declaration order is the column order. getColumnName and getValueAt index values() by
         * column number.
         */
        ID, START, STOP, EXECUTOR, SUBJECT, TEST, DESCRIPTION, RESULT, MESSAGE;

        /**
         * Returns the name of the column taken from the i18n String file.
         * 
         * @return the human-readable name
         */
        public String getName() {
            // The key ends with the constant name, e.g. "results.log.column.START".
            return ResourceStatics.sRes.getString("results.log.column." + this);
        }
    }

    /**
     * A {@link TableModel} for use with a {@link TestResultData} array. Each column is a {@link LogColumn} field of a
     * {@link TestResultData}, and the index of the {@link TestResultData} determines the row.
     */
    private static class TestResultsDataTableModel extends AbstractTableModel {
        /**
         * Held by reference, not copied. A null array makes getRowCount throw.
         */
        private TestResultData[] iTestResultsDataArray;

        /**
         * Implementing method from superclass. See {@link AbstractTableModel#getColumnName(int)}.
         */
        public String getColumnName(final int column) {
            // A column index outside values() throws ArrayIndexOutOfBoundsException.
            return LogColumn.values()[column].getName();
        }

        private TestResultsDataTableModel(final TestResultData[] testResultsDataArray) {
            iTestResultsDataArray = testResultsDataArray;
        }

        /**
         * See {@link TableModel#getRowCount()}.
         */
        public int getRowCount() {
            return iTestResultsDataArray.length;
        }

        /**
         * See {@link TableModel#getColumnCount()}.
         */
        public int getColumnCount() {
            return LogColumn.values().length;
        }

        /**
         * See {@link TableModel#getValueAt(int, int)}.
         */
        public Object getValueAt(final int row, final int column) {
            final TestResultData data = iTestResultsDataArray[row];
            // The model row is passed so the ID column numbers entries by their position in the
            // array.
            return getFieldValue(data, row, LogColumn.values()[column]);
        }

    }

    /**
     * Created once for all log tables: medium date and medium time in the default locale.
     */
    private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

    /**
     * Create a log report panel. All tests in the provided container will be displayed.
     * 
     * @param testResultsContainer
     *            The test results that contain the run history.
     */
    public LogReport(final TestResultsContainer testResultsContainer) {
        this(testResultsContainer, null);
    }

    /**
     * Create a log report panel. The tests in the provided container accepted by the filter will be displayed.
     * 
     * @param testResultsContainer
     *            The test results that contain the run history.
     * @param filter
     *            A filter for the log report. See {@link TestResultDataFilter} for details.
     */
    public LogReport(final TestResultsContainer testResultsContainer, final TestResultDataFilter filter) {
        if (testResultsContainer == null) {
            // Checked here because getTestResults is called on it next.
            throw new IllegalArgumentException("testResultsContainer cannot be null");
        }
        initialize(testResultsContainer.getTestResults(filter));
    }

    /**
     * The array is used as given; no null check.
     */
    public LogReport(final TestResultData[] results) {
        initialize(results);
    }

    private void initialize(final TestResultData[] results) {
        final TestResultsDataTableModel model = new TestResultsDataTableModel(results);
        final SortableTable table = new SortableTable(model);
        // Auto-resize off, so packed widths are kept and the scroll pane scrolls horizontally
        // instead of squeezing columns.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(false);
        table.setMultiColumnSortable(false);
        table.setOptimized(true);
        table.setAutoResort(false);
        table.setShowSortOrderNumber(false);

        // Widths are measured from the contents present now. Data shown later is not re-measured.
        resizeColumnToFit(table);

        final JScrollPane scrollPane = new MJScrollPane(table);
        scrollPane.getViewport().setBackground(Color.WHITE);
        addLine(scrollPane, 8);

        setName("logReport");
    }

    /**
     * Resize all of the columns on the table to fit. Each column should be as small as possible while still fitting the
     * largest row/header content.
     * 
     * @param table
     *            The table to be resized.
     */
    private static void resizeColumnToFit(final JTable table) {
        for (int i = 0; i < table.getColumnCount(); i++) {
            // A margin of 2 per side adds 4 px to every column.
            packColumn(table, i, 2);
        }
    }

    /**
     * Sets the width of the specified table column to the width of the widest cell in that column + padding. This
     * implementation iterates through the entire contents of the specified column. If this comprises a very large
     * number of rows, a copy of this method should be generated, and a row restriction should be added.
     * 
     * @param table
     *            the source table
     * @param colIndex
     *            the column to resize
     * @param margin
     *            extra width to add to each side of the resulting column width
     */
    public static void packColumn(final JTable table, final int colIndex, final int margin) {

        final TableColumnModel columnModel = table.getColumnModel();
        // Requires a DefaultTableColumnModel; any other column model throws ClassCastException.
        final TableColumn column = ((DefaultTableColumnModel) columnModel).getColumn(colIndex);
        int width = 0;  // Width of column

        // Get width of column header
        TableCellRenderer renderer = column.getHeaderRenderer();
        if (renderer == null) {
            renderer = table.getTableHeader().getDefaultRenderer();
        }

        if (renderer != null) {
            final Component comp = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false,
                0, 0);
            // The header width is the starting minimum, so a table with no rows still fits its
            // headers.
            width = comp.getPreferredSize().width;
        }

        // Get maximum width of column data, ie it's biggest on any row
        for (int r = 0; r < table.getRowCount(); r++) {
            // Renders every row of the column once, so cost grows linearly with the row count.
            renderer = table.getCellRenderer(r, colIndex);
            final Component comp = renderer.getTableCellRendererComponent(table, table.getValueAt(r, colIndex), false,
                false, r, colIndex);
            width = Math.max(width, comp.getPreferredSize().width);
        }

        // Add margin, set the width
        width += 2 * margin;
        // Example: header 60, widest cell 110, margin 2 gives 114. TableColumn raises width and
        // preferred width to this minimum when they are smaller.
        column.setMinWidth(width);
    }

    /**
     * Returns the value for the field of the {@link TestResultData} corresponding to the column.
     * 
     * @param testResultData
     *            {@link TestResultData} containing the desired data
     * @param row
     *            the row of the data, used for the ID column
     * @param column
     *            the column whose field is returned
     * @return Value to be placed in the cell specified in {@link TestResultsDataTableModel}.
     */
    private static Object getFieldValue(final TestResultData testResultData, final int row, final LogColumn column) {
        // A null entry in the array shows as an empty row.
        if (testResultData == null)
            return null;

        switch (column) {
        case ID:
            // One-based number from the model row, so it stays with its entry when the view is
            // sorted.
            return row + 1;
        case START:
            return DATE_FORMAT.format(testResultData.getStartTime());
        case STOP:
            return DATE_FORMAT.format(testResultData.getStopTime());
        case RESULT:
            return testResultData.getReturnStatus();
        case EXECUTOR:
            return testResultData.getExecutorNode();
        case SUBJECT:
            return testResultData.getReceivingNode();
        case MESSAGE:
            return testResultData.getMessage();
        case DESCRIPTION:
            return testResultData.getTestDescription();
        case TEST:
            return testResultData.getTestCategory();
        }
        // Any LogColumn without a case above shows an empty cell.
        return null;
    }

}
