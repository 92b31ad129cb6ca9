/*
 * Implements a results panel for one search source as a sortable table over a SearchEngine's
 * results. doSearch clears the table, shows an in-progress message and hands the criteria to the
 * engine. The completion observer then moves onto the event thread, stores the keywords, displays
 * the results, selects the requested row and passes it to the subclass's
 * sendSelectedResultToBrowser. The table model is wrapped in SortDecorator, which keeps a list of
 * model row indices permuted by sorting so that view rows map back to results. Header clicks
 * toggle the sort direction and sort on a background SortThread, and clear() waits for a running
 * sort before emptying the model. Subclasses supply column values and names through
 * ColumnValueMap, along with column widths and the browser action.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.search.SearchCompletionObserver;
import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.help.search.SearchEngine;
import com.mathworks.mlwidgets.help.search.SearchException;
import com.mathworks.mlwidgets.help.search.SearchResult;
import com.mathworks.mlwidgets.help.search.SearchResults;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

abstract class SingleSourceResultsPanel extends SearchResultsPanel {
    private SearchResultTable fTable;
    private MJScrollPane fScrollPane;
    /**
     * Holds the most recent sort thread; header clicks and sort() refuse to start another while it
     * is alive, and clear() joins it.
     */
    private SortThread fSortThread;

    // Search keywords
    private String[] fKeywords;
    /**
     * -1 means the row height has not been computed yet; doLayout keeps retrying until a Graphics
     * is available.
     */
    private int fRowHeight = -1;
    private SearchEngine fSearchEngine;

    /**
     * The header renderer wraps the default one so that the sorted column can be marked.
     * setDisplayComponent receives the scroll pane, not the bare table, so hideMessage later
     * restores the scrolling view.
     */
    protected SingleSourceResultsPanel(SearchEngine engine, ColumnValueMap map, String name, String a11ySubject) {
        fSearchEngine = engine;
        fTable = new SearchResultTable(map);
        fTable.setName(name);
        fTable.getAccessibleContext().setAccessibleName(a11ySubject);
        fTable.setShowGrid(false);
        fTable.setCellViewerEnabled(true);
        // AUTO_RESIZE_OFF keeps the column widths set by the subclass and lets the scroll pane
        // scroll horizontally instead of squeezing the columns.
        fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        fTable.addMouseListener(new ResultsListMouseAdapter());
        fTable.addKeyListener(new ResultsListKeyListener());
        JTableHeader tableHeader = fTable.getTableHeader();
        tableHeader.setDefaultRenderer(new SortedTableHeaderRenderer(tableHeader.getDefaultRenderer()));
        tableHeader.addMouseListener(new HeaderMouseAdapter());
        setDefaultColumnWidths(fTable);

        fScrollPane = new MJScrollPane(fTable);
        setDisplayComponent(fScrollPane);
    }

    /**
     * Wraps the requested index in a SourceCompletionObserver so that the row is selected and
     * shown when results arrive.
     */
    final void doSearch(SearchCriteria criteria, int resultToRetrieve) {
        doSearch(criteria, new SourceCompletionObserver(criteria, resultToRetrieve));
    }

    /**
     * clear runs first so stale rows, the sort marker and the scroll position are gone before the
     * in-progress message appears. This method does not display results; the observer does that
     * when the engine reports back.
     */
    final void doSearch(SearchCriteria criteria, SearchCompletionObserver observer) {
        clear();
        displayMessage(HelpUtils.getLocalizedString("search.search_in_progress"));
        getSearchEngine().search(criteria, observer);
    }

    /**
     * The selection is cleared before the model is replaced so it cannot point at old rows. The
     * new data also resets SortDecorator to model order, and row 0 is preselected whenever there
     * is at least one result.
     */
    void displayResults(SearchResults results) {
        getTable().clearSelection();
        getTable().getSearchResultsModel().setSearchResults(results);
        if(results.getNumResults() > 0) getTable().addRowSelectionInterval(0,0);
        hideMessage();
    }

    /**
     * Sort column -1 removes the sort marker. Joining a live SortThread prevents it from reading
     * the model while the model is emptied. If the wait is interrupted, the trace is printed and
     * clearing goes ahead anyway.
     */
    void clear() {
        fTable.setSortedColumn(-1);

        if ((fSortThread != null) && (fSortThread.isAlive())) {
            try {
                fSortThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        fTable.getSearchResultsModel().removeAllItems();
        resetScrollbars();
    }

    SearchEngine getSearchEngine() {
        return fSearchEngine;
    }

    /**
     * i is a view row and is ignored unless it is below the row count. Calling changeSelection for
     * every column leaves row i selected with the lead on the last column. Example: i=3 with 4
     * columns ends on cell (3,3).
     */
    void selectRow(int i) {
        if (getTable().getRowCount() > i) {
            SearchResultTable table = getTable();
            table.clearSelection();
            table.addRowSelectionInterval(0,0);
            for (int j = 0; j < table.getColumnCount(); j++) {
                table.changeSelection(i,j, false,false);
            }
        }
    }

    /**
     * Hook called after every completed search, including searches with zero results; it does
     * nothing by default.
     */
    protected void afterResultsDisplay(SearchResults results) {}

    public void setFontAntialiased(boolean antialias) {
        if (fTable != null) {
            fTable.setAntialiased(antialias);
        }
    }

    /**
     * Set the default column widths for the table
     */
    protected abstract void setDefaultColumnWidths(MJTable table);

    protected abstract void sendSelectedResultToBrowser();

    void setKeywords(String[] keywords) {
        fKeywords = keywords;
    }

    String[] getKeywords() {
        return fKeywords;
    }

    /**
     * Maps the selected view row through the decorator to a model row. With nothing selected,
     * getSelectedRow is -1, which maps to 0, so the first model result is returned. Null comes
     * back only when the model has no rows.
     */
    protected SearchResult getSelectedResult() {
        SearchResultsModel searchResultsModel = fTable.getSearchResultsModel();
        if(searchResultsModel.getRowCount() > 0) {
            return searchResultsModel.getResultAt(fTable.getSelectedRowUnsorted());
        } else {
            return null;
        }
    }

    /**
     * The row height is computed lazily because getGraphics returns null until the component is
     * displayable.
     */
    public void doLayout() {
        super.doLayout();
        if(fRowHeight == -1) {
            setTableRowHeight();
        }
    }

    public void setForeground(Color c) {
        super.setForeground(c);
        if (fScrollPane != null) {
            fScrollPane.getViewport().setForeground(c);
        }
        if (fTable != null) {
            fTable.setForeground(c);
        }
    }

    public void setBackground(Color c) {
        super.setBackground(c);
        if (fScrollPane != null) {
            fScrollPane.getViewport().setBackground(c);
        }
        if (fTable != null) {
            fTable.setBackground(c);
        }
    }

    public void setFont(Font font) {
        super.setFont(font);
        if (fTable != null) {
            fTable.setFont(font);
            setTableRowHeight();
        }
    }

    /**
     * The row height is the font height plus one pixel; for example, a 15-pixel font gives
     * 16-pixel rows. The table is touched only when the value changes, and the borrowed Graphics
     * is disposed.
     */
    private void setTableRowHeight() {
        Graphics g = getGraphics();
        if (g != null) {
            int height = g.getFontMetrics().getHeight()+1;
            if (fRowHeight != height) {
                fTable.setRowHeight(height);
                fRowHeight = height;
            }
            g.dispose();
        }
    }

    protected SearchResultTable getTable() { return fTable; }
    /**
     * Both scroll bars are moved back to their minimum so a new result set starts at the top-left.
     */
    private void resetScrollbars() {
        JScrollBar verticalScrollBar = fScrollPane.getVerticalScrollBar();
        if(verticalScrollBar != null)
            verticalScrollBar.setValue(verticalScrollBar.getMinimum());

        JScrollBar horizontalScrollBar = fScrollPane.getHorizontalScrollBar();
        if(horizontalScrollBar != null)
            horizontalScrollBar.setValue(horizontalScrollBar.getMinimum());
    }

    /**
     * getAllColumnNames fixes both the column count and the header text, and col in getColumnValue
     * is a model column index. Sorting calls toString on each value, so a sortable column cannot
     * hold null values.
     */
    protected interface ColumnValueMap {

        Object getColumnValue(SearchResult result, int col);

        String[] getAllColumnNames();
    }

    class SearchResultTable extends MJTable implements SortedTable {
        /**
         * Direction starts ascending; a sorted column of -1 means no column is sorted.
         */
        private int fSortDirection = SortDecorator.ASCENDING;
        private SortDecorator fSorter;
        private int fSortedColumn = -1;
        private SearchResultsModel iModel;

        private SearchResultTable(ColumnValueMap columnValueMap) {
            super();
            iModel = new SearchResultsModel(columnValueMap);
            setModel(iModel);
        }

        /**
         * Every model set here is wrapped in a new SortDecorator, so JTable row indices are sorted
         * positions while iModel keeps the unwrapped results model.
         */
        public void setModel(TableModel model) {
            fSorter = new SortDecorator(model);
            super.setModel(fSorter);
        }

        SearchResultsModel getSearchResultsModel(){
            return iModel;
        }

        /**
         * The preferred height equals the row height times the row count; for example, 20 rows of
         * 16 pixels gives 320. The width comes from the superclass.
         */
        public Dimension getPreferredScrollableViewportSize() {
            int rows  = getRowHeight() * getModel().getRowCount();
            Dimension d = super.getPreferredScrollableViewportSize();
            d.height = rows;
            return d;
        }

        /**
         * Reports the column whose model index matches the sort column, wherever that column
         * currently sits in the view.
         */
        public boolean isColumnSelected(int columnIndex) {
            return convertColumnIndexToModel(columnIndex) == fSortedColumn;
        }

        public int getSelectedRowUnsorted() {
            return fSorter.getRowNumberUnsorted(this.getSelectedRow());
        }

        public void setSortedColumn(int column) {
            fSortedColumn = column;
        }

        /**
         * Gets the sort column
         */
        public int getSortColumn() {
            return fSortedColumn;
        }

        /**
         * Gets the sort direction
         */
        public int getSortDirection() {
            return fSortDirection;
        }

        /**
         * Changes the sort direction
         */
        private void changeSortDirection() {
            if (getSortDirection() == SortDecorator.ASCENDING) {
                fSortDirection = SortDecorator.DESCENDING;
            } else {
                fSortDirection = SortDecorator.ASCENDING;
            }
        }

        /**
         * Passes the selected view row so the decorator can report where that result moved. The
         * reselection is posted to the event thread because this method runs on SortThread.
         * Example: view row 2 holds model row 7; after sorting, row 7 sits at position 0, so row 0
         * is reselected.
         */
        private void sort(int column) {
            int lastTopRow = fSorter.sort(column, getSortDirection(), this.getSelectedRow());
            if (lastTopRow > -1) {
                SwingUtilities.invokeLater(new SetSelectedRowThread(lastTopRow));
            }
        }

        private void resetSortDirection() {
            fSortDirection = SortDecorator.ASCENDING;
        }

        /**
         * This is a Runnable posted with invokeLater, not a thread. It selects the row cell by
         * cell in the same way as selectRow.
         */
        private class SetSelectedRowThread implements Runnable {
            private int fSelectedRow;

            private SetSelectedRowThread(int selectedRow) {
                fSelectedRow = selectedRow;
            }

            public void run() {
                for (int i = 0; i < getColumnCount(); i++) {
                    changeSelection(fSelectedRow, i, false, false);
                }
            }
        }
    }

    /**
     * indexes.get(viewRow) gives the model row. Any change event from the real model rebuilds the
     * identity order and discards the sort. Listener registration is forwarded, so the table
     * receives the real model's events directly.
     */
    private class SortDecorator implements TableModelListener, TableModel {
        private TableModel realModel;

        private ArrayList<Integer> indexes;

        private SortDecorator(TableModel model) {
            if (model == null) {
                throw new IllegalArgumentException("null models are not allowed");
            }
            realModel = model;
            realModel.addTableModelListener(this);
            allocate();
        }

        /**
         * A negative row (no selection) maps to model row 0.
         */
        private int getRowNumberUnsorted(int rowNumber) {
            if (rowNumber >= 0) return indexes.get(rowNumber).intValue();
            else return 0;
        }

        /**
         * Rebuilds the index list if the real model has grown without sending an event, so that
         * indexes.get cannot run past the end.
         */
        public Object getValueAt(int rowNumber, int columnNumber) {
            if (realModel.getRowCount() > indexes.size()) {
                allocate();
            }
            return realModel.getValueAt(getRowNumberUnsorted(rowNumber), columnNumber);
        }

        public void setValueAt(Object aValue, int rowNumber, int columnNumber) {
            realModel.setValueAt(aValue, getRowNumberUnsorted(rowNumber), columnNumber);
            if (realModel.getRowCount() > indexes.size()) {
                allocate();
            }
        }

        public void tableChanged(TableModelEvent e) {
            allocate();
        }

        /**
         * ASCENDING is 0, which is the literal value the comparator tests for ascending order.
         */
        private static final int ASCENDING = 0;
        private static final int DESCENDING = 1;

        /**
         * totemPole is the model row under the selected view row, and its new position is
         * returned, or -1 when nothing was selected. Collections.sort is stable, so rows with
         * equal values keep their relative order.
         */
        private int sort(int column, int direction, int selectedRow) {
            Integer totemPole = (selectedRow > -1) ? indexes.get(selectedRow) : null;

            Collections.sort(indexes, new TableColumnComparator(column, direction));

            if (totemPole != null) return indexes.indexOf(totemPole);
            else return -1;
        }

        /**
         * Builds the identity mapping; for example, 3 rows give [0, 1, 2].
         */
        private void allocate() {
            int rowCount = getRowCount();
            indexes = new ArrayList<Integer>(rowCount);
            for (int i = 0; i < rowCount; i++) {
                indexes.add(Integer.valueOf(i));
            }
        }

        public int getRowCount() {
            return realModel.getRowCount();
        }

        public int getColumnCount() {
            return realModel.getColumnCount();
        }

        public String getColumnName(int columnNumber) {
            return realModel.getColumnName(columnNumber);
        }

        public Class getColumnClass(int columnIndex) {
            return realModel.getColumnClass(columnIndex);
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return realModel.isCellEditable(getRowNumberUnsorted(rowIndex), columnIndex);
        }

        public void addTableModelListener(TableModelListener l) {
            realModel.addTableModelListener(l);
        }

        public void removeTableModelListener(TableModelListener l) {
            realModel.removeTableModelListener(l);
        }

        private class TableColumnComparator implements Comparator {
            private int iColumn;
            private int iDirection;

            private TableColumnComparator(int column, int direction) {
                iColumn = column;
                iDirection = direction;
            }

            /**
             * Compares the lowercased toString of the model values, so ordering ignores case:
             * "Plot" versus "axes" compares "plot" with "axes", which puts axes first in ascending
             * order. Any direction other than 0 swaps the operands.
             */
            public int compare(Object arg0, Object arg1) {
                int row1 = ((Integer)arg0).intValue();
                int row2 = ((Integer)arg1).intValue();
                String thisVal = realModel.getValueAt(row1, iColumn).toString().toLowerCase();
                String anotherVal = realModel.getValueAt(row2, iColumn).toString().toLowerCase();
                if (iDirection == 0) {
                    return thisVal.compareTo(anotherVal);
                } else {
                    return anotherVal.compareTo(thisVal);
                }
            }
        }
    }

    /**
     * Table model to display the search results
     */
    class SearchResultsModel extends AbstractTableModel {
        /**
         * A null result set means an empty table: the row count is 0 and getValueAt returns null.
         */
        private SearchResults iResults;
        private ColumnValueMap iColumnValueMap;

        private SearchResultsModel(ColumnValueMap columnValueMap) {
            iColumnValueMap = columnValueMap;
        }

        /**
         * Sets the search results to be displayed.
         */
        void setSearchResults(SearchResults results) {
            // The data-changed event also reaches SortDecorator, which resets the rows to model
            // order.
            iResults = results;
            fireTableDataChanged();
        }

        public int getColumnCount() {
            return iColumnValueMap.getAllColumnNames().length;
        }

        public String getColumnName(int column) {
            return iColumnValueMap.getAllColumnNames()[column];
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }

        public int getRowCount() {
            return iResults != null ? iResults.getNumResults() : 0;
        }

        private SearchResult getResultAt(int row) {
            return iResults.getResult(row);
        }

        private void removeAllItems() {
            setSearchResults(null);
        }

        /**
         * Rows at or beyond the count return null without asking the result set.
         */
        public Object getValueAt(int row, int col) {
            if (getRowCount() > row) {
                SearchResult result = getResultAt(row);
                return iColumnValueMap.getColumnValue(result, col);
            }
            return null;
        }
    }

    private class HeaderMouseAdapter extends MouseAdapter {

        /**
         * Beeps while a sort is running. Otherwise it converts the click position to a model
         * column: clicking the same column again flips the direction, and clicking a new column
         * starts ascending. Example: two clicks on one header sort it ascending and then
         * descending.
         */
        public void mouseClicked(MouseEvent e) {
            if ((fSortThread != null) && (fSortThread.isAlive())) {
                Toolkit.getDefaultToolkit().beep();
            } else {
                int colIndex = fTable.getColumnModel().getColumnIndexAtX(e.getX());
                int column = fTable.convertColumnIndexToModel(colIndex);
                if (fTable.getSortColumn() == column) {
                    fTable.changeSortDirection();
                } else {
                    fTable.resetSortDirection();
                }
                fTable.setSortedColumn(column);
                sort(column);
            }
        }
    }

    /**
     * Wait cursors go on both the panel and the header; SortThread restores them after a
     * successful sort.
     */
    private void sort(int column) {
        if ((fSortThread != null) && (fSortThread.isAlive())) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        fTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        if ((fSortThread == null) || (!fSortThread.isAlive())) {
            fSortThread = new SortThread(column);
            fSortThread.start();
        }
    }

    private class SortThread extends Thread {
        private int iCol = 0;


        public SortThread(int col) {
            iCol = col;
        }

        /**
         * Sorting runs off the event thread. If the sort throws, the cursors are not restored, but
         * the finally block still repaints the table and the header.
         */
        public void run() {
            try {
                fTable.sort(iCol);
                setCursor(Cursor.getDefaultCursor());
                fTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
            } finally {
                fTable.repaint();
                fTable.getTableHeader().repaint();
            }
        }
    }

    private class ResultsListMouseAdapter extends MouseAdapter {

        /**
         * Any press that is not a popup trigger sends the selected result to the browser.
         */
        public void mousePressed(MouseEvent e) {
            if(!e.isPopupTrigger()) sendSelectedResultToBrowser();
        }
    }

    private class ResultsListKeyListener extends KeyAdapter {

        /**
         * Runs on key release, after the table has already moved the selection for navigation keys
         * and Enter, so the newly selected result is the one sent.
         */
        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_UP ||
                    e.getKeyCode() == KeyEvent.VK_DOWN ||
                    e.getKeyCode() == KeyEvent.VK_LEFT ||
                    e.getKeyCode() == KeyEvent.VK_RIGHT ||
                    e.getKeyCode() == KeyEvent.VK_PAGE_DOWN ||
                    e.getKeyCode() == KeyEvent.VK_PAGE_UP ||
                    e.getKeyCode() == KeyEvent.VK_ENTER) {
                sendSelectedResultToBrowser();
            }
        }
    }

    private class SourceCompletionObserver implements SearchCompletionObserver {
        private SearchCriteria iCriteria;
        private int iSelectedResult;

        private SourceCompletionObserver(SearchCriteria criteria, int resultToRetrieve) {
            iCriteria = criteria;
            iSelectedResult = resultToRetrieve;
        }

        /**
         * The work is moved onto the event thread. Keywords are stored before display so that
         * sendSelectedResultToBrowser can use them. Example: with 5 results and index 2, row 2 is
         * selected and sent; with index 5, only the preselected row 0 remains and nothing is sent.
         * With zero results, a message and a fixed no-match help topic are shown instead.
         * afterResultsDisplay runs in every case.
         */
        public void searchComplete(final SearchResults results) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Set the keywords
                    setKeywords(buildSearchKeywords(iCriteria));

                    // Process the search results
                    if(results.getNumResults() > 0) {
                        displayResults(results);
                        if(results.getNumResults() > iSelectedResult)
                        {
                            selectRow(iSelectedResult);
                            sendSelectedResultToBrowser();
                        }
                    } else {
                        displayMessage(HelpUtils.getLocalizedString("search.no_matches_found"));
                        HelpBrowser.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env_csh"),"matlab_env_helpsearch_no_matches", false);
                    }
                    afterResultsDisplay(results);
                }
            });
        }

        /**
         * Unlike searchComplete, this runs on the calling thread. It shows the exception's text
         * and opens the help topic that the exception names.
         */
        public void searchFailed(SearchException e) {
            displayMessage(e.getMessage());
            HelpBrowser.displayTopic(e.getMapPath(), e.getTopicKey(), false);
        }
    }
}
