/*
 * Builds editor Coloring objects for highlighting text and for marking it with a wavy underline.
 */
package com.mathworks.widgets.text;

import com.mathworks.services.ColorPrefs;

import java.awt.Color;

import org.netbeans.editor.Coloring;

public class ColoringFactory {

    private static final int FONT_MODE_NONE = 0;

    private ColoringFactory() {
    }
    
    public static Coloring createTextHighlight(final Color backgroundColor) {
        // A null font means the outer coloring's font is kept.
        return new Coloring(null, ColorPrefs.getTextColor(), backgroundColor);
    }
    
    public static Coloring createWavyUnderline(final Color uderlineColor) {
        // Only the last argument is set. The font, the other colors and FONT_MODE_NONE leave the
        // rest of the outer coloring unchanged.
        return new Coloring(null, FONT_MODE_NONE, null, null, null, null, uderlineColor);
    }
}
