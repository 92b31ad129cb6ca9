/*
 * Decorates another UIProperties: initialize applies the wrapped settings first and then sets
 * light gray scroll bar track and table grid colours. Undo reverts the wrapped object before the
 * table.
 */
package com.mathworks.wizard.ui.laf;

import java.awt.Color;

final class MacUIProperties implements UIProperties
{
    private final UIDefaultsTable table;
    private UIProperties properties;

    MacUIProperties (UIDefaultsTable table, UIProperties properties)
    {
        this.table = table;
        this.properties = properties;
    }

    @Override
    public void initialize ()
    {
        properties.initialize();
        table.setProperty("ScrollBar.track", Color.lightGray);
        table.setProperty("Table.gridColor", Color.lightGray);
    }

    @Override
    public void undo ()
    {
        properties.undo();
        table.undo();
    }

}
