package org.cef.callback;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * where the app registers its custom schemes before the engine starts. Called members only. */
import java.util.LinkedHashSet;
import java.util.Set;

public class CefSchemeRegistrar {
    private final Set<String> fSchemes = new LinkedHashSet<String>();

    /** False if the scheme is registered already. */
    public boolean addCustomScheme(String schemeName, boolean isStandard, boolean isLocal, boolean isDisplayIsolated,
            boolean isSecure, boolean isCorsEnabled, boolean isCspBypassing) {
        return fSchemes.add(schemeName);
    }
}
