/*
 * Table cell renderer that supplies no component for any cell.
 */
package com.mathworks.toolbox.coder.plugin;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BlankTableCellRenderer implements TableCellRenderer
{
    public BlankTableCellRenderer()
    {
    }

    @Override
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean selected,
        boolean focused,
        int row,
        int column)
    {
        // Returns null for every cell, whatever the value, selection or focus.
        return null;
    }
}
