package org.cef.misc;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * an int handed back through an argument. Called members only. */
public class IntRef {
    private int fValue;

    public void set(int value) {
        fValue = value;
    }

    public int get() {
        return fValue;
    }
}
