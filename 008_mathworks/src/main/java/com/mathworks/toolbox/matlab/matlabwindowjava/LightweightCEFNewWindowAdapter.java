package com.mathworks.toolbox.matlab.matlabwindowjava;

import com.mathworks.html.LightweightNewWindowHandler;
import com.mathworks.html.NewLightweightBrowserListener;

public class LightweightCEFNewWindowAdapter implements LightweightNewWindowHandler {
    private final CEFWebComponent.BrowserLoader fBrowserLoader;
    private final LightweightCEFBrowser fLightweightCEFBrowser;

    /**
     * The loader is read here and again from the browser while it is null, so a set or get call
     * goes through the browser only until the component is initialized.
     */
    LightweightCEFNewWindowAdapter(LightweightCEFBrowser cefBrowser) {
       fLightweightCEFBrowser = cefBrowser;
       fBrowserLoader = fLightweightCEFBrowser.getBrowserLoader();
    }

    public void setNewLightweightBrowserWindowListener(NewLightweightBrowserListener listener) {
        CEFWebComponent.BrowserLoader loader = fBrowserLoader != null ? fBrowserLoader : fLightweightCEFBrowser.getBrowserLoader();
        if (loader != null) {
            loader.setNewWindowHandler(listener);
        }
        // Component may not have been initialized yet.  Save listener to be assigned later.
        else {
            // Stored on the browser so it can be applied when the component is initialized.
            fLightweightCEFBrowser.setNewLightweightBrowserListener(listener);
        }
    }

    public NewLightweightBrowserListener getLightweightNewBrowserListener() {
        // Component may not have been initialized yet; in that case the listener saved on the
        // browser is returned.
        NewLightweightBrowserListener listener = fLightweightCEFBrowser.getNewLightweightBrowserListener();
        CEFWebComponent.BrowserLoader loader = fBrowserLoader != null ? fBrowserLoader : fLightweightCEFBrowser.getBrowserLoader();
        if (loader != null) {
            // The loader is read again from the browser if it was absent at construction.
            listener = loader.getNewWindowHandler();
        }
        return listener;
    }
}
