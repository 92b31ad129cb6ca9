package com.mathworks.beans.editors.iconeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.Vector;

/*
 * Custom layout manager for use in the palette panels in the IconEditor.  This
 * layout manager has two parts: the top part lays out components in a grid
 * of nColumns columns of equal width.  The bottom part displays any remaining
 * components across of the single column of the top part after the top part
 * is layed out.  Example:
 *
 * +--+--+
 * |  |  |
 * +--+--+
 * |  |  |
 * +--+--+
 * |  |  |
 * +..+..+
 * |     |
 * +-----+
 */
    
class PaletteLayout implements LayoutManager2
{
    /**
     * columns must be at least 1: the size and layout code divide and take the remainder by it, so
     * zero throws ArithmeticException.
     */
    private static final int DEFAULT_GAP = 4;
    private static final int DEFAULT_COLS = 2;
    
    static final String GRIDDED = "Gridded";
    static final String FLOWED = "Flowed";
    
    private Vector fGriddedComponents; 
    private Vector fFlowedComponents;
        
    //number of columns in the grid
    private int fColumnCount;         
    
    //horizontal gap at the left and right edges, vertical gap between rows
    private int fHGap, fVGap;    
    
    /**
     * hgap pads only the left and right edges. vgap pads the top and bottom and comes before each
     * flowed component.
     */
    PaletteLayout(int columns, int hgap, int vgap)
    {
        fColumnCount = columns;
        fHGap = hgap;
        fVGap = vgap;
        fGriddedComponents = new Vector();
        fFlowedComponents = new Vector();
    }
    
    PaletteLayout(int columns, int hgap)
    {
        this(columns, hgap, DEFAULT_GAP);
    }
    
    PaletteLayout(int columns)
    {
        this(columns, DEFAULT_GAP, DEFAULT_GAP);
    }
    
    PaletteLayout()
    {
        this(DEFAULT_COLS, DEFAULT_GAP, DEFAULT_GAP);
    }
    
    /**
     * Grid cells use the gridded components' preferred sizes, as in preferredLayoutSize, so only
     * the flowed part falls back to minimum sizes.
     */
    public Dimension minimumLayoutSize(Container target)
    {
        //determine the width of the largest component
        int maxwidth = 0, maxheight = 0;
        int numGridded = fGriddedComponents.size();
        for(int i = 0; i < numGridded; i++)
        {
            Component c = (Component)fGriddedComponents.elementAt(i);
            maxwidth = Math.max(maxwidth, c.getPreferredSize().width);
            maxheight = Math.max(maxheight, c.getPreferredSize().height);
        }
        
        int width = fColumnCount * maxwidth;
        int rows = (numGridded + fColumnCount - 1) / fColumnCount;
        int height = rows * maxheight;
        
        for(int i = 0; i < fFlowedComponents.size(); i++)
        {
            Component c = (Component)fFlowedComponents.elementAt(i);
            width = Math.max(width, c.getMinimumSize().width);
            height += fVGap + c.getMinimumSize().height;
        }
        
        width += 2 * fHGap;
        height += 2 * fVGap;
        
        return new Dimension(width, height);
    }

    /**
     * Example: 12 buttons in 2 columns, the largest 24x24, one flowed 40x30, hgap 6, vgap 8. Width
     * is max(48, 40) + 12 = 60. Height is 6*24 + (8 + 30) + 16 = 198.
     */
    public Dimension preferredLayoutSize(Container target)
    {
        //determine the width of the largest component
        int maxwidth = 0, maxheight = 0;
        int numGridded = fGriddedComponents.size();
        for(int i = 0; i < numGridded; i++)
        {
            Component c = (Component)fGriddedComponents.elementAt(i);
            maxwidth = Math.max(maxwidth, c.getPreferredSize().width);
            maxheight = Math.max(maxheight, c.getPreferredSize().height);
        }
        
        int width = fColumnCount * maxwidth;
        int rows = (numGridded + fColumnCount - 1) / fColumnCount;
        int height = rows * maxheight;
        
        for(int i = 0; i < fFlowedComponents.size(); i++)
        {
            Component c = (Component)fFlowedComponents.elementAt(i);
            width = Math.max(width, c.getPreferredSize().width);
            height += fVGap + c.getPreferredSize().height;
        }
        
        width += 2 * fHGap;
        height += 2 * fVGap;
        
        return new Dimension(width, height);
    }

