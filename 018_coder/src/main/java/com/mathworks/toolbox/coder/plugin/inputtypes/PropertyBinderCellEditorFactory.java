/*
 * Picks the cell editor for a property row by the binder's value type and gives each editor the
 * property and attributes this factory was built with.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditorFactory;

public final class PropertyBinderCellEditorFactory implements PropertyTableCellEditorFactory<PropertyBinder> {
    private final InputDataProperty fProperty;
    private final IDPAttributes fAttributes;

    public PropertyBinderCellEditorFactory(InputDataProperty property, IDPAttributes attributes) {
        fAttributes = attributes;
        fProperty = property;
    }

    @Override
    public PropertyTableCellEditor<PropertyBinder> createWidget(PropertyTable<PropertyBinder> table, int row, int column, PropertyBinder binder) {
        // Enums and Boolean or boolean values have a fixed set of choices, so they get a combo
        // box; integers, strings and other types get a free-text SimpleCellEditor.
        if (binder.getType().isEnum() || binder.getType() == Boolean.class || binder.getType() == boolean.class) {
            return new ComboBoxCellEditor(table, fProperty, fAttributes, binder);
        } else {
            return new SimpleCellEditor(table, fProperty, fAttributes, binder);
        }
    }
}
