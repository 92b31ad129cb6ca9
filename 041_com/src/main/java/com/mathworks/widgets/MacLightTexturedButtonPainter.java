package com.mathworks.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.Painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;

/**
 * A factory class for creating a textured (also known as gradient) style button
 * that is traditionally only found on OS X platform. The main responsibility of
 * this class is to provide an accurate paint method for the Textured Button
 * look in both pressed and at rest states.
 */
public class MacLightTexturedButtonPainter implements Painter<AbstractButton>
{
    // Draw button by specifying the top left coordinate, the width and height.
    private static final int DEFAULT_FOCUS_BORDER_RADIUS = 3;
    // Top margin + height + Bottom margin = Total Height
    private static final int TOP_MARGIN = 3;
    private static final int BOTTOM_MARGIN = 3;
    private static final int LEFT_MARGIN = 3;
    private static final int RIGHT_MARGIN = 3;
    private static final int ARC_DIAMETER = 6;
    private static final int PAD_PX = 5;
    private static final int HIGHLIGHT_HEIGHT = 1;
    private static final Color PRESSED_TOP_COLOR = new Color(0xb0b0b0);
    private static final Color PRESSED_BOTTOM_COLOR = new Color(0x888888);
    // Traditional OS X Button Color.
    private static final Color AT_REST_BOTTOM_COLOR = new Color(0xc2c2c2);
    private static final Color AT_REST_TOP_COLOR = Color.WHITE;
    private static final Color BORDER_COLOR = new Color(0x666666);
    private static final Color HIGHLIGHT_COLOR = new Color(0xff, 0xff, 0xff, 0x8c);

    /**
     * Creates the factory class with a button will a default Background Painter
     * of this class.
     *
     * @param button
     *            main responsibility of this is to setup the necessary client
     *            property to paint a translucent box slightly larger than the
     *            button's actual height and width.
     */
    public static void make(final MJButton button)
    {
        // The 3 px visual margin on each side matches the fixed margins that paint() leaves around
        // the drawn box.
        button.putClientProperty("visualMargin", new Insets(TOP_MARGIN, LEFT_MARGIN, BOTTOM_MARGIN, RIGHT_MARGIN));
        button.setBackgroundPainter(new MacLightTexturedButtonPainter());
        button.setBorder(BorderFactory.createEmptyBorder(8, 8, 9, 8));
        // Not opaque, so the area outside the rounded box shows the parent.
        button.setOpaque(false);
    }

    /**
     * The main responsibility of this method is to paint a translucent rounded
     * rectangle with a slightly darker RoundRectangle in the rim of the solid
     * RectangleRegion as the border. If the button is pressed then paints and
     * innerShadowEffect which is by drawing dithered lines on the edge of Clip
     * from the ButtonUI.paint called before this method call.
     *
     * @param as
     *            Button passed in by Painter API.
     * @param g2d
     *            The graphics object.
     * @param nLeft
     *            Offset from the origin in the X.
     * @param nTop
     *            Offset from the origin in the Y.
     * @param nWidth
     *            Visible width of translucent box.
     * @param nHeight
     *            Visible height of translucent box.
     * @see com.mathworks.mwswing.Painter#paint(java.lang.Object,
     *      java.awt.Graphics2D, int, int, int, int)
     */
    public void paint(final AbstractButton as,
                      final Graphics2D g2d,
                      final int nLeft,
                      final int nTop,
                      final int nWidth,
                      final int nHeight)
    {
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        //================== All sizes are relative to the bounding box. ========================================//
        final int nBoxWidth = nWidth - LEFT_MARGIN - RIGHT_MARGIN - HIGHLIGHT_HEIGHT;
        // Example: a 60 x 30 button gives a 53 x 23 box and a visual height of 22. The fill and
        // border end at y 25, while the highlight outline ends at y 26.
        final int nBoxHeight = nHeight - TOP_MARGIN - BOTTOM_MARGIN - HIGHLIGHT_HEIGHT;
        // Visual Height: the box height minus one line for highlighting.
        final int nVisualHeight = nBoxHeight - HIGHLIGHT_HEIGHT;
        final boolean bPressed = as.getModel().isPressed();

        // Top highlight.
        g2d.setColor(HIGHLIGHT_COLOR);
        // Drawn first and one pixel taller than the fill. The fill and border then cover all of it
        // except a light line under the bottom edge, so reordering these calls would hide or
        // expose that line.
        g2d.drawRoundRect(LEFT_MARGIN, TOP_MARGIN, nBoxWidth, nBoxHeight, ARC_DIAMETER, ARC_DIAMETER);
        // The end point is nVisualHeight used as an absolute y. With a visual height of 22 the
        // gradient runs from y 3 to 22, and GradientPaint holds the bottom color below that.
        g2d.setPaint(createPaint(bPressed, LEFT_MARGIN, TOP_MARGIN, nVisualHeight));
        g2d.fillRoundRect(LEFT_MARGIN, TOP_MARGIN, nBoxWidth, nVisualHeight, ARC_DIAMETER, ARC_DIAMETER);
        g2d.setColor(BORDER_COLOR);
        g2d.drawRoundRect(LEFT_MARGIN, TOP_MARGIN, nBoxWidth, nVisualHeight, ARC_DIAMETER, ARC_DIAMETER);

        // Paint the inner shadow only if the button is pressed.
        if (bPressed) {
            paintInnerShadow(g2d, LEFT_MARGIN, TOP_MARGIN, nBoxWidth, nVisualHeight, nBoxHeight);
        }
    }

    private static Paint createPaint(final boolean bPressed, final int nLeft, final int nTop, final int nEndY)
    {
        return bPressed ?
                new GradientPaint(nLeft, nTop, PRESSED_TOP_COLOR, nLeft, nEndY, PRESSED_BOTTOM_COLOR) :
                new GradientPaint(nLeft, nTop, AT_REST_TOP_COLOR, nLeft, nEndY, AT_REST_BOTTOM_COLOR);
    }

    /**
     * Paints a faint shadow just inside the button.
     * 
     * @param g2d
     *            the graphics context to draw with
     * @param x
     *            x coordinate of the top left of the border
     * @param y
     *            y coordinate of the top left of the border
     * @param width
     *            the width of the border
     * @param fillHeight
     *            the height of the border
     * @param highhlightHeight
     *            the height of the highlighting
     */
    private static void paintInnerShadow(final Graphics2D g2d,
                                         final int x,
                                         final int y,
                                         final int width,
                                         final int fillHeight,
                                         final int highhlightHeight)
    {
        // Anything drawn with g2d after this call stays inside the rounded fill shape.
        g2d.setClip(new RoundRectangle2D.Float(x, y, width, fillHeight, ARC_DIAMETER, ARC_DIAMETER));

        // Five centered strokes, widths 6 down to 2 with alpha 10 up to 50. Only their inner
        // halves fall inside the clip, so the overlap is darkest at the rim and fades inward over
        // about 3 px.
        for (int i = 1; i < 6; i++) {
            g2d.setStroke(new BasicStroke(7 - i));
            g2d.setColor(new Color(0, 0, 0, i * 10));
            g2d.drawRoundRect(x, y, width, highhlightHeight, ARC_DIAMETER, ARC_DIAMETER);
        }
    }
}
