package com.mathworks.mwswing;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import javax.swing.UIManager;

/**
 * Fonts of the user interface: the system font, the installed font names, style names and
 * standard sizes that the font choosers offer, and text measuring.
 */
public final class FontUtils {

    private static final String[] STYLES = { "Plain", "Bold", "Italic", "Bold Italic" };

    private static final List<String> STANDARD_SIZES = Arrays.asList(
            "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72");

    private FontUtils() {
    }

    /** The font of labels in the current look and feel. */
    public static Font getSystemUIFont() {
        Font font = UIManager.getFont("Label.font");
        return font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12);
    }

    public static List<String> getFontNames() {
        return Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    }

    /** The style names, in the order of the Font style constants (PLAIN, BOLD, ITALIC, BOLD|ITALIC). */
    public static List<String> getFontStyles() {
        return Arrays.asList(STYLES);
    }

    public static List<String> getStandardSizes() {
        return STANDARD_SIZES;
    }

    public static String styleToString(Font font) {
        return STYLES[font.getStyle() & (Font.BOLD | Font.ITALIC)];
    }

    /** The Font style of a style name; a name that is none of them gives PLAIN. */
    public static int stringToStyle(String style) {
        int index = Arrays.asList(STYLES).indexOf(style);
        return index < 0 ? Font.PLAIN : index;
    }

    public static FontMetrics getFontMetrics(Font font) {
        if (GraphicsEnvironment.isHeadless()) {
            return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics().getFontMetrics(font);
        }
        return Toolkit.getDefaultToolkit().getFontMetrics(font);
    }

    public static int getTextWidth(Font font, String text) {
        return getFontMetrics(font).stringWidth(text);
    }

    public static Dimension getTextSize(Font font, String text) {
        FontMetrics fm = getFontMetrics(font);
        return new Dimension(fm.stringWidth(text), fm.getHeight());
    }
}
