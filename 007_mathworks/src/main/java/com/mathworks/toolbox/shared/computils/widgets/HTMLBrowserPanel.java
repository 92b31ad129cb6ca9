/*
 * Panel that places a lightweight browser's component in its center and loads a starting URL into
 * it. A null browser leaves the panel empty, and a null URL leaves the browser unloaded.
 */
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.html.LightweightBrowser;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;

/**
 * <code>JPanel</code> containing a {@link LightweightBrowser}
 */
class HTMLBrowserPanel extends MJPanel {

    private LightweightBrowser fLightweightBrowser;

    /**
     * Create a new <code>HTMLBrowserPanel</code>
     * <p />
     * <code>lightweightBrowser</code> can be <code>null</code>; this is guarded against.
     */
    HTMLBrowserPanel(LightweightBrowser lightweightBrowser, String url) {

        setLayout(new BorderLayout());

        fLightweightBrowser = lightweightBrowser;
        if (fLightweightBrowser != null) {
            add(fLightweightBrowser.getComponent(), BorderLayout.CENTER);
            if (url != null) {
                fLightweightBrowser.load(url);
            }
        }
    }

    /**
     * Hands disposal on to the browser when one was given; with a null browser this does nothing.
     */
    public void dispose() {
        if (fLightweightBrowser != null) {
            fLightweightBrowser.dispose();
        }
    }
}
