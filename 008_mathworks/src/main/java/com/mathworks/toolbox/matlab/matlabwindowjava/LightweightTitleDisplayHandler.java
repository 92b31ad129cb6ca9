package com.mathworks.toolbox.matlab.matlabwindowjava;

import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.StatusTextChangedEvent;
import com.mathworks.html.Url;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefDisplayHandlerAdapter;

/**
 * Relays CEF display events to the forwarder. Every event is dropped when the forwarder is null.
 */
class LightweightTitleDisplayHandler extends CefDisplayHandlerAdapter {
    private CEFBrowserEventListeners fCEFBrowserEventListeners;

    LightweightTitleDisplayHandler(CEFBrowserEventListeners forwarder) {
        fCEFBrowserEventListeners = forwarder;
    }

    /**
     * Called when the address changes. Notifies the page changed listeners with the
     * browser's current URL and the new address.
     *
     * @param browser CefBrowser instance
     * @param frame CefFrame instance
     * @param afterAddress URL to be loaded
     */
    @Override
    public void onAddressChange(CefBrowser browser, CefFrame frame, String afterAddress) {
        if (fCEFBrowserEventListeners != null) {
            // The first PageChangedEvent argument is always empty. The browser's current URL and
            // the new address are both parsed, not passed as strings.
            fCEFBrowserEventListeners.notifyPageChangedListeners(new PageChangedEvent("",
                    Url.parseSilently(browser.getURL()),
                    Url.parseSilently(afterAddress)));
        }

    }
    /**
     * Called whenever the title of the page has changed.
     *
     * @param browser CefBrowser instance.
     * @param title   New title.
     */
    @Override
    public void onTitleChange(CefBrowser browser, String title) {
        if (fCEFBrowserEventListeners != null) {
            fCEFBrowserEventListeners.notifyTitleChangedListeners(title);
        }
    }

    /**
     * Called when the browser receives a status message to display.
     *
     * @param cefBrowser     Cef Browser instance
     * @param status Status message to be displayed
     */
    @Override
    public void onStatusMessage(CefBrowser cefBrowser, String status) {
        // Null status messages are dropped, so listeners never receive a StatusTextChangedEvent
        // with null text.
        if (status != null && fCEFBrowserEventListeners != null) {
            fCEFBrowserEventListeners.notifyStatusTextListeners(new StatusTextChangedEvent(status));
        }
    }

    @Override
    public boolean onCursorChange(CefBrowser cefBrowser, int i) {
       // Returning false leaves cursor handling to CEF's default.
       return false;
    }
}
