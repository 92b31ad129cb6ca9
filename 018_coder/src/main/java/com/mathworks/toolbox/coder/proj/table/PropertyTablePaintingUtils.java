/*
 * Static helpers that paint property table rows and cells: filling row backgrounds and applying
 * row-wide or per-cell highlighter colors, restyling cell text for highlighters and search
 * matches, and drawing gradients, borders, trimmed text and derived icons. Row and cell contexts
 * supply the graphics, geometry, value and active highlighters, and the highlight methods read
 * each highlighter's phase from the context. The color helpers work in HSB space, so a color can
 * be lightened or darkened while its hue, saturation and alpha stay the same.
 */
package com.mathworks.toolbox.coder.proj.table;

import com.mathworks.services.ColorPrefs;
import com.mathworks.services.Prefs;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.text.AttributedString;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Collection of common painting utilities for property tables.
 *
 */
public final class PropertyTablePaintingUtils {

    public static final String SUPPORTS_MATLAB_PREFS_KEY = "supportsMatlabColorAndFontPrefs";
    
    private PropertyTablePaintingUtils() {
    }
    
    /**
     * Fills the whole row with the given color first, then lets each highlighter that has a
     * background color paint over it. That paint covers the whole row, or only the cells the
     * highlighter affects. Later highlighters in the collection paint over earlier ones, and
     * highlighters without a background color are skipped.
     */
    public static <T> void paintBackgroundWithHighlight(RowPaintContext<T> context,
                                                        Color backgroundColor) {
        //
        // Paint entire row with default or selection colors, then paint highlights into
        // that pass.
        //
        final Graphics2D g = context.getGraphics();
        g.setColor(backgroundColor);
        g.fill(context.getRowRect());
        for (final PropertyTableHighlighter<T> highlighter : context.getHighlighters()) {
            if (highlighter.getBackgroundColor() == null) {
                continue;
            }
            
            if (!highlighter.isColumnSpecific() &&
                    highlighter.isAffected(context.getValue())) {
                g.setColor(PropertyTableHighlighter.getPhaseColor(highlighter.getBackgroundColor(),
                                                                  context.getHighlightPhase(highlighter)));
                g.fill(context.getRowRect());
            } else if (highlighter.isColumnSpecific()) {
                // Column-specific highlighters are tested cell by cell, so one row can be tinted
                // in some columns only.
                for (int column = 0; column < context.getColumnCount(); column++) {
                    if (highlighter.isAffected(new Cell(context.getRowIndex(),
                            column, context.getValue()))) {
                        g.setColor(PropertyTableHighlighter.getPhaseColor(
                                highlighter.getBackgroundColor(),
                                context.getHighlightPhase(highlighter)));
                        g.fill(context.getCellRect(column));
                    }
                }
            }
        }
    }

    /**
     * Returns the input text unchanged unless a highlighter affects this cell and its phase is
     * above 0.5. Each mark call is given the original text, so when several highlighters qualify,
     * the result is the one from the last of them in the collection.
     */
    public static <T> AttributedString adjustTextForHighlight(CellPaintContext<T> context,
                                                              AttributedString text,
                                                              Font baseFont) {
        AttributedString result = text;
        for (final PropertyTableHighlighter<T> highlighter : context.getHighlighters()) {
            if (highlighter.isAffected(new Cell(context.getRowIndex(),
                    context.getColumnIndex(), context.getValue()))) {
                if (context.getHighlightPhase(highlighter) > 0.5) {
                    result = highlighter.mark(context.getColumnIndex(),
                                              context.getValue(),
                                              text,
                                              baseFont,
                                              context.getHighlightPhase(highlighter));
                }
            }
        }
        
        return result;
    }

    /**
     * Marks every case-insensitive occurrence of the context's search text in the first column
     * with a pale yellow background and black foreground. It changes the passed attributed string
     * in place and returns it. Match positions come from context.getText() but are checked against
     * baseText, so both must line up character for character with text. An empty search text marks
     * nothing, because the match length computed for it is zero.
     */
    public static <T> AttributedString markSearchMatch(CellPaintContext<T> context,
                                                       AttributedString text,
                                                       String baseText) {
        if (context.getColumnIndex() > 0) {
            //
            // Disallow marking in any but first column
            //
            return text;
        }

        // Uppercasing with a fixed English locale keeps the comparison independent of the default
        // locale's case rules.
        final String targetText = context.getText().toUpperCase(Locale.ENGLISH);
        final String searchText = context.getSearchText().toUpperCase(Locale.ENGLISH);
        int fromIndex = 0;
        while (fromIndex < targetText.length()) {
            final int pos = targetText.indexOf(searchText, fromIndex);
            if (pos < 0) {
                break;
            }
            
            // Example: searching "FOO" in "FOOBARFOO" finds positions 0 and 6, and each match
            // marks three characters.
            final int lengthToMark = determinePaintableMatchLength(searchText.toLowerCase(Locale.ENGLISH),
                baseText.toLowerCase(Locale.ENGLISH), pos);
            if (lengthToMark <= 0) {
                break;
            }
            
            text.addAttribute(TextAttribute.BACKGROUND, 
                new Color(255, 255, 170), pos, pos + lengthToMark);
            text.addAttribute(TextAttribute.FOREGROUND, 
                Color.BLACK, pos, pos + lengthToMark);
            // Scanning resumes after the marked span, so marks never overlap; a zero length stops
            // the scan so the loop cannot spin on one position.
            fromIndex = pos + lengthToMark;
        }

        return text;
    }

