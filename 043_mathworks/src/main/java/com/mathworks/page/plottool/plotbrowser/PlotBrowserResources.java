package com.mathworks.page.plottool.plotbrowser;

import java.util.ResourceBundle;

/**
 * The resource bundle of plottool.plotbrowser: its texts, loaded once.
 */
public final class PlotBrowserResources {
    private static final ResourceBundle sBundle = ResourceBundle.getBundle("com.mathworks.page.plottool.plotbrowser.resources.RES_PlotBrowser");

    private PlotBrowserResources() {
    }

    public static ResourceBundle getBundle() {
        return sBundle;
    }
}
