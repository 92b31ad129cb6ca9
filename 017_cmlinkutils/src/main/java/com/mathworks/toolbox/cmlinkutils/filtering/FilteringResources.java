/*
 * Looks up a localized message by key in a fixed resource bundle, which is loaded once when the
 * class initializes, and fills the message's format placeholders with the given arguments through
 * String.format.
 */
package com.mathworks.toolbox.cmlinkutils.filtering;

import java.util.ResourceBundle;

/**
 * Accesses internationalized resources for filtering
 */

public class FilteringResources {
    private FilteringResources() {
        // Utility class
    }

    private static final ResourceBundle RESOURCE_BUNDLE_FILTER =
            ResourceBundle.getBundle("com.mathworks.toolbox.slproject.resources.RES_FILTER");

    public static String getString(String key, String... args) {
        return String.format(RESOURCE_BUNDLE_FILTER.getString(key), (Object []) args);
    }
}
