/*
 * Draws a centered check box for a boolean table cell, using the table's selection or normal
 * colors. Rows whose second model column holds a browser separator show an empty cell instead. One
 * panel serves every cell, so each call resets visibility and colors.
 */
package com.mathworks.page.plottool.plotbrowser;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.PlotBrowser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CheckBoxCellRenderer extends MJPanel implements TableCellRenderer {
    protected MJCheckBox fCb = new MJCheckBox();

    public CheckBoxCellRenderer() {
	super(new BorderLayout());
	add(fCb, BorderLayout.CENTER);
	// A transparent box lets the panel's selection background show through.
	fCb.setOpaque(false);
	fCb.setMargin(new Insets(0,0,0,0));
	// The box sits in the middle of the cell.
	fCb.setHorizontalAlignment(MJCheckBox.CENTER);
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // The row-count guard avoids reading column 1 of an empty model; the box is shown again
        // because an earlier separator row may have hidden it on this shared panel.
        if (table.getModel().getRowCount() > 0 ){
            Object entry = table.getModel().getValueAt(row, 1);
            if ( entry instanceof PlotBrowser.BrowserSeparator) {
                fCb.setVisible(false);
                setForeground(table.getForeground());
                setBackground(table.getBackground());
                return this;
            }
            fCb.setVisible(true);
        }
        if(isSelected == true) {
            setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());    
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        // A null value shows an unchecked box.
        fCb.setSelected( value == null ? false : ((Boolean) value).booleanValue());
        return this;
    }

}
