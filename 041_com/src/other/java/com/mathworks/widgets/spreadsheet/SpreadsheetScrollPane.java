package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public class SpreadsheetScrollPane extends MJScrollPane implements ICellQueryInformant {

    private MJTable fRowHeaderTable;
    private HeaderTableModel fRowHeaderModel;

    // Fields used to render the row headers
    private IHeaderRenderer fRowHeaderRenderer = null;
    private HeaderRenderer fTopLeftRenderer;

    // Listeners for dealing with changes to the viewport
    private MouseListener fAutoGrowthMouseListener;
    private TableModelListener fMRL;
    private MouseListener fRowHeaderMEL;
    private MouseListener fTopLeftMEL;
    private PropertyChangeListener fRowHeightListener;
    private ListSelectionListener fSelListener;
    private FocusListener fFocusReassigner;
    private final ChangeListener fVerticalScrollChangeListener;

    private MJPopupMenu fPopupMenu;

    /**
     * -1 means no width has been applied yet, so the first computed width, which is at least 15,
     * always exceeds it.
     */
    private int fPreviousRequiredWidth = -1;
    private boolean fIsDragSelectionEnabled = true;
    /**
     * Drag-selection state: the row where a left-button drag started and the last row handled;
     * both are -1 when no drag is active.
     */
    private int fStartSelectionIndex = -1;
    private int fPrevSelectionIndex = -1;
    
    /**
     * Padding in pixels added to the measured label width.
     */
    private static final int HEADER_WIDTH_ADJUSTMENT = PlatformInfo.isWindows() ? 4 : 6;
    
    public SpreadsheetScrollPane(JTable table) {
        super(table);
        if (table == null) {
            throw new IllegalArgumentException("SpreadsheetScrollPane constructor must be passed a non-null argument.");
        }
        
        // This is assigned before setRowHeaderView runs in this constructor, because that method
        // registers this listener on the row header viewport.
        fVerticalScrollChangeListener = new VerticalScrollingChangeListener();

        // These MouseListeners make sure that auto-growth tables do not
        // automatically grow while the user is dragging on the scroll bars.
        fAutoGrowthMouseListener = new AutoGrowthMouseListener();
        getHorizontalScrollBar().addMouseListener(fAutoGrowthMouseListener);
        getVerticalScrollBar().addMouseListener(fAutoGrowthMouseListener);
        
        fMRL = new AutoGrowthResizeListener();
        table.getModel().addTableModelListener(fMRL);

        // Data columns keep their own widths; the table scrolls horizontally instead.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        // Figure out how much room the row headers will need
        fRowHeaderModel = new HeaderTableModel(table);

        fRowHeaderTable = new NamedRowHeaderTable(fRowHeaderModel);
        fRowHeaderTable.setName("SpreadsheetRowHeaderTable");
        fRowHeaderTable.setIntercellSpacing(new Dimension(0,0));
        fRowHeaderTable.getTableHeader().setReorderingAllowed(false);
        fRowHeaderTable.getColumnModel().getColumn(0).setResizable(false);
        fRowHeaderTable.getTableHeader().setResizingAllowed(false);

        // Set up the renderers node column and stop the editing when the row header loses focus.
        fTopLeftRenderer = new HeaderRenderer(2, 0, table);
        fRowHeaderTable.getColumnModel().getColumn(0).setHeaderRenderer(fTopLeftRenderer);
        fRowHeaderTable.getTableHeader().setDefaultRenderer(fTopLeftRenderer);

        // The corner shows the row header table's header, and TopLeftMouseEventL handles clicks on
        // it.
        this.setCorner(JScrollPane.UPPER_LEFT_CORNER, fRowHeaderTable.getTableHeader());
        // This must precede resizeRowHeadersToRequiredWidth below. The overridden setRowHeaderView
        // creates fRowHeaderRenderer, and the width calculation falls back to it while the row
        // header has no Graphics yet.
        setRowHeaderView(fRowHeaderTable);
        this.resizeRowHeadersToRequiredWidth(table.getModel().getRowCount());

        fRowHeightListener = new RowHeightListener();
        table.addPropertyChangeListener(fRowHeightListener);

        fSelListener = new RowSelectionL();
        table.getSelectionModel().addListSelectionListener(fSelListener); 

        fFocusReassigner = new FocusReassigner();
        // The row header never keeps focus; it hands focus to the main table.
        fRowHeaderTable.addFocusListener(fFocusReassigner);
 
        // Only apply a RowHeader PopupMenu if super table is capable of providing one
        if (table instanceof IRowHeaderPopupMenuSource) {
            // Without a source, fPopupMenu stays null and processPossiblePopup never shows a menu.
            fPopupMenu = ((IRowHeaderPopupMenuSource) table).getRowHeaderPopupMenu();
        }

        fRowHeaderMEL = new RowHeaderMouseEventL();
        fRowHeaderTable.addMouseListener(fRowHeaderMEL);
        // RowHeaderMouseEventL extends MouseAdapter, which also implements MouseMotionListener, so
        // this cast holds.
        fRowHeaderTable.addMouseMotionListener((MouseMotionListener)fRowHeaderMEL); 

        fTopLeftMEL = new TopLeftMouseEventL();
        fRowHeaderTable.getTableHeader().addMouseListener(fTopLeftMEL);
    }

    /**
     * Later row count updates and width calculations use the new model.
     */
    public void setRowHeaderTableModel(HeaderTableModel headerTableModel) {
        fRowHeaderModel = headerTableModel;
        fRowHeaderTable.setModel(headerTableModel);
    }
    
    public JTable getRowHeaderTable() {
        return fRowHeaderTable;
    }
    
    /**
     * The old row header viewport loses the scroll listener and the new one gains it. A fresh
     * renderer is built for the current main table, and the old renderer is cleaned up only after
     * its replacement is installed.
     */
    @Override
    public void setRowHeaderView(Component view) {
        JViewport rowHeader = getRowHeader();
        
        if (rowHeader != null) {
            // Resetting the same view would otherwise replace the renderer for no reason.
            if (view == rowHeader.getView()) {
                // Just in case anyone tries to reset our own rowHeader view
                return;
            }
            
            rowHeader.removeChangeListener(fVerticalScrollChangeListener);
        }
        
        super.setRowHeaderView(view);
        
        IHeaderRenderer oldRowHeaderRenderer = fRowHeaderRenderer;
        
        if (getViewportView() instanceof IHeaderRendererProvider) {
            fRowHeaderRenderer = ((IHeaderRendererProvider) getViewportView()).createRowHeaderRenderer(getViewportView());
        } else {
            fRowHeaderRenderer = new HeaderRenderer(1, 0, getViewportView());
        }

        refreshRowHeaderRenderer();
        
        if (oldRowHeaderRenderer != null) {
            oldRowHeaderRenderer.cleanup();
        }
        
        getRowHeader().addChangeListener(fVerticalScrollChangeListener);
    }
    
    // ChangeListener which synchronizes the data table and row header scrolling
    private class VerticalScrollingChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            Point rowHeaderViewPosition = ((JViewport)e.getSource()).getViewPosition();
            Point dataTableViewPosition = getViewport().getViewPosition();
            
            // Skipping equal positions avoids redundant viewport updates.
            if (rowHeaderViewPosition.y != dataTableViewPosition.y) {
                dataTableViewPosition.y = rowHeaderViewPosition.y;
                getViewport().setViewPosition(dataTableViewPosition);
            }
        }
    }
    
    /**
     * The ClassCastException is caught so scroll bar presses still work when the viewport view is
     * not a JTable, as it is after cleanup.
     */
    private void setAutoGrowthTemporarilyDisabled(boolean disable) {
        JTable viewportView = null;
        try {
            viewportView = getViewportView();
        } catch (java.lang.ClassCastException e) {
            viewportView = null;
        }
        if (viewportView != null && viewportView instanceof AbstractSpreadsheetTable) {
            ((AbstractSpreadsheetTable) viewportView).setAutoGrowthTemporarilyDisabled(disable);
        }
    }

    private class RowHeightListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            String pName = evt.getPropertyName();
            if (pName.equals("rowHeight")) {
                JTable view = getViewportView();
                if (view != null && 
                        fRowHeaderTable != null && 
                        fRowHeaderTable.getColumnModel() != null &&
                        fRowHeaderTable.getColumnModel().getColumnCount() > 0) {
                    
                    // Font and row height move together. Resetting the stored width to -1 lets the
                    // header shrink as well as grow.
                    fRowHeaderTable.setFont(view.getFont());
                    fRowHeaderRenderer.setFont(view.getFont());
                    fPreviousRequiredWidth = -1;
                    
                    // Causes the row header to resize to accommodate the contents
                    // of the cell with the longest string (or number of digits thereof)
                    // in the row header.
                    resizeRowHeadersToRequiredWidth(-1);
                }
                // Row height is mirrored even when the width update above is skipped.
                fRowHeaderTable.setRowHeight(((Integer)evt.getNewValue()).intValue());
            }
        }
    }

    private JTable getViewportView() {
        // With the current implementation, the following invariant is always expected
        // to be true, but the validations ensure that it will continue to be
        // until SpreadsheetScrollPane is refactored into its own root class.
        Component view = getViewport().getView();
        assert(view instanceof JTable) : viewport != null ? viewport : "null";
        return (JTable)view;
    }

    private class RowSelectionL implements ListSelectionListener{
        public void valueChanged(ListSelectionEvent evt) {
            // This repaints the header rows whose selection changed, so their highlight follows
            // the main table.
            fRowHeaderModel.fireTableRowsUpdated(evt.getFirstIndex(), evt.getLastIndex());
            refreshRowHeaderRenderer();
        }
    }

    private class FocusReassigner implements FocusListener {
        public void focusGained(FocusEvent evt) {
            getViewportView().requestFocusInWindow();
        }

        public void focusLost(FocusEvent evt) {
            //We mustn't do anything with this callback.
        }
    }

    /**
     * The renderer also becomes the default editor for the column's class when it implements
     * TableCellEditor.
     */
    private void refreshRowHeaderRenderer() {
    	fRowHeaderTable.getColumnModel().getColumn(0).setCellRenderer(fRowHeaderRenderer);
        if (fRowHeaderRenderer instanceof TableCellEditor) {
            fRowHeaderTable.setDefaultEditor(fRowHeaderTable.getColumnClass(0), (TableCellEditor)fRowHeaderRenderer);
        }
    	fRowHeaderTable.repaint();
    }

    /**
     * Lets the next resizeRowHeadersToRequiredWidth call shrink the header.
     */
    public void clearPreviousRequiredWidth() {
    	fPreviousRequiredWidth = -1;
    }
    
    /**
     * Causes the row header to resize to accommodate the contents
     * of the cell with the longest string (or number of digits thereof)
     * in the row header.
     * The width only grows beyond <code>fPreviousRequiredWidth</code>
     * unless that value has been cleared first.
     * @param rowCount The current number of rows in the table (not used).
     */
    public void resizeRowHeadersToRequiredWidth(int rowCount) {

        if (fRowHeaderTable != null) {
            FontMetrics fm = null;

            MJTable table = fRowHeaderTable;
            fm = table.getFontMetrics(table.getFont());

            Object value = fRowHeaderModel.getLongestValue(fm);
            int requiredWidth;

            // getGraphics returns null until the row header is displayable, for example during
            // construction, so the renderer's own width estimate is used instead.
            Graphics g = fRowHeaderTable.getGraphics();

            if(g != null){
                Rectangle2D bounds = fm.getStringBounds(value.toString(), g);
                g.dispose();
                requiredWidth = (int) (bounds.getWidth() + 0.5) + HEADER_WIDTH_ADJUSTMENT;
            }else{
                requiredWidth = fRowHeaderRenderer.getPreferredWidth(fm, value);
            }

            int maxWidth = Math.max(15, Math.max(requiredWidth, HEADER_WIDTH_ADJUSTMENT));

            // The width only ever grows here; callers reset fPreviousRequiredWidth to -1 when a
            // shrink must be allowed.
            if (maxWidth > fPreviousRequiredWidth) {
                // Only the width matters; the row header viewport's height follows the scroll
                // pane.
                fRowHeaderTable.setPreferredScrollableViewportSize(new Dimension(maxWidth + fRowHeaderTable.getColumnModel().getColumnMargin(), 0));
                fPreviousRequiredWidth = maxWidth;
            }

            refreshRowHeaderRenderer();
        }
    }

    /**
     * The returned Rectangle holds cells rather than pixels: x is the first row, y is the first
     * column, width is the row count and height is the column count. Example: rows 10..29 and
     * columns 2..7 visible gives (10, 2, 20, 6).
     */
    private Rectangle getMainTableVisibleRegion() {

        JTable mainTable = getViewportView();
        Rectangle viewRect = getViewport().getViewRect();

        Point topLeft = new Point(viewRect.x, viewRect.y);
        // The viewport's right and bottom edges are exclusive, so subtracting 1 gives the last
        // pixel inside it.
        Point bottomRight = new Point(viewRect.x + viewRect.width - 1, viewRect.y + viewRect.height -1);

        int firstRow = mainTable.rowAtPoint(topLeft);
        int lastRow = mainTable.rowAtPoint(bottomRight);
        int firstColumn = mainTable.columnAtPoint(topLeft);
        int lastColumn = mainTable.columnAtPoint(bottomRight);

        final int rowCount = mainTable.getRowCount();
        final int columnCount = mainTable.getColumnCount();

        if(firstRow == -1){
            // Sets the first row to be a sensible value if firstRow == -1 (which it is if the main table
            // does not contain the points being passed to rowAtPoint()).
            // Note that the value of -1 itself is not sensible because it won't be accepted by
            // ListSelectionModel.addSelectionInterval().
            // If there are no rows in the table then set firstRow to -1. This case can occur 
            // when the main table contains no rows and the row header is accessed from within 
            // mouseMoved() which is called with a mouse event whose point is (0, 0) when the 
            // mouse moves into the row header. 
            firstRow = (rowCount > 0) ? 0 : -1;
        }

        if(lastRow == -1){
            // see Sets the first row to be a sensible value if firstRow == -1... above for an explanation of this line.
            // If there are no rows in the table then set lastRow to -1.
            lastRow = (rowCount > 0) ? rowCount - 1 : -1;
        }

        if(firstColumn == -1){
            firstColumn = (columnCount > 0) ? 0 : -1;
        }

        if(lastColumn == -1){
            lastColumn = (columnCount > 0) ? columnCount - 1 : -1;
        }

        return new Rectangle(firstRow, firstColumn, lastRow - firstRow + 1, lastColumn - firstColumn + 1);
    }

    /**
     * The result is always the currently visible cell region, whatever the requested size.
     */
    public Rectangle getForthcomingRequestRegion(int rows, int columns) {
        return getMainTableVisibleRegion();
    }

    /** Keeps the row header synchronised with the data in the rows and updates required width when
     *  table rows are added or removed.
     */
    private class AutoGrowthResizeListener implements javax.swing.event.TableModelListener {
        /**
         * When the first row == -1 it means that the whole data set has changed and the number of rows may have changed.
         *  When the first row == 0 the data set has changed but the number of rows may be the  same.
         * The column value will be -1 for both of these cases.
         */
        public void tableChanged(TableModelEvent e) {
            int row = e.getFirstRow();
            int col = e.getColumn();
            int type = e.getType();
            
            JTable dataTable = getViewportView();
            
            // HEADER_ROW signals a structure change, so the row count is resynchronized and the
            // width recomputed.
            if (row == TableModelEvent.HEADER_ROW) {
                fRowHeaderModel.updateRowCount();
                resizeRowHeadersToRequiredWidth(dataTable.getModel().getRowCount());
            }
            
            if (col == TableModelEvent.ALL_COLUMNS) {
                // Inserts, deletes and whole-data updates can change the number of header rows;
                // other updates covering all columns leave them alone.
                if (type == TableModelEvent.INSERT || type == TableModelEvent.DELETE
                        || (type == TableModelEvent.UPDATE && row == 0 && e.getLastRow() == Integer.MAX_VALUE)) {
                    fRowHeaderModel.updateRowCount();
                    resizeRowHeadersToRequiredWidth(dataTable.getModel().getRowCount());
                }
                if (row == 0 && type == TableModelEvent.INSERT) {
                    // The lookup by "" finds the single column because getColumnName returns ""
                    // and an auto-created column uses its name as its identifier.
                    fRowHeaderTable.getColumn("").setCellRenderer(fRowHeaderRenderer);
                }
            }
        }
    }

    /** Table model for the row header: a single column showing the row numbers of the main table.
     */
    public static class HeaderTableModel extends AbstractTableModel {
        protected JTable iMainTable; // To be accessed by instances of interested subclasses
        private int iRowCount;

        public HeaderTableModel(JTable mainTable) {
            iMainTable = mainTable;
            iRowCount = mainTable.getRowCount();
        }
        
        public int getColumnCount(){
            return 1;
        }

        public int getRowCount() {
            return iMainTable.getRowCount();
        }

        public Object getValueAt(int rowIndex, int colIndex){
        	return rowIndex + 1;
        }

        /**
         * The row count has the most digits of any label, because labels run from 1 to the count.
         * For example, 250 rows gives "250".
         */
        public Object getLongestValue(FontMetrics fm) {
            return Integer.toString(getRowCount());
        }

        public String getColumnName(int columnIndex){
            return "";
        }

        /**
         * Example: going from 10 to 13 rows fires rows inserted 10..12; going from 13 to 10 fires
         * rows deleted 10..12; an equal count fires nothing. Labels are derived from the row
         * index, so only the tail needs reporting.
         */
        public void updateRowCount() {
            int oldCount = iRowCount;
            int newCount = iMainTable.getRowCount();
            if (newCount > oldCount) {
                fireTableRowsInserted(oldCount, newCount - 1);
            }
            if (newCount < oldCount) {
                fireTableRowsDeleted(newCount, oldCount - 1);
            }
            iRowCount = newCount;
        }
    }

    /** 
     * Make sure that auto-growth tables do not automatically grow while the user is dragging on the scroll bars.
     */
    private class AutoGrowthMouseListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            setAutoGrowthTemporarilyDisabled(true);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            setAutoGrowthTemporarilyDisabled(false);
        }
    }
    
    public boolean IsDragSelectionEnabled() {
    	return fIsDragSelectionEnabled;
    }
    
    public void setDragSelectionEnabled(boolean b) {
    	fIsDragSelectionEnabled = b;
    }
    
    private class RowHeaderMouseEventL extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent evt) {
            // A popup trigger on press leaves the selection untouched.
            if (processPossiblePopup(evt)) {
                // If the event is popupTrigger, we've consumed in
                // processPossiblePopup().
                return;
            }
            
            JTable viewport = getViewportView();

            AbstractSpreadsheetTable sheet = null;
            if(viewport instanceof AbstractSpreadsheetTable){
                sheet = (AbstractSpreadsheetTable)viewport;
            }

            if(!viewport.getRowSelectionAllowed()){
                // getRowSelectionAllowed() == false => getColumnSelectionAllowed() == true
                // The above statement only applies when the selection mode is by
                // row (not column), as is the case here.
                // column selection and row selection are mutually exclusive, so
                // if column selection is allowed (by default it is) then
                // row selection will be forbidden.
                // If the selection mode is by header then we can assume we are not in
                // the above situation (i.e. column selection allowed == false) because
                // the selection mode is forced by the selection mode UI: one may not
                // select any column when the selection mode is set to ROW_HEADER_SELECTION_MODE
                // or select any row when the selection mode is
                // set to COLUMN_HEADER_SELECTION_MODE.
                // I.e. if column selection is not allowed then either column header mode
                // or row header mode must have been selected
                boolean inRowHeaderMode = false;
                if(sheet != null){
                    inRowHeaderMode = sheet.isSelectionModeByHeader();
                }
                if(!inRowHeaderMode){
                    return;
                }
            }

            int row = getRowAtPoint(evt);
            if (row == -1) {
                return;
            }
            
            // Only a left-button press starts drag tracking. Otherwise both indices stay -1 and
            // mouseDragged skips the selection updates that check them.
            if (fIsDragSelectionEnabled && evt.getButton() == MouseEvent.BUTTON1) {            	
            	fStartSelectionIndex = row;
            	fPrevSelectionIndex = row;
            }
            if(viewport.getColumnCount() != 0){
                
                if(sheet != null && sheet.isSelectionModeByHeader()){
                    viewport.setColumnSelectionAllowed(false);
                    viewport.setRowSelectionAllowed(true);
                }
            }
            ListSelectionModel rowSelectionModel = viewport.getSelectionModel();
            boolean startedMainTableSelection = false;

            if (evt.isShiftDown()) {
                // If a row is selected, if that row is already selected then all
                // rows between it and last row clicked are removed from the
                // selection, otherwise all rows between it and last row clicked
                // are selected.
                int start = rowSelectionModel.getAnchorSelectionIndex();
                int end = rowSelectionModel.getLeadSelectionIndex();
                startedMainTableSelection = true;

                // An anchor of -1 means nothing was selected before, so this falls back to a plain
                // single-row click.
                if (start != -1) {
                    // Batching the changes gives listeners one event. The previous adjusting flag
                    // is restored rather than forced to false.
                    boolean adjusting = rowSelectionModel.getValueIsAdjusting();
                    rowSelectionModel.setValueIsAdjusting(true);
                    boolean anchorRowSelected = rowSelectionModel.isSelectedIndex(start);

                    // First remove all the rows between the anchor row and the
                    // lead row (i.e. the range of rows that is currently selected)
                    // then add/remove all the rows in range start row -> clicked row
                    if (end != -1) {
                        if (anchorRowSelected) {
                            rowSelectionModel.removeSelectionInterval(start, end);
                        } else {
                            rowSelectionModel.addSelectionInterval(start, end);
                        }
                    }
                    // Example: anchor 2 selected, lead 5, shift-click on 8 removes 2..5 and then
                    // adds 2..8. The last call leaves the anchor at start, so the next shift-click
                    // extends from the same row.
                    if (anchorRowSelected) {
                        rowSelectionModel.addSelectionInterval(start, row);
                    } else {
                        rowSelectionModel.removeSelectionInterval(start, row);
                    }
                     
                    rowSelectionModel.setValueIsAdjusting(adjusting);

                } else {
                    rowSelectionModel.setSelectionInterval(row,row);
                }

            } else if (evt.isControlDown() || (PlatformInfo.isMacintosh() && evt.isMetaDown())) {
                // If a row is selected, if that row is already selected then it and
                // it is removed from the selection, otherwise it is selected
                if (rowSelectionModel.isSelectedIndex(row)) {
                    rowSelectionModel.removeSelectionInterval(row, row);

                } else {
                    rowSelectionModel.addSelectionInterval(row, row);
                }
            } else if ((!SwingUtilities.isRightMouseButton(evt) && !evt.isPopupTrigger())
                    || !rowSelectionModel.isSelectedIndex(row)) {

                // If a row is selected we empty former selection and
                // select this new row. If it is already selected we keep
                // former selection list, so that right click menu can be invoked
                // on the selected rows. 
                rowSelectionModel.setSelectionInterval(row, row);
                startedMainTableSelection = true;
            }

            if (startedMainTableSelection && sheet != null) {
                // User started a selection operation on the row header,
                // so indicate to the sheet that a selection by header operation
                // is in progress so that it can swing the caret appropriately.
                sheet.selectEntireRows();
            }
        }
        
        @Override
        public void mouseDragged(MouseEvent evt) {           	
        	super.mouseDragged(evt);
        	
            AbstractSpreadsheetTable sheet = null;
            JTable viewport = getViewportView();
            if(viewport instanceof AbstractSpreadsheetTable){
                sheet = (AbstractSpreadsheetTable)viewport;
            }	

            Point point = evt.getPoint();        	
            int row = getRowAtPoint(evt);      
        	
            if (row < 0) {
                // when the user has made a selection from the row header, but then drags
                // above or below the table we still want to treat this as a valid selection.
                ListSelectionModel selectionModel = viewport.getSelectionModel();
                selectionModel.setValueIsAdjusting(true);
                
                if (point.y >= viewport.getVisibleRect().height - viewport.getVisibleRect().y) {
                    // if the mouse point is below the table then we want to scroll to the last row                
                    row = viewport.getRowCount() - 1;
                } else if (point.y <= viewport.getVisibleRect().y) {
                    // if the mouse point is above the table then we want to scroll to the first row
                    row = 0;
                }            
                
                // The clamped row equals the last one handled, so the selection is already
                // correct.
                if (fPrevSelectionIndex == row) {
                    return;
                }
                
                viewport.scrollRectToVisible(viewport.getCellRect(row, 0, true));

                // a selection has been made from outside the table, we want to change 
                // the selection from the previous index to the current index.
                selectionModel.removeSelectionInterval(fPrevSelectionIndex, row);
                selectionModel.removeSelectionInterval(fPrevSelectionIndex, fStartSelectionIndex);
                selectionModel.removeSelectionInterval(fStartSelectionIndex, row);
                selectionModel.addSelectionInterval(fStartSelectionIndex, row);
                fPrevSelectionIndex = row;               
                
                return;
            }        	
            
            ListSelectionModel rowSelectionModel = viewport.getSelectionModel();
            rowSelectionModel.setValueIsAdjusting(true);

            // The main table scrolls only when the pointer is outside its visible area.
            if (fStartSelectionIndex != -1 && !viewport.getVisibleRect().contains(point) && row >= 0) {
                viewport.scrollRectToVisible(viewport.getCellRect(row, 0, true));
            }

            if (fStartSelectionIndex != -1 && fIsDragSelectionEnabled) {
            	// When the user drags in a different direction to the initial drag the selection
            	// needs to be remove utill the correct index is reached, this 'if' statement handles 
            	// this step.       	
            	if (fStartSelectionIndex <= row && row < fPrevSelectionIndex || fStartSelectionIndex >= row && row > fPrevSelectionIndex ||
            			row >= fStartSelectionIndex && fStartSelectionIndex > fPrevSelectionIndex ||
            			row <= fStartSelectionIndex && fStartSelectionIndex < fPrevSelectionIndex) {
            		
            		rowSelectionModel.removeSelectionInterval(fPrevSelectionIndex, row);
            		rowSelectionModel.removeSelectionInterval(fPrevSelectionIndex, fStartSelectionIndex);
            		rowSelectionModel.removeSelectionInterval(fStartSelectionIndex, row);
            		rowSelectionModel.addSelectionInterval(fStartSelectionIndex, row);
            	}
            	
            	// When the drag keeps moving away from the start row, it only extends the
            	// selection. fPrevSelectionIndex tracks the last row handled, so repeated events
            	// on the same row do nothing.
            	if (row != fStartSelectionIndex) {
            		if (row != fPrevSelectionIndex && row >= 0) {
            			if (!rowSelectionModel.isSelectedIndex(row)) {
            				rowSelectionModel.addSelectionInterval(fStartSelectionIndex, row);
            			}
            			fPrevSelectionIndex = row;
            		}
                    // we need to make sure we repaint the full viewport if the users clicks then drags
                    // down or up in the row header
                    if (sheet!=null) {
                        sheet.repaint();
                    }
            	}          	          	
            }
        }
        
        @Override
        public void mouseReleased(MouseEvent e) {
            processPossiblePopup(e);
            getViewportView().getSelectionModel().setValueIsAdjusting(false);
            
            fStartSelectionIndex = -1;
            fPrevSelectionIndex = -1;            
        }
    }
    
    /**
     * This returns -1 when the point is below the last header row.
     */
    protected int getRowAtPoint(MouseEvent evt) {
        return fRowHeaderTable.rowAtPoint(evt.getPoint());
    }
    
    /**
     * Selecting all and setting both anchors to 0 makes later shift-clicks extend from the first
     * row and column. The popup shows after selecting, so it applies to the whole table.
     */
    private class TopLeftMouseEventL extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            JTable mainTable = getViewportView();
            mainTable.selectAll();
            mainTable.getSelectionModel().setAnchorSelectionIndex(0);
            mainTable.getColumnModel().getSelectionModel().setAnchorSelectionIndex(0);
            processPossiblePopup(e);
        }
        
        @Override
        public void mouseReleased(MouseEvent e) {
            processPossiblePopup(e);
        }
    }
    
    /**
     * This returns true only when the menu was shown and the event consumed. It runs on both press
     * and release because the popup trigger differs by platform.
     */
    private boolean processPossiblePopup(MouseEvent evt) {
        boolean eventConsumed = false;
        if (fPopupMenu != null && evt.isPopupTrigger()) {
            Object source = evt.getSource();
            if (source instanceof Component) {
                Component component = (Component)source;
                fPopupMenu.show(component, evt.getX(), evt.getY());
                evt.consume();
                eventConsumed = true;
            }
        }
        
        return eventConsumed;
    }
    
    /**
     * Teardown order matters. Everything that reaches the main table through getViewportView must
     * run before setViewportView(dummyCorner) at the end, because after that the viewport view is
     * no longer a JTable. fRowHeaderTable and the renderers are used before their fields are
     * nulled, so the pane cannot be used again afterwards.
     */
    public void cleanup() {
        getRowHeader().removeChangeListener(fVerticalScrollChangeListener);
        
        fRowHeaderTable.removeFocusListener(fFocusReassigner);
        fFocusReassigner = null;
        
        fRowHeaderTable.removeMouseListener(fRowHeaderMEL);
        fRowHeaderTable.removeMouseMotionListener((MouseMotionListener)fRowHeaderMEL);
        fRowHeaderMEL = null;
        fRowHeaderTable.getTableHeader().removeMouseListener(fTopLeftMEL);
        fTopLeftMEL = null;
        
        // Replacing the renderers first means the column no longer refers to renderers that are
        // cleaned up below.
        DefaultTableCellRenderer dummyRenderer = new DefaultTableCellRenderer();
        fRowHeaderTable.getColumn("").setCellRenderer(dummyRenderer); // NOCHECK column name is not supposed to be i18n'ed
        fRowHeaderTable.getColumn("").setHeaderRenderer(dummyRenderer); // NOCHECK column name is not supposed to be i18n'ed
        fRowHeaderTable = null;
        fRowHeaderModel = null;
        
        fTopLeftRenderer.cleanup();
        fTopLeftRenderer = null;
        
        JPanel dummyCorner = new JPanel();
        this.setCorner(JScrollPane.UPPER_LEFT_CORNER, dummyCorner);
        
        getViewportView().removePropertyChangeListener(fRowHeightListener);
        fRowHeightListener = null;
        
        getViewportView().getSelectionModel().removeListSelectionListener(fSelListener);
        fSelListener = null;
        
        fRowHeaderRenderer.cleanup();
        fRowHeaderRenderer = null;
        
        getHorizontalScrollBar().removeMouseListener(fAutoGrowthMouseListener);
        getVerticalScrollBar().removeMouseListener(fAutoGrowthMouseListener);
        fAutoGrowthMouseListener = null;
        
        getViewportView().getModel().removeTableModelListener(fMRL);
        fMRL = null;
        
        fPopupMenu = null;
        
        // From here on getViewportView fails its JTable cast, which is why
        // setAutoGrowthTemporarilyDisabled catches ClassCastException.
        this.setViewportView(dummyCorner);
    }

    /**
     * Row header table with optional in-place editing. A cell is editable only in the row last
     * clicked, and the text cursor shows over editable cells when the renderer is also an editor.
     */
    private class NamedRowHeaderTable extends MJTable {

        private int iLastRowClick = -1;
        
        NamedRowHeaderTable(TableModel model) {
            super(model);
            
            addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    // Losing focus ends the edit through editingStopped, which also recomputes the
                    // width.
                    editingStopped(new ChangeEvent(NamedRowHeaderTable.this));
                }
            });

            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                }
                
                @Override
                public void mouseExited(MouseEvent e) {
                    if (fRowHeaderRenderer instanceof TableCellEditor) {
                        // A null cursor makes the table use its parent's cursor again.
                        NamedRowHeaderTable.this.setCursor(null);
                    }
                }
                
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Clicking below the last row stores -1, so no cell becomes editable.
                    iLastRowClick = rowAtPoint(e.getPoint());
                }
            });
            
            addMouseMotionListener(new MouseAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    if (fRowHeaderRenderer instanceof TableCellEditor) {
                        int rowIndex = rowAtPoint(e.getPoint());
                        int colIndex = columnAtPoint(e.getPoint());
                        if (getModel().isCellEditable(rowIndex, colIndex)) {
                            NamedRowHeaderTable.this.setCursor(new Cursor(Cursor.TEXT_CURSOR));
                        } else {
                            NamedRowHeaderTable.this.setCursor(null);
                        }
                    }
                }
            });
        }

        /**
         * An edited label can change the required width in either direction, so the stored width
         * is cleared before recomputing.
         */
        public void editingStopped(ChangeEvent e) {
            super.editingStopped(e);
            clearPreviousRequiredWidth();
            resizeRowHeadersToRequiredWidth(-1);
        }
        
        public boolean isCellEditable(int rowIndex, int colIndex) {
            return fRowHeaderModel.isCellEditable(rowIndex, colIndex)
                && iLastRowClick == rowIndex;
        }
        
        /**
         * While a cell is being edited, focus events are not passed on, so FocusReassigner does
         * not pull focus to the main table in the middle of an edit.
         */
        @Override
        public void processFocusEvent(FocusEvent e) {
            if (!isEditing()) {
                super.processFocusEvent(e);
            }
        }
    }
}
