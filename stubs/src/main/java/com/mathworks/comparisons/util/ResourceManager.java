/*
 * Stand-in for the host comparison tool's message strings (com.mathworks.comparisons.util.ResourceManager):
 * the link's messages, from the bundle com/mathworks/comparisons/util/resources/RES_comparisons.properties.
 */
package com.mathworks.comparisons.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class ResourceManager {
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.comparisons.util.resources.RES_comparisons");

    private ResourceManager() {
    }

    public static String getString(String key) {
        return BUNDLE.getString(key);
    }

    public static String format(String key, Object... args) {
        return MessageFormat.format(BUNDLE.getString(key), args);
    }
}
