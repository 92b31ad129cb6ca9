/*
 * Static helpers shared by toolstrip UI delegates, both for painting and for per-component
 * settings. Painting helpers derive button shapes from an inset-adjusted work area and fill and
 * outline them with colors chosen by a style id or a theme. They also draw drop-down triangles,
 * section dividers and antialiased text, and build greyed, translucent copies of icons.
 * Non-painting helpers split labels into two lines, parse mnemonic markers and convert rectangles
 * to and from screen coordinates. Priority, layout mode and cached disabled icons are stored as
 * Swing client properties on each component, so this class keeps no mutable state and cannot be
 * instantiated.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSPriority;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.text.BreakIterator;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Utility methods for painting the default component user interfaces used by the Toolstrip.
 * 
 * 
 */
public class LAFUtil
{
    /**
     * This is the client property key read by drawSectionBorder. A missing value, or one whose
     * string form is "true", draws the divider. The iconified section button's listener stores a
     * Boolean here on the section before it.
     */
    public static final String SHOW_SECTION_BORDER_PROP = "show.section.border";

    /** Top color of the section header background */
    public static final Color SECTION_HEADER_COLOR0 = new Color(230, 230, 230);
    /** Bottom color of the section header background */
    public static final Color SECTION_HEADER_COLOR1 = new Color(230, 230, 230);
    /** Transparent color for the Mouse Pressed state. */
    public static final Color BUTTON_PRESSED_TRANSPARENT = new Color(255, 255, 255, 0);

    /**
     * This is the first content gradient color and also the fallback when a tab has no toolstrip.
     */
    private static final Color DEFAULT_COLOR_1 = new Color(230, 230, 230);

    /**
     * This is the second content gradient color, used alongside DEFAULT_COLOR_1 in every array
     * built below.
     */
    private static final Color DEFAULT_COLOR_2 = new Color(230, 230, 230);
    /** Triangle width to be used for drawing triangle of Dropdown menu */
    public static final int TRIANGLE_WIDTH = ToolstripSize.DROP_DOWN_TRIANGLE_WIDTH.get() ^ 1;
    /** Triangle height to be used for drawing triangle of Dropdown menu */
    public static final int TRIANGLE_HEIGHT = (TRIANGLE_WIDTH + 1) / 2;
    /** Big triangle width to be used for drawing triangle of section button */
    public static final int BIG_TRIANGLE_WIDTH = ToolstripSize.BIG_TRIANGLE_WIDTH.get() ^ 1;
    /** Big Triangle height to be used for drawing triangle of section button */
    public static final int BIG_TRIANGLE_HEIGHT = (BIG_TRIANGLE_WIDTH + 1) / 2;
    /** Corner radius for the button edges. */
    public static final int CORNER_RADIUS = ToolstripSize.BUTTON_CORNER_RADIUS.get();


    /**
     * Do not allow instantiation of this class
     */
    private LAFUtil()
    {

    }


    /**
     * Get the background gradient colors for the content of the tab
     * 
     * @param tab current tab
     * @return the colors
     */
    public static Color[] getTabContentBackgroundColors(ToolstripTab tab)
    {
        // The array has two entries when the tab has no toolstrip and three otherwise; only
        // indexes 0 and 1 are overwritten, so both lengths are valid here.
        Color[] colors = getBackgroundColors(tab);
        // Change content background colors.
        colors[0] = DEFAULT_COLOR_1;
        colors[1] = DEFAULT_COLOR_2;
        return colors;
    }


    /**
     * Get the background gradient colors for the tab
     * 
     * @param tab current tab
     * @return the colors
     */
    public static Color[] getTabBackgroundColors(ToolstripTab tab)
    {
        // The array is returned as built. Callers get a fresh array on each call, so changing it
        // does not affect later calls.
        return getBackgroundColors(tab);
    }


