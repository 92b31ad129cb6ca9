/*
 * Looks up localized exception strings from one resource bundle, loaded once when the class
 * initializes, and fills {0}-style placeholders from the given arguments.
 */
package com.mathworks.toolbox.shared.computils.exceptions.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ExceptionResources
{

    private static final ResourceBundle RESOURCE_BUNDLE_COMPARISONS = ResourceBundle.getBundle("com.mathworks.toolbox.shared.computils.exceptions.resources.RES_exceptions");

    private ExceptionResources() {
    }
    
    public static String getString(final String key, final String... args) {
        return MessageFormat.format(RESOURCE_BUNDLE_COMPARISONS.getString(key), (Object[]) args);
    }
    
}
