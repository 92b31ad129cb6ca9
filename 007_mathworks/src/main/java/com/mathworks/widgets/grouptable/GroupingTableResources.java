package com.mathworks.widgets.grouptable;

import java.util.ResourceBundle;

/**
 * Helper class to provide string resources to the other classes in the grouptable package
 */
public final class GroupingTableResources {
    /**
     * Loaded once when the class initializes. If the bundle is missing, initialization fails and
     * the class cannot be used.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle(
                "com.mathworks.explorer_resources.resources.RES_grouptable");

    private GroupingTableResources() {
        
    }
    
    /**
     * @param argKey property key whose value is to be returned
     * @return property value
     */
    public static String getString(final String argKey) {
        // Throws MissingResourceException for an unknown key.
        return sRes.getString(argKey);
    }
}
