/*
 * Table column labelled Name that shows each binder's display name.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;

final class PropertyBinderNameColumn extends AbstractPropertyTableColumn<PropertyBinder> {
    PropertyBinderNameColumn() {
        super("Name");
    }

    @Override
    public String getText(PropertyBinder binder) {
        // This is the resource string looked up by the factory, not the accessor name.
        return binder.getName();
    }
}
