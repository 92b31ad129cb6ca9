package com.mathworks.mwt;

import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;

/**
* The layout manager used by MWScrollPanel to position its various
* components (center scrolled component, horizontal and vertical scrollbars, 
* and so on).
*
* <p>The following components are optional:
*   <ul>
*   <li>vertical and horizontal scrollbars
*   <li>headers and corner components
*   </ul>
*
* <p><b>Warning:</b> this class has been designed primarily for use
* by MWScrollPanel, not by end users, and its design and interface
* can change.  Use MWScrollPanel in preference to this class.
*/
public class MWScrollLayout implements LayoutManager2, Serializable
{
    /** Specify a component to be placed in the center of the panel. */
    public static final String CENTER = "Center";

    /** Specify the horizontal scroll bar, placed under the center component. */
    public static final String HORIZONTAL = "Horizontal";

    /** Specify the vertical scroll bar, placed right of the center component. */
    public static final String VERTICAL = "Vertical";

    /** Specify a component to be placed above the center component. */
    public static final String NORTH = "North";

    /** Specify a component to be placed left of the center component. */
    public static final String WEST = "West";

    /** Specify a component for the corner between the two scroll bars. */
    public static final String SOUTHEAST = "Southeast";

    /** Specify a component for the corner above WEST and left of NORTH. */
    public static final String NORTHWEST = "Northwest";

    /** Specify a component to be placed left of the horizontal scroll bar. */
    public static final String SOUTHWEST = "Southwest";

    /** Specify a component to be placed above the vertical scroll bar. */
    public static final String NORTHEAST = "Northeast";

    // Components

    private Component fCenter;
    private MWScrollbar fHoriz;
    private MWScrollbar fVert;
    private Component fNorth;
    private Component fWest;
    private Component fSoutheast;
    private Component fNorthwest;
    private Component fSouthwest;
    private Component fNortheast;

    // Area of the panel's mattes that overlaps the scrollbars.

    private static int getScrollbarOffset()
    {
        // Returns 1 when PlatformInfo.getAppearance() reports 0, and 0 otherwise. The sizes and
        // bounds below add or subtract this amount, so the scroll bars and corner components reach
        // that many pixels into the container's insets.
        return PlatformInfo.getAppearance() == 0 ? 1 : 0;
    }

    /**
    * Add the specified component to the layout, using
    * the specified constraint object. 
    * The constraint must be one of the class constants.
    *
    * @param comp the component to be added
    * @param constraints an Object specifying
    *          how and where to add the component to the layout.
    * @see #CENTER
    */
    public void addLayoutComponent(Component comp, Object constraints)
    {
        // Make sure a string was passed in.
        if (
            constraints != null
            && !(constraints instanceof String)
        )
        {
            // A null constraint passes this check. The string overload then rejects it as an
            // unknown constraint.
            throw new IllegalArgumentException(
                "cannot add to layout: constraint must be a string"
            );
        }

        // Send the constraint to the original method.
        addLayoutComponent(
            (String)constraints
            , comp
        );
    }

    /**
    * Add the specfied component to the layout, using the specified constraint.
    * Valid constraints are the class constants specified above.
    */
    public void addLayoutComponent(String constraints, Component comp)
    {
        // A later component added with the same constraint replaces the earlier reference here.
        // Only the latest one is sized and placed.
        if (CENTER.equals(constraints))
        {
            fCenter = comp;
        }
        else if (HORIZONTAL.equals(constraints))
        {
            // The scroll bar slots are typed as MWScrollbar, so any other component is rejected
            // before the cast.
            if (!(comp instanceof MWScrollbar)) {
                throw new IllegalArgumentException(constraints + " constraint must be used with scroll bar");
            }

            fHoriz = (MWScrollbar)comp;
        }
        else if (VERTICAL.equals(constraints))
        {
            if (!(comp instanceof MWScrollbar)) {
                throw new IllegalArgumentException(constraints + " constraint must be used with scroll bar");
            }

            fVert = (MWScrollbar)comp;
        }
        else if (NORTH.equals(constraints))
        {
            fNorth = comp;
        }
        else if (WEST.equals(constraints))
        {
            fWest = comp;
        }
        else if (SOUTHEAST.equals(constraints))
        {
            fSoutheast = comp;
        }
        else if (NORTHWEST.equals(constraints))
        {
            fNorthwest = comp;
        }
        else if (SOUTHWEST.equals(constraints))
        {
            fSouthwest = comp;
        }
        else if (NORTHEAST.equals(constraints))
        {
            fNortheast = comp;
        }
        else 
        {
            throw new IllegalArgumentException(
                "cannot add to layout: " + "unknown constraint: " + constraints
            );
        }
    }

