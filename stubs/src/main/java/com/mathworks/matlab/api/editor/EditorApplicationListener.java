package com.mathworks.matlab.api.editor;

/*
 * Stand-in for the host editor's interface com.mathworks.matlab.api.editor.EditorApplicationListener
 * (in no part): told when an editor application opens or closes an editor. Called members only.
 */
public interface EditorApplicationListener {
    void editorOpened(Editor editor);

    void editorClosed(Editor editor);
}
