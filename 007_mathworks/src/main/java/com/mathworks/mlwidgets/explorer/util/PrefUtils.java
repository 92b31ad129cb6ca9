package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import javax.swing.JComponent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

/**
 * Keeps a file view's fonts and colours on the desktop's preferences: each manage call applies the
 * preference to the component and the components inside it now, and again whenever the preference
 * changes. Components inside it that set their own colours and fonts
 * ({@link ExplicitColorAndFontProvider}) are passed by, with what they hold; the managed component
 * itself always takes the preference.
 */
public final class PrefUtils {

    private PrefUtils() {
    }

    /** The font of the desktop component named {@code fontName} ("Command Window", ...). */
    public static void manageFonts(final JComponent component, final String fontName) {
        setFont(component, FontPrefs.getFontForComponent(fontName));
        FontPrefs.addFontListener(fontName, new FontListener() {
            public void fontChanged(Font font) {
                setFont(component, font);
            }
        });
    }

    public static void manageTextColor(final JComponent component) {
        setForeground(component, ColorPrefs.getTextColor());
        PrefListener listener = new PrefListener() {
            public void prefChanged(PrefEvent event) {
                setForeground(component, ColorPrefs.getTextColor());
            }
        };
        Prefs.addListener(listener, ColorPrefs.TEXT_COLOR);
        Prefs.addListener(listener, ColorPrefs.USE_SYSTEM_COLORS);
    }

    public static void manageBackgroundColor(final JComponent component) {
        setBackground(component, ColorPrefs.getBackgroundColor());
        PrefListener listener = new PrefListener() {
            public void prefChanged(PrefEvent event) {
                setBackground(component, ColorPrefs.getBackgroundColor());
            }
        };
        Prefs.addListener(listener, ColorPrefs.BACKGROUND_COLOR);
        Prefs.addListener(listener, ColorPrefs.USE_SYSTEM_COLORS);
    }

    private static void setFont(Component component, Font font) {
        component.setFont(font);
        for (Component child : children(component)) {
            if (!(child instanceof ExplicitColorAndFontProvider)) {
                setFont(child, font);
            }
        }
    }

    private static void setForeground(Component component, Color color) {
        component.setForeground(color);
        for (Component child : children(component)) {
            if (!(child instanceof ExplicitColorAndFontProvider)) {
                setForeground(child, color);
            }
        }
    }

    private static void setBackground(Component component, Color color) {
        component.setBackground(color);
        for (Component child : children(component)) {
            if (!(child instanceof ExplicitColorAndFontProvider)) {
                setBackground(child, color);
            }
        }
    }

    private static Component[] children(Component component) {
        return component instanceof Container ? ((Container) component).getComponents() : new Component[0];
    }
}
