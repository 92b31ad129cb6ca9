/*
 * Stand-in for the host comparison tool's colour settings (com.mathworks.comparisons.util.SerializingColorManager):
 * one plain profile held in memory: removed (left) red, added (right) green, modified amber, merged blue.
 */
package com.mathworks.comparisons.util;

import com.mathworks.comparisons.prefs.ColorProfile;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public final class SerializingColorManager {
    private static final SerializingColorManager INSTANCE = new SerializingColorManager();

    private final ColorProfile fProfile;

    private SerializingColorManager() {
        final Map<String, Color> colors = new HashMap<String, Color>();
        colors.put("LeftDifferenceColor", new Color(255, 200, 200));
        colors.put("RightDifferenceColor", new Color(200, 255, 200));
        colors.put("ModifiedLineColor", new Color(255, 230, 170));
        colors.put("MergedColor", new Color(200, 220, 255));
        fProfile = new ColorProfile(colors);
    }

    public static SerializingColorManager getInstance() {
        return INSTANCE;
    }

    public ColorProfile getCurrentProfile() {
        return fProfile;
    }
}
