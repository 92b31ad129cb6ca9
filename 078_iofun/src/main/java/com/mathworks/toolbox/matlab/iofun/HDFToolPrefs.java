package com.mathworks.toolbox.matlab.iofun;

import com.mathworks.services.Prefs;

import java.awt.Rectangle;

/** The import tool's window bounds and divider positions, kept in the preferences. */
public class HDFToolPrefs {

    private static final String BOUNDS = "HDFToolBounds";
    private static final String TREE_WIDTH = "HDFToolMinTreeViewWidth";
    private static final String META_HEIGHT = "HDFToolMaxMetaDispHeight";

    private HDFToolPrefs() {
    }

    public static Rectangle getHDFToolBounds() {
        return Prefs.getRectanglePref(BOUNDS, new Rectangle(100, 100, 700, 500));
    }

    public static void setHDFToolBounds(Rectangle bounds) {
        Prefs.setRectanglePref(BOUNDS, bounds);
    }

    public static int getMinTreeViewWidth() {
        return Prefs.getIntegerPref(TREE_WIDTH, 250);
    }

    public static void setMinTreeViewWidth(int width) {
        Prefs.setIntegerPref(TREE_WIDTH, width);
    }

    public static int getMaxMetaDispHeight() {
        return Prefs.getIntegerPref(META_HEIGHT, 150);
    }

    public static void setMaxMetaDispHeight(int height) {
        Prefs.setIntegerPref(META_HEIGHT, height);
    }
}
