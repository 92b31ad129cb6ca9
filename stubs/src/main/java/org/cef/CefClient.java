package org.cef;

import java.util.ArrayList;
import java.util.List;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefMessageRouter;
import org.cef.browser.CefRequestContext;
import org.cef.handler.CefContextMenuHandler;
import org.cef.handler.CefDialogHandler;
import org.cef.handler.CefDisplayHandler;
import org.cef.handler.CefDragHandler;
import org.cef.handler.CefFocusHandler;
import org.cef.handler.CefJSDialogHandler;
import org.cef.handler.CefKeyboardHandler;
import org.cef.handler.CefLifeSpanHandler;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefRequestHandler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * a client holds one handler of each kind and the message routers, and makes the browsers that report to
 * them. Called members only. */
public class CefClient {
    private final CefApp fApp;
    private CefLifeSpanHandler fLifeSpanHandler;
    private CefContextMenuHandler fContextMenuHandler;
    private CefDragHandler fDragHandler;
    private CefJSDialogHandler fJSDialogHandler;
    private CefKeyboardHandler fKeyboardHandler;
    private CefRequestHandler fRequestHandler;
    private CefLoadHandler fLoadHandler;
    private CefDialogHandler fDialogHandler;
    private CefFocusHandler fFocusHandler;
    private CefDisplayHandler fDisplayHandler;
    private final List<CefMessageRouter> fRouters = new ArrayList<CefMessageRouter>();

    CefClient(CefApp app) {
        fApp = app;
    }

    public CefApp getApp() {
        return fApp;
    }

    public CefBrowser createBrowser(String url, boolean isOffscreenRendered, boolean createImmediately, CefRequestContext context) {
        CefBrowser browser = new CefBrowser(this, url, context);
        if (createImmediately) {
            browser.createImmediately();
        }
        return browser;
    }

    public CefClient addLifeSpanHandler(CefLifeSpanHandler handler) { fLifeSpanHandler = handler; return this; }
    public CefClient addContextMenuHandler(CefContextMenuHandler handler) { fContextMenuHandler = handler; return this; }
    public void removeContextMenuHandler() { fContextMenuHandler = null; }
    public CefClient addDragHandler(CefDragHandler handler) { fDragHandler = handler; return this; }
    public CefClient addJSDialogHandler(CefJSDialogHandler handler) { fJSDialogHandler = handler; return this; }
    public CefClient addKeyboardHandler(CefKeyboardHandler handler) { fKeyboardHandler = handler; return this; }
    public CefClient addRequestHandler(CefRequestHandler handler) { fRequestHandler = handler; return this; }
    public CefClient addLoadHandler(CefLoadHandler handler) { fLoadHandler = handler; return this; }
    public CefClient addDialogHandler(CefDialogHandler handler) { fDialogHandler = handler; return this; }
    public CefClient addFocusHandler(CefFocusHandler handler) { fFocusHandler = handler; return this; }
    public void removeFocusHandler() { fFocusHandler = null; }
    public CefClient addDisplayHandler(CefDisplayHandler handler) { fDisplayHandler = handler; return this; }

    public void addMessageRouter(CefMessageRouter router) {
        fRouters.add(router);
    }

    public CefLifeSpanHandler getLifeSpanHandler() { return fLifeSpanHandler; }
    public CefRequestHandler getRequestHandler() { return fRequestHandler; }
    public CefLoadHandler getLoadHandler() { return fLoadHandler; }
    public CefDisplayHandler getDisplayHandler() { return fDisplayHandler; }

    public List<CefMessageRouter> getMessageRouters() {
        return fRouters;
    }
}
