package com.mathworks.mwt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;

/**
 * A two column layout manager.
 *
 * This layout is similar to java.awt.BorderLayout, except that the
 * panels surrounding the center of the layout are rearranged to
 * achieve a looser fit.  Instead of being glommed up against one
 * another, the West component is placed just inside the left
 * edge and the East component just inside the right edge; each
 * takes half of the width not used by the center component, less
 * the horizontal gap.
 * 
 */
public class MWTwoColumnLayout implements LayoutManager2, Serializable {
    /** North position */
    public static final String NORTH  = "North";
    /** South position */
    public static final String SOUTH  = "South";
    /** East position */
    public static final String EAST   = "East";
    /** West position */
    public static final String WEST   = "West";
    /** Center position */
    public static final String CENTER = "Center";
    
    /**
     *  @serial
     */
    private Component fNorth;
    /**
     *  @serial
     */
    private Component fSouth;
    /**
     *  @serial
     */
    private Component fEast;
    /**
     *  @serial
     */
    private Component fWest;
    /**
     *  @serial
     */
    private Component fCenter;
    /**
     *  @serial
     */
    private int fHGap;
    /**
     *  @serial
     */
    private int fVGap;
    
    /** 
     * Creates a two column layout manager with the given horizontal and
     * vertical gaps, respectively.  The horizontal and vertical gap
     * values are in pixels.
     */
    public MWTwoColumnLayout(int hgap, int vgap) {
        // Gaps are not checked; a negative gap shrinks the computed sizes and side bounds.
        fHGap = hgap;
        fVGap = vgap;
    }
    
    /**
     * Creates a two column layout manager with gap values of zero.
     * 
     * @see #MWTwoColumnLayout(int,int)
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
     * Adds the specified component to the layout.  The layout
     * constraints are specified by the type <code>java.lang.String</code>.
     *
     * Valid constraints in this class are: <code>North, South, East,
     * West</code>, and <code>Center</code>. 
     *
     * Same functionality as addLayoutComponent(String, Component), but
     * allows for object constraints.
     * 
     * @param comp        the component to be added
     * @param constraints an Object that determines where
     *                     the component is placed
     */
    public void addLayoutComponent(Component comp, Object constraints) {
        // A null constraint is allowed and places the component in Center.
        if(constraints != null && !(constraints instanceof String))
            throw new IllegalArgumentException("cannot add to layout: "
                                               + "constraint must be a string");
        addLayoutComponent((String)constraints, comp);
    }
    
    /**
     * Adds the specified component to the layout.  The layout
     * constraints are specified by the type <code>java.lang.String</code>.
     *
     * Valid constraints in this class are: <code>North, South, East,
     * West</code>, and <code>Center</code>. 
     */
    public void addLayoutComponent(String name, Component comp) {
        // Each position holds one component; adding to a taken position replaces it without
        // removing the old one from the container.
        if(name == null || name.equals(CENTER)) {
            fCenter = comp;
        }
        else if(name.equals(NORTH)) {
            fNorth = comp;
        }
        else if(name.equals(SOUTH)) {
            fSouth = comp;
        }
        else if(name.equals(EAST)) {
            fEast = comp;
        }
        else if(name.equals(WEST)) {
            fWest = comp;
        }
        else
            throw new IllegalArgumentException("cannot add to layout: unknown "
                                               + "constraint " + name);
    }
    
    /**
     * Removes the specified component from this layout.
     * @param comp  the component to be removed
     */
    public void removeLayoutComponent(Component comp) {
        // Clears at most one slot, the first match in this order, even if the same component was
        // added to several positions.
        if(comp == fCenter)
            fCenter = null;
        else if(comp == fNorth)
            fNorth = null;
        else if(comp == fSouth)
            fSouth = null;
        else if(comp == fEast)
            fEast = null;
        else if(comp == fWest)
            fWest = null;
    }
    
