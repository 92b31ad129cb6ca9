package com.mathworks.hg.uij;

import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Transparency;

/**
 * A paint of the Java renderer: opaque or translucent as its colours are, and the tile size that
 * renders it fastest. Subclasses that shade a line or triangle between vertices use Vertices to
 * weigh the vertices at each pixel.
 */
public abstract class MWPaint implements Paint {
    private final boolean fOpaque;

    protected MWPaint(boolean opaque) {
        fOpaque = opaque;
    }

    public int getTransparency() {
        return fOpaque ? Transparency.OPAQUE : Transparency.TRANSLUCENT;
    }

    public abstract Dimension getBestTextureSize();

    /**
     * The weights of a line's two or a triangle's three vertices at a point: for a line, by the
     * point's projection on it (clamped to its ends); for a triangle, its barycentric coordinates.
     */
    protected static final class Vertices {
        private final float[] fX;
        private final float[] fY;

        Vertices(float[] x, float[] y) {
            fX = x;
            fY = y;
        }

        int count() {
            return fX.length;
        }

        double[] weights(double x, double y) {
            if (fX.length == 2) {
                double dx = fX[1] - fX[0], dy = fY[1] - fY[0];
                double len2 = dx * dx + dy * dy;
                double t = len2 == 0 ? 0 : ((x - fX[0]) * dx + (y - fY[0]) * dy) / len2;
                t = Math.max(0, Math.min(1, t));
                return new double[] { 1 - t, t };
            }
            double det = (fY[1] - fY[2]) * (fX[0] - fX[2]) + (fX[2] - fX[1]) * (fY[0] - fY[2]);
            if (det == 0)
                return new double[] { 1, 0, 0 };
            double b0 = ((fY[1] - fY[2]) * (x - fX[2]) + (fX[2] - fX[1]) * (y - fY[2])) / det;
            double b1 = ((fY[2] - fY[0]) * (x - fX[2]) + (fX[0] - fX[2]) * (y - fY[2])) / det;
            return new double[] { b0, b1, 1 - b0 - b1 };
        }
    }

    /**
     * The light a surface with this normal gets from a light at the viewer (a headlight): an
     * ambient part plus a diffuse part by the normal's slant to the view.
     */
    protected static double headlight(double nx, double ny, double nz) {
        double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
        double diffuse = len == 0 ? 1 : Math.abs(nz) / len;
        return AMBIENT + (1 - AMBIENT) * diffuse;
    }

    protected static final double AMBIENT = 0.3;

    protected static int shade(int argb, double light) {
        int a = argb >>> 24;
        int r = (int) Math.min(255, ((argb >> 16) & 0xff) * light);
        int g = (int) Math.min(255, ((argb >> 8) & 0xff) * light);
        int b = (int) Math.min(255, (argb & 0xff) * light);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
