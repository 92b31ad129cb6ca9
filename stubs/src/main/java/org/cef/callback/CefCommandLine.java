package org.cef.callback;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * the engine process's command line switches. Called members only. */
import java.util.HashMap;
import java.util.Map;

public class CefCommandLine {
    private final Map<String, String> fSwitches = new HashMap<String, String>();

    public void appendSwitchWithValue(String name, String value) {
        fSwitches.put(name, value);
    }

    public boolean hasSwitch(String name) {
        return fSwitches.containsKey(name);
    }

    public String getSwitchValue(String name) {
        String value = fSwitches.get(name);
        return value == null ? "" : value;
    }
}
