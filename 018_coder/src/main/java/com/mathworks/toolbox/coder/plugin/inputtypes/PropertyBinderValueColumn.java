/*
 * Table column labelled Value that shows each binder's current value for one shared IDPAttributes
 * instance and marks every value cell editable.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;

final class PropertyBinderValueColumn extends AbstractPropertyTableColumn<PropertyBinder> {
    private final IDPAttributes fAttributes;

    PropertyBinderValueColumn(IDPAttributes attributes) {
        super("Value");
        fAttributes = attributes;
    }

    @Override
    public String getText(PropertyBinder binder) {
        final String value = binder.getText(fAttributes);

        // Show boolean values with their localized text.
        if (value.equalsIgnoreCase("true")) {
            return BuiltInResources.getString("param.boolean.true");
        } else if (value.equalsIgnoreCase("false")) {
            return BuiltInResources.getString("param.boolean.false");
        }

        return value;
    }

    @Override
    public boolean isEditable(PropertyBinder property) {
        return true;
    }
}