    /**
     * Get the background gradient for the tab as a whole
     * 
     * @param tab current tab
     * @return background gradient of the tab
     */
    private static Color[] getBackgroundColors(ToolstripTab tab)
    {
        // The cast requires the tab's toolstrip to be a DefaultToolstrip; a tab not yet attached
        // returns the two-color default.
        DefaultToolstrip toolstrip = (DefaultToolstrip) tab.getToolstrip();
        if (toolstrip == null) {
            return new Color[] { DEFAULT_COLOR_1, DEFAULT_COLOR_2 };
        }

        int headerHeight = toolstrip.getHeaderHeight();
        float headerSize = (float) headerHeight / (headerHeight + toolstrip.getContentHeight());
        Color color = DEFAULT_COLOR_1;
        Color topColor = DEFAULT_COLOR_2;
        // The attached case returns three entries, with the first color repeated.
        return new Color[] { color, color, topColor };
    }



    public static Color getTabColor(ToolstripTab tab)
    {
        // A null tab and a tab with no COLOR attribute both fall back to a new color with the same
        // RGB as DEFAULT_COLOR_1.
        Color color = tab != null ? tab.getAttribute(ToolstripTab.COLOR) : null;
        return null != color ? color : new Color(0xE6E6E6);
    }


    public static Rectangle getWorkArea(JComponent c)
    {
        // This uses the component's current size, so it should be called after layout.
        return getWorkArea(c, c.getWidth(), c.getHeight());
    }


    public static Rectangle getWorkArea(JComponent comp, int width, int height)
    {
        Insets insets = comp.getInsets();
        Rectangle paintArea = new Rectangle();
        // The insets are subtracted on every side. For a 100x40 component with 2-pixel insets the
        // result is (2,2,96,36); insets larger than the size give a negative width or height.
        paintArea.x = insets.left;
        paintArea.y = insets.top;
        paintArea.width = width - (insets.right + insets.left);
        paintArea.height = height - (insets.bottom + insets.top);

        return paintArea;
    }


    public static void drawRoundButtonPressedRect(Graphics2D g, Shape paintArea,
                                                  ToolstripTheme theme, String styleId)
    {
        // The outer and inner round rectangles are inset by 1 and 2 pixels on each side of the
        // shape's integer bounds.
        Rectangle r = paintArea.getBounds();
        RoundRectangle2D outer = new RoundRectangle2D.Float(r.x + 1, r.y + 1, r.width - 2,
                                                            r.height - 2, CORNER_RADIUS,
                                                            CORNER_RADIUS);
        RoundRectangle2D inner = new RoundRectangle2D.Float(r.x + 2, r.y + 2, r.width - 4,
                                                            r.height - 4, CORNER_RADIUS,
                                                            CORNER_RADIUS);

        // The style id is passed along to choose the fill color.
        drawButtonPressedRect(g, paintArea, outer, inner, theme, styleId);
    }


    public static void drawRoundButtonPressedRect(Graphics2D g, Shape paintArea, ToolstripTheme theme)
    {
        // This is the same as the styled overload but uses the default "TS" style.
        Rectangle r = paintArea.getBounds();
        RoundRectangle2D outer = new RoundRectangle2D.Float(r.x + 1, r.y + 1, r.width - 2,
                                                            r.height - 2, CORNER_RADIUS,
                                                            CORNER_RADIUS);
        RoundRectangle2D inner = new RoundRectangle2D.Float(r.x + 2, r.y + 2, r.width - 4,
                                                            r.height - 4, CORNER_RADIUS,
                                                            CORNER_RADIUS);

        drawButtonPressedRect(g, paintArea, outer, inner, theme);
    }


