/*
 * Lays managed child containers out in one column at the parent's full width, each placed directly
 * below the previous one. layoutContainer lays each child out at that width, then takes its height
 * from getHeightRequiredToShow, which measures the lowest edge of the child's own components.
 * preferredLayoutSize reruns the layout first so those measurements match the current width.
 */
package com.mathworks.toolbox.shared.computils.widgets.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Stacks components provided at a width.
 */
public class StackingLayoutManager implements LayoutManager
{
    private final int fMargin;

    private final Collection<Container> fManagedComponents = new ArrayList<Container>();


    public StackingLayoutManager ( final int margin )
    {
        fMargin = margin;
    }


    @Override
    public void addLayoutComponent ( final String name, final Component component )
    {
        if ( component instanceof Container )
        {
            fManagedComponents.add( (Container) component );
        }
    }


    @Override
    public void removeLayoutComponent ( final Component component )
    {
        if ( component instanceof Container )
        {
            fManagedComponents.remove( component );
        }
    }


    @Override
    public Dimension preferredLayoutSize ( final Container container )
    {
        // Ensure size is correct
        layoutContainer( container );

        int totalHeight = 0;
        for ( Container widget : fManagedComponents )
        {
            totalHeight += getHeightRequiredToShow( widget );
        }

        return new Dimension( container.getWidth(), totalHeight );
    }


    @Override
    public Dimension minimumLayoutSize ( final Container container )
    {
        return container.isMinimumSizeSet() ? container.getMinimumSize() : new Dimension( 0, 0 );
    }


    @Override
    public void layoutContainer ( final Container container)
    {
        final int width = container.getWidth();

        // Start at the top of the container
        int nextTopPos = 0;

        for ( Container widget : fManagedComponents )
        {
            // Fixes the width before doLayout so the child's contents arrange for it; setBounds
            // below replaces the -1 height.
            widget.setSize( new Dimension( width, -1 ) );
            widget.doLayout();

            // Example: a required height of 95 with margin 10 gives a height of 85, so the next
            // child starts 85 pixels lower.
            final int height = getHeightRequiredToShow( widget ) - fMargin;
            widget.setBounds( 0, nextTopPos, width, height );


            nextTopPos += height;
        }
    }


    private int getHeightRequiredToShow ( Container container )
    {
        int height = container.getPreferredSize().height;

        Component[] components = container.getComponents();
        Insets	    insets = container.getInsets();

        if ( components != null )
        {
            // posY is added to every candidate and subtracted at the end, so the result is the
            // larger of the preferred height and the lowest child bottom plus bottom inset and
            // margin.
            int posY = container.getY();

            int borderY = posY + height;
            for ( Component component : components )
            {
                // Example: preferred height 50 and a child at y 60 with height 20, bottom inset 5
                // and margin 10 give 95, which replaces 50.
                int y = posY + component.getY() + component.getHeight() + insets.bottom + fMargin;
                borderY = y > borderY ? y : borderY;
            }

            height = borderY - posY;
        }

        return height;
    }
}
