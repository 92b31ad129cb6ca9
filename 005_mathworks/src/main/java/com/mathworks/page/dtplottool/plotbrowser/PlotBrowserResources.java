package com.mathworks.page.dtplottool.plotbrowser;

import java.util.ResourceBundle;

/**
 * Get the localized resources for the Plot Browser
 */
public class PlotBrowserResources {
    /**
     * Loaded on first call and reused afterwards. Concurrent first calls may each look it up.
     */
    private static ResourceBundle resourceBundle = null;

    public static ResourceBundle getBundle() {
        if (resourceBundle == null) {
            resourceBundle = ResourceBundle.getBundle("com.mathworks.page.dtplottool.resources.RES_PlotBrowser");
        }

        return resourceBundle;
    }
}
