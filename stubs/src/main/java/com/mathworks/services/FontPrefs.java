package com.mathworks.services;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the host library class com.mathworks.services.FontPrefs (not in any part).
 * Called members only. Each desktop component ("Command Window", ...) has its font under the
 * preference "<component without spaces>Font"; a component without one follows the desktop's code font.
 */
public class FontPrefs {
    public static final Font DEFAULT_CODE_FONT = new Font(Font.MONOSPACED, Font.PLAIN, 10);
    public static final Font DEFAULT_TEXT_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
    private static final String TEXT_FONT = "Text";
    private static final String CODE_FONT = "Code";
    private static final Map<String, List<FontListener>> sListeners = new HashMap<String, List<FontListener>>();

    private static String key(String component) {
        return component.replace(" ", "") + "Font";
    }

    /** The proportional font of HTML text (help, tool tips); a 10-point sans-serif font by default. */
    public static Font getHtmlProportionalFont() {
        return Prefs.getFontPref("HtmlProportionalFont", DEFAULT_TEXT_FONT);
    }

    public static Font getFontForComponent(String component) {
        return Prefs.getFontPref(key(component), getCodeFont());
    }

    public static synchronized void addFontListener(final String component, FontListener listener) {
        List<FontListener> listeners = sListeners.get(component);
        if (listeners == null) {
            listeners = new ArrayList<FontListener>();
            sListeners.put(component, listeners);
            final List<FontListener> forComponent = listeners;
            PrefListener told = new PrefListener() {
                public void prefChanged(PrefEvent event) {
                    if (!component.equals(CODE_FONT) && event.getPrefKey().equals(key(CODE_FONT)) && Prefs.exists(key(component))) {
                        return; // the component has a font of its own
                    }
                    Font font = getFontForComponent(component);
                    for (FontListener l : new ArrayList<FontListener>(forComponent)) {
                        l.fontChanged(font);
                    }
                }
            };
            Prefs.addListener(told, key(component));
            if (!component.equals(CODE_FONT) && !component.equals(TEXT_FONT)) {
                Prefs.addListener(told, key(CODE_FONT));
            }
        }
        listeners.add(listener);
    }

    /** Stop telling a listener of a component's font. */
    public static synchronized void removeFontListener(String component, FontListener listener) {
        List<FontListener> listeners = sListeners.get(component);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public static Font getTextFont() {
        return Prefs.getFontPref(key(TEXT_FONT), DEFAULT_TEXT_FONT);
    }

    /** Set the desktop's text font; the text font listeners are told when it differs from the font in force. */
    public static void setTextFont(Font font) {
        if (!font.equals(getTextFont())) Prefs.setFontPref(key(TEXT_FONT), font);
    }

    public static void addTextFontListener(FontListener listener) {
        addFontListener(TEXT_FONT, listener);
    }

    /** The desktop's code font (for tools that show code); a 10-point monospaced font by default. */
    public static Font getCodeFont() {
        return Prefs.getFontPref(key(CODE_FONT), DEFAULT_CODE_FONT);
    }

    /** Set the desktop's code font; the code font listeners are told when it differs from the font in force. */
    public static void setCodeFont(Font font) {
        if (!font.equals(getCodeFont())) Prefs.setFontPref(key(CODE_FONT), font);
    }

    public static void addCodeFontListener(FontListener listener) {
        addFontListener(CODE_FONT, listener);
    }

    public static synchronized void removeCodeFontListener(FontListener listener) {
        List<FontListener> listeners = sListeners.get(CODE_FONT);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public static synchronized void removeTextFontListener(FontListener listener) {
        List<FontListener> listeners = sListeners.get(TEXT_FONT);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /** The same font with its size in screen pixels instead of points. */
    public static Font convertPointToJavaFont(Font font) {
        if (font == null || GraphicsEnvironment.isHeadless()) {
            return font;
        }
        int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        return font.deriveFont(font.getSize2D() * dpi / 72f);
    }

    /** The font as shown on screen: the same as convertPointToJavaFont. */
    public static Font convertJavaFontToDisplayFont(Font font) {
        return convertPointToJavaFont(font);
    }

    /** The same font with its size in points instead of screen pixels. */
    public static Font convertJavaToPointFont(Font font) {
        if (font == null || GraphicsEnvironment.isHeadless()) {
            return font;
        }
        int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        return font.deriveFont(font.getSize2D() * 72f / dpi);
    }
}