    public static void drawButtonPressedRect(Graphics2D g, Shape paintArea, ToolstripTheme theme)
    {
        Rectangle r = paintArea.getBounds();
        // These are square-cornered counterparts of the round outer and inner shapes, inset by 1
        // and 2 pixels.
        Rectangle2D outer = new Rectangle2D.Float(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
        Rectangle2D inner = new Rectangle2D.Float(r.x + 2, r.y + 2, r.width - 4, r.height - 4);

        drawButtonPressedRect(g, paintArea, outer, inner, theme);
    }


    public static void drawButtonPressedRect(Graphics2D g, Shape paintArea, Shape outer,
                                             Shape inner, ToolstripTheme theme)
    {
        // This overload picks the default style "TS", which falls through to the last branch
        // below.
        drawButtonPressedRect(g, paintArea, outer, inner, theme, "TS");
    }


    public static void drawButtonPressedRect(Graphics2D g, Shape paintArea, Shape outer,
                                             Shape inner, ToolstripTheme theme, String styleId)
    {
        // The style id chooses the fill color: the header style, the two quick-access styles, and
        // everything else. styleId must not be null, because equals is called on it.
        if (styleId.equals("toolstrip.header")) {
            g.setColor(new Color(0x092F5E));
        }
        else if (styleId.equals("QuickAccessToolBar")
                || styleId.equals("toolstrip.quickAccessWrapper")) {
            g.setColor(new Color(0x6C89A6));
        }
        else {
            g.setColor(new Color(0xD7D7D7));
        }
        // The whole paintArea is filled and then outlined with one fixed border color, whatever
        // the style.
        g.fill(paintArea);

        g.setColor(new Color(0x999999));
        g.draw(paintArea);
    }


    public static RectangularShape getButtonRect(Rectangle paintArea)
    {
        // The rounded rectangle is one pixel smaller than the area in each dimension.
        return getButtonRect(paintArea, paintArea.width, paintArea.height);
    }


    public static RectangularShape drawButtonArmedRect(Graphics2D g, Rectangle paintArea,
                                                       ToolstripTheme theme)
    {
        // This uses the default "TS" style.
        return drawButtonArmedRect(g, paintArea, theme, "TS");
    }


    public static RectangularShape drawButtonArmedRect(Graphics2D g, Rectangle paintArea,
                                                       ToolstripTheme theme, String styleId)
    {
        // The rounded shape is filled by drawArmedRect according to the style, then outlined, and
        // returned so callers can reuse it, for example as a clip.
        RectangularShape shape = getButtonRect(paintArea, paintArea.width, paintArea.height);
        drawArmedRect(g, shape, styleId);

        g.setColor(new Color(0x999999));
        g.draw(shape);
        return shape;
    }


    public static void drawArmedRect(Graphics2D g, RectangularShape shape)
    {
        // This uses the default "TS" style, which takes the last fill branch.
        drawArmedRect(g, shape, "TS");
    }


    public static void drawArmedRect(Graphics2D g, RectangularShape shape, String styleId)
    {
        // These branches follow the same style ids as drawButtonPressedRect, each with its own
        // armed fill color. Only the interior is filled here; no outline is drawn.
        if (styleId.equals("toolstrip.header")) {
            g.setColor(new Color(0x507194));
        }
        else if (styleId.equals("QuickAccessToolBar")
                || styleId.equals("toolstrip.quickAccessWrapper")) {
            g.setColor(new Color(0xB5C8DB));
        }
        else {
            g.setColor(new Color(0xF0F0F0));
        }
        g.fill(shape);
    }


    public static RectangularShape drawbuttonArmedDropDownRect(Graphics2D g, Rectangle paintArea,
                                                               ToolstripTheme theme)
    {
        RectangularShape shape = getButtonRect(paintArea, paintArea.width, paintArea.height);
        // Unlike drawButtonArmedRect, both colors come from the theme rather than the style id.
        g.setPaint(theme.getArmedBackground());
        g.fill(shape);
        g.setColor(theme.getPressedSplitbuttonBorder());
        g.draw(shape);
        return shape;
    }


    public static RectangularShape drawbuttonArmedDropDownRectHorizontalLeft(Graphics2D g,
                                                                             Rectangle paintArea,
                                                                             ToolstripTheme theme)
    {
        RectangularShape shape = getButtonRect(paintArea, paintArea.width, paintArea.height);
        // The fill is fully transparent, so with Graphics2D's default source-over compositing it
        // leaves the background unchanged. Only the split-button border shows.
        g.setPaint(LAFUtil.BUTTON_PRESSED_TRANSPARENT);
        g.fill(shape);
        g.setColor(theme.getPressedSplitbuttonBorder());
        g.draw(shape);
        return shape;
    }


    public static void drawbuttonHorizontalRight(Graphics2D g, Rectangle paintArea,
                                                 ToolstripTheme theme)
    {
        // This draws the same as drawbuttonArmedDropDownRectHorizontalLeft but returns nothing.
        RectangularShape shape = getButtonRect(paintArea, paintArea.width, paintArea.height);
        g.setPaint(LAFUtil.BUTTON_PRESSED_TRANSPARENT);
        g.fill(shape);
        g.setColor(theme.getPressedSplitbuttonBorder());
        g.draw(shape);
    }


    /**
     * Get a rectangular shape with round edges.
     * 
     * @param paintArea paint area
     * @param x width of the paint area
     * @param y height of the paint area
     * @return RoundRect
     */
    public static RectangularShape getButtonRect(Rectangle paintArea, int x, int y)
    {
        // The width and height are reduced by one so that a default one-pixel outline drawn with
        // Graphics2D.draw covers exactly x..x+width-1. For (0,0,50,30) the shape is (0,0,49,29)
        // with CORNER_RADIUS arcs.
        return new RoundRectangle2D.Float(paintArea.x, paintArea.y, (x - 1), (y - 1), CORNER_RADIUS,
                                          CORNER_RADIUS);
    }


    public static String[] breakText(String lString)
    {
        // A null, empty or all-whitespace label yields two empty strings.
        if (lString != null && lString.trim().length() > 0) {
            // Check to see if the user specified two lines
            int index = lString.indexOf('\n');
            if (index >= 0) {
                // The text is split only at the first newline; any later newlines stay in the
                // second part, and the newline itself is dropped.
                return new String[] { lString.substring(0, index),
                                      lString.substring(index + 1, lString.length()) };
            }

            // Find the border line
            int mid = lString.length() / 2;
            // This walks line-break positions backward from the end and takes the last one at or
            // before the midpoint. For "New Variable" (length 12, mid 6) the breaks are 12, 4 and
            // 0; 4 is the first at most 6, giving "New " and "Variable". For "Hello World" (mid 5)
            // the break at 6 is too late, so the split lands at 0 and gives "" and "Hello World".
            BreakIterator iter = BreakIterator.getLineInstance();
            iter.setText(lString);
            int lastBreak = iter.last();
            while (lastBreak != BreakIterator.DONE) {
                if (lastBreak <= mid) {
                    return new String[] { lString.substring(0, lastBreak),
                                          lString.substring(lastBreak, lString.length()) };
                }
                lastBreak = iter.previous();
            }

            return new String[] { lString, "" };
        }
        return new String[] { "", "" };
    }


    public static Color composeWithAlpha(Color color, int alpha)
    {
        // The RGB values are kept and only the alpha changes. Alpha must be 0 to 255, or the Color
        // constructor throws IllegalArgumentException.
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }


    public static void paintTriangleAt(Graphics2D graphics, int x, int y, int width, int height,
                                       Color color0, Color color1)
    {
        // The triangle body is filled with a single color.
        int width_2 = width / 2;
        // The apex lies one pixel below y+height.
        int baseY = y + height + 1;
        // Only the first three points reach fillPolygon: the top-left corner, the top-right corner
        // at x+width+2, and the apex at x+width/2+1. For width 9, that is x, x+11 and x+5.
        int[] xPos = new int[] { x, x + width + 2, x + width_2 + 1, x + width_2 };
        int[] yPos = new int[] { y, y, baseY, baseY };
        graphics.setColor(color1);
        graphics.fillPolygon(xPos, yPos, 3);
        // The top edge is drawn separately with drawLine.
        graphics.setColor(color0);
        graphics.drawLine(x, y, x + width + 1, y);
    }


    /**
     * Both triangle colors come from the shared theme instance: color0 for the top edge and color1
     * for the body.
     */
    public static void paintDarkTriangle(Graphics2D graphics, int x, int y)
    {
        ToolstripTheme theme = ToolstripTheme.getInstance();
        // For example, a DROP_DOWN_TRIANGLE_WIDTH of 8 gives a width of 8^1 = 9 and a height of
        // (9+1)/2 = 5.
        paintTriangleAt(graphics, x, y, TRIANGLE_WIDTH, TRIANGLE_HEIGHT, theme.getDarkTriangle0(),
                        theme.getDarkTriangle1());
    }


    public static void paintWhiteTriangle(Graphics2D graphics, int x, int y)
    {
        ToolstripTheme theme = ToolstripTheme.getInstance();
        paintTriangleAt(graphics, x, y, TRIANGLE_WIDTH, TRIANGLE_HEIGHT, theme.getWhiteTriangle0(),
                        theme.getWhiteTriangle1());
    }


    /**
     * Draw big dark triangle with the big triangle width and height at the given location on the graphics.
     */
    public static void paintBigDarkTriangle(Graphics2D graphics, int x, int y)
    {
        ToolstripTheme theme = ToolstripTheme.getInstance();
        // This uses the dark theme colors at the section-button triangle size.
        paintTriangleAt(graphics, x, y, BIG_TRIANGLE_WIDTH, BIG_TRIANGLE_HEIGHT,
                        theme.getDarkTriangle0(), theme.getDarkTriangle1());
    }


    public static Icon getDisabledIcon(JComponent c, Icon icon)
    {
        // The cache key combines the selected state for buttons with the icon width, for example
        // "disabledIcon.checked.16". A selected and an unselected button therefore keep separate
        // images.
        String key = "disabledIcon.";
        if (c instanceof AbstractButton) {
            key += ((AbstractButton) c).isSelected() ? "checked." : "unchecked.";
        }
        key += icon.getIconWidth();

        Icon disabledIcon = (Icon) c.getClientProperty(key);
        if (disabledIcon == null) {
            // The icon is painted onto an int ARGB image, which is the raster layout disableImage
            // needs.
            BufferedImage buff = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(),
                                                   BufferedImage.TYPE_INT_ARGB);
            icon.paintIcon(c, buff.getGraphics(), 0, 0);
            disabledIcon = new ImageIcon(disableImage(buff));
            // The result is cached on the component, so later calls with the same key skip
            // rendering.
            c.putClientProperty(key, disabledIcon);
        }

        return disabledIcon;
    }


