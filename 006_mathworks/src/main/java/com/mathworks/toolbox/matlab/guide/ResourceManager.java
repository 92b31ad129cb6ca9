package com.mathworks.toolbox.matlab.guide;

import java.util.ResourceBundle;

/**
 * The layout editor's texts, from the bundle {@code guide.resources.RES_Layout}. An untranslated
 * string is one that names a component or window (for tests and the desktop), not a label.
 */
public final class ResourceManager
{
    private static final ResourceBundle sBundle =
        ResourceBundle.getBundle("com.mathworks.toolbox.matlab.guide.resources.RES_Layout");

    private ResourceManager()
    {
    }

    public static String getString(String key)
    {
        return sBundle.getString(key);
    }

    public static String getUntranslatedString(String key)
    {
        return sBundle.getString(key);
    }
}
