/*
 * Arranges the icon editor's palette in two bands: components added with the "Gridded" constraint
 * fill a grid of fColumnCount columns, and components added as "Flowed" are stacked below it.
 * Every grid cell takes the largest preferred width and height found among the gridded components.
 * Each flowed component keeps its preferred size and sits one vertical gap below the one before.
 * The size queries add up the same grid, gaps and margins that layoutContainer uses to place
 * components, so what is reported matches what is laid out.
 */
package com.mathworks.beans.editors.iconeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.Vector;

/**
 * Layout manager for palette part of IconEditor.
 */
class PaletteLayout implements LayoutManager2 {

    /**
     * These are the only accepted constraints; addLayoutComponent throws IllegalArgumentException
     * for any other string and for non-string constraints.
     */
    static final String GRIDDED = "Gridded";
    static final String FLOWED = "Flowed";

    private static final int DEFAULT_GAP = 4;
    private static final int DEFAULT_COLS = 2;

    /**
     * Order of insertion decides placement: gridded components fill rows left to right, and flowed
     * ones stack top to bottom.
     */
    private Vector fGriddedComponents;
    private Vector fFlowedComponents;

    /**
     * Also used as the modulus in layoutContainer, so a zero count fails there too.
     */
    private int fColumnCount;
    private int fHGap, fVGap;

    PaletteLayout(int columnCount, int hgap, int vgap) {
        fColumnCount = columnCount;
        fHGap = hgap;
        fVGap = vgap;
        fGriddedComponents = new Vector();
        fFlowedComponents = new Vector();
    }

    PaletteLayout(int columnCount, int gap) {
        this(columnCount, gap, gap);
    }

    PaletteLayout(int columnCount) {
        this(columnCount, DEFAULT_GAP, DEFAULT_GAP);
    }

    PaletteLayout() {
        this(DEFAULT_COLS, DEFAULT_GAP, DEFAULT_GAP);
    }


    // overrides method in LayoutManager
    public Dimension minimumLayoutSize(Container target) {
        // Grid cells use preferred sizes even for the minimum, because layoutContainer always
        // gives them exactly that size. Only the flowed components contribute their minimum sizes.
        int width = 0;
        int height = 0;
        int max_width = 0;
        int max_height = 0;

        int count = fGriddedComponents.size();
        for(int i = 0; i < count; i++) {
            // gridded cells are sized by the preferred size of their components
            Component component =
                (Component)fGriddedComponents.elementAt(i);
            max_width = Math.max(max_width,
                                 component.getPreferredSize().width);
            max_height = Math.max(max_height,
                                  component.getPreferredSize().height);
        }

        width = fColumnCount * max_width;
        // fColumnCount must be positive; zero throws ArithmeticException here. Example: 5
        // components in 2 columns give (5 + 1)/2 = 3 rows.
        height = max_height * ((count + fColumnCount - 1)/fColumnCount);

        // Each flowed component adds one gap above itself, mirroring the y += fVGap step in
        // layoutContainer.
        for(int i = 0; i < fFlowedComponents.size(); i++) {
            Component component =
                (Component)fFlowedComponents.elementAt(i);
            width = Math.max(width, component.getMinimumSize().width);
            height += fVGap + component.getMinimumSize().height;
        }

        // The gaps act as margins on both sides and at the top and bottom, matching placement that
        // starts at x = fHGap and y = fVGap.
        width += 2*fHGap;
        height += 2*fVGap;

        return new Dimension(width, height);
    }

