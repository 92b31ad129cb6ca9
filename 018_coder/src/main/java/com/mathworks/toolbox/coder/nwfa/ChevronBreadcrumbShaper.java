/*
 * Builds the chevron outline used to draw each breadcrumb. Each getShape call makes a Chevron that
 * computes a closed path with a notch cut into its left edge and a point on its right edge. It
 * also derives the inner rectangle left free for content and the insets by which neighbouring
 * crumbs may overlap. The indent depth is fixed per shaper, and the flatten flag lets the crumb
 * whose two index values are equal drop its right point even when it is not expanded.
 */
package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.util.Pair;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

public final class ChevronBreadcrumbShaper implements BreadcrumbShaper {
    private final int fIndentDepth;
    private final boolean fFlatten;

    public ChevronBreadcrumbShaper(int indentDepth) {
        this(indentDepth, false);
    }

    public ChevronBreadcrumbShaper(int indentDepth, boolean flatten) {
        fIndentDepth = indentDepth;
        fFlatten = flatten;
    }

    @Override
    public BreadcrumbShape getShape(Rectangle bounds, Pair<Integer, Integer> crumbIndex, boolean forExpanded) {
        return new Chevron(bounds, crumbIndex, forExpanded);
    }

    /**
     * Computes all geometry once in the constructor, so each instance is fixed for one bounds and
     * index; a new bounds needs a new Chevron.
     */
    private class Chevron implements BreadcrumbShape {

        private final Rectangle fUsableBounds;
        private final Rectangle fBounds;
        private final Insets fSafeOverlapZones;
        private final Path2D fPath;

        Chevron(Rectangle bounds, Pair<Integer, Integer> crumbIndex, boolean forExpanded) {
            fBounds = bounds;
            fPath = new Path2D.Double();
            // The right point is removed only when both index values are equal and the crumb is
            // expanded or the shaper flattens; otherwise it reaches fIndentDepth past the straight
            // edge.
            final double indentRight = crumbIndex.getFirst().equals(crumbIndex.getSecond()) && (forExpanded || fFlatten) ?
                    0 : fIndentDepth;
            // Index values above 1 get the full notch, others a third of it, by integer division,
            // so a depth of 10 gives a notch of 3.
            final double indentLeft = crumbIndex.getFirst() > 1 ?
                    fIndentDepth : fIndentDepth / 3;
            final double rightMoved = fBounds.getMaxX() - indentRight;
            // Traced with bounds (0,0,100,20), depth 10 and index (2,3): the path goes (0,0),
            // (90,0), (100,10), (90,20), (0,20), notch at (10,10), then closes.
            fPath.moveTo(fBounds.getX(), fBounds.getY());
            fPath.lineTo(rightMoved, fBounds.getY());
            fPath.lineTo(fBounds.getMaxX(), fBounds.getHeight() / 2 + fBounds.getY()); // chevron point
            fPath.lineTo(rightMoved, fBounds.getMaxY());
            fPath.lineTo(fBounds.getX(), fBounds.getMaxY());
            fPath.lineTo(fBounds.getX() + indentLeft, fBounds.getHeight() / 2 + fBounds.getY()); // left indent
            fPath.closePath();
            // Strips both indents from the width, giving (10,0,80,20) for the example above;
            // getBounds turns the double rectangle into an enclosing integer Rectangle.
            fUsableBounds = new Rectangle2D.Double(fBounds.getX() + indentLeft, fBounds.getY(), fBounds.getWidth() - indentLeft - indentRight, fBounds.getHeight()).getBounds();
            // The negative left inset and positive right inset record how far the notch and point
            // extend, -10 and 10 in the example.
            fSafeOverlapZones = new Insets(0,(int)-indentLeft, 0, (int)indentRight);
        }

        @Override
        public Shape getShape() {
            return fPath;
        }

        @Override
        public Rectangle getUsableBounds() {
            // Returns a fresh Rectangle so callers cannot change the stored bounds.
            return new Rectangle(fUsableBounds);
        }

        @Override
        public Insets getSafeOverlapZones() {
            return new Insets(fSafeOverlapZones.top, fSafeOverlapZones.left, fSafeOverlapZones.bottom, fSafeOverlapZones.right);
        }
    }
}
