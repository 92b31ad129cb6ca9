package com.mathworks.mlwidgets.html;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.LightweightBrowser;

/**
 * Makes the lightweight (embedded web) browser. Its engine is the host's embedded web browser,
 * which this build does not hold: asking for one is refused.
 */
public final class LightweightBrowserBuilder {

    private LightweightBrowserBuilder() {
    }

    public static LightweightBrowser buildDefaultBrowser() throws BrowserCreationException {
        throw new BrowserCreationException("No embedded web browser engine is available.");
    }
}
