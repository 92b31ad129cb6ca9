/*
 * Renders combo box rows so that items matching the heading predicate never show selection
 * highlighting.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jcombobox;

import com.mathworks.toolbox.cmlinkutils.widgets.jcombobox.items.ComboBoxSection;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;

import org.apache.commons.collections15.Predicate;

public class SectionedComboBoxCellRenderer extends DefaultListCellRenderer {
    
    private final Predicate<ComboBoxSection> fHeadingFilterPredicate;
    
    public SectionedComboBoxCellRenderer(final Predicate<ComboBoxSection> predicate) {
        this.fHeadingFilterPredicate = predicate;
    }
    
    @Override
    public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
        
        // A value that is already a component is used as the renderer as it stands, bypassing the
        // default label.
        if (value instanceof JComponent) {
            return (JComponent) value;
        }
        
        // headings are never drawn as selected
        final boolean displaySelected = isSelected && !fHeadingFilterPredicate.evaluate((ComboBoxSection) value);
        return super.getListCellRendererComponent(list, value, index, displaySelected, cellHasFocus);
        
    }
    
    @Override
    public void setBackground(final Color color) {
        super.setBackground(color);
    }
    
    @Override
    public void setForeground(final Color color) {
        super.setForeground(color);
    }    
    
}
