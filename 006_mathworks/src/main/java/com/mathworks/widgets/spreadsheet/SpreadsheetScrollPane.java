/*
 * Wraps a JTable in a scroll pane and shows a one-column table of one-based row numbers as its row
 * header. The header table's own column header sits in the upper-left corner. Inner listeners
 * relay the main table's model events, row height changes and selection changes, so the header's
 * row count, width, row height and painting follow the main table. Clicks on the row numbers
 * select whole rows of the main table, a click in the corner selects every cell, and both can open
 * a popup menu that the table supplies. Scroll bar presses pause table auto-growth until release,
 * and cleanup detaches all of this, after which the header fields are null.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * <p>A visual component containing a {@link SpreadsheetTable} and a row header containing its row headers.</p>
 *
 */
public class SpreadsheetScrollPane extends MJScrollPane implements ICellQueryInformant {

    /**
     * The model that backs the header table.
     */
    private HeaderTableModel fHeaderModel = null;

    /**
     * The header table's panel's cell renderer.
     */
    private HeaderRenderer fRenderer = null;

    /**
     * The header table's content corner's cell renderer.
     */
    private HeaderRenderer fTopLeftRenderer = null;

    /**
     * The header table.
     */
    private MJTable fHeaderTable = null;

    /**
     * A right-click popup menu for the header table; null if none has been specified.
     */
    private MJPopupMenu fPopupMenu = null;

    /**
     * The most recently calculated width required to display the header label, or -1 if the width has yet to be
     * calculated for the current model. This is used in order to store the length of the represented number of rows,
     * as its width increases only when needed.
     */
    private int fPreviousRequiredWidth = -1;

    /**
     * Handles propagation of the primary table's row height to the header table.
     */
    private java.beans.PropertyChangeListener fLPL;

    /** Refreshes the row header on selection changes and passes focus from the header on to the main table. */
    private RowSelectionListener fRSL;

    /** A mouse listener shared between the scroll bars awaiting user interactions. */
    private MouseListener fScrollBarMouseListener = new ScrollBarMouseListener();

    /** Listens for mouse presses in the header table. */
    private MouseListener fHTMEL;

    /** Listens for mouse presses upon the header table-applied header. */
    private MouseListener fHTHMEL;

    /** Listens for changes to the main table's model and updates the header table appropriately. */
    private TableModelListener fMRL;

    /** Extra padding, in pixels, added to the header label width; platform dependent. */
    private static final int HEADER_WIDTH_ADJUSTMENT = PlatformInfo.isWindows() ? 4 : 6;

    /**
     * Builds the header table around the given table and wires every listener; the order matters
     * because later steps read state set by earlier ones.
     */
    public SpreadsheetScrollPane(JTable aSpreadsheetTable) {
        // The superclass installs the table as the viewport view, which every later
        // getViewportView call depends on.
        super(aSpreadsheetTable);

        getHorizontalScrollBar().addMouseListener(fScrollBarMouseListener);
        getVerticalScrollBar().addMouseListener(fScrollBarMouseListener);

        fMRL = new ModelResizeListener();
        aSpreadsheetTable.getModel().addTableModelListener(fMRL);

        // Columns keep their own widths, so a wide sheet scrolls horizontally instead of being
        // squeezed.
        aSpreadsheetTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // The header model starts with the table's current row count and only changes it again
        // through updateRowCount.
        fHeaderModel = new HeaderTableModel(aSpreadsheetTable, aSpreadsheetTable.getRowCount());
        fHeaderTable = new MJTable(fHeaderModel);

        // Zero spacing lets the header cells draw edge to edge.
        fHeaderTable.setIntercellSpacing(new Dimension(0, 0));
        fHeaderTable.getTableHeader().setReorderingAllowed(false);

        TableColumn column = fHeaderTable.getColumnModel().getColumn(0);
        // The width of the single header column is controlled only by
        // resizeRowHeadersToRequiredWidth, so users may not drag it.
        column.setResizable(false);

        setRowHeaderView(fHeaderTable);
        fRenderer = new HeaderRenderer(1, 0, aSpreadsheetTable);
        refreshRowHeaderRenderer();

        fTopLeftRenderer = new HeaderRenderer(2, 0, aSpreadsheetTable);
        column.setHeaderRenderer(fTopLeftRenderer);

        setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, fHeaderTable.getTableHeader());
        // Must run after fTopLeftRenderer is set, because the resize calls cleanup on the previous
        // corner renderer; fPreviousRequiredWidth is still -1 here, so this first call always sets
        // a width.
        resizeRowHeadersToRequiredWidth(aSpreadsheetTable.getModel().getRowCount());