    /**
     * Fixed regardless of contents.
     */
    public Dimension maximumLayoutSize(Container target)
    {
        //just a big number here...
        return new Dimension(32767, 32767);
    }

    public float getLayoutAlignmentX(Container target)
    {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target)
    {
        return 0.5f;
    }

    /**
     * Nothing is cached, because every size and layout call re-reads the components' sizes.
     */
    public void invalidateLayout(Container target)
    {
    }

    /**
     * Every gridded cell gets the largest preferred width and height, and columns abut with no
     * gap. Flowed components keep their own preferred size, one per line at the left edge, and are
     * not stretched to the grid width.
     */
    public void layoutContainer(Container parent)
    {
        //determine the maximum width and height amongst the components...
        int gridY = fVGap; //start out at a gap's distance from top
        
        int gWidth = 0;
        int gHeight = 0;
        for(int i = 0; i < fGriddedComponents.size(); i++)
        {
            //find largest dimensions of the gridded components
            Component c = (Component)fGriddedComponents.elementAt(i);
            gWidth = Math.max(gWidth, c.getPreferredSize().width);
            gHeight = Math.max(gHeight, c.getPreferredSize().height);
        }
        
        //now position the gridded components...
        for(int i = 0; i < fGriddedComponents.size(); i++)
        {
            Component c = (Component)fGriddedComponents.elementAt(i);
            int column = i % fColumnCount;

            // With hgap 6 and cell width 24, column 0 starts at x=6 and column 1 at x=30.
            c.setBounds(fHGap + column * gWidth, gridY, gWidth, gHeight);
            // A partly filled last row still advances gridY, so the flowed components start below
            // it instead of overlapping it.
            if(i == fGriddedComponents.size() - 1 || column == fColumnCount - 1)
            {
                //bump down once the last column or the last component has been reached
                gridY += gHeight;
            }
        }
            
        int flowY = gridY;
        
        //now position the flowed components, just under the gridded portion
        for(int i = 0; i < fFlowedComponents.size(); i++)
        {
            Component c = (Component)fFlowedComponents.elementAt(i);
            int width = c.getPreferredSize().width;
            int height = c.getPreferredSize().height;
            flowY += fVGap;
            c.setBounds(fHGap, flowY, width, height);
            flowY += height;
        }
    }

    /**
     * Removes only from the first list that holds the component, and only its first occurrence
     * there.
     */
    public void removeLayoutComponent(Component comp)
    {
        if(fGriddedComponents.contains(comp))
        {
            fGriddedComponents.removeElement(comp);
        }
        else if(fFlowedComponents.contains(comp))
        {
            fFlowedComponents.removeElement(comp);
        }
    }

    /**
     * The constraint must equal GRIDDED or FLOWED exactly, case included. Null, another string or
     * a non-string throws IllegalArgumentException, so add(comp) without a constraint fails.
     * Components are placed in the order they were added.
     */
    public void addLayoutComponent(Component comp, Object constraint)
    {
        if(constraint instanceof String)
        {
            String addTo = (String)constraint;
            
            if(addTo.equals(GRIDDED))
            {
                fGriddedComponents.addElement(comp);
            }
            else if(addTo.equals(FLOWED))
            {
                fFlowedComponents.addElement(comp);
            }
            else
            {
                throw new IllegalArgumentException("cannot add to layout: unknown constraint " + constraint);     
            }
        }
        else
        {
            throw new IllegalArgumentException("cannot add to layout: constraint must be a string");
        }
    }

    /**
     * The name goes through the same constraint rules, so add("Gridded", comp) acts like add(comp,
     * GRIDDED).
     */
    public void addLayoutComponent(String name, Component comp)
    {
        addLayoutComponent(comp, name);
    }
}
