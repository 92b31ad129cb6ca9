/*
 * Callback that receives the new dirty flag whenever it changes.
 */
package com.mathworks.mwswing.api;

public interface DirtyStateChangeListener {
    void dirtyStateChanged(boolean isDirty);
}
