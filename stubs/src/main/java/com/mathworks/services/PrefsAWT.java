package com.mathworks.services;

import java.awt.Color;

/*
 * Stand-in for the host library class com.mathworks.services.PrefsAWT (not in any part).
 * Called members only: the AWT-typed preferences, kept in Prefs.
 */
public class PrefsAWT {
    public static Color getColorPref(String key, Color defaultValue) {
        return Prefs.getColorPref(key, defaultValue);
    }

    public static void setColorPref(String key, Color color) {
        Prefs.setColorPref(key, color);
    }
}
