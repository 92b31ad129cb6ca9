/*
 * Looks up filter message templates in one fixed resource bundle and fills their format
 * placeholders with the given parameters.
 */
package com.mathworks.toolbox.shared.computils.filtering;

import java.util.ResourceBundle;

public class FilteringResources
{
    /**
     * Loaded once, when the class initializes.
     */
    private static final ResourceBundle RESOURCE_BUNDLE_FILTER = ResourceBundle.getBundle(
        "com.mathworks.toolbox.slproject.resources.RES_FILTER");
    
    private FilteringResources()
    {
        // Don't allow direct construction of this class.
    }
    
    public static String getString(final String key, final String... parameters)
    {
        // A key missing from the bundle makes getString throw MissingResourceException.
        return String.format(RESOURCE_BUNDLE_FILTER.getString(key), (Object[]) parameters);
    }
}
