package com.mathworks.mwt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;

/**
 * A Layout Manager that provides places for 2 columns of content, a
 * header, and a footer.  This layout is sort of a hybrid between
 * the MWBorderLayout and the MWThreeColumnLayout.<br><br>
 * <p/>
 * The columns are equal in size and located between the left and right
 * borders.  As the container is resized, the columns will remain equal,
 * apportioning the extra space, if any.
 * In the vertical direction, <code>MWTwoColumnLayout</code> is the same as
 * the <code>MWBorderLayout</code>.  The <code>NORTH</code>
 * and <code>SOUTH</code>
 * components will stretch horizontally to fill the entire layout, and the
 * <code>WEST</code> and <code>EAST</code> components
 * will stretch vertically to fill the area between the
 * <code>NORTH</code> and <code>SOUTH</code>
 * components.<br><br>
 * <p/>
 * The orientation of the container or the content of the
 * <code>Container</code> are ignored.  All constraints must be specified
 * when adding components to the container.<br><br>
 * <p/>
 * An instance of this layout may be configured for a horizontal gap
 * (<code>hgap</code> property) and a vertical gap (<code>vgap</code>
 * property).  The <code>hgap</code> specifies the space between each
 * column and the center component.
 * The <code>vgap</code> determines the space between the columns and
 * the components stacked North, or South.  The default configuration has
 * both the <code>hgap</code> and <code>vgap</code> set to zero.
 *
 * @see MWBorderLayout
 */
public class MWTwoColumnLayout implements LayoutManager2, Serializable {

    /**
     * Manifest constant that specifies that a component should be placed at
     * the far top of the layout, and the component
     * should stretch horizontally to fill the entire layout.
     */
    static public final String NORTH = "North";

    /**
     * Manifest constant that specifies that a component should be placed at
     * the far bottom of the layout, and the component
     * should stretch horizontally to fill the entire layout.
     */
    static public final String SOUTH = "South";

    /**
     * Manifest constant that specifies that a component should be placed on
     * the right column area of the layout, and the component
     * should stretch vertically to fill the vertical area between the
     * <code>SOUTH</code> and <code>NORTH</code> components.
     */
    static public final String EAST = "East";

    /**
     * Manifest constant that specifies that a component should be placed on
     * the left column area of the layout, and the component
     * should stretch vertically to fill the vertical area between the
     * <code>SOUTH</code> and <code>NORTH</code> components.
     */
    static public final String WEST = "West";

    /**
     * Manifest constant that specifies that a component should be placed
     * between the two columns. It is stretched vertically; its width is
     * derived from its preferred width.
     */
    static public final String CENTER = "Center";

    /**
     * One slot per constraint. Adding a second component under the same constraint replaces the
     * reference here but does not remove the first one from the container.
     */
    private Component fNorth;
    private Component fSouth;
    private Component fEast;
    private Component fWest;
    private Component fCenter;

    private int fHGap;
    private int fVGap;


    /**
     * Constructs a <code>MWTwoColumnLayout</code> with the designated
     * <code>vgap</code> and <code>hgap</code>.
     *
     * @param hgap the horizontal gap.
     * @param vgap the vertical gap.
     */
    public MWTwoColumnLayout(int hgap, int vgap) {
        fHGap = hgap;
        fVGap = vgap;
    }


    /**
     * Constructs a <code>MWTwoColumnLayout</code> with the designated
     * gaps initialized to 0.
     */
    public MWTwoColumnLayout() {
        this(0, 0);
    }


    /**
     * Returns the horizontal gap between components.
     */
    public int getHgap() {
        return fHGap;
    }


    /**
     * Sets the horizontal gap between components.
     */
    public void setHgap(int hgap) {
        fHGap = hgap;
    }


    /**
     * Returns the vertical gap between components.
     */
    public int getVgap() {
        return fVGap;
    }


    /**
     * Sets the vertical gap between components.
     */
    public void setVgap(int vgap) {
        fVGap = vgap;
    }


    /**
     * Adds the specified component to the layout, using the specified
     * constraint object. For <code>MWTwoColumnLayout</code>, the constraint
     * object must be one of the following manifest constants:
     * <code>NORTH</code>, <code>SOUTH</code>,
     * <code>CENTER</code>, <code>EAST</code>, <code>WEST</code>.
     *
     * @param comp        the component to be added
     * @param constraints an object that determines the component's
     *                    placement
     */
    public void addLayoutComponent(Component comp, Object constraints) {
        // Only null or a String is accepted; any other constraint type throws before a slot is
        // touched.
        if ((constraints == null) || (constraints instanceof String))
            addLayoutComponent((String) constraints, comp);
        else
            throw new IllegalArgumentException(
              "cannot add to layout: constraint must be a string");
    }


