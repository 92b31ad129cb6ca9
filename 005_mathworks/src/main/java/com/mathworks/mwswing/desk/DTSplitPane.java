package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

class DTSplitPane extends MJSplitPane implements DTContainer
{
    private static Border sBottomRightBorder = null;

    DTSplitPane(int orientation)
    {
        super(orientation, true /* continuous layout */);
        setName("DesktopSplitPane");  //NON NLS

        // At the beginning, split tabbed panes half/half.
        setResizeWeight(0.5);

        // Make split pane divider movement proportional.
        setProportionalResizeEnabled(true);
    }

    /**
     * Removes the occupant's internal frame from whichever side of the split pane holds it.
     */
    public void remove(DTOccupant occupant)
    {
        // Remove the occupant from the split pane
        if (getLeftComponent() == occupant.getInternalFrame())
            setLeftComponent(null);
        else if (getRightComponent() == occupant.getInternalFrame())
            setRightComponent(null);
    }

    /**
     * Gets the next selectable component: from the left one into the right one,
     * or null if there is none.
     */
    public DTSelectable getNext(DTSelectable from, boolean forward)
    {
        // A null start means entering this pane from outside, so the search begins in the left
        // child; both children are assumed to be DTContainers.
        if (from == null)
            return ((DTContainer)getLeftComponent()).getNext(from, forward);
        Component comp = null;
        if (from instanceof DTOccupant)
            comp = ((DTOccupant)from).getInternalFrame();
        else if (from instanceof Component)
            comp = (Component)from;
        // Only a step out of the left side continues into the right side. A start in the right
        // side, or one outside this pane, returns null.
        if (comp != null && SwingUtilities.isDescendingFrom(comp, getLeftComponent()))
            return ((DTContainer)getRightComponent()).getNext(null, forward);
        else
            return null;
    }

    /**
     * Gets the previous selectable component: from the right one into the left one,
     * or null if there is none.
     */
    public DTSelectable getPrevious(DTSelectable from, boolean forward)
    {
        // This mirrors getNext: entering from outside starts in the right child, and only a step
        // out of the right side continues into the left.
        if (from == null)
            return ((DTContainer)getRightComponent()).getPrevious(from, forward);
        Component comp = null;
        if (from instanceof DTOccupant)
            comp = ((DTOccupant)from).getInternalFrame();
        else if (from instanceof Component)
            comp = (Component)from;
        if (comp != null && SwingUtilities.isDescendingFrom(comp, getRightComponent()))
            return ((DTContainer)getLeftComponent()).getPrevious(null, forward);
        else
            return null;
    }

    /**
     * Does nothing; a split pane has no occupant to bring to front.
     */
    public void toFront(DTOccupant occupant, boolean request)
    {
    }

    public void add(DTOccupant occupant, DTLocation location)
    {
        if (location instanceof DTNestedLocation)
        {
            DTNestedLocation theLocation = (DTNestedLocation)location;
            // Only the last step of the nested path decides the side here. Location types other
            // than DTNestedLocation are ignored and nothing is added.
            int comp = theLocation.getDirection(theLocation.getPathLength() - 1);
            setComponent(occupant.getInternalFrame(), comp);
        }
    }

    public boolean canMoveWithKeys(DTOccupant occupant)
    {
        return false; // Split panes don't move with the keyboard
    }

    public void startKeyMove(DTOccupant occupant)
    {
        // Split panes don't move with the keyboard
    }

    public boolean canResizeWithKeys(DTOccupant occupant)
    {
        return false; // Split panes don't resize with the keyboard
    }

    public void startKeyResize(DTOccupant occupant)
    {
        // Split panes don't resize with the keyboard
    }

    /**
     * Places the component on the side given by a SwingConstants direction;
     * the component may be null.
     */
    void setComponent(Component component, int comp)
    {
        // JSplitPane treats top as left and bottom as right, so NORTH and WEST fill the same side,
        // as do SOUTH and EAST. Any other value changes nothing.
        switch(comp)
        {
        case SwingConstants.NORTH:
            setTopComponent(component);
            break;
        case SwingConstants.WEST:
            setLeftComponent(component);
            break;
        case SwingConstants.SOUTH:
            setBottomComponent(component);
            break;
        case SwingConstants.EAST:
            setRightComponent(component);
            break;
        } //end switch
    }

    /**
     * Puts the component into the first empty side of the split pane,
     * left before right.
     */
    void setUnoccupiedComponent(Component com)
    {
        // If both sides are already filled, the component is not added.
        if (getLeftComponent() == null)
            setLeftComponent(com);
        else if (getRightComponent() == null)
            setRightComponent(com);
    }