    /**
    * Remove the specified component from the layout.
    */
    public void removeLayoutComponent(Component comp)
    {
        // Components this layout does not hold are ignored, and only the first matching slot is
        // cleared.
        if (comp == fCenter)
        {
            fCenter = null;
        }
        else if (comp == fHoriz)
        {
            fHoriz = null;
        }
        else if (comp == fVert)
        {
            fVert = null;
        }
        else if (comp == fNorth)
        {
            fNorth = null;
        }
        else if (comp == fWest)
        {
            fWest = null;
        }
        else if (comp == fSoutheast)
        {
            fSoutheast = null;
        }
        else if (comp == fNorthwest)
        {
            fNorthwest = null;
        }
        else if (comp == fSouthwest)
        {
            fSouthwest = null;
        }
        else if (comp == fNortheast)
        {
            fNortheast = null;
        }
    }

    /** 
    * It'd be nice if the minimum size of the panel were related to the
    * viewport's minimum size.  However, the scroll panel can be used with a
    * canvas, which doesn't have a minimum size.
    */
    public Dimension minimumLayoutSize(Container cont)
    {
        getScrollbarOffset();

        Insets insets = cont.getInsets();
        int width, height;

        width = 0;
        // Width is the wider of two rows. The bottom row is southwest, horizontal bar, and the
        // corner column, which is sized by the vertical bar's width. The middle row is west,
        // center and vertical bar. The north row is not counted.
        if (has(fSouthwest)) { width += fSouthwest.getMinimumSize().width; }
        if (has(fHoriz)) { width += fHoriz.getMinimumSize().width; }
        if (has(fVert)) { width += fVert.getMinimumSize().width; }

        int width2 = 0;
        if (has(fWest)) { width2 += fWest.getMinimumSize().width; }
        if (has(fCenter)) { width2 += fCenter.getMinimumSize().width; }
        if (has(fVert)) { width2 += fVert.getMinimumSize().width; }

        width = Math.max(width, width2) + insets.left + insets.right;

        height = 0;
        // Height likewise takes the taller of two columns: the right column (northeast, vertical
        // bar, corner) and the center column (north, center, horizontal bar).
        if (has(fNortheast)) { height += fNortheast.getMinimumSize().height; }
        if (has(fVert)) { height += fVert.getMinimumSize().height; }
        if (has(fHoriz)) { height += fHoriz.getMinimumSize().height; }

        int height2 = 0;
        if (has(fNorth)) { height2 += fNorth.getMinimumSize().height; }
        if (has(fCenter)) { height2 +=
            fCenter.getMinimumSize().height; }
        if (has(fHoriz)) { height2 += fHoriz.getMinimumSize().height; }

        height = Math.max(height, height2) + insets.top + insets.bottom;

        return new Dimension(width, height);
    }

    /**
    * Determines the preferred size of the container argument using
    * this scroll layout.
    */
    public Dimension preferredLayoutSize(Container cont)
    {
        int scrollbarOffset = getScrollbarOffset();

        Insets insets = cont.getInsets();
        int width, height;

        width = 0;
        // Same rows as minimumLayoutSize, less the pixels where the bars overlap the mattes. With
        // offset 1, a 20-wide southwest, a 100-wide horizontal bar and a 16-wide vertical bar, the
        // bottom row is 21 + 98 + 15 = 134.
        if (has(fSouthwest)) { width += fSouthwest.getPreferredSize().width
                                    + scrollbarOffset; }
        if (has(fHoriz)) { width += fHoriz.getPreferredSize().width
                                    - 2 * scrollbarOffset; }
        if (has(fVert)) { width += fVert.getPreferredSize().width
                                    - scrollbarOffset; }

        int width2 = 0;
        if (has(fWest)) { width2 += fWest.getPreferredSize().width; }
        if (has(fCenter)) { width2 += fCenter.getPreferredSize().width; }
        if (has(fVert)) { width2 += fVert.getPreferredSize().width
                                    - scrollbarOffset; }

        width = Math.max(width, width2) + insets.left + insets.right;

        height = 0;
        if (has(fNortheast)) { height += fNortheast.getPreferredSize().height
                                    + scrollbarOffset; }
        if (has(fVert)) { height += fVert.getPreferredSize().height
                                    - 2 * scrollbarOffset; }
        if (has(fHoriz)) { height += fHoriz.getPreferredSize().height
                                    - scrollbarOffset; }

        int height2 = 0;
        if (has(fNorth)) { height2 += fNorth.getPreferredSize().height; }
        if (has(fCenter)) { height2 +=
            fCenter.getPreferredSize().height; }
        if (has(fHoriz)) { height2 += fHoriz.getPreferredSize().height
                                        - scrollbarOffset; }

        height = Math.max(height, height2) + insets.top + insets.bottom;

        return new Dimension(width, height);
    }