    /**
     * Find the length of the match that should be painted.
     *
     * @param matchText The text to be matched (already in lower-case).
     * @param baseText The text in which to match (already in lower-case).
     * @param currentPosition The position at which the match was found.
     * @return The length of the match to paint.
     */
    private static int determinePaintableMatchLength(final String matchText,
                                                     final String baseText,
                                                     final int currentPosition) {
        //
        // If we find an exact match starting at this location, then we are done.
        // Otherwise, we should determine the number of matching characters until
        // the first differential.
        //
        if ((currentPosition + matchText.length() <= baseText.length()) &&
                baseText.substring(currentPosition,
                    currentPosition + matchText.length()).equals(matchText)) {
            return matchText.length();
        } else {
            // Example: matchText "abc" in baseText "abxd" at position 0 is not exact; the loop
            // finds 'c' differs from 'x' at index 2 and returns 2.
            for (int i = 0; i < matchText.length(); i++) {
                if (i + currentPosition >= baseText.length()) {
                    break; // Avoid runaway match.
                }
                
                if (matchText.charAt(i) != baseText.charAt(i + currentPosition)) {
                    return i;
                }
            }
            
            // Reached when the base text ends before any mismatch, e.g. "abc" at position 1 of
            // "xab"; nothing is painted then.
            return 0;
        }
    }   
    
    /**
     * Returns the given color unless an affecting highlighter is past half its phase; if several
     * are, the last one in the collection supplies the color.
     */
    public static <T> Color adjustForegroundColorForHighlight(CellPaintContext<T> context,
                                                              Color foregroundColor) {
        for (final PropertyTableHighlighter<T> highlighter : context.getHighlighters()) {
            if (highlighter.isAffected(new Cell(context.getRowIndex(),
                    context.getColumnIndex(), context.getValue()))) {
                if (context.getHighlightPhase(highlighter) > 0.5) {
                    foregroundColor = highlighter.getForegroundColor();
                }
            }
        }
        
        return foregroundColor;
    }
    
    /**
     * Renders the path, filled or stroked, into a transparent image and wraps it as an icon,
     * rotated by angle radians around the center of the path's bounds size. The path is drawn at
     * its own coordinates; the bounds only size the image.
     */
    public static Icon rotate(GeneralPath path, Color color, double angle, boolean fill, 
        boolean forceSquareAspect) {
        final Rectangle bounds = path.getBounds();
        
        int width = (int) bounds.getWidth();
        int height = (int) bounds.getHeight();
        // A square side of one more than the bounds diagonal leaves room for the shape at any
        // angle; e.g. bounds of 6 by 8 give an 11 by 11 image.
        if (forceSquareAspect) {
            width = height = 1 + (int) Math.sqrt(bounds.getWidth() * bounds.getWidth() +
                    bounds.getHeight() * bounds.getHeight());
        }
        
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setTransform(AffineTransform.getRotateInstance(angle, 
            bounds.getWidth() / 2, bounds.getHeight() / 2)); // Rotate around center of bounds size
        g.setColor(color);
        if (fill) {
            g.fill(path);
        } else {
            g.draw(path);
        }
        g.dispose();
        
        return new ImageIcon(image);
    }

    /**
     * Trims text to fit within the specified width.
     * 
     * @param g The graphics context to use when aggregating text metrics.
     * @param text The text to trim.
     * @param width The maximum display width (in pixels) of the string with ellipsis suffix.
     * @return The trimmed string with ellipsis suffix if needed.
     */
    public static String trim(Graphics2D g, String text, int width) {
        String adjustedString = text;
        final Font font = g.getFont();
        // Tries the full text first, then drops one more trailing character on each pass and
        // appends "...", returning the first candidate strictly narrower than width. For "Hello"
        // where only "Hel..." fits, the passes measure "Hello", then "Hell...", then return
        // "Hel...".
        for (int i = 1; i <= text.length(); i++) {
            if (font.getStringBounds(adjustedString, 
                    g.getFontRenderContext()).getWidth() < width) {
                return adjustedString;
            }
            
            adjustedString = text.substring(0, text.length() - i) + "...";
        }
        
        // If no candidate fits, the result is "..." alone, which is never measured; empty text is
        // returned unchanged.
        return adjustedString;
    }
    
