package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.toolbox.coder.proj.table.PropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTableModel;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;
import com.mathworks.toolbox.coder.proj.table.PropertyTableSearchPredicate;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Extension of {@link PropertyTableModel} that allows custom
 * text to be provided to columns shown in nested/split headers.
 */
public class InferenceTableModel<T> extends PropertyTableModel<T>{
    /**
     * Maps header nodes to the value whose column text they show where they have none of their
     * own.
     */
    private Map<PropertyTableNode<T>, T> fNestedHeaderValues;

    public InferenceTableModel(List<? extends PropertyTableColumn<T>> fColumns, List<PropertyTableNode<T>> fRootLevelRows) {
        super(fColumns, fRootLevelRows);
        // Empty until setNestedHeaderValues is called, so every lookup misses.
        fNestedHeaderValues = Collections.emptyMap();
    }

    public InferenceTableModel(List<? extends PropertyTableColumn<T>> fColumns, PropertyTableSearchPredicate<T> predicate, List<PropertyTableNode<T>> fRootLevelRows) {
        super(fColumns, predicate, fRootLevelRows);
        fNestedHeaderValues = new HashMap<>();
    }

    /**
     * This implementation returns the column's text for the appropriate
     * value of the path to the specified row/column.
     */
    public String getColumnText(int row, int column) {
        String text = super.getColumnText(row, column);

        PropertyTableNode<T> node = getNode(row);
        // If there are no values and there are *some* nested values, return the
        // text for the column with those values

        Object var = fNestedHeaderValues.get(node);
        // The fallback applies only when the base text is null or blank, so a header row keeps any
        // label it already has.
        if((text == null || text.trim().isEmpty()) && var != null) {
            PropertyTableColumn<T> col = getColumn(column);
            text = col.getText((T) var);
        }
        return text;
    }

    public void setNestedHeaderValues(@NotNull Map<PropertyTableNode<T>, T> m) {
        // Kept as a read-only view: this model cannot change the map, but later changes by the
        // caller still show through.
        fNestedHeaderValues = Collections.unmodifiableMap(m);
    }
}
