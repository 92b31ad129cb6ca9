package org.cef.handler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * what a browser tells of its address, title, status and cursor. Called members only. */
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public interface CefDisplayHandler {
    void onAddressChange(CefBrowser browser, CefFrame frame, String url);
    void onTitleChange(CefBrowser browser, String title);
    void onStatusMessage(CefBrowser browser, String value);
    boolean onCursorChange(CefBrowser browser, int cursorType);
}
