/*
 * Looks up strings by key in one resource bundle loaded at class initialization; a missing key
 * throws MissingResourceException.
 */
package com.mathworks.mde.workspace;

import java.util.ResourceBundle;

/**
 * String lookups.
 */
class WorkspaceBrowserResources
{
    private WorkspaceBrowserResources() {}

    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.workspace.resources.RES_Workspace");

    protected static String getResource(String name) { return sRes.getString(name);}
}
