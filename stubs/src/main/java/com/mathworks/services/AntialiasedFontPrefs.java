package com.mathworks.services;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the host library class com.mathworks.services.AntialiasedFontPrefs (not in any
 * part). Called members only: the desktop-wide antialiasing preference "GeneralAntialiasFonts".
 */
public class AntialiasedFontPrefs {
    private static final String KEY = "GeneralAntialiasFonts";
    private static final List<AntialiasedFontListener> sListeners = new ArrayList<AntialiasedFontListener>();

    static {
        Prefs.addListener(new PrefListener() {
            public void prefChanged(PrefEvent event) {
                boolean antialiased = isDesktopFontAntialiased();
                for (AntialiasedFontListener listener : new ArrayList<AntialiasedFontListener>(sListeners)) {
                    listener.antialiasedChanged(antialiased);
                }
            }
        }, KEY);
    }

    public static boolean isDesktopFontAntialiased() {
        return Prefs.getBooleanPref(KEY, false);
    }

    public static synchronized void addAAListener(AntialiasedFontListener listener) {
        sListeners.add(listener);
    }

    public static synchronized void removeAAListener(AntialiasedFontListener listener) {
        sListeners.remove(listener);
    }
}
