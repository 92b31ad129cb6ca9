package com.mathworks.toolbox.bioinfo.sequence.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The sequence viewer's texts, from the bundle resources/RES_SequenceViewer. A key the bundle
 * lacks is shown as itself.
 */
public class ResourceManager {

    private static final ResourceBundle sBundle =
            ResourceBundle.getBundle("com.mathworks.toolbox.bioinfo.sequence.resources.RES_SequenceViewer");

    private ResourceManager() {
    }

    public static String getResourceString(String key) {
        try {
            return sBundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