    /**
     * Adds the specified component to the layout, using the specified
     * constraint object. For <code>MWTwoColumnLayout</code>, the constraint
     * object must be one of the following manifest constants:
     * <code>NORTH</code>, <code>SOUTH</code>,
     * <code>CENTER</code>, <code>EAST</code>, <code>WEST</code>.
     *
     * @param comp           the component to be added
     * @param constraintsStr a string that determines the component's
     *                       placement
     */
    public void addLayoutComponent(String constraintsStr, Component comp) {
        // A null constraint means CENTER. Matching uses equals, so the case must match the
        // constants exactly.
        if ((constraintsStr == null) || (constraintsStr.equals(CENTER)))
            fCenter = comp;
        else if (constraintsStr.equals(NORTH))
            fNorth = comp;
        else if (constraintsStr.equals(SOUTH))
            fSouth = comp;
        else if (constraintsStr.equals(EAST))
            fEast = comp;
        else if (constraintsStr.equals(WEST))
            fWest = comp;
        else
            throw new IllegalArgumentException(
              "cannot add to layout: unknown constraint " + constraintsStr);
    }


    /**
     * Removes the specified component from this layout.  Does not
     * remove the component from its container.
     *
     * @param comp the component to remove
     */
    public void removeLayoutComponent(Component comp) {
        // Matching is by reference, and an unknown component is ignored. If one component was
        // added under two constraints, only the first matching slot, in this order, is cleared.
        if (comp == fCenter)
            fCenter = null;
        else if (comp == fNorth)
            fNorth = null;
        else if (comp == fSouth)
            fSouth = null;
        else if (comp == fEast)
            fEast = null;
        else if (comp == fWest)
            fWest = null;
    }


    /**
     * Determines the minimum size of the <code>target</code> container
     * using this layout manager.
     * <p/>
     * This method is called when a container calls its
     * <code>getMinimumSize</code> method.  Most applications do not
     * call this method directly.
     *
     * @param target the container in which to do the layout.
     * @return the minimum dimensions needed to lay out the
     *         components contained in the specified target container.
     * @see Container
     * @see java.awt.Container#doLayout
     * @see #preferredLayoutSize
     */
    public Dimension minimumLayoutSize(Container target) {
        Dimension dim = new Dimension(0, 0);
        Dimension d;

        // the minimum width of the columns
        int cw = 0;

        // Both columns are sized to the wider of East and West, so they stay equal. For example,
        // East 50 and West 80 with hgap 5 give 2 * (80 + 5) = 170. The doubling applies even when
        // only one column is present, and with no columns the width is still 2 * hgap.
        if (fEast != null && fEast.isVisible()) {
            d = fEast.getMinimumSize();
            dim.height = Math.max(dim.height, d.height);
            cw = Math.max(cw, d.width);
        }
        if (fWest != null && fWest.isVisible()) {
            d = fWest.getMinimumSize();
            dim.height = Math.max(dim.height, d.height);
            cw = Math.max(cw, d.width);
        }
        dim.width = 2 * (cw + fHGap);
        // The center sits between the columns, so its width adds to theirs. Its height competes
        // with theirs, and the tallest wins.
        if (fCenter != null && fCenter.isVisible()) {
            d = fCenter.getMinimumSize();
            dim.height = Math.max(dim.height, d.height);
            dim.width += d.width;
        }
        // North and South stack above and below the middle band, each adding its height plus one
        // vgap. They only widen the result when they are wider than the band.
        if (fNorth != null && fNorth.isVisible()) {
            d = fNorth.getMinimumSize();
            dim.height += d.height + fVGap;
            dim.width = Math.max(dim.width, d.width);
        }
        if (fSouth != null && fSouth.isVisible()) {
            d = fSouth.getMinimumSize();
            dim.height += d.height + fVGap;
            dim.width = Math.max(dim.width, d.width);
        }
        // Insets are added last, so they count once whatever the components report.
        Insets insets = target.getInsets();
        dim.width += insets.left + insets.right;
        dim.height += insets.top + insets.bottom;

        return dim;
    }


    /**
     * Determines the preferred size of the <code>target</code>
     * container using this layout manager, based on the components
     * in the container.
     * <p/>
     * Most applications do not call this method directly. This method
     * is called when a container calls its <code>getPreferredSize</code>
     * method.
     *
     * @param target the container in which to do the layout.
     * @return the preferred dimensions to lay out the
     *         subcomponents of the specified container.
     * @see java.awt.Container
     * @see java.awt.Container#doLayout
     * @see MWTwoColumnLayout#minimumLayoutSize
     */
    public Dimension preferredLayoutSize(Container target) {
        Dimension dim = new Dimension(0, 0);
        Dimension d;

        // the preferred width of the columns
        int cw = 0;

        // Same composition as minimumLayoutSize, using preferred sizes instead.
        if (fEast != null && fEast.isVisible()) {
            d = fEast.getPreferredSize();
            dim.height = Math.max(dim.height, d.height);
            cw = Math.max(cw, d.width);
        }
        if (fWest != null && fWest.isVisible()) {
            d = fWest.getPreferredSize();
            dim.height = Math.max(dim.height, d.height);
            cw = Math.max(cw, d.width);
        }
        dim.width = 2 * (cw + fHGap);
        if (fCenter != null && fCenter.isVisible()) {
            d = fCenter.getPreferredSize();
            dim.height = Math.max(dim.height, d.height);
            dim.width += d.width;
        }
        if (fNorth != null && fNorth.isVisible()) {
            d = fNorth.getPreferredSize();
            dim.height += d.height + fVGap;
            dim.width = Math.max(dim.width, d.width);
        }
        if (fSouth != null && fSouth.isVisible()) {
            d = fSouth.getPreferredSize();
            dim.height += d.height + fVGap;
            dim.width = Math.max(dim.width, d.width);
        }
        Insets insets = target.getInsets();
        dim.width += insets.left + insets.right;
        dim.height += insets.top + insets.bottom;

        return dim;
    }


