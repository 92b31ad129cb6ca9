/*
 * Draws each triangle, quad or polygon at once: it sets the paint, builds a new GeneralPath from
 * the vertices in the order given, and fills it when doFill is true. The clip is never applied and
 * no shapes are kept between calls, so writeAllPath has nothing to flush and the caller's graphics
 * keeps the last paint set here.
 */
package com.mathworks.hg.uij;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class SinglePathStrategy implements PathStrategy {
    
    private void addTriangleToPath(GeneralPath path, float v0x, float v0y, float v1x, float v1y, float v2x, float v2y) {
        path.moveTo(v0x,v0y);
        path.lineTo(v1x, v1y);
        path.lineTo(v2x, v2y);
        path.closePath();
    }

    private void addQuadToPath(GeneralPath path, float v0x, float v0y, float v1x, float v1y, float v2x, float v2y, float v3x, float v3y) {
        path.moveTo(v0x,v0y);
        path.lineTo(v1x, v1y);
        path.lineTo(v2x, v2y);
        path.lineTo(v3x, v3y);
        path.closePath();
    }

    /**
     * A single vertex yields only a moveTo and closePath, so filling it paints nothing.
     */
    private void addPolygonToPath(GeneralPath path, PointArray vertices) {
        path.moveTo(vertices.getX(0), vertices.getY(0));
        for (int i=1; i < vertices.size(); i++) {
            path.lineTo(vertices.getX(i), vertices.getY(i));
        }
        path.closePath();
    }
    
    @Override
    public void addPath(Graphics2D g2, JavaDrawable drawable, float v0x, float v0y, float v1x, float v1y,
            float v2x, float v2y, Paint p, boolean fNode, Rectangle2D clip, boolean doFill){
        // use the pure java's g2 api to draw 
        g2.setPaint(p);
        // A fresh path per call means each shape is filled alone and nothing builds up across
        // calls.
        GeneralPath path = new GeneralPath();
        addTriangleToPath(path, v0x, v0y, v1x, v1y, v2x, v2y);
        
        // When doFill is false the only effect of the call is the changed paint on g2.
        if (doFill) {
            g2.fill(path);
        }
    }

    @Override
    public void addPath(Graphics2D g2, JavaDrawable drawable, float v0x, float v0y, float v1x, float v1y, 
            float v2x, float v2y, float v3x, float v3y, Paint p, boolean fNode, Rectangle2D clip, boolean doFill) {
        g2.setPaint(p);
        GeneralPath path = new GeneralPath();
        addQuadToPath(path, v0x, v0y, v1x, v1y, v2x, v2y, v3x, v3y);
        
        if (doFill) {
            g2.fill(path);
        }
    }
    
    @Override
    public void addPath(Graphics2D g2, JavaDrawable drawable, PointArray vertices, Paint p, boolean fNode, Rectangle2D clip, boolean doFill) {

        g2.setPaint(p);
        // Vertices go in as given, with no orientation check.
        GeneralPath path = new GeneralPath();
        addPolygonToPath(path, vertices);
        if (doFill) {
            g2.fill(path);
        }
    }

    @Override
    public void writeAllPath(Graphics2D g, JavaDrawable drawable) {
        // nothing pending; shapes are drawn immediately
    }
}
