/*
 * Supplies editor font-preference values: a display name looked up in the text resource bundle,
 * the fixed tag name Editor and the default font key CodeFont.
 */
package com.mathworks.mde.editor;

import java.util.ResourceBundle;

public class EditorFontPrefs {
    private static ResourceBundle sRes = ResourceBundle.getBundle(
        "com.mathworks.widgets.text.resources.RES_text");
    
    public static String getDisplayName() {
        return sRes.getString("editor.name");
    }
    
    public static String getFontPrefsTagName() {
        return "Editor";
    }
    
    public static String getDefaultFont() {
        return "CodeFont";
    }

}
