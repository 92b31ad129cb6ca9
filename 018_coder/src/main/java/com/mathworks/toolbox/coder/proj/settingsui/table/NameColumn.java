package com.mathworks.toolbox.coder.proj.settingsui.table;

import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Param;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;

/**
 * <tt>PropertyTableColumn</tt> in a project property table.  The column
 * displays the name (<i>not</i> the key) of each parameter.
 *
 */
public final class NameColumn extends AbstractPropertyTableColumn<Param> {

    /**
     * Constructs a column to display parameters' names.
     */
    public NameColumn() {
        super(BuiltInResources.getString("settings.header.name"));
    }

    /**
     * Returns the name of the parameter displayed in the specified row.
     */
    public String getText(final Param param) {
        // This is the display name, not getKey(). The key is what the cell editors use to read and
        // write values.
        return param.getName();
    }
}
