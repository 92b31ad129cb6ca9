/*
 * Draws a two-row boxed heading at the top of a printed page. Each row comes from a MessageFormat
 * given the one-based page number. Text before the first tab goes on the left and the rest goes on
 * the right. Sizes and positions come from the scale-adjusted imageable area in GraphicsUtils, and
 * text is drawn through GraphicsUtils.drawStringToGraphics.
 */
package com.mathworks.widgets.text.print;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MultiHeaderUtils {
    private static final int GUTTER = 10;
    /**
     * Vertical space reserved for the heading. The box itself is drawn from y 1 with height 33,
     * and the two text rows sit on baselines 14 and 29.
     */
    public static final int PAGE_HEADING_HEIGHT = 40;
    private static final int PAGE_HEADING_FIRST = 14;
    private static final int PAGE_HEADING_SECOND = 29;

    private MultiHeaderUtils() {
        // private no-arg constructor.
    }

    public static void addHeaderToGraphics(final Graphics2D graphics, final PageFormat pageFormat,
                                           final MessageFormat headerTopMessageFormat,
                                           final MessageFormat headerBottomMessageFormat,
                                           final int pageIndex) {
        // Restores the caller's transform after drawing.
        addHeaderToGraphics(graphics, pageFormat, headerTopMessageFormat, headerBottomMessageFormat, pageIndex, true);
    }


    /**
     * Paint a two-line header box and fill in the text.
     */
    public static void addHeaderToGraphics(final Graphics2D graphics, final PageFormat pageFormat,
                                           final MessageFormat headerTopMessageFormat,
                                           final MessageFormat headerBottomMessageFormat,
                                           final int pageIndex, final boolean resetTransform) {
        /* Generate text for header for one page */
        String headerTopLeft = "";
        // Both top strings stay empty when the top format is null.
        String headerTopRight = "";
        // The page index is zero-based, so the formats see 1 for the first page.
        final Object[] args = new Object[] {pageIndex + 1};
        if (headerTopMessageFormat != null) {
            final String headerTop = headerTopMessageFormat.format(args);
            final int tab = headerTop.indexOf('\t');
            if (tab >= 0) {
                headerTopLeft = headerTop.substring(0, tab);
                // substring(tab) keeps the tab, which trim removes. A header of Report, a tab,
                // then Page 2 splits into "Report" and "Page 2"; with no tab, everything goes
                // left.
                headerTopRight = headerTop.substring(tab).trim();
            } else {
                headerTopLeft = headerTop;
                headerTopRight = "";
            }
        }

        String headerBottomLeft = "";
        String headerBottomRight = "";
        // A null format leaves both bottom strings empty.
        if (headerBottomMessageFormat != null) {
            final String headerBottom = headerBottomMessageFormat.format(args);
            final int tab = headerBottom.indexOf('\t');
            if (tab >= 0) {
                headerBottomLeft = headerBottom.substring(0, tab);
                headerBottomRight = headerBottom.substring(tab).trim();
            } else {
                headerBottomLeft = headerBottom;
                headerBottomRight = "";
            }
        }

        final FontMetrics fontMetrics = graphics.getFontMetrics();
        final int width = (int)GraphicsUtils.getScaleAdjustedImageableWidth(graphics, pageFormat);
        final AffineTransform transform;
        // The transform is saved before the translation below so it can be restored at the end.
        // With resetTransform false, the graphics is left translated to the imageable origin.
        if (resetTransform) {
           transform = graphics.getTransform();
        } else {
           transform = null;
        }

        graphics.translate(GraphicsUtils.getScaleAdjustedImageableX(graphics, pageFormat),
                           GraphicsUtils.getScaleAdjustedImageableY(graphics, pageFormat));
        /* Draw the box. */
        graphics.setColor(Color.BLACK);
        graphics.drawRect(0, 1, width, PAGE_HEADING_HEIGHT - 7);

        // print line 1
        GraphicsUtils.drawStringToGraphics(graphics, headerTopLeft, GUTTER, PAGE_HEADING_FIRST);
        // Right-aligned text ends one gutter from the box's right edge: width 500 and text 60 wide
        // put it at x 430.
        GraphicsUtils.drawStringToGraphics(graphics, headerTopRight,
                                           width - (GUTTER + fontMetrics.stringWidth(headerTopRight)),
                                           PAGE_HEADING_FIRST);

        // print line 2
        GraphicsUtils.drawStringToGraphics(graphics, headerBottomLeft, GUTTER, PAGE_HEADING_SECOND);
        GraphicsUtils.drawStringToGraphics(graphics, headerBottomRight,
                                           width - (GUTTER + fontMetrics.stringWidth(headerBottomRight)),
                                           PAGE_HEADING_SECOND);

        if (resetTransform) {
            graphics.setTransform(transform);
        }
    }

    public static String getDateAndTimeHeaderText() {
        // Only the time is fixed here, at call time, and the tab places it in the right column.
        // The date pattern stays a MessageFormat placeholder for argument 0.
        return "{0,date,medium}\t" + new SimpleDateFormat("h:mm:ss a").format(new Date());
    }
}
