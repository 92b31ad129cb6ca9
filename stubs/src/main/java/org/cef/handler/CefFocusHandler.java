package org.cef.handler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * what a browser tells of its focus. Called members only. */
import org.cef.browser.CefBrowser;

public interface CefFocusHandler {
    enum FocusSource { FOCUS_SOURCE_NAVIGATION, FOCUS_SOURCE_SYSTEM }

    void onTakeFocus(CefBrowser browser, boolean next);
    boolean onSetFocus(CefBrowser browser, FocusSource source);
    void onGotFocus(CefBrowser browser);
}
