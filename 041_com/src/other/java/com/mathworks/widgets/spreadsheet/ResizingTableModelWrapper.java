package com.mathworks.widgets.spreadsheet;

import com.mathworks.widgets.recordlist.StringClassUtils;
import com.mathworks.widgets.spreadsheet.data.StringScalar;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Presents a wrapped TableModel as a table at least as large as the model's data that grows as
 * cells near its edge are queried, so a view can show empty rows and columns beyond the data.
 */
public abstract class ResizingTableModelWrapper extends AbstractTableModel implements TableModelListener, IDataBoundsSupplier {
    /**
     * Create a <tt>ResizingTableModelWrapper</tt> with a default increment size of 4. This is similar to calling
     * <tt>ResizingTableModelWrapper(model, 4, 4)</tt>.
     *
     * @param model The table model to wrap.
     */
    public ResizingTableModelWrapper(TableModel model) {
        this(model, DEFAULT_INCREMENT_SIZE, DEFAULT_BUFFER_ZONE_SIZE);
    }

    /**
     * Create a <tt>ResizingTableModelWrapper</tt>, and make it semi-infinite.<br>
     * If the parameter <tt>semiInfinite</tt> is <tt>true</tt>, the table model will grow in increments of four and will
     * always show at least four empty rows/columns. If <tt>semiInfinite</tt> is false, the table model will be as large
     * as it needs to be to show data and no larger.
     *
     * @param model
     * @param semiInfinite
     */
    public ResizingTableModelWrapper(TableModel model, boolean semiInfinite) {
        // With semiInfinite false the increment is 1 and the buffer zone 0, so the size tracks the
        // model exactly.
        this(model, semiInfinite ? DEFAULT_INCREMENT_SIZE : 1, semiInfinite ? DEFAULT_BUFFER_ZONE_SIZE : 0);
    }

