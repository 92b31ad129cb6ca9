package com.mathworks.toolbox.coder.nwfa.util;

import java.awt.Shape;

/**
 * Interface implemented by components that have a non-rectangular shape.
 */
public interface ComponentShapeable
{
    /**
     * @return The shape to use when determining if a mouse passed over the given
     *         component should trigger a rollover event.
     */
    Shape getVisualShape();
}
