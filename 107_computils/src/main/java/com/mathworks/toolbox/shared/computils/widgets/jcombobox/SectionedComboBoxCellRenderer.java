/*
 * List cell renderer for sectioned combo boxes: items that are Swing components are shown as they
 * are, and every other item is drawn by the default renderer, except that items the predicate
 * marks as headings never look selected.
 */
package com.mathworks.toolbox.shared.computils.widgets.jcombobox;

import com.mathworks.toolbox.shared.computils.widgets.jcombobox.items.ComboBoxSection;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;

import org.apache.commons.collections15.Predicate;

public class SectionedComboBoxCellRenderer extends DefaultListCellRenderer {
    private final Predicate<ComboBoxSection> fHeadingFilterPredicate;

    public SectionedComboBoxCellRenderer(Predicate<ComboBoxSection> predicate) {
        fHeadingFilterPredicate = predicate;
    }


    public void setBackground(Color bg) {
        super.setBackground(bg);
    }

    public void setForeground(Color fg) {
        super.setForeground(fg);
    }

    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (value instanceof JComponent) {
            return (JComponent)value;
        }

        // Any value that is not a JComponent must be a ComboBoxSection or the cast fails; a
        // highlighted heading is drawn as unselected.
        boolean selected = isSelected && !fHeadingFilterPredicate.evaluate((ComboBoxSection)value);

        return super.getListCellRendererComponent(list, value, index, selected, cellHasFocus);
    }
}
