package com.mathworks.widgets.recordlist;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A more "vanilla" cell renderer for printing
 *
 * This class is used for printing the RecordlistTable, as a single label per cell
 * instead of the panels combined by FullRLTCellRenderer.
 */
@SuppressWarnings("serial")
class PrintingRLTCellRenderer extends DefaultTableCellRenderer
{
    private static final Color MAC_BACKGROUND_COLOR = SystemColor.textHighlight;
    private IRecordIconProvider fRIP;

    PrintingRLTCellRenderer(int alignment, IRecordIconProvider rip)
    {
        fRIP = rip;
        // Uses the same alignment and padding as the on-screen renderer.
        setHorizontalAlignment(alignment);
        setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 6)); // see FullRLTCellRenderer
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(final JTable table,
            Object value, 
            boolean isSelected, 
            boolean hasFocus,
            int row, 
            int column)
    {
        // get primary information here

        int primaryIndex = 0;
        // For a plain JTable, model column 0 is treated as the primary one and gets the icon.
        if (table instanceof RecordlistTable)
        {
            primaryIndex = ((RecordlistTable)table).getPrimaryFieldIndex();
            // From here on, row is a model row, used only for the icon lookup.
            row = ((RecordlistTable)table).convertRowIndexToUnderlyingModel(row); // view row to model row
        }

        Icon icon = null;
        if(fRIP != null  && table.convertColumnIndexToModel(column) == primaryIndex)
        {
            icon = fRIP.getRecordIcon(row);
        }

        Color cellBackgroundColor = table.getBackground();
        Color cellForegroundColor = table.getForeground();

        // The same label is reconfigured and returned for every cell. Selection and focus are
        // ignored, so printed cells carry no highlight.
        setText((value == null) ? "" : value.toString());
        setBackground(cellBackgroundColor); 
        setForeground(cellForegroundColor);
        setFont(table.getFont());
        setIcon(icon);
        return this;
    }
}
