/*
 * Provides a base panel for scope configuration pages. Each page lays out a single-selection table
 * inside a titled border, above a button panel that the caller supplies. Subclasses fill the
 * protected data and columnNames arrays. The nested ConfigurationTableModel reads and replaces
 * those same arrays, so the page and its model share one table state. Edits to column 0 reach the
 * page through rowWasSelected, which subclasses can override. Helper methods build name lists for
 * choosers, find displays by name, pick the first pane from a list and ask the user to confirm a
 * delete.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * This class implements the base class used to define
 * the scope configuration pages.  These pages contain the
 * GUI used to review and edit the scope configuration,
 * such as its channels, display panels, etc.
 *
 */
public class ConfigurationPage extends JPanel {

    /**
     * Row-major table contents, read and replaced by ConfigurationTableModel; a null value counts
     * as zero rows.
     */
    protected Object[][] data;
    /**
     * Header labels; the model's column count is this array's length, so it must be set before the
     * table is built.
     */
    protected String[] columnNames;
    protected JTable table;
    /**
     * Holds the table area that createTable builds; the 10-pixel top border spaces it from
     * anything subclasses add above it.
     */
    protected JPanel centerPanel;

    public ConfigurationPage() {
        super();
        setLayout(new BorderLayout());

        centerPanel = new JPanel(new BorderLayout());
        centerPanel.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
        add(centerPanel, BorderLayout.CENTER);
    } // ConfigurationPage


    /**
     * Shows a modal Yes/No prompt and returns true only when Yes is chosen; choosing No or closing
     * the dialog gives false. A temporary frame serves as the parent and is disposed once the
     * dialog returns.
     */
    protected boolean verifyDelete() {
        String[] buttonLabels = {"Yes", "No"};
        MJFrame parent = new MJFrame();
        int returnCode =
            MJOptionPane.showOptionDialog(
                parent,
                "Are you sure you want to delete the selected row from the table?",
                "Confirm Delete",
                MJOptionPane.YES_NO_OPTION,
                MJOptionPane.QUESTION_MESSAGE,
                null,
                buttonLabels,
                buttonLabels[0]);
        parent.dispose();

        if (returnCode == MJOptionPane.YES_OPTION) return true;
        else return false;
    } // verifyDelete


    /**
     * Builds the table around the given model and stores it in the table field for getTable. It
     * turns off column reordering so column indexes stay fixed. Only the first numColumns columns
     * get widths, so numColumns must not exceed the model's column count. For example, numColumns
     * 3 with widths 60 and 100 sets column 0 to 60 and columns 1 and 2 to 100.
     */
    protected void createTable(AbstractTableModel tableModel,
                               String tableTitle, JPanel tableButtonPanel, int numColumns,
                               int firstColumnWidth, int otherColumnWidth) {

        // Add the table
        JPanel p1 = new JPanel(new BorderLayout(0,2));
        p1.setBorder(BorderFactory.createEmptyBorder(4,1,4,1));
        centerPanel.add(p1, BorderLayout.CENTER);

        JPanel tablePanel = new JPanel(new BorderLayout(0,0));
        tablePanel.setBorder(BorderFactory.createTitledBorder(
                                 BorderFactory.createEtchedBorder(), tableTitle));
        p1.add(tablePanel, BorderLayout.CENTER);

        // Put the JTable in a scroll pane.
        table = new JTable(tableModel);
        JScrollPane scrollPane = new JScrollPane(table);
        tablePanel.add(scrollPane, BorderLayout.CENTER);

        table.getTableHeader().setReorderingAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        TableColumn column = null;
        for (int i = 0; i < numColumns; i++) {
            column = table.getColumnModel().getColumn(i);
            if (i == 0) column.setPreferredWidth(firstColumnWidth);
            else column.setPreferredWidth(otherColumnWidth);
        } // for


        // The caller's buttons sit under the scroll pane, inside the same titled border.
        tablePanel.add(tableButtonPanel, BorderLayout.SOUTH);
    } // createTable


    /**
     * Returns each pane's component name in list order; every element must be a JPanel or the cast
     * fails.
     */
    protected String[] getPaneNames(Vector panes) {
        String[] retval = new String[panes.size()];

        for (int i = 0; i < panes.size(); i++) {
            retval[i] = ((JPanel)panes.elementAt(i)).getName();
        } // for

        return retval;
    } // getPaneNames


    /**
     * Returns the display names followed by the extra entry "<not displayed>", so two displays
     * give a three-element array. CreateNewDisplayDialog rejects that label, so no real display
     * can take it.
     */
    protected String[] getDisplayNames(Vector displays) {
        String[] retval = new String[displays.size() + 1];

        for (int i = 0; i < displays.size(); i++) {
            retval[i] = ((ScopeDisplay)displays.elementAt(i)).getName();
        } // for
        retval[displays.size()] = "<not displayed>";

        return retval;
    } // getDisplayNames


