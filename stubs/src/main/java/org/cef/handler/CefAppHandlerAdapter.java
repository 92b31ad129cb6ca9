package org.cef.handler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * an app handler that keeps the engine's command line arguments and does nothing until overridden. */
import org.cef.CefApp.CefAppState;
import org.cef.callback.CefCommandLine;
import org.cef.callback.CefSchemeRegistrar;

public abstract class CefAppHandlerAdapter implements CefAppHandler {
    private final String[] fArgs;

    public CefAppHandlerAdapter(String[] args) {
        fArgs = args;
    }

    public void onBeforeCommandLineProcessing(String processType, CefCommandLine commandLine) {
        if (fArgs != null) {
            for (String arg : fArgs) {
                if (arg.startsWith("--")) {
                    int eq = arg.indexOf("=");
                    commandLine.appendSwitchWithValue(arg.substring(2, eq < 0 ? arg.length() : eq), eq < 0 ? "" : arg.substring(eq + 1));
                }
            }
        }
    }

    public boolean onBeforeTerminate() {
        return false;
    }

    public void stateHasChanged(CefAppState state) {
    }

    public void onRegisterCustomSchemes(CefSchemeRegistrar registrar) {
    }

    public void onContextInitialized() {
    }

    public CefPrintHandler getPrintHandler() {
        return null;
    }

    public void onAfterShutDown() {
    }
}
