/*
 * Draws points, lines, triangles and quads onto one Graphics2D and picks a paint for each call: a
 * Color for solid shapes, GradientPaint for RGB-interpolated lines, GouraudPaint for
 * RGB-interpolated triangles and ColormapPaint for index-interpolated lines and triangles. Line
 * calls share fCurrStroke, which setLineAttributes rebuilds, and point calls share the radius set
 * by setPointAttributes, so these must be set before the draws meant to use them. Index-based
 * calls read the eight-entry RGBA colormap built in the constructor. Interpolated quads are drawn
 * as two triangles split along the diagonal from vertex 0 to vertex 2.
 */
package com.mathworks.hg.uij;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Handles 2D Java drawing for HG.
 * 
 */
public class JavaDrawable
{
    /**
     * Each draw call sets its own paint before drawing, so the colour left by one call never
     * carries into the next.
     */
    private Graphics2D fGraphics2d = null;
    /**
     * Radius, in pixels, of the disc that drawSolidPoint fills.
     */
    private float fPointHalfWidth = 2.0f;
    private float fLineWidth = 1.0f;
    private int fLineStyle = 0;
    private int fLineCap = BasicStroke.CAP_SQUARE;
    private int fLineJoin = BasicStroke.JOIN_MITER;
    private float fLinePhase = 0.0f;
    /**
     * Shared by all line calls. It starts as a 2-pixel BasicStroke with the default square cap and
     * miter join until setLineAttributes replaces it.
     */
    private Stroke fCurrStroke = null;
    /**
     * Packed RGBA, with alpha in the low byte, the order ColormapPaint unpacks.
     */
    private int[] fCurrColormap = null;
    
    JavaDrawable(Graphics2D g) {
        fGraphics2d = g;
        // Eight entries, so ColormapPaint turns an index fraction f into entry (int)(8*f); for
        // example, 0.25 at a vertex selects entry 2, green.
        fCurrColormap = new int[8];
        // Black, fully opaque; the low FF byte is alpha.
        fCurrColormap[0] = 0x000000FF;
        fCurrColormap[1] = 0xFF0000FF;
        fCurrColormap[2] = 0x00FF00FF; // Green
        fCurrColormap[3] = 0xFFFF00FF; // Yellow
        fCurrColormap[4] = 0x0000FFFF;
        fCurrColormap[5] = 0xFF00FFFF; // Magenta
        fCurrColormap[6] = 0x00FFFFFF; // Cyan
        fCurrColormap[7] = 0xFFFFFFFF; // White
        fCurrStroke = new BasicStroke(2.0f);
    }

    public void setPointAttributes(float humanPixels) {
        fPointHalfWidth = humanPixels;
    }

    public void setLineAttributes(float humanPixels,
                  int style,
                  int cap,
                  int join,
                  float phase) {
        fLineWidth = humanPixels;
        fLineStyle = style;
        fLineCap = cap;
        fLineJoin = join;
        fLinePhase = phase;
        // Width, cap and join apply from the next line call onward.
        fCurrStroke = new BasicStroke(fLineWidth, fLineCap, fLineJoin);
    }

    public void setSurfaceAttributes() {
        // Set host-level surface attributes
    }

    public void setTextAttributes() {
        // Set host-level text attributes
    }

    /**
     * Color(int) reads only the low 24 bits, so the disc is opaque whatever the top byte of color
     * holds. Example: radius 2 at (10, 10) fills the 4 by 4 box starting at (8, 8).
     */
    public void drawSolidPoint(float x,
                   float y,
                   int color) {
        // Set the color
        fGraphics2d.setPaint(new Color(color));

        // Create a filled ellipse shape fPointHalfWidth pixels in radius
        Ellipse2D.Float ellipse = new Ellipse2D.Float(x - fPointHalfWidth,
                                  y - fPointHalfWidth,
                                  2.0f*fPointHalfWidth,
                                  2.0f*fPointHalfWidth);

        // Fill it
        fGraphics2d.fill(ellipse);
    }

    /**
     * Strokes with draw, unlike the interpolated lines, which fill the stroke's outline.
     */
    public void drawSolidLine(float x0,
                  float y0,
                  float x1,
                  float y1,
                  int color) {
        // Set the stroke
        fGraphics2d.setStroke(fCurrStroke);

        // Set the color
        fGraphics2d.setPaint(new Color(color));

        // Draw the line
        fGraphics2d.draw(new Line2D.Float(x0, y0, x1, y1));
    }

    /**
     * The line is stroked into an outline so that a gradient can fill it. GradientPaint is
     * acyclic, so pixels past either end take that end's colour; both colours come from Color(int)
     * and are opaque.
     */
    public void drawInterpRGBLine(float x0,
                      float y0,
                      float x1,
                      float y1,
                      int rgb0,
                      int rgb1) {
        // Create the stroked shape
        Shape shape =
            fCurrStroke.createStrokedShape(new Line2D.Float(x0, y0, x1, y1));

        // Create the gradient paint
        fGraphics2d.setPaint(new GradientPaint(new Point2D.Float(x0, y0),
                               new Color(rgb0),
                               new Point2D.Float(x1, y1),
                               new Color(rgb1)));

        // Fill the stroked shape with the gradient paint
        fGraphics2d.fill(shape);
    }

