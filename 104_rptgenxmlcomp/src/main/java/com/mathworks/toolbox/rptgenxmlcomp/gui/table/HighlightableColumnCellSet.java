package com.mathworks.toolbox.rptgenxmlcomp.gui.table;

import com.mathworks.comparisons.gui.hierarchical.string.HighlightedString;
import com.mathworks.comparisons.gui.hierarchical.table.ColumnCellSet;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.collections15.Transformer;

/**
 * Renders two read-only text columns, one transformer per column.
 */
public class HighlightableColumnCellSet<T> implements ColumnCellSet {
    private final List<Transformer<T, HighlightedString>> fColumnHighlightRetrievers;

    public HighlightableColumnCellSet(Transformer<T, HighlightedString> displayStringTransformer, Transformer<T, HighlightedString> valueColumnTransformer) {
        // The list index is the column index: 0 is the display string and 1 is the value. Any
        // other column makes get throw IndexOutOfBoundsException.
        fColumnHighlightRetrievers = new ArrayList<>(2);
        fColumnHighlightRetrievers.add(displayStringTransformer);
        fColumnHighlightRetrievers.add(valueColumnTransformer);
    }

    /**
     * Get the cell renderer used in the column index specified.
     *
     * @param column The column index. 0 for the display string column, 1 for the value column.
     * @return The cell renderer for the column specified.
     */
    @Override
    public TableCellRenderer getCellRenderer(int column) {
        // A new renderer is built on every call.
        return new TextHighlightCellRenderer<>(fColumnHighlightRetrievers.get(column));
    }

    /**
     * Get the cell editor used in the column index specified.
     *
     * @param columnIndex The column index. 0 for the display string column, 1 for the value column.
     * @return The cell editor for the column specified.
     */
    @Override
    public TableCellEditor getCellEditor(int columnIndex) {
        // Editing is not supported; every request for an editor throws.
        throw new UnsupportedOperationException();
    }

}