    /**
     * Create a <tt>ResizingTableModelWrapper</tt> with no maximum size for growth.
     *
     * @param model          The table model to wrap.
     * @param incrementSize  The size to increment the number of rows and columns in the table.
     * @param bufferZoneSize The number of empty rows and columns kept beyond the data.
     */
    public ResizingTableModelWrapper(TableModel model, int incrementSize, int bufferZoneSize) {
        // With Integer.MAX_VALUE as the maximum, the cap in growth never binds.
        this(model, incrementSize, bufferZoneSize, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Create a <tt>ResizingTableModelWrapper</tt>, and specify maximum sizes for growth.
     *
     * @param model
     * @param semiInfinite  If <tt>true</tt> semi infinite with buffer zone and grow size 4, else buffer zone 0 and grow to max column needed.
     * @param maxYCoordinate
     * @param maxXCoordinate
     */
    public ResizingTableModelWrapper(TableModel model, boolean semiInfinite, int maxYCoordinate, int maxXCoordinate) {
        this(model, semiInfinite ? DEFAULT_INCREMENT_SIZE : 1, semiInfinite ? DEFAULT_BUFFER_ZONE_SIZE : 0, maxYCoordinate, maxXCoordinate);
    }

    /**
     * Create a <tt>ResizingTableModelWrapper</tt>, and specify maximum sizes for growth.
     *
     * @param model              The table model to wrap.
     * @param incrementSize The size to increment the number of rows and columns in the table.
     * @param bufferZoneSize
     * @param maxYCoordinate
     * @param maxXCoordinate
     */
    public ResizingTableModelWrapper(TableModel model, int incrementSize, int bufferZoneSize, int maxYCoordinate, int maxXCoordinate) {
        // incrementSize must not be zero: it is a divisor in every growth and shrink computation,
        // and zero throws ArithmeticException.
        fIncrementSize = incrementSize;
        fBufferZoneSize = bufferZoneSize;

        // A zero buffer zone starts the table at 1 by 1, otherwise at 16 by 16; the sizing call
        // below then enlarges either to fit the model.
        if (bufferZoneSize == 0) {
            fCurrentTableWidth = 1;
            fCurrentTableHeight = 1;
        } else {
            fCurrentTableWidth = DEFAULT_INITIAL_SIZE;
            fCurrentTableHeight = DEFAULT_INITIAL_SIZE;
        }
        fMaxHeight = maxYCoordinate;
        fMaxWidth = maxXCoordinate;
        // Table needs an initial size also
        fModel = model;
        // fModel must be assigned before this call, which reads its row and column counts. Off the
        // event dispatch thread the call does nothing, so the initial size stays until the first
        // query on that thread.
        updateTableSizeFromQuery(getLastDataRow(), getLastDataColumn());
        fModel.addTableModelListener(this);
    }

    public void setFormat(FormatIdentifier format) {
        fFormatIdentifier = format;
    }

    /**
     * Remove the reference to this viewer on the table model. Calling this method will disable the wrapped table model to
     * send events to this object (there will be a strong reference to it even if it's not referenced anywhere).
     */
    public void cleanup() {
        // After this, changes to the wrapped model no longer reach this wrapper or its listeners.
        fModel.removeTableModelListener(this);
    }

    //////////////////////////
    //  TableModel methods  //
    //////////////////////////

    public int getRowCount() {
        // Can exceed the wrapped model's row count by the buffer zone and growth rounding.
        return fCurrentTableHeight;
    }

    public int getColumnCount() {
        return fCurrentTableWidth;
    }

    public boolean isCellEditable(int row, int column) {
        // Every cell is editable, including empty cells beyond the model's data.
        return true;
    }

    public abstract String getColumnName(int column);

    public Object getValueAt(int row, int column) {
        // Querying a cell can grow the table as a side effect and fire insert events.
        updateTableSizeFromQuery(row, column);

        // The real table model doesn't know how large this wrapper-model's conceptual size has become,
        // so avoid asking it for a value beyond its bounds.
        if (row > getLastDataRow() || column > getLastDataColumn()) {
            // Every cell of an empty model reads as null, since its last data row is -1.
            return null;
        }

        return fModel.getValueAt(row, column);
    }

    /**
     * Hook run just before a value is written to the wrapped model, and only when setValueAt
     * decides to write.
     */
    public void setValueAtPreMethod(int row, int column) {
        // Do nothing
    }

    public void setValueAt(Object value, int row, int column) {
        // The write is skipped only when value is a non-blank String equal to the formatted old
        // value. For a String old value, equality after newlines become spaces also counts, and
        // for a StringScalar, equality after escapes are updated for the editor. Every other value
        // is written.
        boolean setValueAt = false;
        // Reading through getValueAt may grow the table, and it yields null past the data, which
        // always leads to a write.
        Object oldValue = getValueAt(row, column);

        // No current value to compare against, so just set the value.
        if (oldValue == null) {
            setValueAt = true;
        }
        // There no format identifier, so we never have to check, just set the value.
        else if (fFormatIdentifier == null) {
            setValueAt = true;
        } else if (value instanceof String && !((String) value).trim().isEmpty()) {
            // If the formatted value of the Object in the model equals
            // the formatted value of the Object we want to replace it with, no change.
            if (!fFormatIdentifier.getEditorIdentifier().getFormatter().format(oldValue).equals(value)) {
                // Handle the case when the model contains a plain 'ole String, not a StringScalar.
                if (oldValue instanceof String) {
                    // If the entry changed only newlines to spaces, then no change.
                    String s2 = fFormatIdentifier.getEditorIdentifier().getFormatter().format(oldValue).replace('\n', ' ');
                    if (!s2.equals(value)) {
                        setValueAt = true;
                    }
                } else if (oldValue instanceof StringScalar) {
                    // If the entry changed only quotations/newlines, then no change.
                    String s1 = fFormatIdentifier.getEditorIdentifier().getFormatter().format(oldValue);
                    String s2 = StringClassUtils.updateStringEscapesForEditor(s1);
                    if (!s2.equals(value)) {
                        setValueAt = true;
                    }
                } else {
                    setValueAt = true;
                }
            }
        } else {
            setValueAt = true;
        }

        // Do the work of this method
        if (setValueAt) {
            setValueAtPreMethod(row, column);

            // Send a callback to the model
            fModel.setValueAt(value, row, column);
        }
    }

    // Just pass on what we're getting.
    public void tableChanged(TableModelEvent e) {
        // SpreadsheetTableEvent instances are forwarded as they are, with the source switched to
        // this wrapper, so their extra content survives. Other events are rebuilt with the same
        // rows, column and type.
        if (e instanceof SpreadsheetTableEvent) {
            ((SpreadsheetTableEvent)e).setSource(this);
            fireTableChanged(e);
        } else {
            fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
        }
    }

    ///////////////////////////////
    //  DataBoundsSupport Impls  //
    ///////////////////////////////

    public int getFirstDataRow() {
        return 0;
    }

    public int getLastDataRow() {
        // -1 for an empty model.
        return fModel.getRowCount() - 1;
    }

    public int getFirstDataColumn() {
        return 0;
    }

    public int getLastDataColumn() {
        return fModel.getColumnCount() - 1;
    }

    /////////////////////////////////////
    // Extra methods for array-like apps
    /////////////////////////////////////

    public void removeEmptyRows(int lastNonEmptyRow) {
        // Example with increment 4 and buffer 4: a last non-empty row of 9 gives (9 / 4 + 1) * 4 +
        // 4 = 16, so a 24-row table shrinks to 16 and a shorter table is left alone. Integer
        // division truncates toward zero, so -1 for no data gives 8.
        if (fCurrentTableHeight > (lastNonEmptyRow / fIncrementSize + 1) * fIncrementSize + fBufferZoneSize) {
            int prevHeight = fCurrentTableHeight;
            fCurrentTableHeight = (lastNonEmptyRow / fIncrementSize + 1) * fIncrementSize + fBufferZoneSize;
            fireTableRowsDeleted(fCurrentTableHeight, prevHeight - 1);
        }
    }

    /**
     * Same target width as removeEmptyRows, but the shrink is reported as a structure change.
     */
    public void removeEmptyColumns(int lastNonEmptyColumn) {
        if (fCurrentTableWidth > (lastNonEmptyColumn / fIncrementSize + 1) * fIncrementSize + fBufferZoneSize) {
            fCurrentTableWidth = (lastNonEmptyColumn / fIncrementSize + 1) * fIncrementSize + fBufferZoneSize;
            fireTableStructureChanged();
        }
    }

    //////////////
    //  Helpers //
    //////////////

    private void updateTableSizeFromQuery(int row, int column) {
        // If auto growth is disabled, return early.
        if (fAutoGrowthDisabled) {
            // While disabled, querying never grows the table; removeEmptyRows and
            // removeEmptyColumns still shrink it.
            return;
        }

        // If we're not on the event dispatch thread, punt.
        if (!SwingUtilities.isEventDispatchThread()) {
            // Growing fires table events that reach Swing components, which must only be touched
            // on the event dispatch thread; calls from other threads leave the size unchanged.
            return;
        }

        // Determine how much to adjust the table size
        int oldHeight = fCurrentTableHeight;
        boolean heightChanged = false;
        boolean widthChanged = false;

        // For the height:
        if (fCurrentTableHeight < fMaxHeight) { // Only grow the table if less than max size
            // We need more rows if 1) row within buffer
            if ((fCurrentTableHeight - row < fBufferZoneSize)
                    // We need more rows if 2) More rows in model than given view.
                    | (fModel.getRowCount() > fCurrentTableHeight - fBufferZoneSize)) {
                // Example with increment 4, buffer 4, height 16, a 10-row model and a query of row
                // 14: 16 - 14 < 4, so the height becomes min(max(20, 10) + 4, fMaxHeight) = 24.
                // The new height is the next multiple of the increment above the current height,
                // or the model's row count if larger, plus the buffer, capped at fMaxHeight. With
                // increment 1 and buffer 0, a height of 1 and a 5-row model gives max(2, 5) = 5.
                fCurrentTableHeight = Math.min(Math.max((fCurrentTableHeight / fIncrementSize + 1) * fIncrementSize, fModel.getRowCount()) + fBufferZoneSize, fMaxHeight);
                heightChanged = true;
            }
        }
        // For the width:
        if (fCurrentTableWidth < fMaxWidth) { // Only grow the table if less than max size
            // We need more columns if 1) column within buffer, or
            if ((fCurrentTableWidth - column < fBufferZoneSize) // We need more columns if 2) More columns in model than given view.
                    | (fModel.getColumnCount() > fCurrentTableWidth - fBufferZoneSize)) {
                // Same rule as for the height, applied to columns and fMaxWidth.
                fCurrentTableWidth = Math.min(Math.max((fCurrentTableWidth / fIncrementSize + 1) * fIncrementSize, fModel.getColumnCount()) + fBufferZoneSize, fMaxWidth);
                widthChanged = true;
            }
        }

        // Send the events that notify JTable that it should update itself, height first.
        if (heightChanged) {
            fireTableRowsInserted(oldHeight, fCurrentTableHeight - 1);
        }
        if (widthChanged) {
            fireTableColumnsAdded();
        }
    }

    public void fireTableColumnsAdded() {
        fireTableChanged(SpreadsheetTableModelEvent.getColumnsAddedInstance(this));
    }

    public void setAutoGrowthTemporarilyDisabled(boolean disabled) {
        fAutoGrowthDisabled = disabled;
    }

    public boolean getAutoGrowthTemporarilyDisabled() {
        return fAutoGrowthDisabled;
    }

    // Member variables
    protected TableModel fModel;
    /**
     * Starting width and height when the buffer zone is non-zero.
     */
    protected static final int DEFAULT_INITIAL_SIZE = 16;
    protected static final int DEFAULT_INCREMENT_SIZE = 4;
    protected static final int DEFAULT_BUFFER_ZONE_SIZE = 4;
    protected int fCurrentTableWidth, fCurrentTableHeight, fIncrementSize, fBufferZoneSize, fMaxWidth, fMaxHeight;
    protected FormatIdentifier fFormatIdentifier = null;
    private boolean fAutoGrowthDisabled;
}
