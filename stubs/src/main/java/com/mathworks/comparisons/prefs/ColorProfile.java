/*
 * Stand-in for the host comparison tool's colour profile (com.mathworks.comparisons.prefs.ColorProfile):
 * the report's colours by name.
 */
package com.mathworks.comparisons.prefs;

import java.awt.Color;
import java.util.Map;

public class ColorProfile {
    private final Map<String, Color> fColors;

    public ColorProfile(Map<String, Color> colors) {
        fColors = colors;
    }

    /** @return the colour of the name, or null when the profile has none. */
    public Color getColor(String name) {
        return fColors.get(name);
    }
}
