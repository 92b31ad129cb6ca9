package org.cef.browser;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * the frame a page loads in; this engine shows one main frame. Called members only. */
public class CefFrame {
    private final String fUrl;

    CefFrame(String url) {
        fUrl = url;
    }

    public boolean isMain() {
        return true;
    }

    public String getURL() {
        return fUrl;
    }
}
