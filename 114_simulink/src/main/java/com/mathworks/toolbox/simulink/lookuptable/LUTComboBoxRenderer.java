package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJComboBox;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Paints a cell as a combo box holding only that cell's value. This single instance is reused for
 * every cell it renders.
 */
public class LUTComboBoxRenderer extends MJComboBox implements TableCellRenderer {
    
    DefaultListCellRenderer comboBoxRenderer;
    
    private Border fErrBorder = new LineBorder(Color.red, 3, false);
    private EmptyBorder fEmptyBorder = new EmptyBorder(2, 2, 2, 2);
    
    public LUTComboBoxRenderer() {
        // Cell values are left-aligned and vertically centered.
        comboBoxRenderer = new DefaultListCellRenderer();
        comboBoxRenderer.setHorizontalAlignment(SwingConstants.LEFT);
        comboBoxRenderer.setVerticalAlignment(SwingConstants.CENTER);
        setRenderer(comboBoxRenderer);
    }
    
    /**
     * Get custom renderer for LUTTable and by extension, the editor.
     *
     * @param table A JTable
     * @param value of the cell being edited and rendered
     * @param isSelected true if the cell is currently 'selected'
     * @param hasFocus true if the cell has focus
     * @param row of the cell being edited
     * @param column of the cell being edited
     * @return Component
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The border depends on the model's value at row and column; the value argument is only
        // what is displayed.
        Object tableValue = table.getModel().getValueAt(row, column);
        
        // Show the cell value as the only item of the combo box
        removeAllItems();
        // A null value leaves the combo box empty.
        if (value != null) {
            addItem(value);
        }
        
        comboBoxRenderer.setHorizontalAlignment(SwingConstants.LEFT);
        comboBoxRenderer.setVerticalAlignment(SwingConstants.CENTER);
        
        // Empty or missing values get an error border
        if (tableValue == null) {
            setBorder(fErrBorder);
        } else if (tableValue.toString().length() == 0) {
            setBorder(fErrBorder);
        } else {
            setBorder(fEmptyBorder);
        }
        return this;
    }
}
