package com.mathworks.matlab.api.editor;

/*
 * Stand-in for the host's editor application interface com.mathworks.matlab.api.editor.EditorApplication
 * (not in any part). Called members only.
 */
public interface EditorApplication {
    /** Opens a new untitled editor holding the text. */
    void newEditor(String text);

    /** Opens the file in an editor, or finds the editor that has it open. */
    Editor openEditor(java.io.File file);
}
