package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.util.Pair;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * A mask implementation defines the proportions of paintable space along its enclosed shape within its bounds.
 * These proportions can either be defined using inscribed area (an area within the shape that can be used to draw
 * the actual contents of the breadcrumb without overlapping the original path) or full area (area within the shape
 * that surrounds the total area for the breadcrumb unit).
 *
 */
interface BreadcrumbShaper
{
    /**
     * Outline of one breadcrumb plus the inscribed area inside it where content may be painted.
     */
    interface BreadcrumbShape
    {
        /**
         * Provides the shape that represents the outside border of this shape (the shape that wraps all the area
         * used by this unit).
         *
         * @return a border shape
         */
        Shape getShape();

        /**
         * Provides the portion of bounds that is allowed for painting the typical area used by
         * {@link BreadcrumbStyle.StyleContext} implementations. This is an inscribed shape within
         * {@link #getShape()}'s area.
         *
         * @return a bounds that represents an inscribed shape for paint operations
         */
        Rectangle getUsableBounds();

        Insets getSafeOverlapZones();
    }

    /**
     * Produces the shape for a breadcrumb occupying the given bounds.
     */
    BreadcrumbShape getShape(Rectangle bounds,
                             Pair<Integer, Integer> amodeBounds,
                             boolean force);
}
