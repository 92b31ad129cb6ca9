package com.mathworks.matlab.api.editor;

/*
 * Stand-in for the host editor's interface com.mathworks.matlab.api.editor.DirtyState (in no part):
 * whether an editor's text has changes not yet saved. Called members only.
 */
public interface DirtyState {
    boolean isDirty();
}
