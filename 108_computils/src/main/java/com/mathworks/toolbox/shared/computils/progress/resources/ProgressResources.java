/*
 * Looks up a pattern in the RES_Progress bundle of this package and formats it with String.format
 * using any given arguments.
 */
package com.mathworks.toolbox.shared.computils.progress.resources;

import java.util.ResourceBundle;

public class ProgressResources {
    // CHECKSTYLE.OFF: MemberName
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(
                ProgressResources.class.getPackage().getName() + ".RES_Progress");
    // CHECKSTYLE.ON: MemberName

    private ProgressResources() {}

    public static String getString(final String key, final Object... args) {
        // A key missing from the bundle throws MissingResourceException, and the pattern always
        // passes through String.format, even when there are no arguments.
        return String.format(RESOURCE_BUNDLE.getString(key), args);
    }
}
