package com.mathworks.hg.uij;

import java.awt.PaintContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * The paint context of the renderer's shaded paints: each device pixel gets the ARGB colour the
 * paint computes at the matching point of user space.
 */
abstract class PerPixelContext implements PaintContext {
    private final AffineTransform fInverse;

    PerPixelContext(AffineTransform xform) {
        AffineTransform inverse;
        try {
            inverse = xform.createInverse();
        } catch (NoninvertibleTransformException e) {
            inverse = new AffineTransform();
        }
        fInverse = inverse;
    }

    /** The colour at user-space point (x, y). */
    abstract int argbAt(double x, double y);

    public void dispose() {
    }

    public ColorModel getColorModel() {
        return ColorModel.getRGBdefault();
    }

    public Raster getRaster(int x, int y, int w, int h) {
        WritableRaster raster = getColorModel().createCompatibleWritableRaster(w, h);
        int[] pixels = new int[w * h];
        Point2D.Double p = new Point2D.Double();
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++) {
                p.setLocation(x + i + 0.5, y + j + 0.5);
                fInverse.transform(p, p);
                pixels[j * w + i] = argbAt(p.x, p.y);
            }
        raster.setDataElements(0, 0, w, h, pixels);
        return raster;
    }
}
