package com.mathworks.page.dtplottool.plotbrowser;

import java.util.ResourceBundle;

/**
 * The resource bundle of dtplottool.plotbrowser: its texts, loaded once.
 */
public final class PlotBrowserResources {
    private static final ResourceBundle sBundle = ResourceBundle.getBundle("com.mathworks.page.dtplottool.plotbrowser.resources.RES_PlotBrowser");

    private PlotBrowserResources() {
    }

    public static ResourceBundle getBundle() {
        return sBundle;
    }
}
