/*
 * Builds the editor for one cell of a table from its row, column and value.
 */
package com.mathworks.toolbox.coder.proj.table;

public interface PropertyTableCellEditorFactory<T> {
    PropertyTableCellEditor<T> createWidget(PropertyTable<T> table, int row, int col, T value);
}
