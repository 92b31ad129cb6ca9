package com.mathworks.matlab.api.editor;

/**
 * Stand-in for the host's script editor API: told of an editor's events. Called members only.
 */
public interface EditorEventListener {
    void eventOccurred(EditorEvent event);
}
