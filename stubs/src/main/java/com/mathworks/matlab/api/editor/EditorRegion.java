package com.mathworks.matlab.api.editor;

/*
 * Stand-in for the host editor's interface com.mathworks.matlab.api.editor.EditorRegion (in no
 * part): a range of an editor's text that follows its edits. Called members only.
 */
public interface EditorRegion {
    int getStart();

    int getEnd();

    void dispose();

    boolean isValid();
}