    /**
     * The max size is <code>Integer.MAX_VALUE</code> in
     * both directions.
     *
     * @param target the target container
     * @return the max size of this container.
     */
    public Dimension maximumLayoutSize(Container target) {
        // The layout never limits growth; extra space is split between the columns.
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }


    /**
     * Returns the alignment along the x axis.  This specifies how
     * the component would like to be aligned relative to other
     * components.  The value should be a number between 0 and 1
     * where 0 represents alignment along the origin, 1 is aligned
     * the furthest away from the origin, 0.5 is centered, etc.
     */
    public float getLayoutAlignmentX(Container parent) {
        return 0.5f;
    }


    /**
     * Returns the alignment along the y axis.  This specifies how
     * the component would like to be aligned relative to other
     * components.  The value should be a number between 0 and 1
     * where 0 represents alignment along the origin, 1 is aligned
     * the furthest away from the origin, 0.5 is centered, etc.
     */
    public float getLayoutAlignmentY(Container parent) {
        return 0.5f;
    }


    /**
     * Invalidates the layout, indicating that if the layout manager
     * has cached information it should be discarded.
     */
    public void invalidateLayout(Container target) {
    }


    /**
     * Lays out the container in the specified panel.
     *
     * @param target the component which needs to be laid out.
     */
    public void layoutContainer(Container target) {

        // Every placement below stays inside the insets. top and bottom shrink as North and South
        // claim rows, and hrzStart and hrzEnd shrink as the columns claim width.
        Dimension size = target.getSize();
        Insets insets = target.getInsets();
        int top = insets.top;
        int bottom = size.height - insets.bottom;
        int hrzStart = insets.left;
        int hrzEnd = size.width - insets.right;

        // North and South are placed before the middle band, so the columns and center get only
        // the height that remains.
        if (fNorth != null && (fNorth.isVisible())) {
            // set the width first so the preferred height reflects it
            fNorth.setSize(hrzEnd - hrzStart, fNorth.getSize().height);
            Dimension north = fNorth.getPreferredSize();
            fNorth.setBounds(hrzStart, top, hrzEnd - hrzStart, north.height);
            top += north.height + fVGap;
        }

        if (fSouth != null && (fSouth.isVisible())) {
            // set the width first so the preferred height reflects it
            fSouth.setSize(hrzEnd - hrzStart, fSouth.getSize().height);
            Dimension south = fSouth.getPreferredSize();
            // South is anchored to the bottom edge and keeps its preferred height, not whatever
            // height is left over.
            fSouth.setBounds(hrzStart, bottom - south.height, hrzEnd - hrzStart, south.height);
            bottom -= south.height + fVGap;
        }

        // the center contributes only its preferred width
        Dimension ctrSize;
        // then columns get whatever is left
        if (fCenter != null && (fCenter.isVisible())) {
            // set the height first so the preferred width reflects it
            fCenter.setSize(fCenter.getSize().width, bottom - top);
            ctrSize = fCenter.getPreferredSize();
        } else {
            // With no visible center, the columns split the full width between them.
            ctrSize = new Dimension(0, bottom - top);
        }

        // whatever is left we split in half
        int columnWidth = (hrzEnd - hrzStart - ctrSize.width) / 2;
        // Space is reserved for a column whenever its component is non-null, even if that
        // component is hidden. A hidden column therefore still pushes the center inward.
        if (fEast != null) {
            if (fEast.isVisible()) {
                // The hgap is taken from the inner side of each column. East starts hgap to the
                // right of its share, and West stops hgap short of its share.
                fEast.setBounds(hrzEnd - columnWidth + fHGap, top, columnWidth - fHGap, bottom - top);
            }
            hrzEnd -= columnWidth;
        }
        if (fWest != null) {
            if (fWest.isVisible()) {
                fWest.setBounds(hrzStart, top, columnWidth - fHGap, bottom - top);
            }
            hrzStart += columnWidth;
        }
        if (fCenter != null && (fCenter.isVisible())) {
            // The center fills whatever lies between the columns. This can differ from its
            // preferred width because of the odd pixel, or it can be the whole width when no
            // columns are set.
            fCenter.setBounds(hrzStart, top, hrzEnd - hrzStart, bottom - top);
        }
    }


}  // end of class MWTwoColumnLayout
