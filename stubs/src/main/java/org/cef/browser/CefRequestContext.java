package org.cef.browser;

import org.cef.handler.CefRequestContextHandler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * a request context (cookies and cache of a group of browsers) with its handler. Called members only. */
public class CefRequestContext {
    private final CefRequestContextHandler fHandler;

    private CefRequestContext(CefRequestContextHandler handler) {
        fHandler = handler;
    }

    public static CefRequestContext createContext(CefRequestContextHandler handler) {
        return new CefRequestContext(handler);
    }

    public CefRequestContextHandler getHandler() {
        return fHandler;
    }
}
