package com.mathworks.mde.workspace;

import java.util.ResourceBundle;

/**
 * Class which points to the resources for this internal frame.
 */
class WorkspaceBrowserResources {

    private static ResourceBundle sRes;

    /**
     * Load the workspace resource bundle on first use.
     */
    public static ResourceBundle getBundle() {
        // The bundle is loaded on the first call and cached, so later calls return the same
        // bundle.
        if (sRes == null) {
            sRes = ResourceBundle.getBundle(
                "com.mathworks.mlwidgets.workspace.resources.RES_Workspace");
        }
        return sRes;
    }
}
