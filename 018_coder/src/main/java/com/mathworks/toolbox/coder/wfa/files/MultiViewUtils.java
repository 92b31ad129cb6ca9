/*
 * Static helpers for a MultiFileSetView. One sets up a flat view and a tree view with their icons
 * and tooltips and turns on sidebar decoration. Another wraps a component in a scroll pane with a
 * light border. The SelectionPolicy strategy and its implementations let MultiFileSetView.select
 * hand a File or Function to each subview and learn whether that subview handled it.
 */
package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.CoderScrollPane;
import com.mathworks.toolbox.coder.widgets.GuiUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.border.Border;

public final class MultiViewUtils {

    private static final String RES_FLAT_VIEW_TOOLTIP = "wfa.sidebar.flatView.tooltip";
    private static final String RES_CALL_TREE_TOOLTIP = "wfa.sidebar.callTree.tooltip";

    private MultiViewUtils() {
    }

    /**
     * Both subviews must already be added to the view, because setSubViewIcon and
     * setSubViewTooltip ignore unknown views.
     */
    public static void configureInputMultiView(MultiFileSetView view,
                                               FileSetView flatView,
                                               FileSetView treeView) {
        // The preferred size is 250 by 200 before DPI scaling.
        view.getComponent().setPreferredSize(new Dimension(
                GuiUtils.scaleForDPI(250),
                GuiUtils.scaleForDPI(200)));
        view.setSubViewIcon(flatView, GuiUtils.scaleForDPI(CoderResources.getIcon("sidebar.listView16.png")));
        view.setSubViewTooltip(flatView, CoderResources.getString(RES_FLAT_VIEW_TOOLTIP));
        view.setSubViewIcon(treeView, GuiUtils.scaleForDPI(CoderResources.getIcon("sidebar.treeView16.png")));
        view.setSubViewTooltip(treeView, CoderResources.getString(RES_CALL_TREE_TOOLTIP));
        // This clears the decoration flag and calls update(), so the buttons are rebuilt with the
        // icons just set.
        view.setDecorateSidebar(true);
    }

    public static MJScrollPane createBorderedScrollPane(JComponent component) {
        MJScrollPane scrollPane = new CoderScrollPane(component);

        scrollPane.setBorder(new Border() {

            @Override
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                g.setColor(new Color(220, 220, 220));
                // Both lines are drawn in the component's own coordinates, and the x and y
                // arguments are ignored.
                g.drawLine(0, 0, c.getWidth(), 0);
                g.drawLine(c.getWidth() - 1, 0, c.getWidth() - 1, c.getHeight());
            }

            @Override
            public Insets getBorderInsets(Component c) {
                // One pixel is reserved at the top and right, matching the two lines drawn above.
                return new Insets(1, 0, 0, 1);
            }

            @Override
            public boolean isBorderOpaque() {
                return true;
            }

        });

        return scrollPane;
    }

    interface SelectionPolicy<T> {
        /**
         * Returns true when the view handled the value, and MultiFileSetView.select uses that
         * result to decide whether to keep trying other subviews.
         */
        public boolean select(FileSetView view, T value);
    }

    static final class FileSelectionPolicy implements SelectionPolicy<File> {
        @Override
        public boolean select(FileSetView view, File file) {
            return view.select(file);
        }
    }

    static final class FunctionSelectionPolicy implements SelectionPolicy<Function> {
        @Override
        public boolean select(FileSetView view, Function function) {
            return view.select(function);
        }
    }
}
