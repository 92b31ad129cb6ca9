package com.mathworks.toolbox.instrument.browser;

/**
 * The instrument browser's help view: one instance while the browser is open.
 */
public class HelpPanel extends com.mathworks.toolbox.testmeas.browser.HelpPanel {

    private static HelpPanel sInstance;

    private HelpPanel() {
        super(ICTBrowserDesktop.sBrowserResources.getString("HelpPanel.title"));
    }

    public static synchronized HelpPanel getInstance() {
        if (sInstance == null) {
            sInstance = new HelpPanel();
        }
        return sInstance;
    }

    public static synchronized void cleanup() {
        sInstance = null;
    }
}
