package com.mathworks.hg.uij;

import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * A texture paint lit by a light at the viewer: each vertex also has a normal (and a position in
 * the scene, which a light at the viewer does not need); the normal is interpolated like the
 * texture coordinates and the texel darkens as the surface turns away from the view.
 */
public class LitTexture2DPaint extends Texture2DPaint {
    private final float[][] fNormals;

    public LitTexture2DPaint(float x0, float y0, float u0, float v0, float w0, float nx0, float ny0, float nz0,
            float px0, float py0, float pz0, float x1, float y1, float u1, float v1, float w1, float nx1, float ny1,
            float nz1, float px1, float py1, float pz1, TextureMap texture) {
        super(new float[] { x0, x1 }, new float[] { y0, y1 }, new float[] { u0, u1 }, new float[] { v0, v1 },
                new float[] { w0, w1 }, texture);
        fNormals = new float[][] { { nx0, ny0, nz0 }, { nx1, ny1, nz1 } };
    }

    public LitTexture2DPaint(float x0, float y0, float u0, float v0, float w0, float nx0, float ny0, float nz0,
            float px0, float py0, float pz0, float x1, float y1, float u1, float v1, float w1, float nx1, float ny1,
            float nz1, float px1, float py1, float pz1, float x2, float y2, float u2, float v2, float w2, float nx2,
            float ny2, float nz2, float px2, float py2, float pz2, TextureMap texture) {
        super(new float[] { x0, x1, x2 }, new float[] { y0, y1, y2 }, new float[] { u0, u1, u2 },
                new float[] { v0, v1, v2 }, new float[] { w0, w1, w2 }, texture);
        fNormals = new float[][] { { nx0, ny0, nz0 }, { nx1, ny1, nz1 }, { nx2, ny2, nz2 } };
    }

    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
            AffineTransform xform, RenderingHints hints) {
        return new PerPixelContext(xform) {
            int argbAt(double x, double y) {
                double[] b = fVertices.weights(x, y);
                double nx = 0, ny = 0, nz = 0;
                for (int i = 0; i < b.length; i++) {
                    nx += b[i] * fNormals[i][0];
                    ny += b[i] * fNormals[i][1];
                    nz += b[i] * fNormals[i][2];
                }
                return shade(texel(b), headlight(nx, ny, nz));
            }
        };
    }
}
