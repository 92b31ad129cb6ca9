package com.mathworks.widgets.spreadsheet;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Wraps a TableModel and reports a size larger than the wrapped data, so that
 * a table shows empty cells past the data.
 *
 * With a buffer zone the wrapper starts at 48 rows and columns; without one it
 * starts at 1. Whenever a queried cell comes within the buffer zone of the edge,
 * or the wrapped model outgrows the current size, the size grows in steps of
 * fIncrementSize plus the buffer zone, capped at the maximum height and width.
 * Growth only happens on the event dispatch thread.
 */

public abstract class ResizingTableModelWrapper extends AbstractTableModel implements TableModelListener, IDataBoundsSupplier {
    protected TableModel fModel;

    protected static final int DEFAULT_INITIAL_SIZE = 48;
    protected static final int DEFAULT_INCREMENT_SIZE = 4;
    protected static final int DEFAULT_BUFFER_ZONE_SIZE = 4;

    protected int fCurrentTableWidth;
    protected int fCurrentTableHeight;

    protected int fIncrementSize;
    protected int fBufferZoneSize;

    protected int fMaxWidth;
    protected int fMaxHeight;

    private boolean fAutoGrowthDisabled;

    public ResizingTableModelWrapper(TableModel model) {
        this(model, DEFAULT_INCREMENT_SIZE, DEFAULT_BUFFER_ZONE_SIZE);
    }

    public ResizingTableModelWrapper(TableModel model, boolean isRangeable) {
        // Not rangeable means increment 1 and no buffer zone. The table then starts at 1 by 1 and
        // tracks the model size exactly.
        this(model, isRangeable ? DEFAULT_INCREMENT_SIZE : 1, isRangeable ? DEFAULT_BUFFER_ZONE_SIZE : 0);
    }

    public ResizingTableModelWrapper(TableModel model, int incrementSize, int bufferZoneSize) {
        this(model, incrementSize, bufferZoneSize, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public ResizingTableModelWrapper(TableModel model, boolean isRangeable, int maxHeight, int maxWidth) {
        this(model, isRangeable ? DEFAULT_INCREMENT_SIZE : 1,
                          isRangeable ? DEFAULT_BUFFER_ZONE_SIZE : 0, maxHeight, maxWidth);
    }

    public ResizingTableModelWrapper(TableModel model, int incrementSize, int bufferZoneSize, int maxHeight, int maxWidth) {
        fIncrementSize = incrementSize;
        fBufferZoneSize = bufferZoneSize;

        if (fBufferZoneSize == 0){
            //The model is not functioning as a spreadsheet, matrix, or the like. Rangeable is false.
            fCurrentTableWidth = 1;
            fCurrentTableHeight = 1;
        } else {
            fCurrentTableWidth = DEFAULT_INITIAL_SIZE;
            fCurrentTableHeight = DEFAULT_INITIAL_SIZE;
        }

        fMaxHeight = maxHeight;
        fMaxWidth = maxWidth;
        
        fModel = model;

        // Needs fModel set first, since the last data row and column come from it. Off the event
        // dispatch thread this sizes nothing.
        updateTableSizeFromQuery(getLastDataRow(), getLastDataColumn());
        fModel.addTableModelListener(this);
    }

    /**
     * Detaches from the wrapped model; without this the model keeps this wrapper as a listener.
     */
    public void cleanup() {
        fModel.removeTableModelListener(this);
    }

    public int getRowCount() {
        return fCurrentTableHeight;
    }

    public int getColumnCount() {
        return fCurrentTableWidth;
    }

    public boolean isCellEditable(int row, int column) {
        return true;
    }

    public abstract String getColumnName(int column);

    public Object getValueAt(int row, int column) {
        updateTableSizeFromQuery(row, column);
        Object val = null;
        // Cells past the data return null without reaching fModel. An empty model gives -1 here,
        // so every cell is null.
        if ((row <= getLastDataRow()) && (column <= getLastDataColumn())) {
            val = fModel.getValueAt(row, column);
        }
        return val;
    }
    
    //Is CALLED BEFORE the fModel is set to a new value in the set method:
    public void setValueAtPreMethod(int row, int column) {}
    
    public void setValueAt(Object value, int row, int column) {
        setValueAtPreMethod(row, column);

        fModel.setValueAt(value, row, column);
    }

    public void tableChanged(TableModelEvent tme) {
        // Re-fired with this wrapper as source, keeping the original range and type.
        fireTableChanged(new TableModelEvent(ResizingTableModelWrapper.this,
                tme.getFirstRow(),tme.getLastRow(),tme.getColumn(),tme.getType()));
    }

    public int getFirstDataRow() {
        return 0;
    }

    public int getLastDataRow() {
        return fModel.getRowCount() - 1;
    }

    public int getFirstDataColumn() {
        return 0;
    }

    public int getLastDataColumn() {
        return fModel.getColumnCount() - 1;
    }
    

    private void updateTableSizeFromQuery(int row, int column) {
        if (fAutoGrowthDisabled) {
            return;
        }
              
        // Growth fires model events, so it runs only on the event dispatch thread. Queries from
        // other threads never resize.
        if (!SwingUtilities.isEventDispatchThread()) {
            return;
        }

        boolean rowsAdded = false;
        boolean colsAdded = false;

        int oldTableHeight = fCurrentTableHeight;
        if (fCurrentTableHeight < fMaxHeight) {
            // Grows when the queried row is within the buffer zone of the edge, or the model has
            // more rows than the height minus the buffer zone. E.g. height 48, increment 4, buffer
            // 4, row 45: 48 - 45 = 3 < 4, so for a model under 52 rows the height becomes max(52,
            // rows) + 4 = 56.
            if ((fCurrentTableHeight-row < fBufferZoneSize) | (fModel.getRowCount() > fCurrentTableHeight - fBufferZoneSize)) {
                fCurrentTableHeight = Math.max((fCurrentTableHeight / fIncrementSize + 1) * fIncrementSize, fModel.getRowCount()) +
                    fBufferZoneSize;

                // Capped at fMaxHeight; sizes never shrink here.
                fCurrentTableHeight = Math.min(fCurrentTableHeight, fMaxHeight);
                
                rowsAdded = true;
            }
        }

        if (fCurrentTableWidth < fMaxWidth) {
            if ((fCurrentTableWidth-column < fBufferZoneSize) | (fModel.getColumnCount() > fCurrentTableWidth - fBufferZoneSize)) {
                fCurrentTableWidth = Math.max((fCurrentTableWidth / fIncrementSize + 1) * fIncrementSize, fModel.getColumnCount()) +
                    fBufferZoneSize;

                fCurrentTableWidth = Math.min(fCurrentTableWidth, fMaxWidth);
                
                colsAdded = true;
            }
        }

        if (rowsAdded) {
            fireTableRowsInserted(oldTableHeight, fCurrentTableHeight - 1);
        }
        if (colsAdded) {
            fireTableColumnsAdded();
        }
    }        


    public void fireTableColumnsAdded() {
        fireTableChanged(SpreadsheetTableModelEvent.getColumnsAddedInstance(this));
    }
    
    /**
     * Make sure we are not updating the table cells during unspecified operations,
     * even if this means the table may not have enough rows or columns for the
     * current operation.
     */
    public void setAutoGrowthTemporarilyDisabled(boolean disable) {
        // While disabled, queries never grow the table. Growth resumes only with the next query
        // after re-enabling.
        fAutoGrowthDisabled = disable;
    }

    public boolean getAutoGrowthTemporarilyDisabled() {
    	return fAutoGrowthDisabled;
    }
}