        fLPL = new LPL();
        aSpreadsheetTable.addPropertyChangeListener(fLPL);

        fRSL = new RowSelectionListener();
        aSpreadsheetTable.getSelectionModel().addListSelectionListener(fRSL);
        fHeaderTable.addFocusListener(fRSL);

        // Without such a source fPopupMenu stays null and processPossiblePopup never shows
        // anything.
        if (aSpreadsheetTable instanceof IRowHeaderPopupMenuSource) {
            fPopupMenu = ((IRowHeaderPopupMenuSource) aSpreadsheetTable).getRowHeaderPopupMenu();
        }

        fHTMEL = new HeaderTableMouseEventListener();
        fHeaderTable.addMouseListener(fHTMEL);

        fHTHMEL = new HeaderTableHeaderMouseEventListener();
        fHeaderTable.getTableHeader().addMouseListener(fHTHMEL);
    }

    /**
     * <p>Does nothing if the viewport view is not a spreadsheet table.
     *
     * @param aFlag whether or not to momentarily halt table growth in response to scrolling
     */
    private void setAutoGrowthTemporarilyDisabled(boolean aFlag) {
        JTable viewportView = null;
        // getViewportView throws ClassCastException for a view that is not a JTable; catching it
        // turns that case into a no-op.
        try {
            viewportView = getViewportView();
        } catch (ClassCastException cce) {
        }

        if (viewportView != null && viewportView instanceof SpreadsheetTable) {
            ((SpreadsheetTable) viewportView).setAutoGrowthTemporarilyDisabled(aFlag);
        }
    }

    /**
     * Copies every new rowHeight of the main table onto the header table so number rows stay level
     * with data rows.
     */
    private class LPL implements java.beans.PropertyChangeListener {

        public void propertyChange(java.beans.PropertyChangeEvent aPropertyChangeEvent) {
            if (aPropertyChangeEvent.getPropertyName().equals("rowHeight")) {
                handleRowHeightChange((Integer)aPropertyChangeEvent.getNewValue());
            }
        }
    }

    /**
     * Returns null when the viewport is empty and throws ClassCastException for any other
     * non-table view; only setAutoGrowthTemporarilyDisabled catches that.
     */
    private JTable getViewportView() {
        Component viewportView = getViewport().getView();
        if (viewportView !=  null && !(viewportView instanceof JTable)) {
            throw new ClassCastException("Cannot cast instance (" + viewportView + ") of type " +
                    viewportView.getClass().getName() + "to type JTable");
        }
        return (JTable)viewportView;
    }

    /**
     * One height is applied to all header rows, matching JTable's uniform rowHeight property.
     */
    private void handleRowHeightChange(Integer aValueToSetEveryone) {
        fHeaderTable.setRowHeight(aValueToSetEveryone);
    }

    private class RowSelectionListener implements ListSelectionListener, FocusListener {

        public void valueChanged(ListSelectionEvent aListSelectionEvent) {
            // Marks the header rows in the changed selection range as updated so the header table
            // repaints them.
            fHeaderModel.fireTableRowsUpdated(aListSelectionEvent.getFirstIndex(), aListSelectionEvent.getLastIndex());
            refreshRowHeaderRenderer();
        }

        public void focusGained(FocusEvent aFocusEvent) {
            // Hands keyboard focus straight back to the main table so the header never keeps it.
            getViewportView().requestFocus();
        }

        public void focusLost(FocusEvent aFocusEvent) {
        }
    }

    /**
     * Reinstalls fRenderer on the only header column.
     */
    private void refreshRowHeaderRenderer() {
        fHeaderTable.getColumnModel().getColumn(0).setCellRenderer(fRenderer);
    }

    /**
     * Widens the header to fit the longest row number and the top-left label, but never narrows
     * it. For example, if "1000" measures 28 pixels and the label is narrower, the width on
     * Windows is 32 plus the column margin. A later drop to 9 rows keeps that width because 32 is
     * not greater than fPreviousRequiredWidth.
     */
    private void resizeRowHeadersToRequiredWidth(int aNewNumberOfRows) {
        if (fHeaderTable != null) {
            Font font = fHeaderTable.getFont();
            // Measures with the bold face when the renderer draws bold, so bold digits are not
            // clipped.
            if (HeaderRenderer.USES_BOLD) {
                font = font.deriveFont(Font.BOLD);
            }
            FontMetrics fontMetrics = fHeaderTable.getFontMetrics(font);

            int width = Math.max(15, HEADER_WIDTH_ADJUSTMENT +
                    Math.max(fontMetrics.stringWidth(Integer.toString(aNewNumberOfRows)),
                             fontMetrics.stringWidth(HeaderRenderer.getTopLeftLabel())));
            if (width > fPreviousRequiredWidth) {
                fHeaderTable.setPreferredScrollableViewportSize(
                        new Dimension(width + fHeaderTable.getColumnModel().getColumnMargin(), 0));

                // A fresh corner renderer replaces the old one, whose cleanup runs only after the
                // swap so the corner never refers to a cleaned-up renderer.
                HeaderRenderer renderer = new HeaderRenderer(2, 0, getViewportView());

                fHeaderTable.getColumn("").setHeaderRenderer(renderer);
                HeaderRenderer oldRenderer = fTopLeftRenderer;
                fTopLeftRenderer = renderer;
                oldRenderer.cleanup();
                fPreviousRequiredWidth = width;
            }
        }
    }

    /**
     * Packs the visible cell block into a Rectangle with x as the first row, y as the first
     * column, width as the row count and height as the column count. For example, rows 3 to 12 and
     * columns 0 to 4 give (3, 0, 10, 5). rowAtPoint and columnAtPoint return -1 outside the cells,
     * for instance when the viewport is taller than the table; such ends fall back to the first or
     * last row or column.
     */
    private Rectangle getMainTableVisibleRegion() {
        JTable spreadsheet = getViewportView();
        Rectangle viewRect = getViewport().getViewRect();
        Point upperBound = new Point(viewRect.x, viewRect.y);
        Point lowerBound = new Point(viewRect.x + viewRect.width - 1, viewRect.y + viewRect.height - 1);
        int firstRow = spreadsheet.rowAtPoint(upperBound);
        int lastRow = spreadsheet.rowAtPoint(lowerBound);
        int firstColumn = spreadsheet.columnAtPoint(upperBound);
        int lastColumn = spreadsheet.columnAtPoint(lowerBound);

        int numRows = spreadsheet.getRowCount();
        int numColumns = spreadsheet.getColumnCount();
        if (firstRow == -1) {
            firstRow = numRows > 0 ? 0 : -1;
        }
        if (lastRow == -1) {
            lastRow = numRows > 0 ? numRows - 1 : -1;
        }
        if (firstColumn == -1) {
            firstColumn = numColumns > 0 ? 0 : -1;
        }
        if (lastColumn == -1) {
            lastColumn = numColumns > 0 ? numColumns - 1 : -1;
        }

        Rectangle result = new Rectangle(firstRow, firstColumn, lastRow - firstRow + 1, lastColumn - firstColumn + 1);
        return result;
    }

    /**
     * Ignores the requested origin and reports the currently visible block of the main table, in
     * the same row and column encoding.
     */
    public Rectangle getForthcomingRequestRegion(int aRequestOriginRow, int aRequestOriginColumn) {
       return getMainTableVisibleRegion();
    }

    private class ModelResizeListener implements TableModelListener {

        public void tableChanged(TableModelEvent aTableModelEvent) {

            // A first row of -1 is TableModelEvent.HEADER_ROW, and a column of -1 is
            // TableModelEvent.ALL_COLUMNS.
            int row = aTableModelEvent.getFirstRow();
            int column = aTableModelEvent.getColumn();
            int modelEventType = aTableModelEvent.getType();
            JTable spreadsheet = getViewportView();

            // A header row event may change the whole structure, so resync the row count.
            if (row == -1) {
                fHeaderModel.updateRowCount();
                resizeRowHeadersToRequiredWidth(spreadsheet.getModel().getRowCount());
            }

            if (column == -1) {

                // Row inserts, deletions and whole-data updates change the number of header rows.
                if (modelEventType == TableModelEvent.INSERT || modelEventType == TableModelEvent.DELETE
                        || (modelEventType == TableModelEvent.UPDATE && row == 0 && aTableModelEvent.getLastRow() == Integer.MAX_VALUE)) {
                    fHeaderModel.updateRowCount();
                    resizeRowHeadersToRequiredWidth(spreadsheet.getModel().getRowCount());
                }
                // Rows inserted from the top: reinstall the cell renderer.
                if (row == 0 && modelEventType == TableModelEvent.INSERT) {
                    fHeaderTable.getColumn("").setCellRenderer(fRenderer);
                }
            }
        }
    }

    /**
     * Supplies one unnamed column whose values come from the row index, so no per-row data is
     * stored; the row count is cached and changes only through updateRowCount.
     */
    private class HeaderTableModel extends AbstractTableModel {

        private int fRowCount;

        HeaderTableModel(JTable aSpreadsheet, int aRowCount) {
            fRowCount = aRowCount;
        }

        public int getColumnCount() {
            return 1;
        }

        public int getRowCount() {
            return fRowCount;
        }

        public Object getValueAt(int aRowValue, int aColumnValue) {
            // Labels are one-based: model row 0 shows as 1.
            return (Object)new Integer(aRowValue + 1);
        }

        public String getColumnName(int aColumnValue) {
            return "";
        }

        public Class getColumnClass(int aColumnValue) {
            return Object.class;
        }

        /**
         * Re-reads the row count from the main table's model and fires only the difference, so the
         * header JTable updates its rows incrementally. For example, going from 10 to 7 rows fires
         * rows 7 to 9 deleted, and going from 7 to 10 fires rows 7 to 9 inserted; an unchanged
         * count fires nothing.
         */
        public void updateRowCount() {
            int oldRowCount = fRowCount;
            fRowCount = ((JTable) getViewport().getView()).getModel().getRowCount();
            if (fRowCount < oldRowCount) {
                fireTableRowsDeleted(fRowCount, oldRowCount - 1);
            }
            if (fRowCount > oldRowCount) {
                fireTableRowsInserted(oldRowCount, fRowCount - 1);
            }
        }
    }

    /**
     * Handles mouse events registering for either scroll bar.
     */
    private class ScrollBarMouseListener extends MouseAdapter {

        /**
         * Pausing growth while a scroll bar is held stops the table from adding rows or columns
         * mid-drag; release resumes it.
         */
        public void mousePressed(MouseEvent aMouseEvent) {
            setAutoGrowthTemporarilyDisabled(true);
        }

        public void mouseReleased(MouseEvent aMouseEvent) {
            setAutoGrowthTemporarilyDisabled(false);
        }
    }

    private class HeaderTableMouseEventListener extends MouseAdapter {

       /**
        * A popup trigger is handled first and ends processing, so it never alters the selection.
        */
       public void mousePressed(MouseEvent aMouseEvent) {
           if (processPossiblePopup(aMouseEvent)) {
               return;
           }

           SpreadsheetTable spreadsheetTable = null;
           JTable aViewportView = getViewportView();
           if (aViewportView instanceof SpreadsheetTable) {
               spreadsheetTable = (SpreadsheetTable) aViewportView;
           }

           // When row selection is off, the click is ignored unless the SpreadsheetTable selects
           // by header.
           if (!aViewportView.getRowSelectionAllowed()) {
               boolean goingToSelectRows = true;
               if (spreadsheetTable != null && spreadsheetTable.isSelectionModeByHeader()) {
                   goingToSelectRows = false;
               }
               if (goingToSelectRows) {
                   return;
               }
           }

           int row = fHeaderTable.rowAtPoint(aMouseEvent.getPoint());
           if (row == -1) {
               return;
           }
           // Selecting every column first makes the row selection cover whole rows; with no
           // columns the column selection is left alone.
           int width = aViewportView.getColumnCount();
           if (width != 0) {
               if (spreadsheetTable != null && spreadsheetTable.isSelectionModeByHeader()) {
                   aViewportView.setColumnSelectionAllowed(false);
                   aViewportView.setRowSelectionAllowed(true);
               }
               aViewportView.setColumnSelectionInterval(0, width - 1);
           }
           ListSelectionModel selectionModel = aViewportView.getSelectionModel();

           boolean isAdjusting = false;
           boolean selectionChanged = false;
           // Shift-click extends from the anchor. Whatever the anchor's state, the old
           // anchor-to-lead range is undone and anchor-to-row is given that state. For example,
           // with anchor 2 selected, lead 5 and a click on 3, rows 2 to 5 are cleared and 2 to 3
           // are selected. valueIsAdjusting brackets the two edits and is then restored to its
           // earlier value.
           if (aMouseEvent.isShiftDown()) {
               int anchor = selectionModel.getAnchorSelectionIndex();
               int lead = selectionModel.getLeadSelectionIndex();
               if (anchor != -1) {
                   isAdjusting = selectionModel.getValueIsAdjusting();
                   selectionModel.setValueIsAdjusting(true);
                   boolean anchorSelected = selectionModel.isSelectedIndex(anchor);
                   if (lead != -1) {
                       if (anchorSelected) {
                           selectionModel.removeSelectionInterval(anchor, lead);
                       } else {
                           selectionModel.addSelectionInterval(anchor, lead);
                       }
                   }
                   if (anchorSelected) {
                       selectionModel.addSelectionInterval(anchor, row);
                   } else {
                       selectionModel.removeSelectionInterval(anchor, row);
                   }
                   selectionChanged = true;
                   selectionModel.setValueIsAdjusting(isAdjusting);
               } else {
                   // With no anchor there is nothing to extend from, so Shift-click selects only
                   // the clicked row.
                   selectionChanged = true;
                   selectionModel.setSelectionInterval(row, row);
               }
           } else if (aMouseEvent.isControlDown()) {
               // Control-click toggles the clicked row and leaves the rest of the selection
               // unchanged.
               if (selectionModel.isSelectedIndex(row)) {
                   selectionModel.removeSelectionInterval(row, row);
               } else {
                   selectionModel.addSelectionInterval(row, row);
               }
               selectionChanged = true;
           } else {
               // A right-click on a row that is already selected keeps a multi-row selection
               // intact for the popup.
               if ((SwingUtilities.isRightMouseButton(aMouseEvent) || aMouseEvent.isPopupTrigger()) &&
                       selectionModel.isSelectedIndex(row)) {
                   // Keep the existing selection when right-clicking an already selected row.
               } else {
                   selectionModel.setSelectionInterval(row, row);
                   selectionChanged = true;
               }
           }

           // selectEntireRows runs only when this handler changed the selection and the view is a
           // SpreadsheetTable.
           if (selectionChanged && spreadsheetTable != null) {
               spreadsheetTable.selectEntireRows();
           }
       }

       public void mouseReleased(MouseEvent aMouseEvent) {
           processPossiblePopup(aMouseEvent);
       }
    }

    private class HeaderTableHeaderMouseEventListener extends MouseAdapter {

        /**
         * A press on the corner selects every cell, resets both row and column anchors to 0 so
         * later Shift-clicks extend from the top-left cell, and then checks for a popup.
         */
        public void mousePressed(MouseEvent aMouseEvent) {
            JTable aViewportView = getViewportView();
            aViewportView.selectAll();
            aViewportView.getSelectionModel().setAnchorSelectionIndex(0);
            aViewportView.getColumnModel().getSelectionModel().setAnchorSelectionIndex(0);
            processPossiblePopup(aMouseEvent);
        }

        public void mouseReleased(MouseEvent aMouseEvent) {
            processPossiblePopup(aMouseEvent);
        }
    }

    /**
     * Called on both press and release because platforms differ on which event is the popup
     * trigger. The menu opens at the event point relative to its source, and the event is
     * consumed. It returns true only when the menu was shown.
     */
    private boolean processPossiblePopup(MouseEvent aMouseEvent) {
        boolean result = false;
        if (fPopupMenu != null && aMouseEvent.isPopupTrigger()) {
            Object source = aMouseEvent.getSource();
            if (source instanceof Component) {
                fPopupMenu.show((Component)source, aMouseEvent.getX(), aMouseEvent.getY());
                aMouseEvent.consume();
                result = true;
            }
        }
        return result;
    }

    /**
     * Eliminates references which could interfere with garbage collection.
     */
    public void cleanup() {
        // Uninstall the header renderers to release stray references.
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        // Plain renderers are installed before the header renderers are cleaned up, so the table
        // never paints with a cleaned-up renderer.
        fHeaderTable.getColumn("").setCellRenderer(renderer);
        fHeaderTable.getColumn("").setHeaderRenderer(renderer);

        fRenderer.cleanup();
        fRenderer = null;
        fTopLeftRenderer.cleanup();
        fTopLeftRenderer = null;

        // Listener removal goes through getViewportView and must stay before
        // setViewportView(blank), since a JPanel view would make getViewportView throw.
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

        // From here on fHeaderTable is null, so listeners or a second cleanup that use it would
        // fail.
        fHeaderTable = null;
        fHeaderModel = null;

        setRowHeaderView(null);
        JPanel blank = new JPanel();
        setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, blank);

        fPopupMenu = null;
        setViewportView(blank);
    }
}
