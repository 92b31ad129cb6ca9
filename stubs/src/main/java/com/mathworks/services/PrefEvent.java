package com.mathworks.services;

import java.util.EventObject;

/*
 * Stand-in for the host library class com.mathworks.services.PrefEvent (not in any part).
 * Called members only: the key of a preference that changed.
 */
public class PrefEvent extends EventObject {
    private static final Object NO_SOURCE = new Object();
    private final String fPrefKey;
    private final int fType;

    public PrefEvent(Object source, String prefKey, int type) {
        super(source == null ? NO_SOURCE : source);
        fPrefKey = prefKey;
        fType = type;
    }

    public String getPrefKey() {
        return fPrefKey;
    }

    public int getType() {
        return fType;
    }
}
