package org.cef.handler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * a display handler that does nothing until overridden. */
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public abstract class CefDisplayHandlerAdapter implements CefDisplayHandler {
    public void onAddressChange(CefBrowser browser, CefFrame frame, String url) {
    }

    public void onTitleChange(CefBrowser browser, String title) {
    }

    public void onStatusMessage(CefBrowser browser, String value) {
    }

    public boolean onCursorChange(CefBrowser browser, int cursorType) {
        return false;
    }
}
