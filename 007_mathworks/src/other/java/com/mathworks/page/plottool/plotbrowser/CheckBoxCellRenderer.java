package com.mathworks.page.plottool.plotbrowser;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.PlotBrowser;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * The <code>CheckBoxCellRenderer</code> is a <code>JCheckBox</code> which can render a boolean value.
 */
public class CheckBoxCellRenderer extends MJCheckBox implements TableCellRenderer {
       
    private MJLabel fSeparatorRenderer = new MJLabel();
    
    /**
     * Constructor
     */
    public CheckBoxCellRenderer() {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    /**
     * Returns the renderer used for boolean values
     *
     * @param table the JTable that is asking the renderer
     * @param value the value of the cell to be rendered
     * @param isSelected true is the cell is to be rendered with selection highlighting
     * @param hasFocus  true if the cell is currently focused
     * @param row the row index of the cell being drawn
     * @param column the column index of the cell being drawn
     * @return a Component with a rendered check box
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        
        // Check to see if the second column is a BrowserSeparator object, if so
        // assume this row is a separator object and render it with a label.
        if( table.getModel().getColumnCount() > 1 ) {
            // A row counts as a separator when column 1 holds a BrowserSeparator. Every column
            // then renders as a label, but only column 1 shows text.
            Object separatorObj = table.getModel().getValueAt(row, 1);
            if( separatorObj instanceof PlotBrowser.BrowserSeparator ) {
                fSeparatorRenderer.setForeground(table.getForeground());
                fSeparatorRenderer.setBackground(table.getBackground());

                if( column == 1 ) {
                    fSeparatorRenderer.setText(separatorObj.toString());
                } else {
                    // This is not the label column so leave the label spaces blank.
                    fSeparatorRenderer.setText("");
                }

                return( fSeparatorRenderer );
            }
        }
        
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        }
        else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
              
        // A null value renders unchecked. Any non-null value must be a Boolean or the cast throws.
        setSelected((value != null && ((Boolean)value).booleanValue()));

        return this;
    }
}
