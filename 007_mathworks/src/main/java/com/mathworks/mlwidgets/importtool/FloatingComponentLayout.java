/*
 * Lays out two kinds of children. Every non-floating child is stretched over the whole container
 * and sent below the floating ones. Each floating child is placed at its stored point with its
 * preferred size, capped by its maximum size and clipped to the container less fInsets when insets
 * are set. A child floats once setFloatingComponentAt has been called for it, or when it is added
 * with the FLOATING constraint, which records its current origin. Minimum and preferred sizes are
 * the largest child sizes on each axis.
 */
package com.mathworks.mlwidgets.importtool;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;

import javax.swing.JComponent;

class FloatingComponentLayout implements LayoutManager
{
    /**
     * Maps each floating child to its top-left point; membership here is what makes a child float.
     */
    private HashMap<Component, Point> fFloatingPanels = new HashMap<Component, Point>();
    /**
     * When null, floating children are not clipped to the container.
     */
    private Insets fInsets;

    void setInsets(Insets insets)
    {
        fInsets = insets;
    }

    public void setFloatingComponentAt(Component c, Point location)
    {
        fFloatingPanels.put(c, location);
    }

    public static String FLOATING = "floating"; //NON-NLS
    public void addLayoutComponent(String name, Component component) 
    {
        if (FLOATING.equals(name))
        {
            Rectangle r = component.getBounds();
            // The stored location is the component's origin at the time it is added.
            setFloatingComponentAt(component, new Point(r.x, r.y));
        }
    }
    public void layoutContainer(Container container) 
    {
        int index = 0;
        for (Component component : container.getComponents())
        {
            if (!fFloatingPanels.containsKey(component))
            {
                // Only the container's width and height are used, so the child fills it from 0,0.
                Rectangle r = container.getBounds();
                component.setBounds(0, 0, r.width, r.height);
                // A z-order index equal to the number of floating entries places this child after,
                // and so below, the floating ones.
                container.setComponentZOrder(component,fFloatingPanels.size());  //Place this on the bottom
            }
            else
            {
                Point p = fFloatingPanels.get(component);
                Dimension size = component.getPreferredSize();
                Dimension maxSize = component.getMaximumSize();
                // Caps each axis separately: preferred 300x200 with max 250x400 gives 250x200.
                if(maxSize != null &&  maxSize.width <  size.width)
                    size.width = maxSize.width;
                if(maxSize != null && maxSize.height <  size.height)
                    size.height = maxSize.height;
                // Clips to the inset area: a container of 800x600 with insets of 10 gives
                // (10,10,780,580), so a 250x200 child at (700,50) is set to (700,50,90,200).
                if (fInsets != null)
                {
                    Rectangle rect = new Rectangle(p.x, p.y, size.width, size.height);
                    Rectangle frameBounds = container.getBounds();
                    frameBounds.x = fInsets.left;
                    frameBounds.y = fInsets.top;
                    frameBounds.width = frameBounds.width - fInsets.left - fInsets.right;
                    frameBounds.height = frameBounds.height - fInsets.top - fInsets.bottom;
                    component.setBounds(rect.intersection(new Rectangle(frameBounds)));
                }
                else
                {
                    component.setBounds(new Rectangle(p.x, p.y, size.width, size.height));
                }
                // index counts only floating children, so they take z-orders 0, 1, 2 in
                // getComponents order.
                container.setComponentZOrder(component, index);  // Put the floating components at the "top" of the z-order
                index++;
            }
        }
    }
    
    /**
     * An empty container gives 0x0.
     */
    public Dimension minimumLayoutSize(Container container) 
    {
        int height = 0;
        int width = 0;
        for (Component component : container.getComponents())
        {
            height = height < component.getMinimumSize().height ? component.getMinimumSize().height : height;
            width = width < component.getMinimumSize().width ? component.getMinimumSize().width : width;
        }
        return new Dimension(width,height);
    }
    public Dimension preferredLayoutSize(Container container) 
    {
        int height = 0;
        int width = 0;
        for (Component component : container.getComponents())
        {
            height = height < component.getPreferredSize().height ? component.getPreferredSize().height : height;
            width = width < component.getPreferredSize().width ? component.getPreferredSize().width : width;
        }
        return new Dimension(width,height);
        
    }
    /**
     * Forgets the stored point, so the child fills the container if it is added again without the
     * constraint.
     */
    public void removeLayoutComponent(Component component) 
    {
        fFloatingPanels.remove(component);
    }
    
    /**
     * Recursively makes c and its non-floating JComponent descendants transparent; floating
     * children and everything inside them keep their opacity.
     */
    public void clearChildrenOpacity(JComponent c)
    {
        c.setOpaque(false);
        for (Component childComponent : c.getComponents())
        {
            if (childComponent instanceof JComponent && !fFloatingPanels.containsKey(childComponent))
            {
                clearChildrenOpacity((JComponent)childComponent);
            }
        }
    }
}
