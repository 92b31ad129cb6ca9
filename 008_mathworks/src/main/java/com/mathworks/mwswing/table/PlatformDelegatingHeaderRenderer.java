package com.mathworks.mwswing.table;

import com.mathworks.mwswing.MJTable;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * <code>PlatformDelegatingHeaderRenderer</code> class delegates to the platform's default
 * table header renderer and lets subclasses modify the rendered component.
 * 
 * Care should be taken in deciding when to use this class.  It is only 
 * useful if the platform specific renderer does not have extended behavior other 
 * then what is required.
 */
public abstract class PlatformDelegatingHeaderRenderer implements TableCellRenderer
{

    private final MJTable fTable = new MJTable();

    public PlatformDelegatingHeaderRenderer()
    {
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column)
    {

        Component c = fTable.getTableHeader()
            .getDefaultRenderer()
            .getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        modifyRenderer(c, table, value, isSelected, hasFocus, row, column);
        return c;
    }

    /*
     * The implementing class should modify renderer if necessary.
     */
    protected abstract void modifyRenderer(Component renderer, JTable table, Object value,
                                           boolean isSelected, boolean hasFocus, int row, int column);
}