    /**
    * There's no maximum size, of course.
    */
    public Dimension maximumLayoutSize(Container cont)
    {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
    * It's a scroll pane, so it's centered.
    */
    public float getLayoutAlignmentX(Container cont)
    {
        return 0.5f;
    }

    /**
    * It's a scroll pane, so it's centered.
    */
    public float getLayoutAlignmentY(Container cont)
    {
        return 0.5f;
    }

    /**
    * Nothing is cached, so there is nothing to discard.
    */
    public void invalidateLayout(Container cont)
    {

    }

    /**
    * Lays out the container in the specified panel.
    */
    public void layoutContainer(Container cont)
    {
        Insets insets = cont.getInsets();
        Dimension size = cont.getSize();

        int offset = getScrollbarOffset();

        // Top-left corner of the area inside the insets.
        int left = insets.left;
        int top = insets.top;

        // Dimensions of the cont (calculated to make the code itself 
        // more readable).
        int width = size.width - insets.left - insets.right;
        int height = size.height - insets.top - insets.bottom;

        // Dimensions of the actual layout components.
        int vertScrollWidth = has(fVert) ? fVert.getPreferredSize().width : 0;
        int westWidth = has(fWest) ? fWest.getPreferredSize().width : 0;
        int southwestWidth =
            has(fSouthwest) ? fSouthwest.getPreferredSize().width : 0;
        int horizScrollHeight =
            has(fHoriz) ? fHoriz.getPreferredSize().height : 0;
        int northHeight = has(fNorth) ? fNorth.getPreferredSize().height : 0;
        int northeastHeight =
            has(fNortheast) ? fNortheast.getPreferredSize().height : 0;

        // Invisible components still get bounds here, but has() treats them as absent, so their
        // sizes above are 0 and the others take the space. The right column is shifted offset
        // pixels into the right inset, and the bottom row into the bottom inset. Example: insets
        // of 2, a 200-wide panel, a 16-wide vertical bar and offset 1 give a width of 196. The
        // center spans x 2 to 182, and the bar spans x 183 to 198, one pixel inside the right
        // inset.
        if (fCenter != null)
            fCenter.setBounds(
                left + westWidth
                , top + northHeight
                , width - vertScrollWidth - westWidth + offset
                , height - horizScrollHeight - northHeight + offset
            );

        if (fHoriz != null)
        {
            // Extend the bar over the matte when nothing sits left of it.
            int extra = southwestWidth == 0 ? offset : 0;
            // Example: offset 1, inner width 196, a 16-wide vertical bar and no southwest
            // component give x = left - 1 and width 183. The bar then runs one pixel past the
            // 181-wide center on each side.
            fHoriz.setBounds(
                left + southwestWidth - extra
                , top + height - horizScrollHeight + offset
                , width - vertScrollWidth - southwestWidth + 2 * offset + extra
                , horizScrollHeight
            );
        }

        if (fVert != null)
        {
            // Extend the bar over the matte when nothing sits above it.
            int extra = northeastHeight == 0 ? offset : 0;
            // Mirrors the horizontal bar: with no northeast component, it starts offset pixels
            // above the inner area and grows by the same amount.
            fVert.setBounds(
                left + width - vertScrollWidth + offset
                , top + northeastHeight - extra
                , vertScrollWidth
                , height - horizScrollHeight - northeastHeight + 2 * offset + extra
            );
        }

        if (fNorth != null)
            fNorth.setBounds(
                left + westWidth
                , top
                , width - vertScrollWidth - westWidth + offset
                , northHeight
            );

        if (fWest != null)
            fWest.setBounds(
                left
                , top + northHeight
                , westWidth
                , height - horizScrollHeight - northHeight + offset
            );

        if (fSoutheast != null)
            fSoutheast.setBounds(
                left + width - vertScrollWidth + offset
                , top + height - horizScrollHeight + offset
                , vertScrollWidth
                , horizScrollHeight
            );

        if (fNorthwest != null)
            fNorthwest.setBounds(
                left
                , top
                , westWidth
                , northHeight
            );

        if (fSouthwest != null)
            fSouthwest.setBounds(
                left
                , top + height - horizScrollHeight + offset
                , southwestWidth
                , horizScrollHeight
            );

        if (fNortheast != null)
            fNortheast.setBounds(
                left + width - vertScrollWidth + offset
                , top
                , vertScrollWidth
                , northeastHeight
            );
    }

    private boolean has(Component comp)
    {
        // Invisible components count as absent when sizing, so hiding a bar frees its space in the
        // next layout.
        return comp != null && comp.isVisible();
    }
}
