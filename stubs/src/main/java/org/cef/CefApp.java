package org.cef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cef.callback.CefCommandLine;
import org.cef.callback.CefSchemeHandlerFactory;
import org.cef.callback.CefSchemeRegistrar;
import org.cef.handler.CefAppHandler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * the one engine instance. It has no native Chromium: it is initialized at once, tells the app handlers
 * that its command line and custom schemes are set and its context is up, makes clients whose browsers show their page in a Swing pane, and keeps the
 * scheme handler factories registered by scheme. Called members only. */
public class CefApp {
    public enum CefAppState { NONE, NEW, INITIALIZING, INITIALIZED, SHUTTING_DOWN, TERMINATED }

    private static CefApp sInstance;
    private static CefAppState sState = CefAppState.NONE;
    private static final List<CefAppHandler> sHandlers = new ArrayList<CefAppHandler>();

    private final CefSettings fSettings;
    private final Map<String, CefSchemeHandlerFactory> fSchemeFactories = new HashMap<String, CefSchemeHandlerFactory>();

    private CefApp(CefSettings settings) {
        fSettings = settings;
    }

    public static synchronized CefApp getInstance(String[] args, CefSettings settings, boolean osr) {
        if (sInstance == null || sState == CefAppState.TERMINATED) {
            sInstance = new CefApp(settings == null ? new CefSettings() : settings);
            sState = CefAppState.INITIALIZED;
        }
        return sInstance;
    }

    public static synchronized CefApp getInstance() {
        return getInstance(null, null, false);
    }

    public static synchronized CefAppState getState() {
        return sState;
    }

    /** The engine's context is up once it exists, so a handler added hears of it at once. */
    public static void addAppHandler(CefAppHandler handler) {
        synchronized (CefApp.class) {
            sHandlers.add(handler);
        }
        handler.stateHasChanged(sState);
        if (sState == CefAppState.INITIALIZED) {
            CefCommandLine commandLine = new CefCommandLine();
            if (sInstance.fSettings.remote_debugging_port != 0) {
                commandLine.appendSwitchWithValue("remote-debugging-port", String.valueOf(sInstance.fSettings.remote_debugging_port));
            }
            handler.onBeforeCommandLineProcessing("", commandLine);
            handler.onRegisterCustomSchemes(new CefSchemeRegistrar());
            handler.onContextInitialized();
        }
    }

    public CefSettings getSettings() {
        return fSettings;
    }

    public CefClient createClient() {
        return new CefClient(this);
    }

    public boolean registerSchemeHandlerFactory(String schemeName, String domainName, CefSchemeHandlerFactory factory) {
        fSchemeFactories.put(schemeName, factory);
        return true;
    }

    /** The factory registered for a scheme, or null. */
    public CefSchemeHandlerFactory getSchemeHandlerFactory(String schemeName) {
        return fSchemeFactories.get(schemeName);
    }

    public synchronized void dispose() {
        List<CefAppHandler> handlers;
        synchronized (CefApp.class) {
            sState = CefAppState.TERMINATED;
            handlers = new ArrayList<CefAppHandler>(sHandlers);
        }
        for (CefAppHandler handler : handlers) {
            handler.stateHasChanged(CefAppState.TERMINATED);
        }
    }
}
