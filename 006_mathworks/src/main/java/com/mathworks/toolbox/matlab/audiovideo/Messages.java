/*
 * Looks up localized message text by key in a fixed resource bundle that is loaded once, when the
 * class initializes.
 */
package com.mathworks.toolbox.matlab.audiovideo;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.mathworks.toolbox.matlab.audiovideo.resources.RES_AUDIOVIDEO";
    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages()
    {
    }

    public static String getString(final String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key yields the key wrapped in exclamation marks, so "foo" gives "!foo!"
            // rather than an exception.
            return '!' + key + '!';
        }
    }
}
