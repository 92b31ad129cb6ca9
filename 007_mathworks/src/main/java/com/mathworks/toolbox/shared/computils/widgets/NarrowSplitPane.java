package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A split pane with a thin divider that still has a wide clickable area for resizing.
 */
@ThreadCheck(access = OnlyEDT.class)
public class NarrowSplitPane extends MJSplitPane {

    /**
     * Scaled for screen resolution. This many clickable pixels are added on each side of the drawn
     * line.
     */
    private static final int HIT_SIZE = ResolutionUtils.scaleSize(3);

    /**
     * Taken from the look and feel at construction. setDividerColor replaces it from the next
     * paint.
     */
    private Color fDividerColor = UIManager.getColor("MenuBar.shadow");

    /**
     * Create a new <code>NarrowSplitPane</code> of orientation <code>newOrientation</code> with
     * components <code>newLeftComponent</code> and <code>newRightComponent</code>.
     */
    public NarrowSplitPane(int newOrientation,
                           Component newLeftComponent,
                           Component newRightComponent)
    {
        // true enables continuous layout, so the components are redrawn while the divider is
        // dragged.
        super(newOrientation, true, newLeftComponent, newRightComponent);

        updateUI();
        setBorder(null);
        setProportionalResizeEnabled(true);
        // The divider takes 1 pixel of layout space. doLayout widens only its bounds, over the
        // neighboring components.
        setDividerSize(1);

        /*
         * Promotion of the divider forces it to paint itself on top of the contained components.
         */
        setComponentZOrder(getDivider(), 0);
    }

    /**
     * Set the color of the divider.
     */
    public void setDividerColor(Color dividerColor) {
        fDividerColor = dividerColor;
    }

    @Override
    public void doLayout() {
        super.doLayout();

        /*
         * Expand the divider in its primary axis to make the full width or height
         * of the component clickable but still render the divider as a thin line.
         */
        BasicSplitPaneDivider bar = getDivider();
        Rectangle bar_bounds = bar.getBounds();
        if (orientation == HORIZONTAL_SPLIT) {
            // Example with HIT_SIZE 3: a 1-pixel divider at x=100 gets x=97 and width 7. The line
            // is painted at local x=3, which is still x=100.
            bar.setBounds(bar_bounds.x -= HIT_SIZE,
                          bar_bounds.y,
                          bar_bounds.width += 2 * HIT_SIZE,
                          bar_bounds.height);
        } else {
            bar.setBounds(bar_bounds.x,
                          bar_bounds.y -= HIT_SIZE,
                          bar_bounds.width,
                          bar_bounds.height += 2 * HIT_SIZE);
        }
    }

    @Override
    public void updateUI() {
        // A fresh NarrowSplitPaneUI is installed on every look-and-feel change, so the thin
        // divider survives it.
        boolean dragEnabled = isIntersectionDragEnabled();
        setUI(new NarrowSplitPaneUI());
        if (dragEnabled) {
            // The listener sat on the old divider, so it is installed on the new one.
            fIntersectionListener = null;
            setIntersectionDragEnabled(true);
        }
        revalidate();
    }

    private BasicSplitPaneDivider getDivider() {
        return ((BasicSplitPaneUI)getUI()).getDivider();
    }

    private class NarrowSplitPaneUI extends BasicSplitPaneUI {
        @Override
        public BasicSplitPaneDivider createDefaultDivider() {
            return new NarrowSplitPaneDivider(this);
        }
    }

    private class NarrowSplitPaneDivider extends BasicSplitPaneDivider {

        private NarrowSplitPaneDivider(final BasicSplitPaneUI ui) {
            super(ui);
        }

        /**
         * Render this divider as a simple line.
         */
        @Override
        public void paint(Graphics g) {
            g.setColor(fDividerColor);

            if (orientation == HORIZONTAL_SPLIT) {
                // Local offset HIT_SIZE is the divider's original position inside its widened
                // bounds.
                g.drawLine(HIT_SIZE, 0, HIT_SIZE, getHeight());
            } else {
                g.drawLine(0, HIT_SIZE, getWidth(), HIT_SIZE);
            }
        }

        @Override
        protected void dragDividerTo(int location) {
            // Drag positions are measured from the widened bounds, which start HIT_SIZE before the
            // real divider. Adding HIT_SIZE converts them back.
            super.dragDividerTo(location + HIT_SIZE);
        }

        @Override
        protected void finishDraggingTo(int location) {
            super.finishDraggingTo(location + HIT_SIZE);
        }
    }
}