    /**
     * Same outline fill as drawInterpRGBLine, but the colour comes from the current colormap, with
     * index0 and index1 given as fractions of its length.
     */
    public void drawInterpIndexLine(float x0,
                    float y0,
                    float x1,
                    float y1,
                    float index0,
                    float index1) {
        // Create the stroked shape
        Shape shape = 
            fCurrStroke.createStrokedShape(new Line2D.Float(x0, y0, x1, y1));

        // Create the colormap paint
        fGraphics2d.setPaint(new ColormapPaint(x0, y0, index0, 
                                   x1, y1, index1, 
                                   fCurrColormap));

        // Fill the stroked shape with the colormap paint
        fGraphics2d.fill(shape);
    }

    /**
     * Closed three-point path filled with one opaque colour from Color(int).
     */
    public void fillSolidTriangle(float x0,
                  float y0,
                  float x1,
                  float y1,
                  float x2,
                  float y2,
                  int color) {
        // Create the path
        GeneralPath path = new GeneralPath();
        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        path.lineTo(x2, y2);
        path.closePath();

        // Set the color
        fGraphics2d.setPaint(new Color(color));

        // Fill the path
        fGraphics2d.fill(path);
    }

    /**
     * Unlike the solid calls, GouraudPaint reads the top byte of each rgb value as alpha, so these
     * triangles can be translucent.
     */
    public void fillInterpRGBTriangle(float x0,
                      float y0,
                      float x1,
                      float y1,
                      float x2,
                      float y2,
                      int rgb0,
                      int rgb1,
                      int rgb2) {
        // Create the path
        GeneralPath path = new GeneralPath();
        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        path.lineTo(x2, y2);
        path.closePath();

        // Create and set a Gouraud paint
        fGraphics2d.setPaint(new GouraudPaint(new Point2D.Float(x0, y0),
                                  rgb0,
                                  new Point2D.Float(x1, y1),
                                  rgb1,
                                  new Point2D.Float(x2, y2),
                                  rgb2));

        // Fill the path
        fGraphics2d.fill(path);
    }

    /**
     * The paint and the path use the same vertices, so the index plane ColormapPaint solves lines
     * up with the filled triangle.
     */
    public void fillInterpIndexTriangle(float x0,
                        float y0,
                        float x1,
                        float y1,
                        float x2,
                        float y2,
                        float index0,
                        float index1,
                        float index2) {
        // Create the path
        GeneralPath path = new GeneralPath();
        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        path.lineTo(x2, y2);
        path.closePath();

        // Create and set a Colormap paint
        fGraphics2d.setPaint(new ColormapPaint(x0, y0, index0, 
                                   x1, y1, index1, 
                                   x2, y2, index2, 
                                   fCurrColormap));

        // Fill the path
        fGraphics2d.fill(path);
    }

    public void fillLitInterpIndexTriangle(float x0,
                           float y0,
                           float x1,
                           float y1,
                           float x2,
                           float y2,
                           float index0,
                           float index1,
                           float index2,
                           float lighting0, float lighting1,
                           float lighting2, float lighting3,
                           float lighting4, float lighting5) {
        // Not implemented
    }

    public void fillTexturemappedTriangle(float x0, float y0, 
                          float x1, float y1, 
                          float x2, float y2, 
                          float u0, float v0, float w0, float f0, 
                          float u1, float v1, float w1, float f1, 
                          float u2, float v2, float w2, float f2) {
        // Not implemented
    }

    /**
     * Filled as one four-point path, since a single colour needs no diagonal split.
     */
    public void fillSolidQuad(float x0,
                  float y0,
                  float x1,
                  float y1,
                  float x2,
                  float y2,
                  float x3,
                  float y3,
                  int color) {
        // Create the path
        GeneralPath path = new GeneralPath();
        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.closePath();

        // Set the color
        fGraphics2d.setPaint(new Color(color));

        // Fill the path
        fGraphics2d.fill(path);
    }

    /**
     * Triangles (0,1,2) and (0,2,3) share the 0–2 diagonal, and each gets its own colour plane.
     * Shading is therefore linear within each half and can bend along that diagonal.
     */
    public void fillInterpRGBQuad(float x0,
                  float y0,
                  float x1,
                  float y1,
                  float x2,
                  float y2,
                  float x3,
                  float y3,
                  int rgb0,
                  int rgb1,
                  int rgb2,
                  int rgb3) {
        // Fill the two triangles
        fillInterpRGBTriangle(x0, y0, x1, y1, x2, y2, rgb0, rgb1, rgb2);
        fillInterpRGBTriangle(x0, y0, x2, y2, x3, y3, rgb0, rgb2, rgb3);
    }

    /**
     * Same diagonal split as fillInterpRGBQuad, with a separate ColormapPaint and index plane for
     * each triangle.
     */
    public void fillInterpIndexQuad(float x0,
                    float y0,
                    float x1,
                    float y1,
                    float x2,
                    float y2,
                    float x3,
                    float y3,
                    float index0,
                    float index1,
                    float index2,
                    float index3) {
        // Fill the two triangles
        fillInterpIndexTriangle(x0, y0, x1, y1, x2, y2,
                    index0, index1, index2);
        fillInterpIndexTriangle(x0, y0, x2, y2, x3, y3,
                    index0, index2, index3);
    }
}
