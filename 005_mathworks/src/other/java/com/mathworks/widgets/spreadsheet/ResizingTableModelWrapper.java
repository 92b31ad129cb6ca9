package com.mathworks.widgets.spreadsheet;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * ResizingTableModel is a utility TableModel to support lazy initialization of actual size of a
 * model. If an underlying table model is unsized or extended past the edges of current table
 * model size, this class will say that it is the pre-set size since its table model size is now
 * too small.
 */
public abstract class ResizingTableModelWrapper extends AbstractTableModel implements TableModelListener, IDataBoundsSupplier {
    protected TableModel fModel;

    // Size constants in numbers of cells.  DEFAULT_INITIAL_SIZE should equal INCREMENT_SIZE * n.
    protected static final int DEFAULT_INITIAL_SIZE = 48;
    protected static final int DEFAULT_INCREMENT_SIZE = 4;
    protected static final int DEFAULT_BUFFER_ZONE_SIZE = 4;

    // Current size of table to present to the renderer.
    protected int fCurrentTableWidth;
    protected int fCurrentTableHeight;
    
    // Size of increments to grow table model when it exceeds current size.
    protected int fIncrementSize;

    // zone on right and bottom edges (outside of data region) that will trigger growing
    // the table model.
    protected int fBufferZoneSize;

    // Maximum size that we will increase the table model to
    protected int fMaxWidth;
    protected int fMaxHeight;

    /**
     * Use the default initial size and increment sizes.
     * @param modelToResize table model to wrap and resize
     */
    public ResizingTableModelWrapper(TableModel modelToResize) {
        this(modelToResize, DEFAULT_INCREMENT_SIZE, DEFAULT_BUFFER_ZONE_SIZE);
    }
    
    /**
     * Adjust the increment and buffer zone sizes.  By specifying false for <code>useSpaciousIncrementSizes</code>,
     * we indicate that size frugality is more important than minimizing GUI hits to resize the table model.
     * @param modelToResize table model to wrap and resize
     * @param useSpaciousIncrementSizes indicates whether or not to use larger increment and buffer zone sizes
     *          for poplulating the table model
     */
    public ResizingTableModelWrapper(TableModel modelToResize, boolean useSpaciousIncrementSizes) {
        // Frugal mode uses increment 1 and buffer zone 0, which also makes the table start at 1 by
        // 1 instead of 48 by 48.
        this(modelToResize,
                useSpaciousIncrementSizes ? DEFAULT_INCREMENT_SIZE : 1,
                useSpaciousIncrementSizes ? DEFAULT_BUFFER_ZONE_SIZE : 0);
    }

