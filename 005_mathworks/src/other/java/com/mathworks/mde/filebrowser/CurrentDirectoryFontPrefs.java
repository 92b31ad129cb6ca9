package com.mathworks.mde.filebrowser;

import java.util.ResourceBundle;

/**
 * <B>Description:</B>   Support for FontPrefsPanel to allow adjustment
 *                       of default fonts in the Current Directory
 * 
 */

public class CurrentDirectoryFontPrefs {
    /**
     * Loaded once when the class initializes; a missing bundle makes class loading fail with
     * MissingResourceException.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");

    /**
     *  The human-readable name for this group.
     */
    public static String getDisplayName() {
        return sRes.getString("CurrentDirectory");
    }

    /**
     * The string that is used by the FontManager prefs to identify this
     * set of fonts. 
     */
    public static String getFontPrefsTagName() {
        // A fixed, unlocalized identifier, unlike getDisplayName, which returns a translated
        // string from the bundle.
        return "CurrentDirectory";
    }

    /**
     * The name of the font this set uses by default.
     */
    public static String getDefaultFont() {
        return "TextFont";
    }
}
