package com.mathworks.toolbox.slproject.project.GUI.widgets;

import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A horizontal split pane whose divider shows a label when one side is
 * collapsed. The label is displayed in the divider space, on the side given
 * by the Orientation.
 */
public class TitledSplitPane extends MJSplitPane
{
    /**
     * This is read once when the class loads, so later look-and-feel changes do not update it.
     */
    private static final Color EDGE_COLOR =
            UIManager.getColor("MenuBar.shadow");

    // The size of the divider when the content does not show.
    private static final int EXPANDED_SIZE = 1;

    // The widget is somewhat wider than the divider, so that the divider is
    // easier to hit with the mouse: 3 px (scaled) on each side.
    private static final int HIT_SIZE = ResolutionUtils.scaleSize(3);
    
    private final Orientation fOrientation;

    /**
     * Create a new TitledSplitPane to display a revealable label.
     * @param left the left component
     * @param right the right component
     * @param label label to be displayed in the gap
     * @param orientation the side on which the label is revealed
     */
    public TitledSplitPane(Component left,
                           Component right,
                           Component label,
                           Orientation orientation)
    {
        super(HORIZONTAL_SPLIT, true, left, right);
        fOrientation = orientation;

        setUI(new TitledSplitPaneUI(label, orientation));
        setBorder(null);
        // The divider starts as a one-pixel line. updateDivider widens it when a side collapses.
        setDividerSize(EXPANDED_SIZE);

        // Divider must be up front in order to work.
        setComponentZOrder(getDivider(), 0);
        
        // Collapse is re-evaluated on every divider move and every resize, since RIGHT depends on
        // the pane width.
        addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                updateDivider();
            }
        });
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent event) {
                updateDivider();
            }
        });
    }

    // Keep the custom UI; look-and-feel updates must not replace it.
    public void updateUI() {
    }

    public void doLayout() {
        super.doLayout();

        BasicSplitPaneDivider divider = getDivider();
        Rectangle dividerBounds = divider.getBounds();
        // Runs after super.doLayout, which sets the divider bounds. With HIT_SIZE 3, a 1 px
        // divider at x=200 becomes 7 px wide from x=197.
        dividerBounds.x -= HIT_SIZE;
        dividerBounds.width += 2 * HIT_SIZE;
        divider.setBounds(dividerBounds);
    }

    // ** Event Handlers **

    private void updateDivider() {
        fOrientation.updateDivider(this, getDivider());
    }

    // ** Convenience Accessors **

    private TitledSplitPaneDivider getDivider() {
        // This cast holds because TitledSplitPaneUI always creates a TitledSplitPaneDivider, and
        // updateUI never replaces the UI.
        return (TitledSplitPaneDivider) ((BasicSplitPaneUI) getUI()).getDivider();
    }

    private static class TitledSplitPaneUI extends BasicSplitPaneUI {
        private final Component fContent;
        private final Orientation fOrientation;

        private TitledSplitPaneUI(Component content, Orientation orientation) {
            super();
            fContent = content;
            fOrientation = orientation;
        }

        public BasicSplitPaneDivider createDefaultDivider() {
            return new TitledSplitPaneDivider(this, fContent, fOrientation);
        }
    }

    private static class TitledSplitPaneDivider extends BasicSplitPaneDivider   {
        private final Component fContent;
        private final Orientation fOrientation;

        private TitledSplitPaneDivider(BasicSplitPaneUI splitPaneUI,
                                       Component content,
                                       Orientation orientation)
        {
            super(splitPaneUI);
            fContent = content;
            fOrientation = orientation;
            setLayout(new BorderLayout());
            add(fContent, BorderLayout.CENTER);
            // The label stays hidden until a side collapses.
            fContent.setVisible(false);
        }

        private void setContentVisible(boolean visible) {
            fContent.setVisible(visible);
        }

        public void setBorder(Border border) {
            // The border passed in is ignored, so UI installation cannot replace the orientation's
            // padding.
            super.setBorder(fOrientation.getBorder());
        }

        public void paint(Graphics g) {
            g.setColor(EDGE_COLOR);
            // The line is drawn before super.paint so that child components paint over it.
            final int x = fOrientation.calculateLinePosition(getWidth());
            g.drawLine(x, 0, x, getHeight());

            super.paint(g);
        }

        protected void dragDividerTo(int location) {
            // Adds back the HIT_SIZE that doLayout subtracted from the divider's x.
            super.dragDividerTo(location + HIT_SIZE);
        }

        protected void finishDraggingTo(int location) {
            super.finishDraggingTo(location + HIT_SIZE);
        }
    }

    /**
     * The orientation of the content and line.
     */
    public enum Orientation {
        LEFT {
            void updateDivider(JSplitPane splitPane, TitledSplitPaneDivider divider) {
                final int collapsedSize = getCollapsedSize(divider);
                // LEFT collapses when the divider is within collapsedSize of the left edge. For
                // example, a 60 px label with HIT_SIZE 3 gives 67, so any location of 67 or less
                // collapses.
                if (splitPane.getDividerLocation() <= collapsedSize) {
                    splitPane.setDividerSize(collapsedSize);
                    // This fires the location property again and re-enters updateDivider. Since
                    // HIT_SIZE is at most collapsedSize, the pane stays collapsed.
                    splitPane.setDividerLocation(HIT_SIZE);
                    divider.setContentVisible(true);
                } else {
                    splitPane.setDividerSize(EXPANDED_SIZE);
                    divider.setContentVisible(false);
                }
            }

            int calculateLinePosition(int width) {
                // Puts the line just inside the right hit margin; for a width of 67 and HIT_SIZE
                // 3, x is 63.
                return width - HIT_SIZE - 1;
            }

            public Border getBorder() {
                return new EmptyBorder(0, 0, 0, HIT_SIZE + 1);
            }
        },

        RIGHT {
            void updateDivider(JSplitPane splitPane, TitledSplitPaneDivider divider) {
                final int collapsedSize = getCollapsedSize(divider);
                // Unlike LEFT, RIGHT does not move the divider when it collapses.
                final boolean atCollapse =  splitPane.getDividerLocation() >=
                        splitPane.getWidth() - collapsedSize;
                splitPane.setDividerSize(atCollapse ? collapsedSize : EXPANDED_SIZE);
                divider.setContentVisible(atCollapse);
            }

            int calculateLinePosition(int width) {
                return HIT_SIZE;
            }

            public Border getBorder() {
                return new EmptyBorder(0, HIT_SIZE + 1, 0, HIT_SIZE);
            }
        };

        private static int getCollapsedSize(TitledSplitPaneDivider divider) {
            // The label width, plus the hit margin on both sides, plus one pixel for the line.
            return divider.fContent.getPreferredSize().width +
                    2 * HIT_SIZE + 1;
        }

        abstract void updateDivider(JSplitPane splitPane, TitledSplitPaneDivider divider);
        abstract int calculateLinePosition(int width);
        abstract Border getBorder();
    }

}
