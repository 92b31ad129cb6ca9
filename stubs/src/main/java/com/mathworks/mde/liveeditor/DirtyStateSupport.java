package com.mathworks.mde.liveeditor;

/*
 * Stand-in for the host live editor's unsaved-changes notice com.mathworks.mde.liveeditor.DirtyStateSupport
 * (in no part). Called members only: its listener.
 */
public class DirtyStateSupport {
    /** Told each time a document gets or loses unsaved changes. */
    public interface DirtyStateListener {
        void dirtyStateChanged(boolean dirty);
    }
}