    /**
     * Initialize the table model wrapper with settings for growth and intial size.
     * @param modelToResize table model to resize
     * @param incrementSize size increments that we will grow the wrapped table
     * @param bufferZoneSize size of buffer zones along right and bottom region
     */
    public ResizingTableModelWrapper(TableModel modelToResize, int incrementSize, int bufferZoneSize) {
        this(modelToResize, incrementSize, bufferZoneSize, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Specify table model to wrap, max size of the table model, and whether the initial size is spacious.
     * A spacious initial size allocates room along buffer zones and uses the default increment size.
     * @param modelToResize table model to resize
     * @param useSpaciousIncrementSizes use a spacious initial size
     * @param maxModelHeight maximum height of the table model
     * @param maxModelWidth maximum width of the table model
     */
    public ResizingTableModelWrapper(TableModel modelToResize, boolean useSpaciousIncrementSizes, int maxModelHeight, int maxModelWidth) {
        this(modelToResize,
                useSpaciousIncrementSizes ? DEFAULT_INCREMENT_SIZE : 1,
                useSpaciousIncrementSizes ? DEFAULT_BUFFER_ZONE_SIZE : 0,
                maxModelHeight,
                maxModelWidth);
    }

    /**
     * Specify table model to wrap, increment size, buffer zone size and maximum size.
     * @param modelToResize table model to resize
     * @param incrementSize size increments that we will grow the wrapped table
     * @param bufferZoneSize size of buffer zones along right and bottom region
     * @param maxModelHeight maximum height of the table model
     * @param maxModelWidth maximum width of the table model
     */
    public ResizingTableModelWrapper(TableModel modelToResize,
            int incrementSize,
            int bufferZoneSize,
            int maxModelHeight,
            int maxModelWidth) {
        fIncrementSize = incrementSize;
        fBufferZoneSize = bufferZoneSize;

        // Initialize the sizes to be the "default" sized model if we are in Frugal mode we
        // start at 1 by 1 and build outwards
        if (bufferZoneSize == 0) {
            fCurrentTableWidth = 1;
            fCurrentTableHeight = 1;
        } else {
            fCurrentTableWidth = DEFAULT_INITIAL_SIZE;
            fCurrentTableHeight = DEFAULT_INITIAL_SIZE;
        }

        fMaxHeight = maxModelHeight;
        fMaxWidth = maxModelWidth;
        // fModel must be set before the size update below, which reads the wrapped model's row and
        // column counts.
        fModel = modelToResize;
        // The initial growth runs only on the event dispatch thread; built on another thread, the
        // wrapper keeps its starting size until the first query on that thread.
        updateTableSizeFromQuery(getLastDataRow(), getLastDataColumn());
        fModel.addTableModelListener(this);
    }
    
    

    /**
     * Call when the table model will no longer be used so that listeners can
     * be de-registered.
     */
    public void cleanup() {
        // After this, changes in the wrapped model are no longer relayed to the wrapper's
        // listeners.
        fModel.removeTableModelListener(this);
    }

    // Table model implementation overrides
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
        // Merely reading a cell near the edge can grow the table and fire insert events during
        // getValueAt.
        updateTableSizeFromQuery(row, column);
        // Cells beyond the wrapped model's data read as null, so the wrapped model is never asked
        // for them.
        if (row > getLastDataRow() || column > getLastDataColumn()) {
            return null;
        } else {
            return fModel.getValueAt(row, column);
        }
    }

    /**
     * Override to hook before setValueAt method.
     * @param row row of cell to set
     * @param column column of cell to set
     */
    public void setValueAtPreMethod(int row, int column) {
    }

    public void setValueAt(Object value, int row, int column) {
        setValueAtPreMethod(row, column);
        fModel.setValueAt(value, row, column);
    }

    // pass the event through to listeners of the wrapper
    public void tableChanged(TableModelEvent e) {
        // The event is re-sourced to the wrapper, so listeners see this model, not the wrapped
        // one.
        fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
    }

    /**
     * Row with data always starts at the first row of table model.
     * @return always 0
     */
    public int getFirstDataRow() {
        return 0;
    }

    public int getLastDataRow() {
        // Returns -1 for an empty wrapped model, so every getValueAt then returns null.
        return fModel.getRowCount() - 1;
    }

    /**
     * Column with data always starts at the first column of table model.
     * @return always 0
     */
    public int getFirstDataColumn() {
        return 0;
    }

    public int getLastDataColumn() {
        return fModel.getColumnCount() - 1;
    }
    
    private void updateTableSizeFromQuery(int row, int column) {
        // While growth is disabled, queries leave the reported size unchanged and fire no events.
        if (fAutoGrowthDisabled) {
            return;
        }
        
        // only grow the model on the event dispatch thread
        if (!SwingUtilities.isEventDispatchThread()) {
            // Sizes change only here, so they change and fire their events on the event dispatch
            // thread alone.
            return;
        }

        boolean fireRowsInserted = false;
        boolean fireColumnsAdded = false;
        // fIncrementSize must be non-zero: it divides the current size when growth triggers.
        // Example with 48 rows, increment 4, buffer 4 and a 50-row model: 50 > 44 triggers,
        // (48/4+1)*4 = 52, max(52, 50) = 52, plus 4 gives 56, capped at fMaxHeight. A query at row
        // 45 also triggers, since 48 - 45 = 3 < 4.
        int oldRowCount = this.fCurrentTableHeight;

        // See if we have a table that is too small
        if (fCurrentTableHeight < fMaxHeight) { // Not yet at the maximum size
            // Check if data extends into buffer zone or past edge of table model
            if (((fCurrentTableHeight - row) < fBufferZoneSize) |
                    (fModel.getRowCount() > fCurrentTableHeight - fBufferZoneSize)) {
                // If so, grow the table model
                this.fCurrentTableHeight = Math.min(Math.max(((this.fCurrentTableHeight / fIncrementSize) + 1) * fIncrementSize,
                        // guarantee it is large enough to contain all rows
                        fModel.getRowCount()) + fBufferZoneSize, fMaxHeight // up to the maximum
                );
                fireRowsInserted = true;
            }
        }

        // Same rule as for rows. Frugal example: width 1, increment 1, buffer 0 and a 3-column
        // model give max((1/1+1)*1, 3) + 0 = 3.
        if (fCurrentTableWidth < fMaxWidth) { // Not yet at the maximum size
            // Check if data extends into buffer zone or past edge of table model
            if (((fCurrentTableWidth - column) < fBufferZoneSize) |
                    (fModel.getColumnCount() > fCurrentTableWidth - fBufferZoneSize)) {
                // If so, grow the table model
                this.fCurrentTableWidth = Math.min(Math.max(((this.fCurrentTableWidth / fIncrementSize) + 1) * fIncrementSize,
                        // guarantee it is large enough to contain all columns
                        fModel.getColumnCount()) + fBufferZoneSize, fMaxWidth // upto the maximum
                );
                fireColumnsAdded = true;
            }
        }

        // fire events if we are larger than before
        if (fireRowsInserted) {
            // The row event is fired before the column event when both grow in one query.
            fireTableRowsInserted(oldRowCount, this.fCurrentTableHeight - 1);
        }
        if (fireColumnsAdded) {
            fireTableColumnsAdded();
        }
    }

    /**
     * Fire table column added.
     */
    public void fireTableColumnsAdded() {
        fireTableChanged(SpreadsheetTableModelEvent.getColumnsAddedInstance(this));
    }
    
    private boolean fAutoGrowthDisabled;
    /**
     * While true, getValueAt and construction leave the table size fixed.
     */
    public void setAutoGrowthTemporarilyDisabled(boolean disabled) {
        fAutoGrowthDisabled = disabled;
    }
    public boolean getAutoGrowthTemporarilyDisabled() {
        return fAutoGrowthDisabled;
    }
}