    // overrides method in LayoutManager
    public Dimension preferredLayoutSize(Container target) {
        int width = 0;
        int height = 0;
        int max_width = 0;
        int max_height = 0;

        int count = fGriddedComponents.size();
        for(int i = 0; i < count; i++) {
            Component component =
                (Component)fGriddedComponents.elementAt(i);
            max_width = Math.max(max_width,
                                 component.getPreferredSize().width);
            max_height = Math.max(max_height,
                                  component.getPreferredSize().height);
        }

        width = fColumnCount * max_width;
        // Same grid arithmetic as minimumLayoutSize; only the flowed components differ, adding
        // their preferred rather than minimum sizes.
        height = max_height * ((count + fColumnCount - 1)/fColumnCount);

        for(int i = 0; i < fFlowedComponents.size(); i++) {
            Component component =
                (Component)fFlowedComponents.elementAt(i);
            width = Math.max(width, component.getPreferredSize().width);
            height += fVGap + component.getPreferredSize().height;
        }

        width += 2*fHGap;
        height += 2*fVGap;

        return new Dimension(width, height);
    }

    // overrides method in LayoutManager2
    public Dimension maximumLayoutSize(Container target) {
        // Short.MAX_VALUE is the conventional AWT value for "no upper bound".
        return new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
    }

    // overrides method in LayoutManager2
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    // overrides method in LayoutManager2
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    // overrides method in LayoutManager2
    public void invalidateLayout(Container target) { }

    // overrides method in LayoutManager
    public void layoutContainer(Container target) {
        // y is the top edge of the current grid row, then of the next flowed component.
        int y = fVGap;
        int max_width = 0;
        int max_height = 0;

        // find widest and tallest cell size
        for(int i = 0; i < fGriddedComponents.size(); i++) {
            Component component =
                (Component)fGriddedComponents.elementAt(i);
            max_width = Math.max(max_width, component.getPreferredSize().width);
            max_height = Math.max(max_height, component.getPreferredSize().height);
        }

        // reset bounds of each gridded component
        for(int i = 0; i < fGriddedComponents.size(); i++) {
            Component component = (Component)fGriddedComponents.elementAt(i);

            // Column of component i; for example, with 2 columns, i = 3 lands in column 1 at x =
            // fHGap + max_width.
            int element_index = i % fColumnCount;
            component.setBounds(fHGap + element_index*max_width,
                                y,
                                max_width,
                                max_height);

            // The row ends at its last column or at the last component, so a partly filled final
            // row still takes height. For 3 components in 2 columns, y moves down after i = 1 and
            // again after i = 2.
            if((i == fGriddedComponents.size()-1) ||
               (element_index == fColumnCount-1)) {
                y += max_height;
            }
        }

        // reset bounds of each flowed component
        for(int i = 0; i < fFlowedComponents.size(); i++) {
            Component component = (Component)fFlowedComponents.elementAt(i);
            // Flowed components are aligned left at fHGap and are not stretched to the container's
            // width.
            int width = component.getPreferredSize().width;
            int height =  component.getPreferredSize().height;

            y += fVGap;
            component.setBounds(fHGap, y, width, height);
            y += height;
        }
    }

    // overrides method in LayoutManager
    public void removeLayoutComponent(Component component) {
        // A component in neither list is ignored; removeElement drops only the first occurrence if
        // it was added twice.
        if(fGriddedComponents.contains(component)) {
            fGriddedComponents.removeElement(component);
        } else if(fFlowedComponents.contains(component)) {
            fFlowedComponents.removeElement(component);
        }
    }

    // overrides method in LayoutManager2
    public void addLayoutComponent(Component component, Object constraint) {
        // A null constraint fails this instanceof test as well and ends in the second exception.
        if(constraint instanceof String) {
            String s = (String)constraint;
            if(s.equals(GRIDDED)) {
                fGriddedComponents.addElement(component);
            } else if(s.equals(FLOWED)) {
                fFlowedComponents.addElement(component);
            } else {
                throw new IllegalArgumentException("cannot add to layout: unknown constraint "+s);
            }
        } else {
            throw new IllegalArgumentException("cannot add to layout: constraint must be a string");
        }
    }

    // overrides method in LayoutManager
    public void addLayoutComponent(String name, Component component) {
        // The name-based add path runs through the same checks, so the name must be "Gridded" or
        // "Flowed".
        addLayoutComponent(component, name);
    }
}
