package org.cef.browser;

import java.util.ArrayList;
import java.util.List;

import org.cef.handler.CefMessageRouterHandler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * the router of the page's queries to Java handlers. This engine runs no scripts, so no query comes;
 * the router keeps its handlers. Called members only. */
public class CefMessageRouter {
    private final List<CefMessageRouterHandler> fHandlers = new ArrayList<CefMessageRouterHandler>();

    private CefMessageRouter() {
    }

    public static CefMessageRouter create() {
        return new CefMessageRouter();
    }

    public boolean addHandler(CefMessageRouterHandler handler, boolean first) {
        return fHandlers.add(handler);
    }
}