    public static BufferedImage disableImage(BufferedImage in)
    {
        // The image is changed in place and the same object is returned. Its raster must be backed
        // by a DataBufferInt with alpha in the top byte, such as TYPE_INT_ARGB, or the cast fails
        // or the colors come out wrong.
        BufferedImage out = in;
        int[] pixels = ((DataBufferInt) out.getRaster().getDataBuffer()).getData();
        final float DISABLED_ALPHA_MULTI = 0.3f;
        final double DISABLED_INTENSITY_MAGNITUDE = 0;

        final double RED_INTENSITY_WEIGHT = 0.299;
        final double GREEN_INTENSITY_WEIGHT = 0.587;
        final double BLUE_INTENSITY_WEIGHT = 0.114;

        int i = 0;
        while (i < pixels.length) {
            int alpha = (pixels[i] >> 24) & 0xFF;
            // Fully transparent pixels are zeroed completely, so no hidden color data remains.
            if (alpha == 0) {
                pixels[i] = 0;
                i++;
                continue;
            }

            double r = (pixels[i] >> 16) & 0xFF, g = (pixels[i] >> 8) & 0xFF, b = pixels[i] & 0xFF;
            // Opacity is reduced to 30 percent and truncated to an int: alpha 255 becomes 76.
            alpha *= DISABLED_ALPHA_MULTI;

            double intensity = RED_INTENSITY_WEIGHT * r + GREEN_INTENSITY_WEIGHT * g
                    + BLUE_INTENSITY_WEIGHT * b;
            // A magnitude of 0 sets every channel to the weighted intensity, which makes the pixel
            // grey. Pure red (255,0,0) has intensity 76.2, so all three channels become 76.
            r = intensity + DISABLED_INTENSITY_MAGNITUDE * (r - intensity);
            g = intensity + DISABLED_INTENSITY_MAGNITUDE * (g - intensity);
            b = intensity + DISABLED_INTENSITY_MAGNITUDE * (b - intensity);

            // The channels are cast back to int and packed again as ARGB.
            pixels[i] = alpha << 24 | (int) r << 16 | (int) g << 8 | (int) b;
            i++;
        }
        return out;
    }


