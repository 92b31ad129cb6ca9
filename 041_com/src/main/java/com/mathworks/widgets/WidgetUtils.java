package com.mathworks.widgets;

import com.mathworks.mwswing.MJPanel;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.ResourceBundle;

/**
 * Common methods, etc. to be used by widgets.
 */
public class WidgetUtils {

    /**
     * Loaded at class initialization, so a missing bundle makes the class fail to initialize.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(WidgetUtils.class.getPackage().getName() + ".resources.RES_Widgets"); //NON-NLS

    private WidgetUtils() {
    }


    /**
     * Retrieves a string from the Widget resource bundle.
     *
     * @param key The key to look up.
     * @return The value of a key.
     */
    public static String lookup(String key) {
        // An unknown key throws MissingResourceException rather than returning null.
        return BUNDLE.getString(key);
    }

    /**
     * @return Dimension The size of an M character in pixels.
     */
    public static Dimension getEmSize() {
        final MJPanel panel = new MJPanel();
        final FontMetrics fontMetrics = panel.getFontMetrics(panel.getFont());
        // Width is that of one "M"; height is the full line height of the default panel font.
        return new Dimension(fontMetrics.stringWidth("M"), fontMetrics.getHeight());
    }
}