    /**
     * Replaces the specified old component with the specified new component.
     * Note: this method does not try to remove (dispose of) old, it just takes it
     * out of the hierarchy.
     */
    public void replaceChild(Component oldComp, Component newComp)
    {
        // Keep the divider where it was across the replacement.
        int l = getDividerLocation();
        // If oldComp is on neither side, nothing is replaced, but the divider is still set back to
        // the saved location.
        if (getLeftComponent() == oldComp)
            setLeftComponent(newComp);
        else if (getRightComponent() == oldComp)
            setRightComponent(newComp);
        setDividerLocation(l);
    }

    /**
     * Sets a minimum size of zero for split panes.
     */
    public Dimension getMinimumSize()
    {
        // A zero minimum lets an enclosing split pane drag its divider all the way across this
        // pane.
        return new Dimension(0, 0);
    }

    private static class BottomRightBorder extends AbstractBorder
    {
        /**
         * Get the insets of the border around the given component.
         * @param c the component for which this border insets value applies
         */
        public Insets getBorderInsets(Component c)
        {
            // Each call gets a fresh Insets because the result depends on where c sits in the
            // hierarchy.
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }

        /**
         * Reinitializes the <code>insets</code> parameter
         * with this Border's current Insets.
         * @param c the component for which this border insets value applies
         * @param insets the object to be reinitialized
         * @return the <code>insets</code> object
         */
        public Insets getBorderInsets(Component c, Insets insets)
        {
            insets.top = 0;
            insets.left = 0;
            // One pixel is reserved on each edge that paintBorder highlights, so the line never
            // covers content.
            insets.right = needRightHighlight(c) ? 1 : 0;
            insets.bottom = needBottomHighlight(c) ? 1 : 0;

            return insets;
        }

        /**
         * Paints the border for the specified component
         * with the specified position and size.
         * @param c the component for which this border is being painted
         * @param g the paint graphics
         * @param x the x position of the painted border
         * @param y the y position of the painted border
         * @param width the width of the painted border
         * @param height the height of the painted border
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            if (needRightHighlight(c))
            {
                Color oldColor = g.getColor();
                g.setColor(UIManager.getColor("controlLtHighlight"));
                // x + width - 1 is the last column inside the border. For x = 0 and width = 100,
                // the line is drawn at column 99.
                g.drawLine(x + width - 1, y, x + width - 1, y + height);
                g.setColor(oldColor);
            }
            if (needBottomHighlight(c))
            {
                Color oldColor = g.getColor();
                g.setColor(UIManager.getColor("controlLtHighlight"));
                g.drawLine(x, y + height - 1, x + width, y + height - 1);
                g.setColor(oldColor);
            }
        }

        private boolean needRightHighlight(Component c)
        {
            Component prevComp = c;
            Component comp = c.getParent();
            while (comp != null)
            {
                // Only the nearest horizontal split above c decides. Splits of the other
                // orientation are passed through, and prevComp tracks the ancestor that is that
                // split's direct child.
                if (comp instanceof JSplitPane && ((JSplitPane)comp).getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
                {
                    return ((JSplitPane)comp).getLeftComponent() == prevComp;
                }
                prevComp = comp;
                comp = prevComp.getParent();
            }
            return false;
        }

        private boolean needBottomHighlight(Component c)
        {
            Component prevComp = c;
            Component comp = c.getParent();
            while (comp != null)
            {
                // As in needRightHighlight, but for the top side of the nearest vertical split.
                if (comp instanceof JSplitPane && ((JSplitPane)comp).getOrientation() == JSplitPane.VERTICAL_SPLIT)
                {
                    return ((JSplitPane)comp).getTopComponent() == prevComp;
                }
                prevComp = comp;
                comp = prevComp.getParent();
            }
            return false;
        }
    }

    /**
     * A Border that draws a highlight line on the bottom/right edge of docked panels.
     * This border is stateless, so we use a singleton.
     * @see #needBottomRightBorder
     */
    static Border getBottomRightBorder()
    {
        if (sBottomRightBorder == null)
            sBottomRightBorder = new BottomRightBorder();
        return sBottomRightBorder;
    }

    /**
     * Whether the bottom/right border is needed: on platform version 5 with the
     * Windows split pane UI.
     * @see #getBottomRightBorder()
     */
    static boolean needBottomRightBorder()
    {
        // The UI default is compared as a class-name string, not a class. The version test runs
        // first, so UIManager is only consulted when the version is 5.
        return PlatformInfo.getVersion() == 5 &&
               UIManager.get("SplitPaneUI").equals("com.sun.java.swing.plaf.windows.WindowsSplitPaneUI");
    }
}
