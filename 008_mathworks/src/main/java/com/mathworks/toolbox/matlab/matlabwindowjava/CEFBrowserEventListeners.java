package com.mathworks.toolbox.matlab.matlabwindowjava;

import com.mathworks.html.LightweightBrowserEventListeners;

/**
 * Browser event listeners for the LightweightCEFBrowser.
 */
class CEFBrowserEventListeners extends LightweightBrowserEventListeners {

    /**
     * Registers a title display handler with the browser's client, if a browser exists.
     */
    CEFBrowserEventListeners(LightweightCEFBrowser lightweightCEFBrowser) {
        // With no CEF browser, no display handler is added, so these listeners never receive title
        // updates.
        if (lightweightCEFBrowser.getCefBrowser() != null){
            lightweightCEFBrowser.getCefBrowser().getClient().addDisplayHandler(new LightweightTitleDisplayHandler(this));
        }

    }
}
