/*
 * Draws a Boolean table cell as a centered checkbox inside a panel, and also serves as the
 * component CheckBoxCellEditor edits with. Each call reuses the same panel and recolors it for
 * selection. It hides the checkbox when the row's column-1 model value is a
 * PlotBrowser.BrowserSeparator, and otherwise sets the box from the cell value, which must be a
 * Boolean or null.
 */
package com.mathworks.page.dtplottool.plotbrowser;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.dtplottool.PlotBrowser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class CheckBoxCellRenderer extends MJPanel
    implements TableCellRenderer
{
    /**
     * Protected so that the editor can attach its listener and read the checked state.
     */
    protected MJCheckBox fCb = new MJCheckBox();

    public CheckBoxCellRenderer() {
        super(new BorderLayout());
        add(fCb, BorderLayout.CENTER);
        // Non-opaque with a zero margin, so the panel's background shows around the box and the
        // box fits short rows.
        fCb.setOpaque(false);
        fCb.setMargin(new Insets(0,0,0,0));
        fCb.setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
    {
        // hide the checkbox for separator rows
        if(table.getModel().getRowCount() > 0) {
            // The row-count guard skips the lookup on an empty model, and column 1 is checked
            // whichever column is being drawn.
            Object val = table.getModel().getValueAt(row, 1);
            if(val instanceof PlotBrowser.BrowserSeparator) {
                fCb.setVisible(false);
                setForeground(table.getForeground());
                setBackground(table.getBackground());
                // Separator rows return early with the table colors, so they never show the
                // selection highlight.
                return this;
            } else {
                // Visibility must be restored here because one panel serves every row, including
                // separators drawn earlier.
                fCb.setVisible(true);
            }
        }

        if(isSelected){
            setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }

        // a null value is shown unchecked
        fCb.setSelected(value!=null && ((Boolean)value).booleanValue());
        return this;
    }
}