    /**
     *  Determines the minimum size of the container argument using
     *  this layout manager.
     *
     *  Returns a minimum height equal to the maximum of the minimum
     *  heights of West, Center and East, plus the minimum heights
     *  of North and South and their vertical gaps.
     *
     *  Returns a minimum width equal to:
     *  2 * (Max(East, West) + Hgap) + Center;
     *  OR
     *  Max(North), Max (South) whichever greater
     *
     *  The container's insets are added to the result.
     */
    public Dimension minimumLayoutSize(Container target) {
        // Example: East minimum width 40, West 60, hgap 5, Center 100 gives 2 * (60 + 5) + 100 =
        // 230. A North 300 wide then raises it to 300, before insets.
        Dimension dim = new Dimension(0, 0);
        
        int sideWidths = 0;

        // Height from East and West are of first priority.
        // East and West are the overriding components in terms of minimum height.
        if(fEast != null && fEast.isVisible()) {
            Dimension d = fEast.getMinimumSize();
            dim.height = Math.max(dim.height, d.height);
            // record the width of that component; used in determining hgap
            sideWidths = Math.max(sideWidths, d.width);
        }
        if(fWest != null && fWest.isVisible()) {
            Dimension d = fWest.getMinimumSize();
            dim.height = Math.max(dim.height, d.height);
            // record the width of that component; used in determining hgap
            sideWidths = Math.max(sideWidths, d.width);
        }

        // Now make room for side component widths + hgaps.
        dim.width = 2 * (sideWidths + fHGap);

        // Now try to fit the center component in the dimension.
        if(fCenter != null && fCenter.isVisible()) {
            // The two hgaps are counted even when East and West are absent or invisible. Invisible
            // components contribute nothing else.
            Dimension d = fCenter.getMinimumSize();
            dim.height = Math.max(dim.height, d.height);
            // Must have room for center component in middle.
            dim.width += d.width;
        }
        
        // Try to fit max (max(North), max(South)) within the dimension

        if(fNorth != null && fNorth.isVisible()) {
            Dimension d = fNorth.getMinimumSize();
            // North and South each add their own height plus one vgap, stacked on the tallest of
            // West, Center and East.
            dim.height += d.height + fVGap;
            dim.width = Math.max(dim.width, d.width);
        }

        if(fSouth != null && fSouth.isVisible()) {
            Dimension d = fSouth.getMinimumSize();
            dim.height += d.height + fVGap;
            dim.width = Math.max(dim.width, d.width);
        }
        
        // Account for target container's own insets.
        Insets insets = target.getInsets();
        
        dim.width += insets.left + insets.right;
        dim.height += insets.top + insets.bottom;

        return dim;
    }
    
    /**
     *  Determines the preferred size of the container argument using
     *  this layout manager.
     *
     *  Returns a preferred height equal to the sum of the preferred heights of:
     *  Max(East, West, Center) +
     *  Max(North) + Max (South) and their vertical gaps
     *
     *  Returns a preferred width equal to:
     *  2 * (Max(East, West) + Hgap) + Center;
     *  OR
     *  Max(North), Max (South) whichever greater
     *
     *  The container's insets are added to the result.
     */
    public Dimension preferredLayoutSize(Container target) {
        // Same rules as minimumLayoutSize, using preferred sizes.
        Dimension dim = new Dimension(0, 0);
        
        int sideWidths = 0;

        // Height from East and West are of first priority.
        // East and West are the overriding components in terms of preferred height.
        if(fEast != null && fEast.isVisible()) {
            Dimension d = fEast.getPreferredSize();
            dim.height = Math.max(dim.height, d.height);
            // record the width of that component; used in determining hgap
            sideWidths = Math.max(sideWidths, d.width);
        }
        if(fWest != null && fWest.isVisible()) {
            Dimension d = fWest.getPreferredSize();
            dim.height = Math.max(dim.height, d.height);
            // record the width of that component; used in determining hgap
            sideWidths = Math.max(sideWidths, d.width);
        }
        
        // Now make room for side component widths + hgaps.
        dim.width = 2 * (sideWidths + fHGap);

        // Now try to fit the center component in the dimension.
        if(fCenter != null && fCenter.isVisible()) {
            Dimension d = fCenter.getPreferredSize();
            dim.height = Math.max(dim.height, d.height);
            // Must have room for center component in middle.
            dim.width += d.width;
        }
        
        // Try to fit max (max(North), max(South)) within the dimension
        if(fNorth != null && fNorth.isVisible()) {
            Dimension d = fNorth.getPreferredSize();
            dim.height += d.height + fVGap;
            dim.width = Math.max(dim.width, d.width);
        }
        if(fSouth != null && fSouth.isVisible()) {
            Dimension d = fSouth.getPreferredSize();
            dim.height += d.height + fVGap;
            dim.width = Math.max(dim.width, d.width);
        }
        
        // Account for target container's own insets.
        Insets insets = target.getInsets();

        dim.width += insets.left + insets.right;
        dim.height += insets.top + insets.bottom;

        return dim;
    }
    