    public static void drawSectionBorder(Graphics2D graphics, JComponent c, int x, int y, int y2)
    {
        Object showBorder = c.getClientProperty(SHOW_SECTION_BORDER_PROP);
        // Both a Boolean and a String "true" pass, because the value is compared through toString.
        if (showBorder == null || showBorder.toString().equals("true")) {
            ToolstripTheme theme = ToolstripTheme.getInstance();
            // The line is shortened at both ends by the section title padding: with y 0, y2 60 and
            // padding 4, it runs from 4 to 56 at column x.
            int BORDER_PADDING = ToolstripSize.SECTION_TITLE_BORDER_PADDING.get();

            y += BORDER_PADDING;
            y2 -= BORDER_PADDING;
            graphics.setColor(new Color(0xCCCCCC));
            graphics.drawLine(x, y, x, y2);
        }
    }


    public static void drawSectionHeaderBackground(Graphics2D g, Rectangle paintArea)
    {
        // The rectangle is unpacked into the coordinate overload.
        drawSectionHeaderBackground(g, paintArea.x, paintArea.y, paintArea.width, paintArea.height);
    }


    public static void drawSectionHeaderBackground(Graphics2D graphics, int x, int y, int width,
                                                   int height)
    {
        // Intentionally draws nothing.
    }


