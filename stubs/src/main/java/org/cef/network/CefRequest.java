package org.cef.network;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * a request for a URL and how the browser came to it. Called members only. */
public class CefRequest {
    public enum TransitionType { TT_LINK, TT_EXPLICIT, TT_FORM_SUBMIT, TT_RELOAD }

    private final String fUrl;
    private final TransitionType fType;

    public CefRequest(String url, TransitionType type) {
        fUrl = url;
        fType = type;
    }

    public String getURL() {
        return fUrl;
    }

    public TransitionType getTransitionType() {
        return fType;
    }
}
