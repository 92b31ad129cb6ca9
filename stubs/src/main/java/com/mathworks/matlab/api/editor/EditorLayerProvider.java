package com.mathworks.matlab.api.editor;

/*
 * Stand-in for the host editor's interface com.mathworks.matlab.api.editor.EditorLayerProvider (in no
 * part): makes a layer for each editor. Called members only.
 */
public interface EditorLayerProvider {
    boolean requiresEditor();

    EditorLayer createEditorLayer();
}
