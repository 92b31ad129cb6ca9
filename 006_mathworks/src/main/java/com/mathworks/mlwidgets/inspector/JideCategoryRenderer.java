/*
 * Renders table cells so that category rows of a JIDE PropertyTableModel appear as a bold label in
 * a panel, while other rows use the default cell renderer. The constructor builds one panel and
 * one label. Every category cell reuses and reconfigures them, so Swing paints all category rows
 * with the same components and creates none per cell.
 */
package com.mathworks.mlwidgets.inspector;

import com.jidesoft.grid.PropertyTableModel;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Customizes the display of category rows so that they are distinct
 * from property rows.
 */
class JideCategoryRenderer extends DefaultTableCellRenderer {

    private MJPanel fPanel = null;
    private MJLabel fLabel = null;
    private Color fDefaultBackgroundColor = null;
    
    JideCategoryRenderer() {
        createCategoryRowPanel();
    }    

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = null;
        TableModel tableModel = table.getModel();
        // For a model that is not a PropertyTableModel, no branch sets c, so this returns null.
        if (tableModel instanceof PropertyTableModel) {
            boolean isCategory = ((PropertyTableModel)tableModel).isCategoryRow(row);           
            if (isCategory) {
                c = getCategoryRowPanel(value, isSelected);
            } else {
                c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        }
        return c;
    }
    
    private MJPanel getCategoryRowPanel(Object value, boolean isSelected) {
        
        // Set the label name
        fLabel.setText(value.toString());

        // All category cells share the panel and label, so their colors are set again on each call
        // to match this row's selection state.
        if(isSelected) {
            fPanel.setBackground(InspectorUIResources.getSelectionBackground());
            fLabel.setForeground(InspectorUIResources.getSelectionForeground());
        } else {
            fPanel.setBackground(fDefaultBackgroundColor);
            fPanel.setBorder(BorderFactory.createMatteBorder(
                    0, 0, 1, 0,  InspectorUIResources.getGroupBorderColor()));
            fLabel.setForeground(InspectorUIResources
                    .getGroupTextColor());
        }
        return fPanel;
    }
    
    private void createCategoryRowPanel() {
        fPanel = new MJPanel(new BorderLayout());
        // Records the panel's look-and-feel background before any color is applied, so unselected
        // rows can restore it later.
        fDefaultBackgroundColor = fPanel.getBackground();
        fLabel = new MJLabel();
        fPanel.add(fLabel, BorderLayout.WEST);
        Font font = fLabel.getFont().deriveFont(Font.BOLD);
        fLabel.setFont(font);
    }
    
}
