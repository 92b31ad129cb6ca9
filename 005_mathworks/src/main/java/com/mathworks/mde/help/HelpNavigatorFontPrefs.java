package com.mathworks.mde.help;

import java.util.ResourceBundle;

/**
 * Font preference settings for the Help Navigator panel.
 */
public class HelpNavigatorFontPrefs
{
    /**
     * Loaded once, when the class is initialized; a missing bundle makes that initialization fail.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle(
                                         "com.mathworks.mlwidgets.help.resources.RES_HelpInfo");

    /** Gets the panel name */
    public static String getDisplayName()
    {
        // This is the same key HelpNavigator uses to look up and listen for its font.
        return sRes.getString("hb.helpnavigator");
    }

    /** Gets the tag used in mwprefs to store information for this panel */
    public static String getFontPrefsTagName()
    {
        return "HelpNavigator";
    }

    /** Gets the default font for HelpNavigator panel */
    public static String getDefaultFont()
    {
        return "TextFont";
    }
}
