/*
 * Defines named attachment points on a rectangle's edges, corners and center, each paired with a
 * fixed direction vector. Every constant is an anonymous subclass of UnidirectionalAnchor. Its
 * constructor arguments fix the vector that getEntranceVector returns, and its override of
 * getLocationOnRectangle picks the point on fullRect. The nine constants compute their point from
 * fullRect alone and ignore originalRect.
 */
package com.mathworks.toolbox.coder.nwfa.layout;

import java.awt.Point;
import java.awt.Rectangle;

public interface Anchor
{
    /**
     * Top-edge midpoint, with vector (0,-1) pointing up because AWT y grows downward. For fullRect
     * x=10, y=20, width 100, height 40, getCenterX is 60.0, which gives (60, 20).
     */
    public static final Anchor NORTH = new UnidirectionalAnchor( 0,-1)
    {
        @Override
        public Point getLocationOnRectangle( Rectangle fullRect,
                                             Rectangle originalRect )
        {
            return new Point( (int)fullRect.getCenterX(), fullRect.y );
        }
    };
    public static final Anchor SOUTH = new UnidirectionalAnchor( 0, 1)
    {
        @Override
        public Point getLocationOnRectangle( Rectangle fullRect,
                                             Rectangle originalRect )
        {
            // getMaxY is y + height, so the same rectangle gives (60, 60), which lies on the
            // bottom boundary itself rather than on the last row inside it.
            return new Point( (int)fullRect.getCenterX(), (int)fullRect.getMaxY() );
        }
    };
    public static final Anchor EAST  = new UnidirectionalAnchor( 1, 0)
    {
        @Override
        public Point getLocationOnRectangle( Rectangle fullRect,
                                             Rectangle originalRect )
        {
            // The int cast truncates a fractional center. For example, height 41 at y=0 has center
            // 20.5, which becomes 20.
            return new Point( (int)fullRect.getMaxX(), (int)fullRect.getCenterY() );
        }
    };
    public static final Anchor WEST  = new UnidirectionalAnchor(-1, 0)
    {
        @Override
        public Point getLocationOnRectangle( Rectangle fullRect,
                                             Rectangle originalRect )
        {
            return new Point( fullRect.x, (int)fullRect.getCenterY() );
        }
    };
    
    public static final Anchor NORTHEAST = new UnidirectionalAnchor( 1,-1)
    {
        @Override
        public Point getLocationOnRectangle( Rectangle fullRect,
                                             Rectangle originalRect )
        {
            return new Point( (int)fullRect.getMaxX(), fullRect.y );
        }
    }; 
    public static final Anchor NORTHWEST = new UnidirectionalAnchor(-1,-1)
    {
        @Override
        public Point getLocationOnRectangle( Rectangle fullRect,
                                             Rectangle originalRect )
        {
            // The top-left corner is read straight from the fields, so the example rectangle gives
            // (10, 20).
            return new Point( fullRect.x, fullRect.y );
        }
    }; 
    
    public static final Anchor SOUTHEAST = new UnidirectionalAnchor( 1, 1)
    {
        @Override
        public Point getLocationOnRectangle( Rectangle fullRect,
                                             Rectangle originalRect )
        {
            // The example rectangle gives (110, 60), the opposite corner from NORTHWEST.
            return new Point( (int)fullRect.getMaxX(), (int)fullRect.getMaxY() );
        }
    };
    public static final Anchor SOUTHWEST = new UnidirectionalAnchor(-1, 1)
    {
        @Override
        public Point getLocationOnRectangle( Rectangle fullRect,
                                             Rectangle originalRect )
        {
            return new Point( fullRect.x, (int)fullRect.getMaxY() );
        }
    };
    
    /**
     * Vector (0,0) carries no direction, unlike the eight edge and corner anchors.
     */
    public static final Anchor CENTER  = new UnidirectionalAnchor( 0, 0)
    {
        @Override
        public Point getLocationOnRectangle( Rectangle fullRect,
                                             Rectangle originalRect )
        {
            return new Point( (int)fullRect.getCenterX(), (int)fullRect.getCenterY() );
        }
    };
    
    /**
     * Returns the point on fullRect where this anchor sits. originalRect is passed along, but none
     * of the constants above read it.
     */
    Point getLocationOnRectangle( Rectangle fullRect,
                                  Rectangle originalRect );
    /**
     * Direction tied to the anchor. For the constants here, each component is -1, 0 or 1.
     */
    Point getEntranceVector();
    
    /**
     * Base for anchors whose direction is fixed at construction, so subclasses supply only the
     * location.
     */
    static abstract class UnidirectionalAnchor implements Anchor
    {
        private final Point fDirection;

        protected UnidirectionalAnchor( int xDir,
                                        int yDir )
        {
            fDirection = new Point( xDir, yDir );
        }

        @Override
        public final Point getEntranceVector()
        {
            // Returns the stored Point itself, not a copy.
            return fDirection;
        }
    }
}
