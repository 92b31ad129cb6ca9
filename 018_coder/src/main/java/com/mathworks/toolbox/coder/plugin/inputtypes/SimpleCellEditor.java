/*
 * Text cell editor for one PropertyBinder that edits the value held in shared IDPAttributes and
 * pushes the result back to the InputDataProperty.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.toolbox.coder.proj.table.AbstractSimpleCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;

final class SimpleCellEditor extends AbstractSimpleCellEditor<PropertyBinder> {
    private final InputDataProperty fProperty;
    private final IDPAttributes fAttributes;
    private final PropertyBinder fBinder;

    public SimpleCellEditor(PropertyTable<PropertyBinder> owner, InputDataProperty property, IDPAttributes attributes, PropertyBinder binder) {
        super(owner, binder.getType(), binder.getValidationRule());
        fProperty = property;
        fAttributes = attributes;
        fBinder = binder;
    }

    @Override
    public void loadData(Object value, String defaultString) {
        // Ignores the passed value and reads the current one from the binder.
        setData(fBinder.getData(fAttributes), defaultString);
    }

    @Override
    public void commitData() {
        fBinder.setData(fAttributes, getData());
        // Runs after the binder write, so the property receives the updated attributes.
        fProperty.setAttributes(fAttributes);
    }
}
