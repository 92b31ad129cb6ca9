package org.cef.handler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * the app's handler of the engine's start and end. Called members only. */
import org.cef.CefApp.CefAppState;
import org.cef.callback.CefCommandLine;
import org.cef.callback.CefSchemeRegistrar;

public interface CefAppHandler {
    void onBeforeCommandLineProcessing(String processType, CefCommandLine commandLine);
    boolean onBeforeTerminate();
    void stateHasChanged(CefAppState state);
    void onRegisterCustomSchemes(CefSchemeRegistrar registrar);
    void onContextInitialized();
    CefPrintHandler getPrintHandler();
    void onAfterShutDown();
}
