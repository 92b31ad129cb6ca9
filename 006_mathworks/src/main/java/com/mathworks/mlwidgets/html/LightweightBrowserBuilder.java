package com.mathworks.mlwidgets.html;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.BrowserOptions;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.toolbox.matlab.matlabwindowjava.LightweightCEFBrowser;

/**
 * Makes the lightweight (embedded web) browser: the program's Chromium browser, {@link LightweightCEFBrowser}.
 */
public final class LightweightBrowserBuilder {
    private final BrowserOptions fOptions = new BrowserOptions();

    public LightweightBrowserBuilder() {
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        fOptions.setZoomEnabled(zoomEnabled);
    }

    public LightweightBrowser buildBrowser() throws BrowserCreationException {
        return new LightweightCEFBrowser(fOptions);
    }

    public static LightweightBrowser buildDefaultBrowser() throws BrowserCreationException {
        return new LightweightBrowserBuilder().buildBrowser();
    }
}
