package com.mathworks.instutil;

import java.awt.Font;
import java.util.Locale;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Builds the dialog font from the Swing option pane font and scales layout sizes against an
 * 11-point design size.
 */
public class FontHandlerImpl implements FontHandler {
    private FontUIResource defaultFont;
    private final float multiplier;

    private static final float BASE_SIZE = 11.0f;
    private static final int MINIMUM_JAPANESE_FONT_SIZE = 12;

    public FontHandlerImpl() {
        // Assumes the look and feel stores a FontUIResource under this key; otherwise the cast or
        // getFamily call fails.
        FontUIResource saved = (FontUIResource) UIManager.get("OptionPane.font");
        String defaultFontName = saved.getFamily();
        int defaultSize = saved.getSize();

        // Japanese locales switch to a fixed family and raise the size to at least 12 points.
        if (isJapanese()) {
            defaultFontName = "MS UI Gothic";
            if (defaultSize < MINIMUM_JAPANESE_FONT_SIZE) {
                defaultSize = MINIMUM_JAPANESE_FONT_SIZE;
            }
        }

        defaultFont = new FontUIResource(new Font(defaultFontName, Font.PLAIN,
                defaultSize));

        // Example: a 13-point font gives 13 / 11, about 1.18.
        multiplier = defaultFont.getSize2D() / BASE_SIZE;
    }

    /**
     * Returns a resource font
     */
    public FontUIResource getFont() {
        return defaultFont;
    }

    /**
     * Returns a new size for a label, based on the font at hand. We assume that
     * we design our dialogs for a base size of BASE_SIZE = 11.
     */
    public int getSize(int baseSize) {
        // Truncates toward zero. A base size of 20 with a multiplier of 1.18 gives 23.
        return Float.valueOf(baseSize * multiplier).intValue();
    }

    private static boolean isJapanese() {
        return Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage());
    }
}
