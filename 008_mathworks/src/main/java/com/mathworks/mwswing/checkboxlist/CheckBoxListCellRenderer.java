/*
 * Each list cell is drawn by this one checkbox instance, which the list reuses for every entry.
 * getListCellRendererComponent resets its text, check state, colors, enabled state and border from
 * the owning CheckBoxList and its check model, then returns itself. getPreferredSize fixes the row
 * height from the font.
 */
package com.mathworks.mwswing.checkboxlist;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * CheckBoxListCellRenderer represents a checkbox in the CheckBoxList
 */
public class CheckBoxListCellRenderer extends MJCheckBox
                               implements ListCellRenderer
{
    private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

    public CheckBoxListCellRenderer() {

        setOpaque(true);
        setBorder(NO_FOCUS_BORDER);
        setBorderPainted(true);
    }

    /*
     * Sets up this checkbox with the text, check state, colors
     * and focus border for the given list entry.
     */
    public Component getListCellRendererComponent(
                         JList list,
                         Object value,
                         int index,
                         boolean isSelected,
                         boolean cellHasFocus)
    {
        // The cast throws ClassCastException if this renderer is installed on a JList that is not
        // a CheckBoxList.
        CheckBoxList checkedList = (CheckBoxList) list;
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        setText(value.toString());
        setSelected(checkedList.isIndexChecked(index));
        ListCheckModel model = checkedList.getCheckModel();
        // Only a DefaultListCheckModel can disable a cell, for entries checked beyond a soft
        // limit; any other model leaves every cell enabled.
        setEnabled(!(model instanceof DefaultListCheckModel) ||
                !(((DefaultListCheckModel)model).exceedsLimit(index)));
        
        Border border = null; 
        if(cellHasFocus) { 
            if (PlatformInfo.isMacintosh()) {
                border = NO_FOCUS_BORDER;
            } else { 
                if(isSelected) {
                    border = UIManager.getBorder("List.focusSelectedCellHighlightBorder");
                }
                // If the look and feel defines no selected-cell focus border, fall back to the
                // plain focus border.
                if(border == null) {
                    border = UIManager.getBorder("List.focusCellHighlightBorder");
                }
            }
        } else {
            border = NO_FOCUS_BORDER;
        }
        // The border is set on every call because the instance is shared, so one cell's focus
        // border must not carry over to the next.
        setBorder(border);
        
        return this;
    }
    
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        FontMetrics fm = getFontMetrics(getFont());
        // The height comes from the font alone, replacing the height from super; ascent 12 and
        // descent 3 give 19 pixels.
        d.height = fm.getAscent() + fm.getDescent() + 4;
        return d;
    }
}
