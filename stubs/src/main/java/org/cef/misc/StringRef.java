package org.cef.misc;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * a string handed back through an argument. Called members only. */
public class StringRef {
    private String fValue;

    public void set(String value) {
        fValue = value;
    }

    public String get() {
        return fValue;
    }
}
