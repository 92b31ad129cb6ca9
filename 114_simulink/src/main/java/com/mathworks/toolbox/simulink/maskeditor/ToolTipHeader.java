package com.mathworks.toolbox.simulink.maskeditor;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Used to hold header for parameters tab
 */
class ToolTipHeader extends JTableHeader {

    /**
     * String array for tool tips
     */
    String[] fToolTips;
    
    /**
     * Constructor
     */
    public ToolTipHeader(final TableColumnModel columns, final String[] toolTips) {
        super(columns);
        fToolTips = toolTips;
    }
    
    /**
     * Get tool tip text for the header table. The tool tip is rendered when the
     * mouse hovers over this widget for about a second.
     */
    public String getToolTipText(final MouseEvent e) {
        // columnAtPoint gives -1 outside any column; that index passes through unchanged and ends
        // in the bounds catch below.
        final int mouseColHitIndex = columnAtPoint(e.getPoint());
        // Tips are indexed by model column, so each tip stays with its column after the user
        // reorders columns.
        final int toolTipIndex = getTable().convertColumnIndexToModel(mouseColHitIndex);
        
        String toolTip;
        try {
            toolTip = fToolTips[toolTipIndex];
        } catch (NullPointerException ex) {
            // No tool tip array was given.
            toolTip = "";
        } catch (ArrayIndexOutOfBoundsException ex) {
            toolTip = "";
        }
        
        // An empty tip, a missing array or a too-short array all fall back to the header's default
        // tip.
        if (toolTip.length() < 1) {
            toolTip = super.getToolTipText(e);
        }
        return toolTip;
    }    
}
