package com.mathworks.services;

import com.mathworks.util.FileUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/*
 * Stand-in for the host library class com.mathworks.services.Prefs (not in any part).
 * Called members only. Preferences live in the file "program.prf" of the preference folder
 * (FileUtils.getPreferencesDirectory: the system property "prefdir", else ".program-prefs" in the
 * user's home), read on first use and written by save(). Listeners hear of every change to the
 * keys they listen to, or to the keys of a type they listen to (its keys begin with the type's
 * name, as "LayoutToolBar" with "Layout"), or to any key.
 */
public class Prefs {
    private static final String FILE_NAME = "program.prf";
    private static Properties sPrefs;
    private static final List<PrefListener> sAnyKeyListeners = new ArrayList<PrefListener>();
    private static final Map<String, List<PrefListener>> sKeyListeners = new HashMap<String, List<PrefListener>>();

    private static synchronized Properties prefs() {
        if (sPrefs == null) {
            sPrefs = new Properties();
            File file = new File(getPropertyDirectory(), FILE_NAME);
            if (file.exists()) {
                try {
                    InputStream in = new FileInputStream(file);
                    try {
                        sPrefs.load(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sPrefs;
    }

    /** The preference folder, without a trailing separator (callers add it). */
    public static String getPropertyDirectory() {
        return FileUtils.getPreferencesDirectory().getPath();
    }

    /** Write the preferences to the preference file. */
    public static synchronized void save() {
        File file = new File(getPropertyDirectory(), FILE_NAME);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                prefs().store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The preference folder of an earlier release, when there is one: none here. */
    public static String getPreviousPropertyDirectory() {
        return null;
    }

    /** Read the preference file again. */
    public static synchronized void load() {
        sPrefs = null;
        prefs();
    }

    public static boolean exists(String key) {
        return prefs().containsKey(key);
    }

    public static void remove(String key) {
        prefs().remove(key);
        fire(key);
    }

    /** The stored value of a preference, or null when it has none. */
    public static Object getPref(String key) {
        return prefs().getProperty(key);
    }

    /** An absent preference reads as the empty string, as its callers test with length(). */
    public static String getStringPref(String key) {
        return getStringPref(key, "");
    }

    public static String getStringPref(String key, String defaultValue) {
        return prefs().getProperty(key, defaultValue);
    }

    public static void setStringPref(String key, String value) {
        set(key, value);
    }

    public static boolean getBooleanPref(String key) {
        return getBooleanPref(key, false);
    }

    public static boolean getBooleanPref(String key, boolean defaultValue) {
        String value = prefs().getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public static void setBooleanPref(String key, boolean value) {
        set(key, String.valueOf(value));
    }

    public static int getIntegerPref(String key) {
        return getIntegerPref(key, 0);
    }

    public static int getIntegerPref(String key, int defaultValue) {
        String value = prefs().getProperty(key);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void setIntegerPref(String key, int value) {
        set(key, String.valueOf(value));
    }

    public static Font getFontPref(String key) {
        return getFontPref(key, null);
    }

    /** A font is kept as "name,style,size". */
    public static Font getFontPref(String key, Font defaultValue) {
        String value = prefs().getProperty(key);
        if (value != null) {
            String[] parts = value.split(",");
            if (parts.length == 3) {
                try {
                    return new Font(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                } catch (NumberFormatException e) {
                    // fall back to the default
                }
            }
        }
        return defaultValue;
    }

    public static void setFontPref(String key, Font font) {
        set(key, font.getName() + "," + font.getStyle() + "," + font.getSize());
    }

    public static Color getColorPref(String key, Color defaultValue) {
        String value = prefs().getProperty(key);
        try {
            return value == null ? defaultValue : new Color(Integer.parseInt(value.trim()), true);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void setColorPref(String key, Color color) {
        set(key, String.valueOf(color.getRGB()));
    }

    /** An absent rectangle reads as the empty one, as its callers test its width for 0. */
    public static Rectangle getRectanglePref(String key) {
        return getRectanglePref(key, new Rectangle());
    }

    /** A rectangle is kept as "x,y,width,height". */
    public static Rectangle getRectanglePref(String key, Rectangle defaultValue) {
        String value = prefs().getProperty(key);
        if (value != null) {
            String[] parts = value.split(",");
            if (parts.length == 4) {
                try {
                    return new Rectangle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
                } catch (NumberFormatException e) {
                    // fall back to the default
                }
            }
        }
        return defaultValue;
    }

    public static void setRectanglePref(String key, Rectangle r) {
        set(key, r.x + "," + r.y + "," + r.width + "," + r.height);
    }

    public static synchronized void addListener(PrefListener listener) {
        sAnyKeyListeners.add(listener);
    }

    public static synchronized void addListener(PrefListener listener, String key) {
        List<PrefListener> listeners = sKeyListeners.get(key);
        if (listeners == null) {
            listeners = new ArrayList<PrefListener>();
            sKeyListeners.put(key, listeners);
        }
        listeners.add(listener);
    }

    public static synchronized void removeListener(PrefListener listener) {
        sAnyKeyListeners.remove(listener);
    }

    public static synchronized void removeListener(PrefListener listener, String key) {
        List<PrefListener> listeners = sKeyListeners.get(key);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    private static void set(String key, String value) {
        String old = prefs().getProperty(key);
        prefs().setProperty(key, value);
        if (!value.equals(old)) {
            fire(key);
        }
    }

    private static void fire(String key) {
        List<PrefListener> listeners;
        synchronized (Prefs.class) {
            listeners = new ArrayList<PrefListener>(sAnyKeyListeners);
            for (Map.Entry<String, List<PrefListener>> keyed : sKeyListeners.entrySet()) {
                if (key.startsWith(keyed.getKey())) {
                    listeners.addAll(keyed.getValue());
                }
            }
        }
        PrefEvent event = new PrefEvent(null, key, 1);
        for (PrefListener listener : listeners) {
            listener.prefChanged(event);
        }
    }
}
