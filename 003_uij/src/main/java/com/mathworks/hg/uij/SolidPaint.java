package com.mathworks.hg.uij;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * This paint class will store RGB class (RGBA)
 */
public class SolidPaint extends MWPaint {
    private Color fColor;

    /**
     * The superclass gets true only for a fully opaque colour. A null colour fails here with a
     * NullPointerException.
     */
    public SolidPaint(Color color) {
        super((color.getTransparency() == Transparency.OPAQUE));
        fColor = color;
    }

    public Color getColor() {
        return fColor;
    }

    /**
     * Creates and returns a PaintContext object which used to generate a pattern
     * used to fill the color with the pattern.
     * @param cm -- ColorModel: The PaintContext should produce ColorModel objects
     * that are optimized for the rendering performance
     * @param deviceBounds -- Rectangle: The rectangle in device space in which to
     * render the results
     * @param userBounds -- Rectangle2D: The rectangle in user space that is used
     * to generate the pattern.
     * @param xForm -- AffineTransform: The transform from user space into device space
     * @param hints -- RenderingHints: The set of RenderingHints for the current
     * rendering. This can be null.
     * @return A PaintContext object which used to generate a pattern
     * used to fill the color with the pattern.
     */
    @Override
    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds,
            Rectangle2D userBounds, AffineTransform xForm,
            RenderingHints hints) {
        // Delegates to Color, which yields the same solid colour for every pixel.
        return fColor.createContext(cm, deviceBounds, userBounds, xForm, hints);
    }

    /**
     * Returns the best texture tile dimensions for faster rendering.
     * Solid color, so return a 1x1 texture.
     * Returns a dimension of 1x1.
     */
    @Override
    public Dimension getBestTextureSize() {
        return new Dimension(1,1);
    }

    /**
     * Check for equality against another object.
     * @param o The object to check for equality against.  Check happens by
     *   value.
     * @return Whether the other object has the same value as this one.
     */
    @Override
    public boolean equals(Object o) {
        // Equal colours make equal paints. This lets CombinePathStrategy merge shapes drawn with
        // separate SolidPaint instances of one colour.
        if (o == this)
            return true;
        else if (o instanceof SolidPaint &&
                 fColor.equals(((SolidPaint)o).getColor()))
            return true;
        else
            return false;
    }
}
