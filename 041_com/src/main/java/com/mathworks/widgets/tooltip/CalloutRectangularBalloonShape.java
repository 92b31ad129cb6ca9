package com.mathworks.widgets.tooltip;

import com.jidesoft.tooltip.BalloonShape;
import com.jidesoft.tooltip.BalloonTip;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Shape;

/**
 * Balloon outline whose arrow side, inset gap and arrow size are fixed at construction; only the
 * vertex factor can change afterwards.
 */
public class CalloutRectangularBalloonShape implements BalloonShape {
    //
    // Public interface implementation
    //

    public double getEdgeDistance(Point p, BalloonTip balloonTip) {
        return 0;
    }

    public Point getHotSpot(Dimension size) {
        // The hot spot follows the current vertex factor, so a later setVertexFactor call moves it
        // on the next query.
        return getArrowDirection().getHotSpot(size, fInsetGap, fVertexFactor);
    }

    public Insets getInsets(final Dimension size) {
        // Insets depend only on the arrow direction and the gap; the size argument is not used.
        return getArrowDirection().getInsets(fInsetGap);
    }

    public Shape createOutline(final Dimension size, final Dimension arrowSize) {
        Insets insets = getArrowDirection().getInsets(fInsetGap);
        int w = arrowSize.width;
        int h = arrowSize.height;
        int hx = this.getHotSpot(arrowSize).x;
        int hy = this.getHotSpot(arrowSize).y;
        // The outline origin sits one pixel up and left of the inset corner, e.g. a left inset of
        // 8 gives x = 7.
        int x = insets.left - 1;
        int y = insets.top - 1;

        return getArrowDirection().getShape(x, y, fArrowSize, w, h, hx, hy);
    }

    public BalloonToolTip.ArrowDirection getArrowDirection() {
        return fArrowDirection;
    }

    //
    // Public interface
    //

    /**
     * Returns a new <code>CalloutRectangularBalloonShape</code> object.
     *
     * @param arrowDirection The position of the arrow relative to the tip.
     * @param insetGap Adds space between the arrow and the border.
     * @param arrowSize Sets the size of the arrow.
     */
    public CalloutRectangularBalloonShape(final BalloonToolTip.ArrowDirection arrowDirection,
                                          final int insetGap,
                                          final int arrowSize) {
        fArrowDirection = arrowDirection;
        fInsetGap = insetGap;
        fArrowSize = arrowSize;
    }

    /**
     * Sets the hotspot position of the shape outline as a proportional indicator about the arrow vertex between 0 and 1.
     *
     * @param slide a factor between 0 and 1 (inclusive)
     */
    public void setVertexFactor(final double slide) {
        if (slide < 0 && slide > 1) {
            throw new IllegalArgumentException("slide must be between 0 and 1 (inclusive).");
        }
        fVertexFactor = slide;
    }

    //
    // Private data
    //

    private final BalloonToolTip.ArrowDirection fArrowDirection;
    private final int fInsetGap;
    private final int fArrowSize;
    /**
     * 0.5 is the middle of the 0 to 1 range and applies until setVertexFactor is called.
     */
    private double fVertexFactor = 0.5;
}
