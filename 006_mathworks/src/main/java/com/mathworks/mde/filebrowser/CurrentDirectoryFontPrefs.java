/*
 * Supplies three fixed strings for the Current Directory font preference: a display name, a tag
 * name and a default font key.
 */
package com.mathworks.mde.filebrowser;

public class CurrentDirectoryFontPrefs {
    public static String getDisplayName(){
        return "Current Directory";
    }

    public static String getFontPrefsTagName() {
        return "CurrentDirectory";
    }

    public static String getDefaultFont() {
        return "TextFont";
    }
}
