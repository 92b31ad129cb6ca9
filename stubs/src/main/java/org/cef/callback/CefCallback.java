package org.cef.callback;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * the go-ahead a resource handler gives the engine. Called members only. */
public class CefCallback {
    private boolean fContinued;

    public void Continue() {
        fContinued = true;
    }

    public boolean isContinued() {
        return fContinued;
    }
}