    public static void drawString(Graphics graphics, String text, int x, int y)
    {
        Graphics2D g = (Graphics2D) graphics;
        // Only the text-antialiasing hint is saved beforehand and restored afterward. Other hints
        // applied by setRenderingHints, which replaces every existing hint, stay on the graphics.
        Object old = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        RenderingHints hints = GraphicsUtils.getAntialiasingRenderingHints();
        if (hints != null) {
            g.setRenderingHints(hints);
        }
        else {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                               RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        g.drawString(text, x, y);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, old);
    }


    public static String getComponentDescription(TSComponent component)
    {
        return getComponentDescription(component, null);
    }


    public static String getComponentDescription(TSComponent component, String message)
    {
        // The component must also be a JComponent. For example:
        // "pkg.MyButton[name,\"msg\",MODE,PRIORITY]", or with an empty middle field when message
        // is null.
        return component.getClass().getName() + "[" + ((JComponent) component).getName() + ","
                + (message == null ? "" : "\"" + message + "\"") + "," + getLayoutMode(component)
                + "," + getPriority(component) + "]";
    }


    public static String[] parseMnemonic(String text)
    {
        String[] mnemonicInfo = null;
        if (text == null) {
            // A null label gives null text and a null mnemonic.
            return new String[] { text, null };
        }
        int firstAmperstand = text.indexOf('&');
        // The ampersand counts only if a character follows it that is not a space. "&File" gives
        // "File" with "F", while "a& b" is ignored.
        if (firstAmperstand >= 0 && // The ampersand is present
                firstAmperstand != text.length() - 1 && // The ampersand is not at the end
                text.charAt(firstAmperstand + 1) != ' ') { // The ampersand is not suspended
            String visibleText = null;
            // In "Open (&O)" the text from the parenthesis onward is dropped, giving "Open " with
            // mnemonic "O".
            if (firstAmperstand > 0 && text.charAt(firstAmperstand - 1) == '(') { // smth like
                // (&k): keep only the text before the paren
                visibleText = text.substring(0, firstAmperstand - 1);
            }
            else { // No paren, just cut out the amp
                // Otherwise only the ampersand is removed, and the character after it becomes the
                // mnemonic.
                visibleText = text.substring(0, firstAmperstand)
                        + text.substring(firstAmperstand + 1);
            }
            mnemonicInfo = new String[] { visibleText,
                                          text.substring(firstAmperstand + 1, firstAmperstand + 2) };
        }
        // A bracketed selector overrides the ampersand mnemonic
        int openBrkt = text.indexOf('[');
        // A bracket pair replaces any ampersand result: "Save[sv]" gives "Save" with selector
        // "sv". An empty "[]" is left in the text and has no effect.
        if (openBrkt >= 0) {
            int closeBrkt = text.indexOf(']', openBrkt + 1);
            if (closeBrkt >= 0) {
                // The ID is between the openBrkt+1 and closeBrkt
                if (openBrkt + 1 != closeBrkt) { // Only do stuff if we're not trying
                    // to set mnemonic to nothing
                    String visibleText = text.substring(0, openBrkt)
                            + text.substring(closeBrkt + 1);
                    String selector = text.substring(openBrkt + 1, closeBrkt);
                    mnemonicInfo = new String[] { visibleText, selector };
                }
            }
        }
        // Without a usable marker, the text is returned unchanged with a null mnemonic.
        if (mnemonicInfo == null) { // Neither ampersand nor bracket was found
            mnemonicInfo = new String[] { text, null }; // No mnemonic
        }
        return mnemonicInfo;
    }