    /**
     * Returns the first pane in the list. If the list is null or empty, it returns null after
     * showing an error built from name: name "Panels" gives the title "No Panels" and the text
     * "There are no panels.".
     */
    protected JPanel getPane(String name, Vector panes) {
        // Get the panel name; notify user if none to choose
        JPanel pane = null;
        if ((panes == null) || (panes.size() <= 0)) {
            TMStringUtil.error("No " + name, "There are no " +
                               name.toLowerCase() + ".");
        } // if

        else pane = (JPanel) panes.elementAt(0);

        return pane;
    } // getPane


    /**
     * Searches the list in order by exact, case-sensitive name and returns the first match, or
     * null when none matches.
     */
    protected ScopeDisplay findScopeDisplay(Vector displays, String displayName) {
        ScopeDisplay display = null;

        for (int i = 0; i < displays.size(); i++) {
            ScopeDisplay d = (ScopeDisplay) displays.elementAt(i);
            if (d.getName().equals(displayName)) {
                display = d;
                break;
            } // if
        } // for

        return display;
    } // findScopeDisplay


    protected JTable getTable() { return table; }


    /**
     * Hook that the model calls after a column 0 cell is stored and before listeners are told; the
     * base version does nothing.
     */
    protected void rowWasSelected(int row, Object data) {}


    /**
     * This inner class implements the table model used to
     * populate the various configuration pages.
     *
     */
    public static class ConfigurationTableModel extends AbstractTableModel {

        /**
         * The page whose data and columnNames arrays this model reads and replaces; the model
         * keeps no copy of its own.
         */
        private final ConfigurationPage page;

        public ConfigurationTableModel(ConfigurationPage page) {
            this.page = page;
        }
        public int getColumnCount() {
            return page.columnNames.length;
        }

        public int getRowCount() {
            if (page.data == null) return 0;
            return page.data.length;
        }

        public String getColumnName(int col) {
            return page.columnNames[col];
        }

        public Object getValueAt(int row, int col) {
            return page.data[row][col];
        }

        public void setValueAt(Object value, int row, int col) {
            page.data[row][col] = value;
            // The new value is stored before the hook runs, so rowWasSelected sees the updated
            // data.
            if (col == 0) page.rowWasSelected(row,value);
            fireTableCellUpdated(row, col);
        }

        /**
         * Takes each column's class from its value in row 0, so the first row defines the column
         * types.
         */
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        public boolean isCellEditable(int row, int col) {
            // Only the first column is editable
            if (col == 0) return true;
            else return false;
        }


        /**
         * Builds an array one row longer, copies every existing cell, then fills the last row from
         * newRow1. With 2 existing rows, the copy loop leaves row at 2, which is the new row's
         * index. Entries that a short newRow1 does not supply stay null, and newRow1 must not be
         * longer than the column count.
         */
        public void append(Object[] newRow1) {
            // Get the current data
            int numRows = getRowCount();
            Object[][] newData = new Object[numRows + 1][getColumnCount()];

            // Append to the table data
            int row = 0;
            for (row = 0; row < numRows; row++) {
                for (int col = 0; col < getColumnCount(); col++) {
                    newData[row][col] = page.data[row][col];
                } // for
            } // for
            for (int col = 0; col < newRow1.length; col++) {
                newData[row][col] = newRow1[col];
            } // for
            page.data = null;
            // Replacing the page's array is what changes the model's contents, since every getter
            // reads page.data.
            page.data = newData;

            fireTableRowsInserted(row, page.data.length);
        } // append


        /**
         * Builds an array one row shorter, keeping rows before rowNum in place and shifting later
         * rows up by one. With 4 rows and rowNum 1, row 0 is kept and new rows 1 and 2 come from
         * old rows 2 and 3. rowNum must lie between 0 and the last row.
         */
        public void remove(int rowNum) {
            // Get the current data
            int numRows = getRowCount() - 1;
            Object[][] newData = new Object[numRows][getColumnCount()];

            // Copy all data up to the removed row
            for (int row = 0; row < rowNum; row++) {
                for (int col = 0; col < getColumnCount(); col++) {
                    newData[row][col] = page.data[row][col];
                } // for
            } // for

            // Copy the remaining data after the removed row
            for (int row = rowNum; row < numRows; row++) {
                for (int col = 0; col < getColumnCount(); col++) {
                    newData[row][col] = page.data[row+1][col];
                } // for
            } // for

            // Notify about the change in data
            page.data = null;
            page.data = newData;
            fireTableRowsInserted(numRows - 1, page.data.length);
        } // remove

    } // ConfigurationTableModel

} // ConfigurationPage
