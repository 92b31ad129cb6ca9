package com.mathworks.mlwidgets.inspector;

import java.util.ResourceBundle;

/** The property view's labels, from its resource bundle. */
public final class PropertyViewUtils {

    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.mlwidgets.inspector.resources.RES_Inspector");

    private PropertyViewUtils() {
    }

    public static String getResource(String key) {
        return BUNDLE.getString(key);
    }
}
