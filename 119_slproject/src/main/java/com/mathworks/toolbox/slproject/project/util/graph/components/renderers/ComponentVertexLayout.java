/*
 * Positions a vertex's name label, expand button and scrolling component list in absolute
 * coordinates, then sizes the containing component to fit. The constructor fixes the button at the
 * top right and the label just past the coloured stripe. layout() must be called after visibility
 * or content changes. It sizes the label around the button and, only while the scroll pane is
 * visible, sizes the scroll pane, list and viewport and sets the scroll position.
 */
package com.mathworks.toolbox.slproject.project.util.graph.components.renderers;

import com.mathworks.toolbox.slproject.project.util.graph.GraphConstants;
import com.mathworks.util.ResolutionUtils;

import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

class ComponentVertexLayout {
    /**
     * Both spacings are scaled for screen resolution once, when the class loads.
     */
    private static final int GAP = ResolutionUtils.scaleSize(5);
    private static final int BORDER = ResolutionUtils.scaleSize(2);

    private final JLabel fLabel;
    private final JButton fButton;
    private final JList<?> fList;
    private final JScrollPane fScrollPane;
    private final int fWidth;
    private final int fLeftGap;
    private final int fScrollBarWidth;
    private final int fComponentWidth;

    ComponentVertexLayout(final JLabel label,
                          final JButton button,
                          final JList<?> list,
                          final JScrollPane scrollPane,
                          final int stripeWidth) {
        fLabel = label;
        fButton = button;
        fList = list;
        fScrollPane = scrollPane;
        fWidth = GraphConstants.getVertexWidth();
        // Content starts after the stripe plus one gap. With a stripe of 10 and a gap of 5, the
        // label and list start at x = 15.
        fLeftGap = (stripeWidth + GAP);
        fScrollBarWidth = fScrollPane.getVerticalScrollBar().getPreferredSize().width;
        // Usable width between the left gap and a right gap. With a vertex width of 200, this is
        // 200 - 15 - 5 = 180.
        fComponentWidth = (fWidth - fLeftGap - GAP);

        fButton.setBorder(new EmptyBorder(BORDER, BORDER, BORDER, BORDER));
        fButton.setSize(fButton.getPreferredSize());
        // The button sits one gap from the right edge. Its y of GAP - BORDER offsets the 2-pixel
        // empty border, so the icon inside lines up with the label's top at GAP.
        fButton.setLocation((fWidth - fButton.getWidth() - GAP), (GAP - BORDER));
        fLabel.setLocation(fLeftGap, GAP);
    }

    public void layout(final Container component,
                       final int maxVertexHeight,
                       final int scrollHeight) {
        layoutLabel();

        // Collapsed height is a gap above and below the label. A visible list adds its own height
        // plus one more gap.
        int height = (2 * GAP + fLabel.getHeight());
        if (fScrollPane.isVisible()) {
            layoutScrollPane(component, maxVertexHeight, scrollHeight);
            height += (fScrollPane.getHeight() + GAP);
        }
        component.setSize(fWidth, height);
    }

    private void layoutLabel() {
        // When the button shows, the label gives up the button's width plus a gap. For a 180
        // usable width and a 20-wide button, the label gets 155.
        int width = fComponentWidth;
        if (fButton.isVisible()) {
            width -= (fButton.getWidth() + GAP);
        }
        fLabel.setSize(width, fLabel.getPreferredSize().height);
    }

    private void layoutScrollPane(final Container component,
                                  final int maxVertexHeight,
                                  final int scrollHeight) {
        final int scrollWidth = fComponentWidth;

        final int contentHeight = fList.getPreferredSize().height;
        // The list shows its full preferred height, capped by the per-vertex expansion height.
        final int visiHeight = Math.min(contentHeight, maxVertexHeight);
        // Excess is how far the label, three gaps and visible list would overrun the container's
        // maximum height; it is zero when they fit. For example, a label of 20, gaps of 5 and a
        // list of 300 against a maximum of 250 give an excess of 85, leaving a 215-high scroll
        // pane.
        final int excess = Math.max(3 * GAP + fLabel.getHeight() + visiHeight - component.getMaximumSize().height, 0);
        final int scrollHeight2 = visiHeight - excess;
        fScrollPane.setLocation(fLeftGap, fLabel.getHeight() + 2 * GAP);
        fScrollPane.setSize(scrollWidth, scrollHeight2);

        // The compensation width is used if an area is too small to accommodate the list
        // and the vertical scroll bar is enabled.
        // In this case it is slightly narrowed to allow the vertical scroll bar to be placed
        // properly inside the vertex.
        final int compWidth;
        if (contentHeight > scrollHeight2 &&
            fScrollPane.getVerticalScrollBarPolicy() != JScrollPane.VERTICAL_SCROLLBAR_NEVER) {
            compWidth = scrollWidth - fScrollBarWidth;
        } else {
            compWidth = scrollWidth;
        }

        // The list keeps its full content height, so the viewport clips it and the scroll bar can
        // move through it.
        fList.setSize(compWidth, contentHeight);
        // A fixed cell width makes every rendered cell match the possibly narrowed list width
        // instead of its preferred width.
        fList.setFixedCellWidth(compWidth);

        fScrollPane.getViewport().setSize(compWidth, scrollHeight2);
        // The scrollHeight argument is applied as the scroll bar's value, i.e. the vertical scroll
        // offset to show, not as a size.
        fScrollPane.getVerticalScrollBar().setValue(scrollHeight);
    }
}
