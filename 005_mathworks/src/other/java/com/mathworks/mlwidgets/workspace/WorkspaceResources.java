/*
 * Gives shared, lazily loaded access to the workspace resource bundle, plus lookups that can fill
 * a {0} placeholder.
 */
package com.mathworks.mlwidgets.workspace;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class WorkspaceResources {

    private static ResourceBundle sRes = null;
    private static MessageFormat sFormat = null;

    public static ResourceBundle getBundle() {
        // Loads the bundle on first call and caches it for every later call.
        if (sRes == null)
            sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.workspace.resources.RES_Workspace");
        return sRes;
    }
    
    protected static String getResource(String aName) {
        return getBundle().getString(aName);
    }
    
    protected static String getResource(String aName, String value) {
        String  str = getResource(aName);
        if (str != null) {
            if (sFormat == null)
                sFormat = new MessageFormat("");
            // The given value replaces placeholder {0} in the looked-up pattern.
            str = MessageFormat.format(str, new String[] {value});
        }
        return str;
    }
}
