package org.cef.handler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * what a browser tells of its life. Called members only. */
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public interface CefLifeSpanHandler {
    boolean onBeforePopup(CefBrowser browser, CefFrame frame, String targetUrl, String targetFrameName);
    void onAfterCreated(CefBrowser browser, int browserId);
    void onAfterParentChanged(CefBrowser browser);
    boolean doClose(CefBrowser browser);
    void onBeforeClose(CefBrowser browser);
}
