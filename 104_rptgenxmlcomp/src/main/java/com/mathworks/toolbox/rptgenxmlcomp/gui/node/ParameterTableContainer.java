/*
 * Puts a JTable in a borderless, white scroll pane whose preferred size follows the table's
 * content. Each validate() recomputes that size from the row heights and the table's preferred
 * width. It adds the insets of both the scroll pane and its viewport border, so a layout gives the
 * pane just the room its rows need.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.node;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ParameterTableContainer implements ComponentBuilder {
    private final JScrollPane fParameterTableContainer;
    /**
     * Integer.MAX_VALUE lets every row count toward the preferred height. A smaller value would
     * cap the height at that many rows and leave the rest to the vertical scroll bar.
     */
    private static final int MAX_NUM_VISIBLE_ROWS = Integer.MAX_VALUE;
    
    public ParameterTableContainer(final JTable table, String componentName) {
        fParameterTableContainer = new MJScrollPane(table) {
            @Override
            public void validate() {
                super.validate();
                final Insets componentInsets = getInsets();
                // The viewport border is set to an empty border in the constructor, so these
                // insets are zero unless it is replaced.
                final Insets viewportInsets = getViewportBorder().getBorderInsets(table);
                int preferredHeight = 0;
                // Preferred height is the sum of the row heights plus the insets
                for (int i = 0; i < table.getRowCount(); ++i) {
                    if (i < MAX_NUM_VISIBLE_ROWS) {
                        preferredHeight += table.getRowHeight(i);
                    }
                }
                // For example, three rows of 20 pixels with all insets zero give a preferred
                // height of 60. The width is the table's preferred width plus the left and right
                // insets.
                fParameterTableContainer.setPreferredSize(new Dimension(
                        table.getPreferredSize().width + componentInsets.left +
                                componentInsets.right + viewportInsets.left +
                                viewportInsets.right,
                        preferredHeight + componentInsets.top +
                                componentInsets.bottom + viewportInsets.top +
                                viewportInsets.bottom));
            }
        };
        // Empty borders on the table, viewport and scroll pane so no look and feel border is drawn.
        table.setBorder(BorderFactory.createEmptyBorder());
        fParameterTableContainer.setViewportBorder(BorderFactory.createEmptyBorder());

        fParameterTableContainer.setBackground(Color.WHITE);
        fParameterTableContainer.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        fParameterTableContainer.setBorder(BorderFactory.createEmptyBorder());
        fParameterTableContainer.setName(componentName);
    }

    public JComponent getComponent() {
        return fParameterTableContainer;
    }

}
