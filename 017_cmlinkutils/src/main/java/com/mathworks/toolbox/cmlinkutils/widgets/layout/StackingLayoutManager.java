package com.mathworks.toolbox.cmlinkutils.widgets.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Layout to stack controls such that each display widget is full width and stacked on top of each other.
 */
public class StackingLayoutManager implements LayoutManager {

    private final int fMargin;
    private final Collection<Container> fManagedComponents;

    /**
     * Creates a layout manger that stacks components on top of each other with the specified margin between them.
     * @param margin the amount of space between the panels in this widget container.
     */
    public StackingLayoutManager(final int margin) {
        fMargin = margin;
        fManagedComponents = new ArrayList<>();
    }

    /** {@inheritDoc} */
    @Override
    public void addLayoutComponent(final String s, final Component component) {
        // Only Containers are tracked; plain Components added to the container are never
        // positioned.
        if (component instanceof Container) {
                fManagedComponents.add((Container) component);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void removeLayoutComponent(final Component component) {
        if (component instanceof Container) {
                fManagedComponents.remove(component);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Dimension preferredLayoutSize(final Container container) {
        // Lays out first because the height calculation reads child bounds that layoutContainer
        // sets.
        layoutContainer(container);

        int totalHeight = 0;

        for (final Container child : fManagedComponents) {
            totalHeight += getHeightRequiredToShow(child);
        }

        // Reports the current width, so it never asks for more width than it has.
        return new Dimension(container.getWidth(), totalHeight);
    }

    /** {@inheritDoc} */
    @Override
    public Dimension minimumLayoutSize(final Container container) {
        return container.isMinimumSizeSet() ? container.getMinimumSize() : new Dimension(0, 0);
    }

    /** {@inheritDoc} */
    @Override
    public void layoutContainer(final Container container) {
        int yPos = 0;
        int width = container.getWidth();

        for (final Container child : fManagedComponents) {
            // Fixes the child's width before doLayout so its own children are placed at the final
            // width; the height is set afterwards.
            child.setSize(new Dimension(width, -1));
            child.doLayout();

            // The margin is taken out of each child's slot rather than added between children. For
            // example, a required height of 50 with margin 5 gives a 45 pixel slot.
            final int heightForComponent = getHeightRequiredToShow(child) - fMargin;
            child.setBounds(0, yPos, width, heightForComponent);
            yPos += heightForComponent;
        }
    }

    private int getHeightRequiredToShow(final Container container) {
        int heightNeeded = container.getPreferredSize().height;
        Component[] components = container.getComponents();
        Insets insets = container.getInsets();

        if (components != null) {
            final int yPos = container.getY();

            //the larger of the preferred height and the lowest child edge
            int maxHeightRequired = yPos + heightNeeded;

            for (final Component c : components) {
                // The result is the larger of the preferred height and the lowest child edge plus
                // bottom inset plus margin. For example, a child ending at 40, inset 2 and margin
                // 5 give 47, so a preferred height of 50 wins.
                int heightNeededForChild = yPos + c.getY() + c.getHeight() + insets.bottom + fMargin;
                maxHeightRequired = heightNeededForChild > maxHeightRequired ? heightNeededForChild : maxHeightRequired;
            }

            heightNeeded = maxHeightRequired - yPos;
        }
        return heightNeeded;
    }

}