    /**
     * The halves keep fractional heights because Rectangle2D.Double is used, so a height of 5
     * gives two halves of 2.5.
     */
    public static Rectangle2D[] splitVertically(Rectangle2D r) {
        return new Rectangle2D[] {
            new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight() / 2),
            new Rectangle2D.Double(r.getX(), r.getY() + r.getHeight() / 2, r.getWidth(), 
                r.getHeight() / 2)
        };
    }
    
    /**
     * Paints the top half of r with a vertical gradient from startTop to endTop, and the bottom
     * half with one from startBottom to endBottom.
     */
    public static void gradientFill(Graphics2D g, Rectangle2D r, Color startTop, 
        Color endTop, Color startBottom, Color endBottom) {
        final Rectangle2D[] zones = splitVertically(r);
        
        // Each gradient ends one pixel above its half's bottom edge, so the end color lands on the
        // last pixel row; x stays at 0 because only vertical variation is wanted.
        g.setPaint(new GradientPaint(
            new Point2D.Double(0, zones[0].getY()), startTop, 
            new Point2D.Double(0, zones[0].getY() + zones[0].getHeight() - 1), endTop
        ));
        g.fill(zones[0]);
        g.setPaint(new GradientPaint(
            new Point2D.Double(0, zones[1].getY()), startBottom, 
            new Point2D.Double(0, zones[1].getY() + zones[1].getHeight() - 1), endBottom
        ));
        g.fill(zones[1]);
    }
    
    /**
     * Outlines the row one pixel wider than its rectangle on each side. In single-cell mode the
     * outline starts at the row top and is one pixel shorter; otherwise it starts one pixel above
     * the row at full height.
     */
    public static <T> void drawBorder(RowPaintContext<T> context, Color borderColor, 
        boolean markSingleCell) {
        final Graphics2D g = context.getGraphics();
        final Rectangle2D r = context.getRowRect();
        g.setColor(borderColor);
        g.draw(new Rectangle2D.Double(r.getX() - 1, markSingleCell ? r.getY() : r.getY() - 1, 
            r.getWidth() + 2, markSingleCell ? r.getHeight() - 1 : r.getHeight()));
    }
    
    /**
     * Paints the icon into an image, then draws a copy with red, green and blue scaled by 0.6 and
     * alpha unchanged. For example, a channel value of 200 becomes 120, while transparency is
     * kept. paintIcon receives a null component.
     */
    public static Icon makeDarkIcon(Icon icon) {
        final BufferedImage left = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(),
            BufferedImage.TYPE_INT_ARGB);
        final BufferedImage right = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(),
            BufferedImage.TYPE_INT_ARGB);
        final Graphics2D leftGraphics = left.createGraphics();
        icon.paintIcon(null, leftGraphics, 0, 0);
        leftGraphics.dispose();
        final RescaleOp op = new RescaleOp(new float[] { 0.6f, 0.6f, 0.6f, 1.0f }, 
            new float[4], null);
        final Graphics2D rightGraphics = right.createGraphics();
        rightGraphics.drawImage(left, op, 0, 0);
        rightGraphics.dispose();
        
        return new ImageIcon(right);
    }
    
    /**
     * Returns a new array of hue, saturation and brightness, each in the range 0 to 1.
     */
    public static float[] colorToHsb(Color color) {
        return Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
    }
    
    /**
     * Chooses a direction by brightness: above 0.5 the color is darkened by scale, otherwise
     * brightened by twice scale, capped at 1. Example: scale 0.3 on brightness 0.2 brightens with
     * 0.6, giving 0.2 + 0.6 × 0.8 = 0.68.
     */
    public static Color brightenOrDarken(Color color, float scale) {
        if (colorToHsb(color)[2] > .5) {
            //
            // Darken a light color
            //
            return darken(color, scale);
        }
        
        return brighten(color, Math.min(1, 2 * scale));
    }
    
    /**
     * Lowers brightness by the fraction scale, so brightness 0.8 with scale 0.25 becomes 0.6; hue
     * and saturation stay.
     */
    public static Color darken(Color color, float scale) {
        final float[] hsb = colorToHsb(color);
        final Color darkened = Color.getHSBColor(hsb[0], hsb[1], hsb[2] - scale * hsb[2]);

        // Color.getHSBColor yields an opaque color, so the original alpha is copied back.
        return new Color(darkened.getRed(), darkened.getGreen(), darkened.getBlue(), 
            color.getAlpha());
    }
    
    /**
     * Moves brightness toward 1 by the fraction scale of the remaining gap, e.g. 0.4 with scale
     * 0.5 becomes 0.7; alpha is restored as in darken.
     */
    public static Color brighten(Color color, float scale) {
        final float[] hsb = colorToHsb(color);
        final Color brightened = Color.getHSBColor(hsb[0], hsb[1], hsb[2] + scale * (1 - hsb[2]));
        
        return new Color(brightened.getRed(), brightened.getGreen(), brightened.getBlue(), 
            color.getAlpha());
    }

    /**
     * True only when the component is a JComponent, the "ColorsUseSystem" preference is off and
     * the preferred background differs from the system background.
     */
    public static boolean isUseDerivedColors(RowPaintContext<?> context) {
        if (context.getComponent() instanceof JComponent &&
                !Prefs.getBooleanPref("ColorsUseSystem")) {
            final Color backgroundColor = ColorPrefs.getBackgroundColor();
            return !backgroundColor.equals(ColorPrefs.getSystemBackgroundColor());
        } else {
            return false;
        }
    }
}
