package com.mathworks.toolbox.coder.nwfa.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;

/**
 * Describes the in-out behavior of components within an
 * <code>{@link AnimatedLayout}</code>.
 *
 * @see InOutEffect
 * @see AnimatedLayout
 */
public interface InOutStrategy {

    /**
     * Returns the bounds from which the component is animated into
     * the layout.
     *
     * @param start     The component entering the layout.
     * @param container The container managing the component.
     * @param bounds    The computed bounds of the component.
     * @return The entrance bounds of the provided component.
     */
    Rectangle getEntranceBounds(Component start, Container container, Rectangle bounds);

    /**
     * Returns the bounds to which the component is animated when it
     * is removed from the layout.
     *
     * @param start     The component that is to be removed.
     * @param container The container managing the component.
     * @return The exit bounds of the component.
     */
    Rectangle getExitBounds(Component start, Container container);
}
