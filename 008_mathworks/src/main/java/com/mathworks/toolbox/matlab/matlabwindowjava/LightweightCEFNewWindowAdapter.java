package com.mathworks.toolbox.matlab.matlabwindowjava;

import com.mathworks.html.LightweightNewWindowHandler;
import com.mathworks.html.NewLightweightBrowserListener;

public class LightweightCEFNewWindowAdapter implements LightweightNewWindowHandler {
    private final CEFWebComponent.BrowserLoader fBrowserLoader;
    private final LightweightCEFBrowser fLightweightCEFBrowser;

    /**
     * The loader is read only once here. If it is null now, every later set call goes through the
     * browser instead.
     */
    LightweightCEFNewWindowAdapter(LightweightCEFBrowser cefBrowser) {
       fLightweightCEFBrowser = cefBrowser;
       fBrowserLoader = fLightweightCEFBrowser.getBrowserLoader();
    }

    public void setNewLightweightBrowserWindowListener(NewLightweightBrowserListener listener) {
        if (fBrowserLoader != null) {
            fBrowserLoader.setNewWindowHandler(listener);
        }
        // Component may not have been initialized yet.  Save listener to be assigned later.
        else {
            // Stored on the browser so it can be applied when the component is initialized.
            fLightweightCEFBrowser.setNewLightweightBrowserListener(listener);
        }
    }

    public NewLightweightBrowserListener getLightweightNewBrowserListener() {
        // Component may not have been initialized yet; in that case there is no listener to return.
        NewLightweightBrowserListener listener = null;
        if (fBrowserLoader != null) {
            // Returns null whenever the loader was absent at construction, even if a listener was
            // saved through the browser.
            listener = fBrowserLoader.getNewWindowHandler();
        }
        return listener;
    }
}
