package com.mathworks.toolbox.rptgenxmlcomp.comparison.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Class providing the ability to load the string resources for the comparisons package.
 *
 */
public class ComparisonResources {
    private static final ResourceBundle RESOURCE_BUNDLE_COMPARISONS = ResourceBundle.getBundle("com.mathworks.toolbox.rptgenxmlcomp.comparison.resources.RES_comparison"); //$NON-NLS-1$

    private ComparisonResources() {
        // Unused constructor, private to prevent being called.
    }


    /**
     * Returns the string value for a resource key found within the comparisons bundle.
     *
     * @param key         the key of the resource.
     * @param arguments   the arguments to tokenize.
     * @return the string
     */
    public static String getComparisonString(final String key, final String... arguments) {
        // The varargs array is cast to Object[] so its strings fill the pattern's placeholders in
        // order; a key missing from the bundle throws MissingResourceException.
        return MessageFormat.format(RESOURCE_BUNDLE_COMPARISONS.getString(key), (Object[])arguments);
    }
}
