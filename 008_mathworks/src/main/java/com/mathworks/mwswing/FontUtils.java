package com.mathworks.mwswing;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import javax.swing.UIManager;

/**
 * Font measures without a component: the metrics of a font, the size of a text line, the
 * system's UI font.
 */
public final class FontUtils {
    private static final BufferedImage SCRATCH = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    private FontUtils() {
    }

    public static FontMetrics getFontMetrics(Font font) {
        return SCRATCH.getGraphics().getFontMetrics(font);
    }

    public static Dimension getTextSize(Font font, String text) {
        FontMetrics fm = getFontMetrics(font);
        return new Dimension(fm.stringWidth(text), fm.getHeight());
    }

    /** The look and feel's label font, else the default dialog font. */
    public static Font getSystemUIFont() {
        Font font = UIManager.getFont("Label.font");
        return font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12);
    }
}
