package com.mathworks.toolbox.database.gui;

import com.mathworks.fl.i18n.XMLMessageSystem;

import java.util.ResourceBundle;

/**
 * Shared helpers of the database browser screens.
 */
public class DatabaseToolUtils {

    private static ResourceBundle sBundle = XMLMessageSystem.getBundle("database:dbgui");

    /**
     * @param key the key of a text in the database GUI's message catalogue
     * @return the text for that key
     */
    public static String getResourceString(String key) {
        return sBundle.getString(key);
    }
}
