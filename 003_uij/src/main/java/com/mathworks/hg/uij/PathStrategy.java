/*
 * Accepts filled triangles, quads and polygons with a paint, a clip and a fill flag; an
 * implementation may draw each at once or queue them, and writeAllPath draws anything still
 * queued.
 */
package com.mathworks.hg.uij;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

public interface PathStrategy {
    public void addPath(Graphics2D g, JavaDrawable drawable, float v0x, float v0y, float v1x, float v1y,
            float v2x, float v2y, Paint p, boolean fNode, Rectangle2D clip, boolean doFill);
    public void addPath(Graphics2D g, JavaDrawable drawable,float v0x, float v0y, float v1x, float v1y, float v2x, float v2y, float v3x, float v3y, Paint p, boolean fNode, Rectangle2D clip, boolean doFill);
    public void addPath(Graphics2D g, JavaDrawable drawable, PointArray pathElements, Paint p, boolean fNode, Rectangle2D clip, boolean doFill);
    public void writeAllPath(Graphics2D g, JavaDrawable drawable);
}
