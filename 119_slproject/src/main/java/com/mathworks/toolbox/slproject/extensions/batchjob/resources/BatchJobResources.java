/*
 * Looks up batch job text by key in one resource bundle loaded when the class loads; the variadic
 * form uses the found text as a String.format pattern for the given arguments.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.resources;

import java.util.ResourceBundle;

public final class BatchJobResources {
    private static final ResourceBundle RESOURCE_BUNDLE =
            ResourceBundle.getBundle("com.mathworks.toolbox.slproject.extensions.batchjob.resources.RES_BATCHJOB");

    private BatchJobResources() {
    }

    public static String getString(String key) {
        return RESOURCE_BUNDLE.getString(key);
    }

    public static String getString(String key, Object... args) {
        return String.format(RESOURCE_BUNDLE.getString(key), args);
    }
}
