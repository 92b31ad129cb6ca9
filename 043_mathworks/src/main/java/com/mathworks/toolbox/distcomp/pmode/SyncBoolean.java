package com.mathworks.toolbox.distcomp.pmode;

/**
 * Glorified reference around a boolean to make using the same
 * object between anonymous inner classes possible.
 */
class SyncBoolean {
    private boolean fVal;

    public SyncBoolean(final boolean bool) {
        fVal = bool;
    }

    /**
     * Set the value of this object.
     * @param val the new value.
     * @return the previous value.
     */
    public synchronized boolean setValueGetOldValue(final boolean val) {
        // The read and write happen in one synchronized call. If two threads set true on a false
        // value, exactly one of them gets false back.
        final boolean old = fVal;
        fVal = val;
        return old;
    }

    /**
     * Get the boolean's value.
     * @return the value.
     */
    public synchronized boolean getValue() {
        return fVal;
    }
}
