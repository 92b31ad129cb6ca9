package com.mathworks.matlab.api.editor;

/**
 * Stand-in for the host's script editor API: what happened to an editor. Called members only.
 */
public enum EditorEvent {
    RENAMED, CLOSED, DIRTY_STATE_CHANGED
}
