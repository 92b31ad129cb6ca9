/*
 * Printing helpers that correct for the print scale only when PrintSettings.useMacNativeFixes is
 * true. applyPrintScale forces the graphics transform to the scale chosen in the last print
 * request. The getScaleAdjusted methods divide page-format geometry by the current scale so it can
 * be used in scaled coordinates, and drawStringToGraphics draws text and returns its width.
 * Otherwise the methods use the plain PageFormat values, and drawStringToGraphics uses
 * Graphics2D.drawString.
 */
package com.mathworks.widgets.text.print;

import com.mathworks.util.PlatformInfo;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;

public class GraphicsUtils {
    private GraphicsUtils() {
        // private no-arg constructor.
    }

    public static void applyPrintScale(final Graphics2D graphics) {
        if (PrintSettings.useMacNativeFixes()) {
            final Scale scale =
                (Scale)PrintSettings.getInstance().getLastPrintRequestAttributes(null).get(Scale.class);
            if (scale != null) {
                // The Scale attribute is a percentage, so 75 becomes 0.75.
                final double scaleFactor = ((double)scale.getValue()) / 100;
                final AffineTransform transform = graphics.getTransform();
                //compare with a tolerance because of floating-point precision
                final boolean differentValue = Math.abs(transform.getScaleX() - scaleFactor) > 0.009 ||
                                               Math.abs(transform.getScaleY() - scaleFactor) > 0.009;
                // setToScale drops any translation or other parts of the transform, leaving a pure
                // scale. A current scale of 0.745 against 0.75 is within the tolerance and is left
                // as is.
                if (differentValue) {
                    transform.setToScale(scaleFactor, scaleFactor);
                    graphics.setTransform(transform);
                }
            }
        }
    }

    public static float getScaleAdjustedImageableWidth(final Graphics2D graphics, final PageFormat pageFormat) {
        if (PrintSettings.useMacNativeFixes()) {
            final AffineTransform transform = graphics.getTransform();
            // Gives the imageable width in the scaled space: 468 points at scale 0.75 gives 624,
            // which spans the same paper width once scaled.
            return (float)(pageFormat.getImageableWidth() / transform.getScaleX());
        } else {
            return (float)pageFormat.getImageableWidth();
        }
    }

    public static float getScaleAdjustedImageableHeight(final Graphics2D graphics, final PageFormat pageFormat) {
        if (PrintSettings.useMacNativeFixes()) {
            final AffineTransform transform = graphics.getTransform();
            return (float)(pageFormat.getImageableHeight() / transform.getScaleY());
        } else {
            return (float)pageFormat.getImageableHeight();
        }
    }

    public static float getScaleAdjustedImageableX(final Graphics2D graphics, final PageFormat pageFormat) {
        if (PrintSettings.useMacNativeFixes()) {
            final AffineTransform transform = graphics.getTransform();
            return (float)(pageFormat.getImageableX() / transform.getScaleX());
        } else {
            return (float)pageFormat.getImageableX();
        }
    }

    public static float getScaleAdjustedImageableY(final Graphics2D graphics, final PageFormat pageFormat) {
        if (PrintSettings.useMacNativeFixes()) {
            final AffineTransform transform = graphics.getTransform();
            return (float)(pageFormat.getImageableY() / transform.getScaleY());
        } else {
            return (float)pageFormat.getImageableY();
        }
    }

    public static double drawStringToGraphics(final Graphics2D graphics, final String text,
                                              final double x, final double y) {
        if (PrintSettings.useMacNativeFixes() && PlatformInfo.isVersion17()) {
            // Text is drawn as filled glyph outlines, translated to (x, y) and then translated
            // back so the caller's origin is unchanged. The return value is the logical advance
            // width as a double.
            final GlyphVector glyphVector = graphics.getFont().createGlyphVector(graphics.getFontRenderContext(), text);
            final Shape stringOutline = glyphVector.getOutline();
            graphics.translate(x, y);
            graphics.fill(stringOutline);
            graphics.translate(-x, -y);
            return glyphVector.getLogicalBounds().getWidth();
        } else {
            graphics.drawString(text, (float)x, (float)y);
            // Here the width is an integer taken from the font metrics.
            return graphics.getFontMetrics().stringWidth(text);
        }
    }
}
