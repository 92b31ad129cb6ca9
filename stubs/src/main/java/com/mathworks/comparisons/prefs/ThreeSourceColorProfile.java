/*
 * Stand-in for the host comparison tool's colours of a three-way merge
 * (com.mathworks.comparisons.prefs.ThreeSourceColorProfile): a change on theirs, on mine, a conflict
 * and a merged row.
 */
package com.mathworks.comparisons.prefs;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class ThreeSourceColorProfile extends ColorProfile {
    public ThreeSourceColorProfile() {
        super(colors());
    }

    private static Map<String, Color> colors() {
        Map<String, Color> colors = new HashMap<>();
        colors.put("TheirsDifferenceColor", new Color(200, 220, 255));
        colors.put("MineDifferenceColor", new Color(200, 255, 200));
        colors.put("ConflictColor", new Color(255, 200, 200));
        colors.put("MergedColor", new Color(230, 230, 230));
        return colors;
    }
}
