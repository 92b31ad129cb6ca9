package com.mathworks.hg.types;

/** A callback property value as the engine hands it to Java: the callback's text. */
public class HGCallback {
    private final String fCallback;

    public HGCallback(String callback) {
        fCallback = callback;
    }

    public String getCallback() {
        return fCallback;
    }

    public String toString() {
        return fCallback;
    }
}
