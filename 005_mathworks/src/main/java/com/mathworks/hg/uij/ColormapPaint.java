/*
 * Supplies an AWT Paint that colours each pixel from an RGBA-packed colormap, using an index that
 * varies linearly across a stroked line or a filled triangle, so the shape shades smoothly between
 * colormap entries. The constructors record two or three vertices, their indices as fractions of
 * the colormap length, and the colormap; the ColorMap-based constructors first repack the
 * renderer's ARGB entries. When Graphics2D fills a shape, createContext maps the vertices to
 * device space, scales each fraction by the colormap length and solves for a constant index
 * gradient. The inner context then evaluates that linear index at every pixel of each requested
 * tile.
 */
package com.mathworks.hg.uij;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * A custom Colormap "Paint" class, which holds the endpoints of
 * a colormapped line or the vertices of a colormapped triangle
 * (in device space), their associated color indices, and the
 * current colormap.
 * 
 */
public class ColormapPaint implements Paint {
    private Point2D fVertex0; // End of colormapped line or vertex of triangle
    private Point2D fVertex1;
    private Point2D fVertex2;
    /**
     * True for the two-vertex line form; then fVertex2 and fIndex2 stay unset and createContext
     * takes the line branch.
     */
    private boolean fTwoD;
    /**
     * Fraction of the colormap length: createContext multiplies it by fColormap.length, so 0.5 on
     * an 8-entry map becomes entry 4.
     */
    private float fIndex0;
    private float fIndex1;
    private float fIndex2;
    /**
     * Entries packed RGBA, with red in the top byte and alpha in the low byte, which is the order
     * getRaster unpacks; the array is stored as passed, not copied.
     */
    private int[] fColormap = null;
    private boolean fOpaque = true;

    /**
     * Constructor for triangles
     */
    public ColormapPaint(float x0,
                float y0,
                float index0,
                float x1,
                float y1,
                float index1,
                float x2,
                float y2,
                float index2,
                int[] colormap) {
        fVertex0 = new Point2D.Float(x0, y0);
        fVertex1 = new Point2D.Float(x1, y1);
        fVertex2 = new Point2D.Float(x2, y2);
        fTwoD = false;
        fIndex0 = index0;
        fIndex1 = index1;
        fIndex2 = index2;
        fColormap = colormap;
        // Must follow the fColormap assignment, since it scans that array.
        checkTransparency();
    }

    /**
     * Constructor for lines
     */
    public ColormapPaint(float x0,
                    float y0,
                    float index0,
                    float x1,
                    float y1,
                    float index1,
                    int[] colormap) {
        fVertex0 = new Point2D.Float(x0, y0);
        fVertex1 = new Point2D.Float(x1, y1);
        fTwoD = true;
        fIndex0 = index0;
        fIndex1 = index1;
        fColormap = colormap;
        checkTransparency();
    }

    /**
     * Line through the renderer's colormap: each end's scaled index and a second value, which
     * the colour does not use.
     */
    public ColormapPaint(float x0, float y0, float index0, float t0, float x1, float y1, float index1, float t1,
                         ColorMap colormap) {
        this(x0, y0, index0, x1, y1, index1, rgba(colormap));
    }

    /**
     * Triangle through the renderer's colormap: each vertex's scaled index and a second value
     * (its CData), which the colour does not use.
     */
    public ColormapPaint(float x0, float y0, float index0, float c0, float x1, float y1, float index1, float c1,
                         float x2, float y2, float index2, float c2, ColorMap colormap) {
        this(x0, y0, index0, x1, y1, index1, x2, y2, index2, rgba(colormap));
    }

    /** The renderer's ARGB colormap in the order this paint's raster writes: red, green, blue, alpha. */
    private static int[] rgba(ColorMap colormap) {
        // The loop below rewrites this returned array in place.
        int[] argb = colormap.getRGBs();
        for (int i = 0; i < argb.length; i++)
            argb[i] = (argb[i] << 8) | (argb[i] >>> 24);
        return argb;
    }

    /**
     * Opaque only when every entry's low (alpha) byte is 0xFF. The colormap must not be null. An empty
     * colormap stays opaque, though every pixel then takes the out-of-range white.
     */
    private void checkTransparency() {
        fOpaque = true;
        for (int i = 0; i < fColormap.length; i++) {
            if ((fColormap[i] & 0xFF) != 0xFF) { // Alpha < 255
                fOpaque = false;
                break;
            }
        }
    }

    /**
     * Holds one device-space anchor, the index at that anchor and the index's change per pixel in
     * x and y.
     */
    private class ColormapPaintContext implements PaintContext {
        private ColorModel fColorModel;
        private double fX;
        private double fY;
        private double fI;
        private double f_dIdX;
        private double f_dIdY;
        private int[] fColormap = null;

        public ColormapPaintContext(ColorModel colorModel,
                        double x,
                        double y,
                        double i,
                        double dIdX,
                        double dIdY,
                        int[] colormap) {
            // The colorModel argument is ignored; rasters always use the default ARGB model, whose
            // band order red, green, blue, alpha matches the data array written in getRaster.
            fColorModel = ColorModel.getRGBdefault();
            fX = x;
            fY = y;
            fI = i;
            f_dIdX = dIdX;
            f_dIdY = dIdY;
            fColormap = colormap;
        }

