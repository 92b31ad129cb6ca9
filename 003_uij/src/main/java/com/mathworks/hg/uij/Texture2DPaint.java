package com.mathworks.hg.uij;

import java.awt.Dimension;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * Paints a line or a triangle with a texture: each vertex has texture coordinates u, v (0 to 1
 * across the texture) and a perspective weight w; between the vertices u and v are interpolated
 * with the weights (w all equal: linearly), and each pixel takes the nearest texel.
 */
public class Texture2DPaint extends MWPaint {
    final Vertices fVertices;
    final float[] fU;
    final float[] fV;
    final float[] fW;
    final TextureMap fTexture;

    public Texture2DPaint(float x0, float y0, float u0, float v0, float w0, float x1, float y1, float u1, float v1,
            float w1, TextureMap texture) {
        this(new float[] { x0, x1 }, new float[] { y0, y1 }, new float[] { u0, u1 }, new float[] { v0, v1 },
                new float[] { w0, w1 }, texture);
    }

    public Texture2DPaint(float x0, float y0, float u0, float v0, float w0, float x1, float y1, float u1, float v1,
            float w1, float x2, float y2, float u2, float v2, float w2, TextureMap texture) {
        this(new float[] { x0, x1, x2 }, new float[] { y0, y1, y2 }, new float[] { u0, u1, u2 },
                new float[] { v0, v1, v2 }, new float[] { w0, w1, w2 }, texture);
    }

    Texture2DPaint(float[] x, float[] y, float[] u, float[] v, float[] w, TextureMap texture) {
        super(false);
        fVertices = new Vertices(x, y);
        fU = u;
        fV = v;
        fW = w;
        fTexture = texture;
    }

    /** The texel colour at a point; weights are the vertices' weights there. */
    int texel(double[] b) {
        double sw = 0, su = 0, sv = 0;
        for (int i = 0; i < b.length; i++) {
            double bw = b[i] * (fW[i] == 0 ? 1 : fW[i]);
            sw += bw;
            su += bw * fU[i];
            sv += bw * fV[i];
        }
        if (sw == 0)
            sw = 1;
        return fTexture.getRGB((int) (su / sw * fTexture.getWidth()), (int) (sv / sw * fTexture.getHeight()));
    }

    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
            AffineTransform xform, RenderingHints hints) {
        return new PerPixelContext(xform) {
            int argbAt(double x, double y) {
                return texel(fVertices.weights(x, y));
            }
        };
    }

    public Dimension getBestTextureSize() {
        return new Dimension(fTexture.getWidth(), fTexture.getHeight());
    }

    /** The (u, v) a point gets under the affine mapping the three vertices set (w ignored). */
    private double[] uvAt(double x, double y) {
        double[] b = fVertices.weights(x, y);
        double u = 0, v = 0;
        for (int i = 0; i < b.length; i++) {
            u += b[i] * fU[i];
            v += b[i] * fV[i];
        }
        return new double[] { u, v };
    }

    /**
     * Whether the other triangle maps the texture onto the plane the same way as this one, so that
     * one paint can fill both (the two halves of a quad). Compared at three points of the plane.
     */
    public boolean isTextureGradientEqual(Texture2DPaint other, AffineTransform xform) {
        if (other.fTexture != fTexture || fVertices.count() != 3 || other.fVertices.count() != 3)
            return false;
        for (float w : fW)
            if (w != fW[0])
                return false;
        for (float w : other.fW)
            if (w != fW[0])
                return false;
        double[][] points = { { 0, 0 }, { 1, 0 }, { 0, 1 } };
        for (double[] p : points) {
            double[] a = uvAt(p[0], p[1]);
            double[] b = other.uvAt(p[0], p[1]);
            if (Math.abs(a[0] - b[0]) > 1e-6 || Math.abs(a[1] - b[1]) > 1e-6)
                return false;
        }
        return true;
    }
}
