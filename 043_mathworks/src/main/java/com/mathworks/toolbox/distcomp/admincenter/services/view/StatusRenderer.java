/*
 * Renders a table cell holding a StatusModel, or null, as a coloured indicator icon picked from
 * the model's level, plus the model's tooltip. The cell text and the selection and focus colours
 * come from the default renderer call that runs first.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.toolbox.distcomp.admincenter.resources.icons.AdminCenterIcon;
import com.mathworks.toolbox.distcomp.admincenter.services.model.StatusModel;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for status model values.
 *
 */
public class StatusRenderer extends DefaultTableCellRenderer {

    /**
     * @see DefaultTableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent(final JTable aTable,
                                                   final Object aValue,
                                                   final boolean aSelected,
                                                   final boolean aHasFocus,
                                                   final int aRow,
                                                   final int aColumn) {
        assert (aValue == null || aValue instanceof StatusModel) : "Value must be a statusModel.";
        // DefaultTableCellRenderer returns itself here, so the cast yields this same instance,
        // which paints every cell. Because one instance is reused for every cell, the icon reset
        // next keeps a null cell from showing the indicator left by the previous cell.
        final StatusRenderer sRenderer = (StatusRenderer) super.getTableCellRendererComponent(
                                    aTable, aValue, aSelected, aHasFocus, aRow, aColumn);

        // Start with an empty icon
        sRenderer.setIcon(null);

        if (aValue != null) {
            ImageIcon icon = null;
            // Each of the four levels maps to one indicator colour. A level matched by no case
            // leaves icon null, so the cell shows no icon at all.
            switch (((StatusModel)aValue).getLevel()) {
            case BAD:
                icon = AdminCenterIcon.INDICATOR_RED.getIcon();
                break;
            case WARNING:
                icon = AdminCenterIcon.INDICATOR_YELLOW.getIcon();
                break;
            case GOOD:
                icon = AdminCenterIcon.INDICATOR_GREEN.getIcon();
                break;
            case DISABLED:
                icon = AdminCenterIcon.INDICATOR_GRAY.getIcon();
                break;
            }
            sRenderer.setIcon(icon);
        }

        // The tooltip is set on every call, and to null for an empty cell, for the same reuse
        // reason: otherwise the text from the last painted row would linger.
        sRenderer.setToolTipText(aValue != null ? ((StatusModel)aValue).getToolTip() : null);

        return sRenderer;
    }
}