        public void dispose() {
            // Do nothing
        }

        public ColorModel getColorModel() {
            return fColorModel;
        }

        public Raster getRaster(int x, int y, int w, int h) {
            WritableRaster raster =
                getColorModel().createCompatibleWritableRaster(w, h);
            // One sample buffer reused for every pixel; setPixel copies its four values into the
            // raster.
            int[] data = new int[4];
            int jMax = y + h;
            int kMax = x + w;

            for (int j = y; j < jMax; j++) {
                // x and y are device coordinates of the tile's top-left corner, so offsets are
                // taken from the device-space anchor.
                double dJ = j - fY;

                for (int k = x; k < kMax; k++) {
                    double dI = k - fX;
                    // The cast truncates toward zero, so an index of 3.9 selects entry 3.
                    int index = (int)(fI + dI*f_dIdX + dJ*f_dIdY);

                    // The index plane extends beyond the shape, so tile pixels outside it, or past
                    // either end of the map, take the white branch instead of reading outside the
                    // array.
                    if (index >= 0 && index < fColormap.length) {
                        data[0] = 255 & (fColormap[index] >> 24);
                        data[1] = 255 & (fColormap[index] >> 16);
                        data[2] = 255 & (fColormap[index] >>  8);
                        data[3] = 255 & fColormap[index];
                    } else {
                        // Index out of range: opaque white
                        data[0] = 255;
                        data[1] = 255;
                        data[2] = 255;
                        data[3] = 255;
                    }

                    // Raster coordinates are relative to the tile, so the tile origin is
                    // subtracted.
                    raster.setPixel(k-x, j-y, data);
                }
            }

            return raster;
        }
    }

    public PaintContext createContext(ColorModel cm,
                      Rectangle deviceBounds,
                      Rectangle2D userBounds,
                      AffineTransform xform,
                      RenderingHints hints) {
        if (fTwoD) {
            // A null destination makes transform return a new point, leaving the stored vertex
            // unchanged.
            Point2D v0 = xform.transform(fVertex0, null);
            Point2D v1 = xform.transform(fVertex1, null);
            double x = v0.getX();
            double y = v0.getY();
            double index0 = (double) fIndex0 * fColormap.length;
            double index1 = (double) fIndex1 * fColormap.length;
            double dx = v1.getX() - x;
            double dy = v1.getY() - y;
            double dIdX = 0;
            double dIdY = 0;
            // Squared segment length. The index changes only along the segment, by projection:
            // dI/dx = (index1 - index0)*dx/len². Example: v0 (0,0), v1 (10,0), fractions 0 and 0.5
            // on an 8-entry map give index1 4, dxSquared 100 and dIdX 0.4, so the pixel at x 5
            // reads entry 2.
            double dxSquared = dx*dx + dy*dy;

            // A zero-length segment keeps both gradients at 0, so every pixel takes index0's
            // colour.
            if (dxSquared != 0) {
                double invDxSquared = 1/dxSquared;
                dIdX = (index1 - index0)*dx*invDxSquared;
                dIdY = (index1 - index0)*dy*invDxSquared;
            }

            return new ColormapPaintContext(cm, x, y, index0, dIdX, dIdY,
                        fColormap);
        } else {
            Point2D v0 = xform.transform(fVertex0, null);
            Point2D v1 = xform.transform(fVertex1, null);
            Point2D v2 = xform.transform(fVertex2, null);
            double x0 = v0.getX();
            double y0 = v0.getY();
            double x1 = v1.getX();
            double y1 = v1.getY();
            double x2 = v2.getX();
            double y2 = v2.getY();
            double index0 = (double) fIndex0 * fColormap.length;
            double index1 = (double) fIndex1 * fColormap.length;
            double index2 = (double) fIndex2 * fColormap.length;
            // Twice the triangle's signed area, with the sign reversed; zero when the three points
            // are collinear or coincide.
            double determinant = x0*(y2 - y1) + x1*(y0 - y2) + x2*(y1 - y0);
            double dIdX = 0;
            double dIdY = 0;

            // Cramer's rule for the plane through the three vertex indices. With v0 (0,0), v1
            // (1,0) and v2 (0,1), determinant is -1, and the results reduce to dIdX = index1 -
            // index0 and dIdY = index2 - index0. A degenerate triangle keeps both gradients at 0.
            if (determinant != 0) {
                double invDeterminant = 1/determinant;
                dIdX = (index0*(y2 - y1) + 
                    index1*(y0 - y2) + 
                    index2*(y1 - y0))*invDeterminant;
                dIdY = -(index0*(x2 - x1) + 
                     index1*(x0 - x2) + 
                     index2*(x1 - x0))*invDeterminant;
            }

            // Vertex 0 serves as the anchor, because any point on the plane fixes the plane
            // together with the two gradients.
            return new ColormapPaintContext(cm, x0, y0, index0, dIdX, dIdY,
                        fColormap);
        }
    }

    public int getTransparency() {
        // TRANSLUCENT as soon as any colormap entry has alpha below 255.
        return fOpaque ? Transparency.OPAQUE : Transparency.TRANSLUCENT;
    }
}