    public static TSPriority getPriority(TSComponent c)
    {
        // The cast requires every TSComponent passed here to be a JComponent.
        return getPriority((JComponent) c);
    }


    public static TSPriority getPriority(JComponent c)
    {
        // Unset components report NORMAL; the value lives in the "toolstripPriority" client
        // property.
        TSPriority pr = (TSPriority) c.getClientProperty("toolstripPriority");
        if (pr == null) {
            pr = TSPriority.NORMAL;
        }
        return pr;
    }


    public static TSComponent setPriority(TSComponent c, TSPriority priority)
    {
        return (TSComponent) setPriority((JComponent) c, priority);
    }


    public static JComponent setPriority(JComponent c, TSPriority priority)
    {
        // Passing null removes the property, so getPriority reports NORMAL again.
        c.putClientProperty("toolstripPriority", priority);
        return c;
    }


    public static LayoutMode getLayoutMode(TSComponent c)
    {
        return getLayoutMode((JComponent) c);
    }


    public static LayoutMode getLayoutMode(JComponent c)
    {
        // Unset components report HORIZONTAL_ONLY_CAPABILITIES.
        LayoutMode pr = (LayoutMode) c.getClientProperty("toolstripLayoutMode");
        if (pr == null) {
            pr = LayoutMode.HORIZONTAL_ONLY_CAPABILITIES;
        }
        return pr;
    }


    public static TSComponent setLayoutMode(TSComponent c, LayoutMode mode)
    {
        setLayoutMode((JComponent) c, mode);
        return c;
    }


    public static JComponent setLayoutMode(JComponent c, LayoutMode mode)
    {
        // As with priority, null clears the property and restores the default.
        c.putClientProperty("toolstripLayoutMode", mode);
        return c;
    }


    public static Rectangle convertRectangleToScreen(Rectangle bounds, Component component)
    {
        // Only the location is converted; the width and height are copied as they are.
        Point point = bounds.getLocation();
        SwingUtilities.convertPointToScreen(point, component);
        return new Rectangle(point.x, point.y, bounds.width, bounds.height);
    }


    public static Rectangle convertRectangleFromScreen(Rectangle bounds, Component component)
    {
        Point point = bounds.getLocation();
        // The point comes from getLocation, which returns a copy, so the rectangle passed in is
        // not changed.
        SwingUtilities.convertPointFromScreen(point, component);
        return new Rectangle(point.x, point.y, bounds.width, bounds.height);
    }


    public static boolean isActive(Component c)
    {
        // A component counts only when it is enabled, showing, and, if it is a text component,
        // editable.
        if (c.isEnabled()
                && c.isShowing()
                && (!(c instanceof JTextComponent) || (((JTextComponent) c).isEditable() == true))) {
            if (c.hasFocus()) {
                return true;
            }
            if (c instanceof JComponent) {
                // Without focus, the component is active only while its "mouse-is-over" client
                // property is Boolean.TRUE. Plain AWT components without focus return false.
                return Boolean.TRUE.equals(((JComponent) c).getClientProperty("mouse-is-over"));
            }
        }
        return false;
    }


    public static boolean containsNonAscii(String s)
    {
        if (s == null) {
            return false;
        }

        int strLen = s.length();
        for (int i = 0; i < strLen; i++) {
            // Only characters above 0xFF count, so Latin-1 letters such as 'é' (0xE9) return
            // false.
            if (s.charAt(i) > 0xFF) {
                return true;
            }
        }
        return false;
    }


    public static boolean requiresFallbackFont(String s)
    {
        // All three conditions must hold: Windows, a non-CJK locale, and at least one character
        // above 0xFF.
        return PlatformInfo.isWindows() && !LanguageUtils.isCJK() && containsNonAscii(s);
    }
}
