/*
 * Decorates a layout so each vertex location it reports is the delegate's location passed through
 * one affine transform, and locations set on it are mapped back through the inverse. Transformed
 * points are computed on first lookup and cached per vertex; setLocation drops one vertex's entry
 * and reset clears them all, so later lookups recompute from the delegate.
 */
package com.mathworks.toolbox.slproject.project.util.graph.layouts;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.algorithms.layout.LayoutDecorator;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections15.Transformer;
import org.apache.commons.collections15.map.LazyMap;

public class TransformLayout<V, E> extends LayoutDecorator<V, E>
{
    /**
     * Used for transforming the location of the vertices of the parent layout.
     */
    private AffineTransform fTransform;
    
    /**
     * Used for storing the transformed location for all vertices.
     */
    private Map<V, Point2D> fTransformedMap;
    
    public TransformLayout(Layout<V, E> delegate, 
            double rotation, 
            double heightFactor)
    {
        super(delegate);
        
        fTransform = AffineTransform.getRotateInstance(rotation);
        // scale concatenates after the rotation, so points are scaled first and then rotated;
        // heightFactor 2 halves x and doubles y before rotating.
        fTransform.scale(1/heightFactor, heightFactor);

        fTransformedMap = LazyMap.decorate(new HashMap<V, Point2D>(),
                new Transformer<V, Point2D>()
        {
            public Point2D transform(V vertex)
            {
                return fTransform.transform(TransformLayout.this.delegate.transform(vertex), new Point2D.Double());
            }
        });
    }
    
    @Override
    public void setLocation(V vertex, Point2D location)
    {
        try
        {
            Point2D inverseLocation = fTransform.inverseTransform(location, new Point2D.Double());
            
            // Dropping the cached point makes the next transform call recompute it from the
            // delegate's new location.
            fTransformedMap.remove(vertex);
            // Set the location in the coordinates of the parent layout.
            super.setLocation(vertex, inverseLocation);
        }
        catch (NoninvertibleTransformException e)
        {
            // With a non-invertible transform, neither the cache nor the delegate changes.
            ;
        }
    }
    
    @Override
    public Point2D transform(V vertex)
    {
        return fTransformedMap.get(vertex);
    }
    
    @Override
    public void reset()
    {
        // The cache is cleared before the delegate resets so no transformed point from before the
        // reset is returned afterwards.
        fTransformedMap.clear();
        super.reset();
    }
}
