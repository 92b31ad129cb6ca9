package com.mathworks.mwswing;

import java.awt.FontMetrics;

/**
 * Shortens a string to fit a width, for titles and labels that do not have room for all of it.
 */
public interface StringTrimmer {
    /**
     * Returns the string, shortened if needed so that it is no wider than the given width.
     */
    String shortenString(String aString, FontMetrics aFontMetrics, int widthThatCanBeUsed);
}
