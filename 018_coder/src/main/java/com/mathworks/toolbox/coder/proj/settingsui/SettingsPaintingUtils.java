package com.mathworks.toolbox.coder.proj.settingsui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Utility methods for drawing icons
 */
public final class SettingsPaintingUtils {

    private SettingsPaintingUtils() {
    }

    /**
     * Rotates the given shape draw-instructions onto an icon, at the specified angle.
     * @param points
     *      The points that make up the shape
     * @param color
     *      The color to draw the shape in
     * @param angle
     *      The angle of rotation, in radians
     * @param fill
     *      whether to fill the shape rather than draw its outline
     * @param fill_diagonal
     *      set to true if the icon dimensions should be the shape's diagonal
     *
     * @return
     *      The rotated icon
     */
    public static Icon rotate(final GeneralPath points, final Color color,
                              final double angle, final boolean fill, final boolean fill_diagonal) {
        // Get the bounds
        final Rectangle bounds = points.getBounds();

        int width = (int) bounds.getWidth();
        int height = (int) bounds.getHeight();

        // If we need to scale the found icon onto a diagonal canvas we need to override the
        // icon dimensions with the diagonal dimensions
        if (fill_diagonal) {
            // The canvas is a square whose side is the diagonal plus one. For example, 30x40
            // bounds give sqrt(2500) + 1 = 51 by 51.
            int diagonal_length =
                    (int) Math.sqrt((bounds.getWidth() * bounds.getWidth()) +
                            (bounds.getHeight() * bounds.getHeight())) + 1;
            width = diagonal_length;
            height = diagonal_length;
        }
        // Create a graphics context and draw the shape into it
        final BufferedImage bufferedImage = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);
        final Graphics2D graphic = bufferedImage.createGraphics();

        graphic.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);


        // Create a transform rotated about the middle of the canvas, with the shape centred on it
        final AffineTransform transform = AffineTransform.getRotateInstance(angle,
                width / 2.0,
                height / 2.0);
        transform.translate((width - bounds.getWidth()) / 2.0,
                (height - bounds.getHeight()) / 2.0);
        graphic.setTransform(transform);

        // Draw the shape onto the icon
        graphic.setColor(color);

        if (fill) {
            graphic.fill(points);
        } else {
            graphic.draw(points);
        }
        graphic.dispose();
        return new ImageIcon(bufferedImage);
    }

    /**
     * Trims a given text to within a certain bounding box.
     *
     * @param graphics
     *      the graphics context
     * @param text
     *      the text to trim
     * @param maxWidth
     *      the maximum width that the text must fit in
     *
     * @return the trimmed text
     */
    public static String trim(final Graphics2D graphics, final String text, final int maxWidth) {
        String trimmedText = text;
        final Font font = graphics.getFont();

        // Trim if necessary
        int chars = 1;
        // The text must be strictly narrower than maxWidth. Empty text is returned unchanged. If
        // even "..." alone is too wide, "..." is returned.
        while (chars <= text.length() &&
            font.getStringBounds(trimmedText, graphics.getFontRenderContext()).getWidth() >=
                maxWidth) {

            trimmedText = text.substring(0, text.length() - chars) + "...";
            chars++;
        }

        return trimmedText;
    }

    /**
     * Splits a rectangle vertically into two halves.
     *
     * @param rectangle
     *      The rectangle to split
     *
     * @return Two rectangles, the first one is top and the second one is bottom
     */
    public static Rectangle2D[] splitVertically(final Rectangle2D rectangle) {
        // Halves are kept as doubles, so an odd height of 11 splits into 5.5 and 5.5.
        return new Rectangle2D[] {
            new Rectangle2D.Double(rectangle.getX(),
                                   rectangle.getY(),
                                   rectangle.getWidth(),
                                   rectangle.getHeight() / 2),
            new Rectangle2D.Double(rectangle.getX(),
                                   rectangle.getY() + rectangle.getHeight() / 2,
                                   rectangle.getWidth(),
                                   rectangle.getHeight() / 2)
        };
    }

    /**
     * Perform a two-stage gradient fill. This allows drawing a rectangle with 4 different
     * colors.
     *
     * @param graphics
     *      The graphics context to draw into
     * @param bounds
     *      The bounds to draw
     * @param topBegin
     *      The top gradient's starting color
     * @param topEnd
     *      The top gradient's ending color
     * @param bottomBegin
     *      The bottom gradient's starting color
     * @param bottomEnd
     *      The bottom gradient's ending color
     */
    public static void gradientFill(final Graphics2D graphics,
                                    final Rectangle2D bounds,
                                    final Color topBegin,
                                    final Color topEnd,
                                    final Color bottomBegin,
                                    final Color bottomEnd) {
        final Rectangle2D[] halves = splitVertically(bounds);
        // Each gradient ends one pixel before the half's bottom edge, so the last row gets the
        // full end colour.
        final GradientPaint topPaint = new GradientPaint(
            new Point2D.Double(0, halves[0].getY()), topBegin,
            new Point2D.Double(0, halves[0].getY() + halves[0].getHeight() - 1), topEnd);
        graphics.setPaint(topPaint);
        graphics.fill(halves[0]);

        final GradientPaint bottomPaint = new GradientPaint(
            new Point2D.Double(0, halves[1].getY()), bottomBegin,
            new Point2D.Double(0, halves[1].getY() + halves[1].getHeight() - 1), bottomEnd);
        graphics.setPaint(bottomPaint);
        graphics.fill(halves[1]);
    }

    /**
     * Draw a border around the provided bounds
     *
     * @param graphics
     *      The graphics context to draw into
     * @param bounds
     *      The bounds to draw the border around
     * @param color
     *      The border color
     * @param top
     *      Whether the top border should be visible
     */
    public static void drawBorder(final Graphics2D graphics,
                                  final Rectangle2D bounds,
                                  final Color color,
                                  final boolean top) {
        graphics.setColor(color);
        // The border extends one pixel left and right of the bounds. With top false, the rectangle
        // starts one pixel above the bounds.
        graphics.draw(new Rectangle2D.Double(bounds.getX() - 1,
                                             top ? bounds.getY() : bounds.getY() - 1,
                                             bounds.getWidth() + 2,
                                             top ? bounds.getHeight() - 1 : bounds.getHeight()));
    }


    /**
     * Returns an icon that is a dark version of the specified icon.
     *
     * @param icon
     *      The icon to convert to a dark shade of itself
     * @return
     *      The darkened icon
     */
    public static Icon makeDarkIcon(final Icon icon) {
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        final BufferedImage darkImage = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        icon.paintIcon(null, graphics, 0, 0);
        graphics.dispose();

        // Scales red, green and blue to 60% and leaves alpha unchanged. For example, a channel
        // value of 200 becomes 120.
        RescaleOp rescale = new RescaleOp(new float[] {0.6f, 0.6f, 0.6f, 1.0f}, new float[] {0.0f, 0.0f, 0.0f, 0.0f}, null);
        graphics = darkImage.createGraphics();
        graphics.drawImage(image, rescale, 0, 0);
        graphics.dispose();
        return new ImageIcon(darkImage);
    }
}
