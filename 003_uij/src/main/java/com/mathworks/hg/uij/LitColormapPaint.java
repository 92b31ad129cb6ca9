package com.mathworks.hg.uij;

import java.awt.Dimension;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * Paints a line or a triangle through the colormap, lit by a light at the viewer: each vertex has
 * a scaled colormap index, a second value (kept, not used for the colour), a normal and a position
 * in the scene (not needed for a light at the viewer). The index and the normal are interpolated;
 * the colour is the colormap's at the index, darkened as the surface turns away from the view.
 */
public class LitColormapPaint extends MWPaint {
    private final Vertices fVertices;
    private final float[] fIndex;
    private final float[][] fNormals;
    private final ColorMap fColormap;

    public LitColormapPaint(float x0, float y0, float index0, float t0, float nx0, float ny0, float nz0, float px0,
            float py0, float pz0, float x1, float y1, float index1, float t1, float nx1, float ny1, float nz1,
            float px1, float py1, float pz1, ColorMap colormap) {
        super(false);
        fVertices = new Vertices(new float[] { x0, x1 }, new float[] { y0, y1 });
        fIndex = new float[] { index0, index1 };
        fNormals = new float[][] { { nx0, ny0, nz0 }, { nx1, ny1, nz1 } };
        fColormap = colormap;
    }

    public LitColormapPaint(float x0, float y0, float index0, float c0, float nx0, float ny0, float nz0, float px0,
            float py0, float pz0, float x1, float y1, float index1, float c1, float nx1, float ny1, float nz1,
            float px1, float py1, float pz1, float x2, float y2, float index2, float c2, float nx2, float ny2,
            float nz2, float px2, float py2, float pz2, ColorMap colormap) {
        super(false);
        fVertices = new Vertices(new float[] { x0, x1, x2 }, new float[] { y0, y1, y2 });
        fIndex = new float[] { index0, index1, index2 };
        fNormals = new float[][] { { nx0, ny0, nz0 }, { nx1, ny1, nz1 }, { nx2, ny2, nz2 } };
        fColormap = colormap;
    }

    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
            AffineTransform xform, RenderingHints hints) {
        return new PerPixelContext(xform) {
            int argbAt(double x, double y) {
                double[] b = fVertices.weights(x, y);
                double index = 0, nx = 0, ny = 0, nz = 0;
                for (int i = 0; i < b.length; i++) {
                    index += b[i] * fIndex[i];
                    nx += b[i] * fNormals[i][0];
                    ny += b[i] * fNormals[i][1];
                    nz += b[i] * fNormals[i][2];
                }
                int argb = fColormap.getRGB(fColormap.getIndexFromScaled((float) index));
                return shade(argb, headlight(nx, ny, nz));
            }
        };
    }

    public Dimension getBestTextureSize() {
        return new Dimension(1, 1);
    }
}