    /**
     * Returns the maximum dimensions for this layout given the
     * components in the specified target container.
     *
     * @param target the component which needs to be laid out 
     * @see Container
     * @see #minimumLayoutSize
     * @see #preferredLayoutSize
     */
    public Dimension maximumLayoutSize(Container target) {
        // The layout puts no upper bound on the container size.
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
    
    /**
     * Returns the alignment along the x axis.  This specifies how
     * the component would like to be aligned relative to other 
     * components.  The value should be a number between 0 and 1
     * where 0 represents alignment along the origin, 1 is aligned
     * the furthest away from the origin, 0.5 is centered, etc.
     */
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }
    
    /**
     * Returns the alignment along the y axis.  This specifies how
     * the component would like to be aligned relative to other 
     * components.  The value should be a number between 0 and 1
     * where 0 represents alignment along the origin, 1 is aligned
     * the furthest away from the origin, 0.5 is centered, etc.
     */
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }
    
    /**
     * Invalidates the layout, indicating that if the layout manager
     * has cached information it should be discarded.
     */
    public void invalidateLayout(Container target) {
    }
    
    /**
     * Lays out the container.  This method will actually reshape the 
     * components in the target in order to satisfy the constraints of
     * this layout.
     *
     * @param target the specified component being laid out.
     * @see Container
     */
    public void layoutContainer(Container target) {
        // initially size the components as desired
        Dimension frameSize = target.getSize();
        
        Insets insets = target.getInsets();
        
        int t = insets.top;
        int b = frameSize.height - insets.bottom;
        int l = insets.left;
        int r = frameSize.width - insets.right;
        
        if(fNorth != null && fNorth.isVisible()) {
            // make the component the desired width
            fNorth.setSize(r - l, fNorth.getSize().height);
            // The width was set to the full inner width first, so the preferred height is asked
            // for after the component has its final width.
            Dimension d = fNorth.getPreferredSize();
            fNorth.setBounds(l, t, r - l, d.height);
            t += d.height + fVGap;
        }
        if(fSouth != null && fSouth.isVisible()) {
            // make the component the desired width
            fSouth.setSize(r - l, fSouth.getSize().height);
            Dimension d = fSouth.getPreferredSize();
            // South sits on the bottom inner edge; b then moves up past it and one vgap.
            fSouth.setBounds(l, b - d.height, r - l, d.height);
            b -= d.height + fVGap;
        }
        Dimension dCenter;
        if(fCenter != null && fCenter.isVisible()) {
            // Center gets the remaining height before its preferred size is asked for; only the
            // preferred width is used to size the side columns.
            fCenter.setSize(fCenter.getSize().width, b - t);
            dCenter = fCenter.getPreferredSize();
        }
        else {
            // With no visible Center, East and West split the whole inner width.
            dCenter = new Dimension(0, b-t);
        }
        
        // Split the width not used by Center evenly between East and West.
        int sideWidth = (r-l-dCenter.width)/2;
        
        // Example: inner width 400, Center preferred 100, hgap 10 gives sideWidth 150. East gets x
        // 260 and width 140, West x 0 and width 140, Center x 150 and width 100. With width 401,
        // integer division leaves the extra pixel to Center.
        if(fEast != null) {
            if(fEast.isVisible()) {
                fEast.setBounds(r-sideWidth + fHGap, t, sideWidth - fHGap, b - t);
            }
            // The column is reserved even when East is invisible, so Center does not widen. Only a
            // null East lets Center run to the right edge.
            r -= sideWidth;
        }
        if(fWest != null) {
            if(fWest.isVisible()) {
                fWest.setBounds(l, t, sideWidth - fHGap, b - t);
            }
            l += sideWidth;
        }
        if(fCenter != null && fCenter.isVisible()) {
            // Center fills what is left between the columns, which can be wider than its preferred
            // width when a side is null.
            fCenter.setBounds(l, t, r - l, b - t);
        }
    }
}
