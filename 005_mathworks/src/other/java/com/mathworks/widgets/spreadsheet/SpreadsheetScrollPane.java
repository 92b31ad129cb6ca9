/*
 * Provides a scroll pane that shows a JTable with a one-column row-header table of 1-based row
 * numbers, plus a top-left corner cell that selects the whole table. Listeners on the main table's
 * model, selection, row height and scroll bars keep the header's row count, width, row height and
 * repainting in step with the table. Header clicks are turned into row selections on the main
 * table, and a popup menu is shown when the table supplies one. cleanup undoes all of this wiring
 * and must run while the main table is still the viewport view.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class SpreadsheetScrollPane extends MJScrollPane implements ICellQueryInformant {

    private HeaderRenderer fRenderer = null;
    private HeaderRenderer fTopLeftRenderer = null;
    private HeaderTableModel fHeaderModel = null;
    private int fPreviousRequiredWidth = -1;
    /**
     * Pixel padding added to the measured label width: 4 on Windows, 6 elsewhere.
     */
    private static final int sHeaderWidthAdjustment = (PlatformInfo.isWindows() ? 4 : 6);
    private MJTable fHeaderTable = null;
    private MJPopupMenu fPopupMenu = null;
    private TableModelListener fMRL;

    // Constructor
    public SpreadsheetScrollPane(JTable table) {

        // super(table) installs the table as the viewport view, so getViewportView() returns it
        // from here on, including in the width calculation below.
        super(table);

        getHorizontalScrollBar().addMouseListener(fScrollBarMouseListener);
        getVerticalScrollBar().addMouseListener(fScrollBarMouseListener);

        fLPL = new LPL();
        table.addPropertyChangeListener(fLPL);

        Color gridColor;
        if (PlatformInfo.isMacintosh()) {
            gridColor = new Color(235, 235, 235);
        } else {
            gridColor = SystemColor.control;
        }

        // The header model's row count is fixed here and changes only through updateRowCount,
        // which the model listener registered next calls.
        fHeaderModel = new HeaderTableModel(table, table.getRowCount());
        fMRL = new ModelResizeListener();
        table.getModel().addTableModelListener(fMRL);
        fHeaderTable = new MJTable(fHeaderModel);
        fHeaderTable.setGridColor(gridColor);

        fRenderer = new HeaderRenderer(1, 0, table);
        // The header column's identifier is the empty string because
        // HeaderTableModel.getColumnName returns "" for its only column.
        fHeaderTable.getColumn("").setCellRenderer(fRenderer);

        fTopLeftRenderer = new HeaderRenderer(2, 0,
                table);
        fHeaderTable.getColumn("").setHeaderRenderer(fTopLeftRenderer);
        fHeaderTable.getColumn("").setResizable(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        fHeaderTable.getTableHeader().setReorderingAllowed(false);
        // This must follow the creation of fHeaderTable and fTopLeftRenderer: the resize is
        // skipped while the header table is null, and it cleans up the previous top-left renderer.
        // Because fPreviousRequiredWidth starts at -1, this first call always sets the header
        // width.
        resizeRowHeadersToRequiredWidth(table.getModel().getRowCount());
        setRowHeaderView(fHeaderTable);
        setCorner(UPPER_LEFT_CORNER, fHeaderTable.getTableHeader());

        fRSL = new RowSelectionListener();
        table.getSelectionModel().addListSelectionListener(fRSL);
        // The same object repaints header rows on selection changes and hands header focus back to
        // the main table.
        fHeaderTable.addFocusListener(fRSL);

        if (table instanceof IRowHeaderPopupMenuSource) {
            fPopupMenu = ((IRowHeaderPopupMenuSource) table).getRowHeaderPopupMenu();
        }

        fHTMEL = new HeaderTableMouseEventListener();
        fHeaderTable.addMouseListener(fHTMEL);

        fHTHMEL = new HeaderTableHeaderMouseEventListener();
        fHeaderTable.getTableHeader().addMouseListener(fHTHMEL);
    }

    /**
     * Turns auto-growth on or off while a scroll bar is pressed; does nothing unless the viewport
     * view is a SpreadsheetTable. A view that is not a JTable makes getViewportView throw, which
     * is caught here so it is treated like a null view.
     */
    private void setAutoGrowthTemporarilyDisabled(final boolean disabled) {
        JTable viewportView = null;
        try {
            viewportView = (JTable) getViewportView();
        } catch (final ClassCastException ex) {
            // Ignore
        }
        if (viewportView != null && viewportView instanceof SpreadsheetTable) {
            final SpreadsheetTable table = (SpreadsheetTable) viewportView;
            table.setAutoGrowthTemporarilyDisabled(disabled);
        }
    }

    /**
     * Cast the current viewport view to a JTable, if it is possible.
     *
     * @return the viewport view, cast to a JTable
     * @throws ClassCastException if the viewport view is not null and is not a JTable
     */
    private JTable getViewportView() {
        // A null view is returned as null rather than rejected.
        final Component viewportView = getViewport().getView();
        if (viewportView != null) {
            if (!(viewportView instanceof JTable)) {
                throw new ClassCastException("Cannot cast instance (" + viewportView + ") of type " +
                        viewportView.getClass().getName() +
                        "to type JTable");
            }
        }
        return ((JTable) viewportView);
    }

    /**
     * Keeps header rows the same height as the main table's rows so row numbers stay lined up
     * while scrolling.
     */
    private void handleRowHeightChange(final Integer rowHeight) {
        fHeaderTable.setRowHeight(rowHeight);
    }

    private void resizeRowHeadersToRequiredWidth(int requiredRows) {
        if (fHeaderTable != null) {
            // The width is the wider of the highest row number and
            // the "top left corner" label, plus a platform-dependent
            // adjustment.

            Font font = fHeaderTable.getFont();
            if (HeaderRenderer.USES_BOLD) {
                font = font.deriveFont(Font.BOLD);
            }
            // The measurement uses the bold font when HeaderRenderer draws bold, so the width fits
            // the text as it is actually drawn.
            FontMetrics metrics = fHeaderTable.getFontMetrics(font);

            // For example, with 1000 rows the width is the larger of the width of "1000" and of
            // the corner label, each plus the padding.
            int requiredWidth = Math.max(metrics.stringWidth(Integer.toString(requiredRows)) + sHeaderWidthAdjustment,
                    metrics.stringWidth(HeaderRenderer.getTopLeftLabel())
                            + sHeaderWidthAdjustment);
            // Only update anything when the required width grows.
            if (requiredWidth > fPreviousRequiredWidth) {
                // Only the width matters here; the height of 0 leaves the row-header viewport to
                // take the pane's height.
                fHeaderTable.setPreferredScrollableViewportSize(new Dimension(requiredWidth + fHeaderTable.getColumnModel().getColumnMargin(), 0));
                // A new corner renderer is installed and the old one cleaned up afterwards, so the
                // header column always has a live renderer.
                HeaderRenderer headerRenderer = new HeaderRenderer(2, 0, getViewportView());
                fHeaderTable.getColumn("").setHeaderRenderer(headerRenderer);
                HeaderRenderer oldRenderer = fTopLeftRenderer;
                fTopLeftRenderer = headerRenderer;
                oldRenderer.cleanup();
                fPreviousRequiredWidth = requiredWidth;
            }
        }
    }

    /**
     * Returns the visible cell block with rows in x and height and columns in y and width, not
     * pixels. For example, if rows 10 to 29 and columns 0 to 4 are in view, the result is
     * Rectangle(10, 0, 20, 5). A corner that falls outside the cells snaps to the first or last
     * row or column; with no rows or columns, those edges stay -1 and the matching size comes out
     * as 1.
     */
    private Rectangle getMainTableVisibleRegion() {
        JTable table = getViewportView();
        Rectangle viewRectangle = getViewport().getViewRect();
        Point topLeftPoint = new Point(viewRectangle.x, viewRectangle.y);
        Point bottomRightPoint = new Point(viewRectangle.x + viewRectangle.width - 1,
                viewRectangle.y + viewRectangle.height - 1);
        int topRow = table.rowAtPoint(topLeftPoint);
        int bottomRow = table.rowAtPoint(bottomRightPoint);
        int leftCol = table.columnAtPoint(topLeftPoint);
        int rightCol = table.columnAtPoint(bottomRightPoint);
        int rowCount = table.getRowCount();
        int columnCount = table.getColumnCount();
        if (topRow == -1) {
            topRow = (rowCount > 0) ? 0 : -1;
        }
        if (bottomRow == -1) {
            bottomRow = (rowCount > 0) ? rowCount - 1 : -1;
        }
        if (leftCol == -1) {
            leftCol = (columnCount > 0 ? 0 : -1);
        }
        if (rightCol == -1) {
            rightCol = (columnCount > 0 ? columnCount - 1 : -1);
        }
        return new Rectangle(topRow, leftCol, bottomRow - topRow + 1, rightCol
                - leftCol + 1);
    }

    /**
     * The requested cell is ignored; the answer is always the currently visible block.
     */
    public Rectangle getForthcomingRequestRegion(int row, int column) {
        return getMainTableVisibleRegion();
    }

    /**
     * Called on both press and release because the platform decides which of the two is the popup
     * trigger. It consumes the event and returns true only when a menu was shown.
     */
    private boolean processPossiblePopup(MouseEvent e) {
        boolean didPopup = false;
        if (fPopupMenu != null) {
            if (e.isPopupTrigger()) {
                Object obj = e.getSource();
                if (obj instanceof Component) {
                    fPopupMenu.show(((Component) obj), e.getX(), e.getY());
                    e.consume();
                    didPopup = true;
                }
            }
        }
        return didPopup;
    }

    /**
     * The listeners are removed through getViewportView(), so this must run before the viewport
     * view is replaced, which is the last step. After it returns, the header fields are null and
     * the pane shows empty panels in place of the table, header and corner.
     */
    public void cleanup() {
        DefaultTableCellRenderer nullDTCR = new DefaultTableCellRenderer();
        fHeaderTable.getColumn("").setCellRenderer(nullDTCR);
        fHeaderTable.getColumn("").setHeaderRenderer(nullDTCR);
        fRenderer.cleanup();
        fRenderer = null;
        fTopLeftRenderer.cleanup();
        fTopLeftRenderer = null;
        getViewportView().removePropertyChangeListener(fLPL);
        fLPL = null;
        getViewportView().getSelectionModel().removeListSelectionListener(fRSL);
        fHeaderTable.removeFocusListener(fRSL);
        fRSL = null;
        fHeaderTable.removeMouseListener(fHTMEL);
        fHeaderTable.getTableHeader().removeMouseListener(fHTHMEL);
        fHTMEL = null;
        fHTHMEL = null;
        getHorizontalScrollBar().removeMouseListener(fScrollBarMouseListener);
        getVerticalScrollBar().removeMouseListener(fScrollBarMouseListener);
        fScrollBarMouseListener = null;
        getViewportView().getModel().removeTableModelListener(fMRL);
        fMRL = null;
        fHeaderTable = null;
        fHeaderModel = null;
        setRowHeaderView(null);
        JPanel no_header = new JPanel();
        setCorner(UPPER_LEFT_CORNER, no_header);
        fPopupMenu = null;
        setViewportView(no_header);
    }

    private PropertyChangeListener fLPL;

    class LPL implements PropertyChangeListener {
        public void propertyChange (final PropertyChangeEvent evt) {
            final String propName = evt.getPropertyName();

            // Only row-height changes are relayed; other table property changes are ignored.
            if (propName.equals("rowHeight")) {
                handleRowHeightChange((Integer) evt.getNewValue());
            }
        }
    }

    class RowSelectionListener implements ListSelectionListener,

                                          FocusListener {
        public void valueChanged(ListSelectionEvent e) {
            // Repaints the header rows whose selection changed so their look follows the main
            // table's row selection.
            fHeaderModel.fireTableRowsUpdated(e.getFirstIndex(),
                    e.getLastIndex());
        }

        public void focusGained(FocusEvent e) {
            // The header table never keeps focus; keyboard input always goes to the main table.
            getViewportView().requestFocus();
        }

        public void focusLost(FocusEvent e) {
        }
    }

    private RowSelectionListener fRSL;

    private MouseListener fScrollBarMouseListener = new ScrollBarMouseListener();

    private class ScrollBarMouseListener extends MouseAdapter {

        /**
         * Pressing a scroll bar pauses the table's auto-growth until the button is released.
         */
        public void mousePressed(MouseEvent event) {
            SpreadsheetScrollPane.this.setAutoGrowthTemporarilyDisabled(true);
        }

        public void mouseReleased(MouseEvent event) {
            SpreadsheetScrollPane.this.setAutoGrowthTemporarilyDisabled(false);
        }
    }

    private class HeaderTableMouseEventListener extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            // A shown popup ends the press here, so the selection is left unchanged.
            if (processPossiblePopup(e)) {
                return;
            }

            boolean selectionChanged = false;
            JTable table = getViewportView();
            SpreadsheetTable jmiTable = null;
            if (table instanceof SpreadsheetTable) {
                jmiTable = (SpreadsheetTable)table;
            }
            // When row selection is off, header clicks act only on a SpreadsheetTable in by-header
            // mode.
            if (!table.getRowSelectionAllowed()) {
                boolean isByHeader = false;
                if (jmiTable != null) {
                    isByHeader = jmiTable.isSelectionModeByHeader();
                }
                if (!isByHeader) {
                    return;
                }
            }
            int clickedRow = fHeaderTable.rowAtPoint(e.getPoint());
            if (clickedRow == -1) {
                return;
            }
            int columns = table.getColumnCount();
            // Selecting every column first makes the row changes below cover whole rows.
            if (columns != 0) {
                if (jmiTable != null) {
                    if (jmiTable.isSelectionModeByHeader()) {
                        table.setColumnSelectionAllowed(false);
                        table.setRowSelectionAllowed(true);
                    }
                }
                table.setColumnSelectionInterval(0, columns - 1);
            }
            ListSelectionModel rowSelectionModel = table.getSelectionModel();

            // Shift-click moves the end of the range from the old lead to the clicked row and
            // keeps the anchor. The anchor's own state decides the direction: with anchor 2
            // selected, lead 5 and a click on row 3, rows 2 to 5 are removed and rows 2 to 3
            // added. If the anchor is not selected, the old range is re-added and anchor to
            // clicked is removed instead.
            if (e.isShiftDown()) {
                int lastSelection = rowSelectionModel.getAnchorSelectionIndex();
                int currentSelection = rowSelectionModel.getLeadSelectionIndex();

                if (lastSelection != -1) {
                    boolean adjusting = rowSelectionModel.getValueIsAdjusting();
                    // Batching the changes as adjusting, then restoring the caller's flag, lets
                    // listeners see the shift-click as one change.
                    rowSelectionModel.setValueIsAdjusting(true);
                    boolean shouldDeselect = rowSelectionModel.isSelectedIndex(lastSelection);

                    // remove old selection
                    if (currentSelection != -1) {
                        if (shouldDeselect) {
                            rowSelectionModel.removeSelectionInterval(lastSelection,
                                    currentSelection);
                        } else {
                            rowSelectionModel.addSelectionInterval(lastSelection,
                                    currentSelection);
                        }
                    }
                    // add current selection
                    if (shouldDeselect) {
                        rowSelectionModel.addSelectionInterval(lastSelection,
                                clickedRow);
                    } else {
                        rowSelectionModel.removeSelectionInterval(lastSelection,
                                clickedRow);
                    }
                    rowSelectionModel.setValueIsAdjusting(adjusting);
                    selectionChanged = true;
                } else {
                    rowSelectionModel.setSelectionInterval(clickedRow,
                            clickedRow);
                    selectionChanged = true;
                }
            } else if (e.isControlDown()) {
                if (rowSelectionModel.isSelectedIndex(clickedRow)) {
                    rowSelectionModel.removeSelectionInterval(clickedRow,
                            clickedRow);
                } else {
                    rowSelectionModel.addSelectionInterval(clickedRow,
                            clickedRow);
                }
                selectionChanged = true;
            } else if ((SwingUtilities.isRightMouseButton(e)
                    || e.isPopupTrigger())
                    && (rowSelectionModel.isSelectedIndex(clickedRow))) {
            } else {
                rowSelectionModel.setSelectionInterval(clickedRow, clickedRow);
                selectionChanged = true;
            }
            if (selectionChanged) {
                if (jmiTable != null) {
                    // Only selection changes made here are widened to whole rows on a
                    // SpreadsheetTable.
                    jmiTable.selectEntireRows();
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            processPossiblePopup(e);
        }
    }

    private MouseListener fHTMEL;

    private class HeaderTableHeaderMouseEventListener extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            JTable table = getViewportView();
            // A press on the top-left corner selects the whole table and moves both anchors to the
            // first row and column, so a later shift-click extends from there.
            table.selectAll();
            table.getSelectionModel().setAnchorSelectionIndex(0);
            table.getColumnModel().getSelectionModel().setAnchorSelectionIndex(0);

            processPossiblePopup(e);
        }

        public void mouseReleased(MouseEvent e) {

            processPossiblePopup(e);
        }
    }

    private MouseListener fHTHMEL;

    /**
     * Holds one unnamed column whose value for row r is r + 1. The stored count lags the main
     * table's model until updateRowCount is called.
     */
    private class HeaderTableModel extends AbstractTableModel {
        private int fRowCount;
        private int fLastRowCount;

        public HeaderTableModel(JTable table, int rows) {
            fRowCount = rows;
            fLastRowCount = rows;
        }

        public int getColumnCount() {
            return 1;
        }

        public int getRowCount() {
            return fRowCount;
        }

        public Object getValueAt(int row, int column) {
            return new Integer(row + 1);
        }

        public String getColumnName(int column) {
            return "";
        }

        /**
         * The Object class is looked up once and cached in the shared static field.
         */
        public Class getColumnClass(int column) {
            final Class objectClass = SpreadsheetScrollPane.objectClass == null ?
                    SpreadsheetScrollPane.objectClass = classForName("java.lang.Object") :
                    SpreadsheetScrollPane.objectClass;
            return objectClass;
        }

        /**
         * Fires events for only the difference in row count. For example, going from 10 to 15 rows
         * fires an insert of rows 10 to 14, and going from 15 to 12 fires a delete of rows 12 to
         * 14. The view must be a JTable.
         */
        public void updateRowCount() {
            fLastRowCount = fRowCount;
            fRowCount = ((JTable) getViewport().getView()).getModel()
                    .getRowCount();
            if (fRowCount > fLastRowCount) {
                fireTableRowsInserted(fLastRowCount, fRowCount - 1);
            }
            if (fRowCount < fLastRowCount) {
                fireTableRowsDeleted(fRowCount, fLastRowCount - 1);
            }
        }
    }

    /**
     * Follows the main table's model and, for row insertions, deletions, full data changes and
     * structure changes, updates the header's row count and widens it if needed.
     */
    private class ModelResizeListener implements TableModelListener {
        public void tableChanged(TableModelEvent e) {
            int firstRow = e.getFirstRow();
            int column = e.getColumn();
            int type = e.getType();
            JTable table = getViewportView();
            // A first row of -1 marks a structure change.
            if (firstRow == -1) {
                fHeaderModel.updateRowCount();
                resizeRowHeadersToRequiredWidth(table.getModel().getRowCount());
                if (firstRow == 0) {
                    if (type == TableModelEvent.INSERT) {
                        fHeaderTable.getColumn("").setCellRenderer(fRenderer);
                    }
                }
            }
            // A column of -1 means the event covers all columns. An UPDATE from row 0 to
            // Integer.MAX_VALUE is what fireTableDataChanged sends when all data may have changed.
            if (column == -1) {
                if ((type == TableModelEvent.INSERT)
                        || (type == TableModelEvent.DELETE)
                        || ((type == TableModelEvent.UPDATE) && (firstRow == 0) && (e.getLastRow() == Integer.MAX_VALUE))) {
                    fHeaderModel.updateRowCount();
                    resizeRowHeadersToRequiredWidth(table.getModel().getRowCount());
                }
                // An insert starting at row 0 reinstalls the row-number renderer on the header
                // column.
                if ((firstRow == 0) && (type == TableModelEvent.INSERT)) {
                    fHeaderTable.getColumn("").setCellRenderer(fRenderer);
                }
            }
        }
    }

    static Class objectClass;

    /**
     * A missing class is reported as NoClassDefFoundError, an unchecked error, so callers need no
     * catch block.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
