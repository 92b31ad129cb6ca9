package com.mathworks.toolbox.slproject.project.util.graph;

import static com.mathworks.util.ResolutionUtils.scaleSize;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Stroke;

/**
 * Holder of the drawing configuration for Graph objects. It is not meant to be
 * instantiated.
 * <p/>
 * There are a number of <code>public static final</code> constants defined here:
 *
 * <ul>
 * <li>Controls on how to draw vertex objects for both selected and unselected cases:<br/>
 * <code>VERTEX_DRAW_PAINT_DEFAULT</code><br/>
 * <code>VERTEX_DRAW_PAINT_SELECTED</code><br/>
 * <code>VERTEX_DRAW_STROKE_DEFAULT</code><br/>
 * <code>VERTEX_DRAW_STROKE_SELECTED</code><br/>
 * <code>VERTEX_FILL_PAINT_DEFAULT</code><br/>
 * </li>
 * <li>Controls on how to draw edge objects:<br/>
 * <code>EDGE_PAINT_DEFAULT</code><br/>
 * <code>EDGE_STROKE_DEFAULT</code><br/>
 * <code>EDGE_STROKE_HIGHLIGHTED</code><br/>
 * <code>EDGE_STROKE_DASHED</code><br/>
 * <code>EDGE_STROKE_DOTTED</code>
 * </li>
 * <li>Distances between objects of different levels and between elements in the same level:<br/>
 * <code>HORIZONTAL_SPACING</code><br/>
 * <code>SPACING</code><br/>
 * </li>
 * </ul>
 */
public final class GraphConstants
{
    public static final Color VERTEX_DRAW_PAINT_DEFAULT = Color.BLACK;
    public static final Color VERTEX_DRAW_PAINT_SELECTED = Color.BLUE;
    /**
     * Every size here goes through scaleSize so it follows the screen resolution.
     */
    public static final Stroke VERTEX_DRAW_STROKE_DEFAULT = new BasicStroke(scaleSize(1));
    public static final Stroke VERTEX_DRAW_STROKE_SELECTED = new BasicStroke(scaleSize(3));
    public static final Stroke VERTEX_DRAW_STROKE_HIGHLIGHTED = new BasicStroke(scaleSize(3));
    public static final Paint VERTEX_FILL_PAINT_DEFAULT = new Color(222, 228, 235);
    public static final Color VERTEX_FILL_PAINT_HIGHLIGHTED_DEFAULT = Color.WHITE;
    public static final Paint EDGE_PAINT_DEFAULT = Color.BLACK;

    /**
     * Half-transparent white; painted over a colour it moves that colour halfway toward white.
     */
    public static final Paint FADE_OUT = new Color(1.0f, 1.0f, 1.0f, 0.5f);

    public static final Stroke EDGE_STROKE_DEFAULT = new BasicStroke(scaleSize(1));
    public static final Stroke EDGE_STROKE_HIGHLIGHTED = new BasicStroke(scaleSize(3));
    public static final Stroke EDGE_STROKE_DASHED =
        new BasicStroke(scaleSize(3),
                        BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_MITER,
                        scaleSize(5),
                        new float[] {scaleSize(5)},
                        0.0f);
    /**
     * Square caps extend each dash by half the line width at both ends. At a scale of 1 a dash of
     * 2 draws 5 long, and a gap of 4 shrinks to 1.
     */
    public static final Stroke EDGE_STROKE_DOTTED =
        new BasicStroke(scaleSize(3),
                        BasicStroke.CAP_SQUARE,
                        BasicStroke.JOIN_MITER,
                        1.0f,
                        new float[] {scaleSize(2), scaleSize(4)},
                        0.0f);

    /**
     * Only the reference is final. The setters below resize these shared Dimension objects in
     * place, so every holder of the reference sees the new size.
     */
    public static final Dimension HORIZONTAL_SPACING =
        new Dimension(scaleSize(100), scaleSize(30));
    public static final Dimension SPACING =
        new Dimension(scaleSize(350), scaleSize(60));

    /**
     * Volatile so that changes are visible across threads.
     */
    private static volatile int sVertexWidth = scaleSize(200);
    /**
     * The setters only assign, with no read-modify-write, so volatile is enough for another thread
     * to see the latest value.
     */
    private static volatile int sStripeWidth = scaleSize(7);
    private static volatile int sLayoutPadding = scaleSize(20);

    // Vertex color parameters
    public static final float DEFAULT_SATURATION = 0.50F;
    public static final float DEFAULT_BRIGHTNESS = 0.90F;


    private GraphConstants()
    {
    }

    /**
     * Callers pass unscaled values. Where scaleSize doubles sizes, (100, 30) is stored as (200,
     * 60).
     */
    public static void setHorizontalLayoutSpacing(int x, int y)
    {
        HORIZONTAL_SPACING.setSize(scaleSize(x), scaleSize(y));
    }

    public static void setLayoutSpacing(int x, int y)
    {
        SPACING.setSize(scaleSize(x), scaleSize(y));
    }

    public static int getVertexWidth()
    {
        return sVertexWidth;
    }
    public static void setVertexWidth(int width)
    {
        sVertexWidth = scaleSize(width);
    }

    public static int getStripeWidth()
    {
        return sStripeWidth;
    }
    public static void setStripeWidth(int width)
    {
        sStripeWidth = scaleSize(width);
    }

    public static int getLayoutPadding()
    {
        return sLayoutPadding;
    }
    public static void setLayoutPadding(int padding)
    {
        sLayoutPadding = scaleSize(padding);
    }
}
