/*
 * Looks up localized text from one resource bundle loaded at class initialization; the varargs
 * overload treats the looked-up text as a String.format pattern.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.resources;

import java.util.ResourceBundle;

public class ProjectComparisonResources {
    private static final ResourceBundle RESOURCE_BUNDLE =
            ResourceBundle.getBundle("com.mathworks.toolbox.slprojectcomparison.slproject.resources" +
                    ".RES_slproj_plugin");
    
    public static String getString(final String key){
        return RESOURCE_BUNDLE.getString(key);
    }
    
    public static String getString(final String key, final String... inputs){
        // Each input fills one format specifier, so a pattern "%s of %s" with inputs "1", "3"
        // yields "1 of 3".
        return String.format(ProjectComparisonResources.getString(key), (Object[])inputs);
    }
}
