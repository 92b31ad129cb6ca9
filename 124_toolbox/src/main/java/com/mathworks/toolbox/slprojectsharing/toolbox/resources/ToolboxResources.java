package com.mathworks.toolbox.slprojectsharing.toolbox.resources;

import java.util.ResourceBundle;

/**
 * The toolbox share extension's texts, from the bundle RES_TOOLBOX in this package.
 */
public final class ToolboxResources
{
    private static final ResourceBundle BUNDLE =
        ResourceBundle.getBundle("com.mathworks.toolbox.slprojectsharing.toolbox.resources.RES_TOOLBOX");

    private ToolboxResources()
    {
    }

    public static String getString(final String key)
    {
        return BUNDLE.getString(key);
    }
}
