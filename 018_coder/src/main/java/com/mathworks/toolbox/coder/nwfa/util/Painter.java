package com.mathworks.toolbox.coder.nwfa.util;

import java.awt.Component;
import java.awt.Graphics2D;

/**
 * Interface implemented by objects that can be used to paint parameterized objects.
 *
 * @param <T>   The type of object to be painted. 
 */
public interface Painter<T extends Component>
{
    /**
     * Paint the given object.
     *
     * @param theObject     The object to be painted.
     * @param thePaintG2d   The graphics context with which to paint.
     */
    void paint(T theObject,
               Graphics2D thePaintG2d);
}
