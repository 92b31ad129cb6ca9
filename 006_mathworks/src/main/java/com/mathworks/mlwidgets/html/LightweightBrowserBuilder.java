package com.mathworks.mlwidgets.html;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.LightweightBrowser;

/**
 * Makes the lightweight (embedded web) browser. Its engine is the host's embedded web browser,
 * which this build does not hold: asking for one is refused.
 */
public final class LightweightBrowserBuilder {

    public LightweightBrowserBuilder() {
    }

    /** Zoom is a setting of the engine's browser; with no engine there is nothing to set. */
    public void setZoomEnabled(boolean zoomEnabled) {
    }

    public LightweightBrowser buildBrowser() throws BrowserCreationException {
        return buildDefaultBrowser();
    }

    public static LightweightBrowser buildDefaultBrowser() throws BrowserCreationException {
        throw new BrowserCreationException("No embedded web browser engine is available.");
    }
}
